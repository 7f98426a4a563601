// Stand-in for Facebook's sign-in and Graph API servers: a small in-memory graph that the
// com.facebook stand-ins answer from. The start or a test fills it (the account that signs in, its
// friends, the app's scores per user, the permissions the app holds) and reads back what the app
// sent: posted scores land in scores, uploaded photos are recorded by their name.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInGraph
{
	/** The account that signs in; null: nobody can sign in. */
	public static volatile String accountId;
	/** Everyone's name by id: the account, its friends, other players. */
	public static final Map<String, String> names = new ConcurrentHashMap<String, String>();
	public static final List<String> friends = new CopyOnWriteArrayList<String>();
	/** The app's scores by user id. */
	public static final Map<String, Integer> scores = new ConcurrentHashMap<String, Integer>();
	/** The permissions the account has granted the app; kept across sessions, as Facebook does. */
	public static final List<String> permissions = new CopyOnWriteArrayList<String>();
	/** The "name" (caption) of each uploaded photo. */
	public static final List<String> photos = new CopyOnWriteArrayList<String>();

	public static void signIn(String id, String name)
	{
		names.put(id, name);
		accountId = id;
	}

	public static void addFriend(String id, String name)
	{
		names.put(id, name);
		friends.add(id);
	}

	public static void reset()
	{
		accountId = null;
		names.clear();
		friends.clear();
		scores.clear();
		permissions.clear();
		photos.clear();
		Session.activeSession = null;
	}

	/**
	 * Answers one request: "me", "me/friends", "<app id>/scores", a "me/scores" POST, a "me/photos"
	 * POST with a picture; anything else, no open session, or a POST without publish_actions, gets
	 * an error.
	 */
	static Response answer(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod)
	{
		if (session == null || !session.isOpened())
			return error("No open session");
		try
		{
			JSONObject body = new JSONObject();
			if (httpMethod == HttpMethod.GET && graphPath.equals("me"))
			{
				body = person(accountId);
			}
			else if (httpMethod == HttpMethod.GET && graphPath.equals("me/friends"))
			{
				JSONArray data = new JSONArray();
				for (String id : friends)
					data.put(person(id));
				body.put("data", data);
			}
			else if (httpMethod == HttpMethod.GET && graphPath.endsWith("/scores") && !graphPath.startsWith("me/"))
			{
				List<Map.Entry<String, Integer>> sorted = new ArrayList<Map.Entry<String, Integer>>(scores.entrySet());
				sorted.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
				JSONArray data = new JSONArray();
				for (Map.Entry<String, Integer> entry : sorted)
					data.put(new JSONObject().put("score", entry.getValue()).put("user", person(entry.getKey())));
				body.put("data", data);
			}
			else if (httpMethod == HttpMethod.POST && !permissions.contains("publish_actions"))
				return error("Publishing needs the publish_actions permission");
			else if (httpMethod == HttpMethod.POST && graphPath.equals("me/scores"))
			{
				scores.put(accountId, Integer.parseInt(parameters.getString("score")));
				body.put("success", true);
			}
			else if (httpMethod == HttpMethod.POST && graphPath.equals("me/photos") && parameters.getParcelable("picture") instanceof Bitmap)
			{
				photos.add(parameters.getString("name"));
				body.put("id", "photo" + photos.size());
			}
			else
				return error("Unsupported request: " + httpMethod + " " + graphPath);
			return new Response(new GraphObject(body), null);
		}
		catch (JSONException e)
		{
			return error(e.getMessage());
		}
	}

	private static JSONObject person(String id) throws JSONException
	{
		return new JSONObject().put("id", id).put("name", names.get(id));
	}

	private static Response error(String message)
	{
		return new Response(null, new FacebookRequestError(message));
	}
}
