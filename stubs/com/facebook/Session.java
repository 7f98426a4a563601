// Stand-in for the Facebook SDK's Session: opens at once for StandInGraph's account (closed when
// none is set); asking for publish permissions starts the permission screen for result with the
// request's code, which whoever plays the user answers through the activity's onActivityResult;
// the permissions are granted in StandInGraph when that OK result is passed on to the session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	static volatile Session activeSession;

	private volatile SessionState state;
	private String accessToken;
	private NewPermissionsRequest pendingRequest;

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Session();
		activeSession = session;
		String accountId = StandInGraph.accountId;
		if (accountId != null)
		{
			session.accessToken = "token-" + accountId;
			session.state = SessionState.OPENED;
			callback.call(session, session.state, null);
		}
		else
		{
			session.state = SessionState.CLOSED;
			callback.call(session, session.state, new FacebookException("No account to log in with"));
		}
		return session;
	}

	public boolean isOpened()
	{
		return state.isOpened();
	}

	public List<String> getPermissions()
	{
		return new ArrayList<String>(StandInGraph.permissions);
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		pendingRequest = request;
		request.activity.startActivityForResult(new Intent().setClassName(request.activity, "com.facebook.LoginActivity"), request.requestCode);
	}

	public void closeAndClearTokenInformation()
	{
		accessToken = null;
		state = SessionState.CLOSED;
	}

	/**
	 * Settles the pending permission request with the screen's result: OK grants its permissions.
	 * Returns false for a result that is not the pending request's.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
	{
		NewPermissionsRequest request = pendingRequest;
		if (request == null || request.requestCode != requestCode)
			return false;
		pendingRequest = null;
		if (resultCode == Activity.RESULT_OK)
		{
			for (String permission : request.permissions)
			{
				if (!StandInGraph.permissions.contains(permission))
					StandInGraph.permissions.add(permission);
			}
		}
		return true;
	}

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest
	{
		private final Activity activity;
		private final List<String> permissions;
		private int requestCode;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			this.activity = activity;
			this.permissions = permissions;
		}

		/** Posts to StandInGraph have no audience; accepted for the caller's chain. */
		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience)
		{
			return this;
		}

		public NewPermissionsRequest setRequestCode(int requestCode)
		{
			this.requestCode = requestCode;
			return this;
		}
	}
}
