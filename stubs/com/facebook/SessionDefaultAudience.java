// Stand-in for the Facebook SDK's SessionDefaultAudience: the audience a publish permission request names.
package com.facebook;

public enum SessionDefaultAudience
{
	FRIENDS
}
