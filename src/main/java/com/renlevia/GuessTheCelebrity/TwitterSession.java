/*
 * Keeps the twitter4j AccessToken's token and secret in a private SharedPreferences file.
 * storeAccessToken writes both values, resetAccessToken clears both, and getAccessToken rebuilds a
 * token only when both values are present. One Editor, created in the constructor, is reused for
 * every write.
 */
package com.renlevia.GuessTheCelebrity;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
	 * This is a helper class that maintains the Session. 
	 *
	 */
	public class TwitterSession {
		
		
		private final static String SHARED = "Twitter_Preferences";
		private SharedPreferences sharedPref;
		private SharedPreferences.Editor editor;
		private final static String TWEET_AUTH_KEY = "auth_key";
		private final static String TWEET_AUTH_SECRET_KEY = "auth_secret_key";
	 
		
		public TwitterSession(Context context) {
			sharedPref = context.getSharedPreferences(SHARED,Context.MODE_PRIVATE);
			editor = sharedPref.edit();
		}

	
		
		public void storeAccessToken(AccessToken accessToken) {
			//Storing Token
			editor.putString(TWEET_AUTH_KEY, accessToken.getToken());
			editor.putString(TWEET_AUTH_SECRET_KEY, accessToken.getTokenSecret());
			// commit writes synchronously before returning.
			editor.commit();
		}
		
		public void resetAccessToken() {
			// Putting null removes the key, so getAccessToken then reads the null default.
			editor.putString(TWEET_AUTH_KEY, null);
			editor.putString(TWEET_AUTH_SECRET_KEY, null);
			editor.commit();
		}
		
		public AccessToken getAccessToken() {
		
			String token = sharedPref.getString(TWEET_AUTH_KEY, null);
			String tokenSecret = sharedPref.getString(TWEET_AUTH_SECRET_KEY, null);

			// If either value is missing, the method returns null, so a half-stored pair counts as
			// having no session.
			if (token != null && tokenSecret != null)
				return new AccessToken(token, tokenSecret);
			else
				return null;
		}
		
	}
