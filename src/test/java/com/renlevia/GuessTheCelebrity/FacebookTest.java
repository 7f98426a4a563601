/*
 * Exercises the Facebook features of Guess under Robolectric: the login reward, a failed login,
 * the friends' scoreboard and rank notice, the invite dialog and its reward when a friend joins,
 * score posting, and puzzle sharing. setUp and tearDown reset StandInGraph so no friend, score or
 * permission set by one test reaches the next. Each test then puts StandInGraph into a chosen
 * state, launches the activity and drives it with clickFacebookButton and answerPermissionScreen.
 * Results appear asynchronously, so tests poll with waitFor instead of asserting at once. Coin
 * checks start from the 150 coins a new player has.
 */
package com.renlevia.GuessTheCelebrity;

import static com.renlevia.GuessTheCelebrity.GuessTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.StandInGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Before
	public void setUp() {
		// After the reset, every test starts signed in as account "1" named "Me"; the failed-login
		// test undoes this by clearing accountId.
		StandInGraph.reset();
		StandInGraph.signIn("1", "Me");
	}

	@After
	public void tearDown() {
		StandInGraph.reset();
	}

	/** A returning Facebook user ("1") at the given level. */
	private static void returningUser(int level) {
		// Marks the player as already logged in before launch, so the scoreboard loads at start
		// with no login step. commit writes synchronously, so the values are there when the
		// activity reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("Guess", Context.MODE_PRIVATE).edit()
				.putString("FB_USER_ID", "1").putInt("PUZZLE_INDEX", level).commit();
	}

	/** Waits for the permission screen and answers it as the user. */
	private static void answerPermissionScreen(Guess guess, int requestCode, int resultCode) {
		// Peeking leaves the intent queued; getNextStartedActivityForResult then takes it. The
		// tests use request code 102 for login and 101 for sharing, so the assert catches the
		// wrong flow starting.
		waitFor(() -> shadowOf(guess).peekNextStartedActivityForResult() != null);
		IntentForResult screen = shadowOf(guess).getNextStartedActivityForResult();
		assertEquals(requestCode, screen.requestCode);
		// Hands the user's answer back to the activity's result callback; idle then runs whatever
		// that callback posted to the main looper.
		shadowOf(guess).receiveResult(screen.intent, resultCode, null);
		idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String notice(Guess guess) {
		return text(guess.getWindow().getDecorView(), R.id.fbScore_RewardNoticeFriendsInvite);
	}

	/**
	 * A plain TextView row contributes its own text; any other row is read as rank, name and
	 * score, e.g. "1.F12=120". Rows are space-separated and the trailing space is trimmed.
	 */
	private static String rows(View view) {
		ViewGroup list = (ViewGroup) view;
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.append(row instanceof TextView ? ((TextView) row).getText()
					: text(row, R.id.fbRank) + "." + text(row, R.id.fbName) + "=" + text(row, R.id.fbScore)).append(' ');
		}
		return rows.toString().trim();
	}

	private static void clickFacebookButton(Guess guess) {
		view(guess, R.id.btnfbInviteFriend).performClick();
		idle();
	}

	@Test
	public void loginPays100CoinsAndTurnsTheButtonToInvite() {
		// A new player has 150 coins, so a paid login gives 150 + 100 = 250, and the button
		// switches to the invite image.
		Guess guess = launch(null);
		clickFacebookButton(guess);
		answerPermissionScreen(guess, 102, Activity.RESULT_OK);
		assertEquals("You earned 100 coins for logging into facebook", toastText());
		assertEquals(250, Guess.coins);
		assertEquals(R.drawable.btn_invitefbfriends_image_selector,
				shadowOf(view(guess, R.id.btnfbInviteFriend).getBackground()).getCreatedFromResId());
	}

	@Test
	public void noAccountOrRefusedPermissionLeavesThePlayerLoggedOut() {
		// With no account the first click fails at once with the connection toast. After signing
		// back in, the second click reaches the permission screen, and cancelling it leaves
		// fbUserID empty, the session closed and the coins at 150.
		StandInGraph.accountId = null;
		Guess guess = launch(null);
		clickFacebookButton(guess);
		assertEquals("Sorry. Unable to log into facebook. Please check the data connection!", toastText());

		StandInGraph.signIn("1", "Me");
		clickFacebookButton(guess);
		answerPermissionScreen(guess, 102, Activity.RESULT_CANCELED);
		assertEquals("", Guess.fbUserID);
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals(150, Guess.coins);
	}

	@Test
	public void scoreboardShowsTheTopTenAndMyPosition() {
		// Friends 2 to 12 score 20 to 120, and "Me" scores 5, so the player ranks 12th of 12. Only
		// the top ten (F12 down to F3) are listed, so F2 and the player are left off.
		for (int i = 2; i <= 12; i++) {
			StandInGraph.addFriend("" + i, "F" + i);
			StandInGraph.scores.put("" + i, 10 * i);
		}
		StandInGraph.scores.put("1", 5);
		returningUser(1);
		Guess guess = launch(null);
		waitFor(() -> notice(guess).startsWith("You are ranked at"));
		assertEquals("1.F12=120 2.F11=110 3.F10=100 4.F9=90 5.F8=80 6.F7=70 7.F6=60 8.F5=50 9.F4=40 10.F3=30",
				rows(view(guess, R.id.scoreboardContainer)));
		assertEquals("You are ranked at 12 position", notice(guess));

		// At 95 the player ranks 4th, behind 120, 110 and 100, which is inside the top ten. Each
		// waitFor keys on the new notice's prefix because the previous notice stays until the
		// reload replaces it.
		StandInGraph.scores.put("1", 95);
		guess.loadMainView();
		waitFor(() -> notice(guess).startsWith("Well"));
		assertEquals("Well Done! You are in the top 10", notice(guess));

		StandInGraph.scores.put("1", 200);
		guess.loadMainView();
		waitFor(() -> notice(guess).startsWith("Congrat"));
		assertEquals("Congratulations! You are the number one player amongst your friends",
				notice(guess));
	}

	@Test
	public void invitesSuggestNewFriendsOnlyAndPay50WhenOneJoins() {
		// Ann has a score and so counts as having joined; Bob and Cy have none. Only Bob and Cy
		// should be offered invites. The scoreboard is ready once it has two rows: Ann and the
		// player.
		StandInGraph.addFriend("2", "Ann");
		StandInGraph.addFriend("3", "Bob");
		StandInGraph.addFriend("4", "Cy");
		StandInGraph.scores.put("1", 5);
		StandInGraph.scores.put("2", 7);
		returningUser(1);
		Guess guess = launch(null);
		waitFor(() -> ((ViewGroup) view(guess, R.id.scoreboardContainer)).getChildCount() == 2);
		sleep(200);
		idle();

		clickFacebookButton(guess);
		Dialog invite = ShadowDialog.getLatestDialog();
		assertEquals("Bob Cy", rows(invite.findViewById(android.R.id.list)));
		// The negative button closes the dialog without inviting, so the same two friends are
		// offered again. The positive button sends the invites, after which nobody is left to
		// suggest.
		invite.findViewById(android.R.id.button2).performClick();
		clickFacebookButton(guess);
		invite = ShadowDialog.getLatestDialog();
		assertEquals("Bob Cy", rows(invite.findViewById(android.R.id.list)));
		invite.findViewById(android.R.id.button1).performClick();
		clickFacebookButton(guess);
		assertEquals("Looks like all your friends have already installed this app or you have already sent the invites", toastText());

		// Giving Bob a score makes him a joined friend, and the scoreboard grows to three rows.
		// The loop reloads twice; the coins stay at 150 + 50 = 200 both times, so Bob is paid only
		// once.
		StandInGraph.scores.put("3", 1);
		for (int i = 0; i < 2; i++) {
			guess.loadMainView();
			waitFor(() -> ((ViewGroup) view(guess, R.id.scoreboardContainer)).getChildCount() == 3);
			controller.pause().resume();
			idle();
			assertEquals(200, Guess.coins);
		}
		assertEquals("You earned 50 coins for Bob's acceptance of your invite", toastText());
	}

	@Test
	public void twoJoinedFriendsArePaidOnceInOneNoticeAfterReloads() {
		StandInGraph.addFriend("2", "Ann");
		StandInGraph.addFriend("3", "Bob");
		StandInGraph.scores.put("2", 7);
		StandInGraph.scores.put("3", 1);
		returningUser(1);
		// Seeds the saved reward list with entries for friends 2 and 3, in the <COIN_REWARD><DATA>
		// field format. Both friends already have scores, so three reloads and one resume should
		// pay 2 × 50 = 100 in a single merged notice, giving 250; a second resume pays nothing
		// more.
		RuntimeEnvironment.getApplication().getSharedPreferences("Guess", Context.MODE_PRIVATE).edit()
				.putString("COIN_REWARD_LIST", "<COIN_REWARD><DATA>2<DATA>Ann<DATA>1<DATA>0<COIN_REWARD><DATA>3<DATA>Bob<DATA>1<DATA>0").commit();
		Guess guess = launch(null);
		for (int i = 0; i < 3; i++) {
			if (i > 0)
				guess.loadMainView();
			waitFor(() -> ((ViewGroup) view(guess, R.id.scoreboardContainer)).getChildCount() == 3);
		}
		controller.pause().resume();
		idle();
		assertEquals("You earned 100 coins for 2 facebook friends acceptance of your invite", toastText());
		assertEquals(250, Guess.coins);
		controller.pause().resume();
		idle();
		assertEquals(250, Guess.coins);
	}

	@Test
	public void postScoreWithPublishPermissionPutsTheLevelInTheGraph() {
		// publish_actions is already granted, so posting needs no permission screen. The score
		// stored for account "1" should equal the saved level, 2.
		StandInGraph.permissions.add("publish_actions");
		returningUser(2);
		Guess guess = launch(null);
		guess.checkAndPostScore();
		waitFor(() -> StandInGraph.scores.containsKey("1"));
		assertEquals(2, (int) StandInGraph.scores.get("1"));
	}

	@Test
	public void sharePuzzleLogsInConfirmsAndUploadsThePhoto() {
		// The player is not logged in, so sharing first opens the permission screen with request
		// code 101. The confirm dialog shows the caption and the very same Bitmap object. The text
		// edited in the dialog, not the original caption, is what gets uploaded, with the Play
		// Store line from URL_GooglePlay_S appended.
		Guess guess = launch(null);
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		guess.checkAndSharePuzzleOnFaceBook("Who is it?", picture);
		answerPermissionScreen(guess, 101, Activity.RESULT_OK);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Who is it?", text(confirm.getWindow().getDecorView(), R.id.pc_txt_message));
		assertSame(picture, ((BitmapDrawable) ((ImageView) confirm.findViewById(R.id.pc_imgeView)).getDrawable()).getBitmap());
		((TextView) confirm.findViewById(R.id.pc_txt_message)).setText("Guess who!");
		confirm.findViewById(R.id.pc_txt_ok).performClick();
		waitFor(() -> "Puzzle successfully shared on facebook".equals(toastText()));
		assertEquals("Puzzle successfully shared on facebook", toastText());
		assertEquals("[Guess who!\nGooglePlay :" + guess.getString(R.string.URL_GooglePlay_S) + "]", StandInGraph.photos.toString());
	}
}
