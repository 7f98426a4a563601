package com.renlevia.GuessTheCelebrity;

import java.io.InputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Twitter through twitter4j. authorize() runs the OAuth web flow in a dialog and keeps the access
 * token in TwitterSession; the listener hears the outcome on the main thread.
 */
public class TwitterApp {

	/** The authorization page redirects here; the WebViewClient catches it. */
	private static final String CALLBACK_URL = "twitterapp://connect";

	private Context context;
	private Twitter mTwitter;
	private TwitterSession mSession;
	private TwDialogListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}

	public TwitterApp(Context context, String consumerKey, String secretKey)
	{
		this.context = context;
		mSession = new TwitterSession(context);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, secretKey);
		AccessToken accessToken = mSession.getAccessToken();
		if(accessToken != null)
			mTwitter.setOAuthAccessToken(accessToken);
	}

	public void setListener(TwDialogListener listener)
	{
		mListener = listener;
	}

	public boolean hasAccessToken()
	{
		return mSession.getAccessToken() != null;
	}

	/**
	 * Posts the status with the image as its media. Throws when the post fails.
	 */
	public void updateStatus(String status, InputStream image) throws TwitterException
	{
		mTwitter.updateStatus(new StatusUpdate(status).media("puzzle.png", image));
	}

	/**
	 * Gets a request token off the main thread, then shows its authorization page.
	 */
	public void authorize()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					final RequestToken requestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							showAuthorizationDialog(requestToken);
						}
					});
				}
				catch (TwitterException e)
				{
					notifyError(e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * The page ends in a redirect to CALLBACK_URL with oauth_verifier, or without it when the user
	 * denies access. Cancelling the dialog counts as an error.
	 */
	private void showAuthorizationDialog(final RequestToken requestToken)
	{
		final Dialog dialog = new Dialog(context);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface d)
			{
				mListener.onError("Authorization cancelled");
			}
		});
		WebView webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if(!url.startsWith(CALLBACK_URL))
					return false;
				dialog.dismiss();
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if(verifier == null)
					mListener.onError("Authorization denied");
				else
					getAccessToken(requestToken, verifier);
				return true;
			}
		});
		webView.loadUrl(requestToken.getAuthorizationURL());
		dialog.setContentView(webView);
		dialog.show();
	}

	private void getAccessToken(final RequestToken requestToken, final String verifier)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					final AccessToken accessToken = mTwitter.getOAuthAccessToken(requestToken, verifier);
					mSession.storeAccessToken(accessToken);
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mListener.onComplete(accessToken.getScreenName());
						}
					});
				}
				catch (TwitterException e)
				{
					notifyError(e.getMessage());
				}
			}
		}.start();
	}

	private void notifyError(final String message)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mListener.onError(message);
			}
		});
	}
}
