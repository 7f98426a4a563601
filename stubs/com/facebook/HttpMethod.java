// Stand-in for the Facebook SDK's HttpMethod: how a Request reaches the stand-in graph.
package com.facebook;

public enum HttpMethod
{
	GET, POST
}
