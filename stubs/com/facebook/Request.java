// Stand-in for the Facebook SDK's Request: a Graph API call answered by StandInGraph on a
// background thread; the callback runs on the main thread.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request
{
	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback)
	{
		return new Request(session, "me", null, HttpMethod.GET, response -> {
			GraphObject user = response.getGraphObject();
			callback.onCompleted(user != null ? new GraphUser(user.getInnerJSONObject()) : null, response);
		});
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback)
	{
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback)
	{
		Bundle parameters = new Bundle();
		parameters.putParcelable("picture", image);
		return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
	}

	public Bundle getParameters()
	{
		return parameters;
	}

	public void executeAsync()
	{
		executeBatchAsync(this);
	}

	/**
	 * Unlike the Facebook SDK, whose executeBatchAsync returns a RequestAsyncTask and sends
	 * requests to the Graph API, this stub returns nothing and answers each request in turn from
	 * StandInGraph on one new thread.
	 */
	public static void executeBatchAsync(final Request... requests)
	{
		new Thread(() -> {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			for (final Request request : requests)
			{
				final Response response = StandInGraph.answer(request.session, request.graphPath, request.parameters, request.httpMethod);
				if (request.callback != null)
					mainHandler.post(() -> request.callback.onCompleted(response));
			}
		}).start();
	}

	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}
}
