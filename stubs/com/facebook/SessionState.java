// Stand-in for the Facebook SDK's SessionState: just the open and closed states of the stand-in Session.
package com.facebook;

public enum SessionState
{
	OPENED, CLOSED;

	public boolean isOpened()
	{
		return this == OPENED;
	}

	public boolean isClosed()
	{
		return this == CLOSED;
	}
}
