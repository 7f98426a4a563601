// Stand-in for the Facebook SDK's GraphObject: a JSON object of the stand-in graph.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject
{
	private final JSONObject json;

	public GraphObject(JSONObject json)
	{
		this.json = json;
	}

	public JSONObject getInnerJSONObject()
	{
		return json;
	}

	public Object getProperty(String propertyName)
	{
		return json.opt(propertyName);
	}
}
