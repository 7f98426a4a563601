/*
 * Tests Twitter sharing against a local TwitterApiServer started on a fixed port before each test
 * and stopped after it. The share test authorizes through the WebView dialog, edits the
 * confirmation text and checks the posted status and picture size. It then shares again with the
 * server down and expects the failure toast. The other tests drive TwitterApp directly, recording
 * its listener callbacks in results, for a cancelled dialog, a denied callback and a failed token
 * exchange.
 */
package com.renlevia.GuessTheCelebrity;

import static com.renlevia.GuessTheCelebrity.GuessTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import twitterapi.TwitterApiServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

	TwitterApiServer server;
	/**
	 * Each listener callback is appended as "complete <value>" or "error <value>", in arrival
	 * order.
	 */
	final List<String> results = new ArrayList<>();

	@Before
	public void start() throws Exception {
		server = TwitterApiServer.start(18765);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void shareAuthorizesOnceThenPostsTheEditedTextWithPicture() throws Exception {
		Guess guess = launch(new Intent().putExtra("LoadPuzzle", true));
		view(guess, R.id.btntwitter).performClick();
		// A null location makes redirect ask the server for the real callback URL.
		redirect(authorizationPage(), null);
		Dialog confirm = confirmation();
		assertNotNull(((ImageView) confirm.findViewById(R.id.pc_imgeView)).getDrawable());
		((EditText) confirm.findViewById(R.id.pc_txt_message)).setText("Who is this?");
		confirm.findViewById(R.id.pc_txt_ok).performClick();
		waitFor(() -> "Puzzle successfully shared on twitter".equals(toastText()));
		assertEquals("Puzzle successfully shared on twitter", toastText());
		TwitterApiServer.Posted posted = server.statuses().get(0);
		assertEquals("Who is this?\nGooglePlay :" + guess.getString(R.string.URL_GooglePlay_S), posted.text());
		// The expected picture is the drawable named by the decoded current puzzle string; only
		// its byte count is compared.
		int picture = guess.getResources().getIdentifier(Puzzel.decode(Puzzel.currentPuzzleString), "drawable", guess.getPackageName());
		assertEquals(guess.getResources().openRawResource(picture).available(), posted.imageSize());

		// The second share goes straight to the confirmation, with no authorization page to
		// redirect.
		server.stop();
		view(guess, R.id.btntwitter).performClick();
		confirmation().findViewById(R.id.pc_txt_ok).performClick();
		waitFor(() -> toastText().startsWith("Sorry. Unable to share the puzzle on twitter"));
		assertTrue(toastText().startsWith("Sorry. Unable to share the puzzle on twitter"));
	}

	@Test
	public void cancelledOrDeniedAuthorizationFails() throws Exception {
		TwitterApp app = twitterApp();
		app.authorize();
		authorizationPage();
		ShadowDialog.getLatestDialog().cancel();
		app.authorize();
		// A callback URL carrying denied must be reported as a denial, not a completion.
		redirect(authorizationPage(), "twitterapp://connect?denied=request2");
		assertEquals("[error Authorization cancelled, error Authorization denied]", results.toString());
		assertFalse(app.hasAccessToken());
	}

	@Test
	public void failedTokenExchangeFails() throws Exception {
		TwitterApp app = twitterApp();
		app.authorize();
		WebView page = authorizationPage();
		String location = location(page);
		// Stopping the server between the authorization and the callback makes the token exchange
		// fail.
		server.stop();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, location);
		waitFor(() -> !results.isEmpty());
		assertTrue(results.get(0).startsWith("error "));
		assertFalse(app.hasAccessToken());
	}

	TwitterApp twitterApp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TwitterApp app = new TwitterApp(activity, "key", "secret");
		app.setListener(new TwitterApp.TwDialogListener() {
			public void onComplete(String value) {
				results.add("complete " + value);
			}

			public void onError(String value) {
				results.add("error " + value);
			}
		});
		return app;
	}

	static WebView page() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing dialog whose content's first child is a WebView counts as the
		// authorization page; anything else gives null, so waitFor keeps polling.
		ViewGroup content = d == null || !d.isShowing() ? null : (ViewGroup) d.findViewById(android.R.id.content);
		return content != null && content.getChildAt(0) instanceof WebView ? (WebView) content.getChildAt(0) : null;
	}

	static WebView authorizationPage() {
		waitFor(() -> page() != null);
		return page();
	}

	/** What the page does: the server's authorization answers with a redirect to the callback URL. */
	static String location(WebView page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header of the server's own answer is read.
		c.setInstanceFollowRedirects(false);
		return c.getHeaderField("Location");
	}

	static void redirect(WebView page, String location) throws Exception {
		// True means the page's client intercepted the URL rather than letting the WebView load
		// it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, location == null ? location(page) : location));
		idle();
	}

	static Dialog confirmation() {
		// Waits until the latest dialog is showing and holds the OK button, which sets the
		// confirmation apart from the authorization dialog.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.pc_txt_ok) != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}
}
