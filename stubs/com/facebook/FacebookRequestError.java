// Stand-in for the Facebook SDK's FacebookRequestError: why StandInGraph refused a request.
package com.facebook;

public class FacebookRequestError
{
	private final String errorMessage;

	public FacebookRequestError(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
