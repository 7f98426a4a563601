/*
 * Checks what a fresh launch shows: the splash first, then the main menu with a new player's
 * starting values, or the puzzle screen when the intent carries LoadPuzzle.
 */
package com.renlevia.GuessTheCelebrity;

import static com.renlevia.GuessTheCelebrity.GuessTestSupport.launch;
import static com.renlevia.GuessTheCelebrity.GuessTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private static String text(Guess guess, int id) {
		return ((TextView) view(guess, id)).getText().toString();
	}

	@Test
	public void splashThenMainMenuForANewPlayer() {
		// Building without launch skips the splash wait, so the splash dialog is still showing and
		// the main menu view does not exist yet.
		Guess starting = Robolectric.buildActivity(Guess.class).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(starting.findViewById(R.id.mainView));

		// After the splash, a new player is at level 1 with 150 coins, sees both reward notices,
		// and has at least one entry in the other-apps strip.
		Guess guess = launch(null);
		assertEquals("1", text(guess, R.id.levelBtn_Text));
		assertEquals("150", text(guess, R.id.CoinBtn_Text));
		assertEquals("Login to facebook and get 100 coins", text(guess, R.id.fbScore_RewardNoticeFriendsInvite));
		assertEquals("Install an App and get 100 coins", text(guess, R.id.otherApp_RewardNotice));
		assertTrue(((LinearLayout) view(guess, R.id.otherGamesViewLayout)).getChildCount() > 0);
	}

	@Test
	public void loadPuzzleExtraOpensThePuzzleScreen() {
		// LoadPuzzle true goes straight to the puzzle screen, and the main menu is never inflated.
		Guess guess = launch(new Intent().putExtra("LoadPuzzle", true));
		assertNotNull(guess.findViewById(R.id.puzzle));
		assertNull(guess.findViewById(R.id.mainView));
	}
}
