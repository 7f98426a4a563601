// Stand-in for the Facebook SDK's GraphUser: the signed-in account ({id, name}) of the stand-in graph.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject
{
	public GraphUser(JSONObject json)
	{
		super(json);
	}

	public String getId()
	{
		return getInnerJSONObject().optString("id");
	}
}
