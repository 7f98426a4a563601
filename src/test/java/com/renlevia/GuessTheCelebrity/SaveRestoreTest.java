/*
 * Checks that coins and level outlive the activity: after coins are added and two puzzles are
 * advanced, the activity is torn down and a fresh launch must show the same values.
 */
package com.renlevia.GuessTheCelebrity;

import static com.renlevia.GuessTheCelebrity.GuessTestSupport.launch;
import static com.renlevia.GuessTheCelebrity.GuessTestSupport.view;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveRestoreTest {

	@Test
	public void pauseSavesAndTheNextLaunchRestores() {
		Guess guess = launch(null);
		guess.addCoins(25);
		guess.getNextPuzzle();
		guess.getNextPuzzle();
		GuessTestSupport.controller.pause().stop().destroy();
		// Zeroing the static count means the second launch can only show 175 by restoring it.
		Guess.coins = 0;

		Guess again = launch(null);
		assertEquals("175", ((TextView) view(again, R.id.CoinBtn_Text)).getText().toString());
		assertEquals("2", ((TextView) view(again, R.id.levelBtn_Text)).getText().toString());
	}
}
