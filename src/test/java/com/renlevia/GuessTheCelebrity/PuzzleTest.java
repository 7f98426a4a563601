/*
 * Plays the puzzle screen as a player would. play launches Guess and presses Play, storing the
 * activity in the static g that every helper reads. tap, slot, answer and jumbleLetters read the
 * state straight from the buttons. A new player starts at level 1 with 150 coins. pool reaches the
 * activity's SoundPool by reflection, so tests can check which sound resources were played.
 */
package com.renlevia.GuessTheCelebrity;

import static com.renlevia.GuessTheCelebrity.GuessTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The puzzle screen's jobs (3-8, 23) as a player drives them. The list starts jcyfg, kuosfqv m bci. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

	/**
	 * The fourteen jumble buttons; a button used in the answer becomes invisible and is ignored by
	 * the helpers.
	 */
	static final int[] JUMBLE = {R.id.button, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
			R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11, R.id.button12, R.id.button13};
	static Guess g;

	static void play() {
		g = launch(null);
		click(R.id.btnplay);
	}

	static void click(int id) {
		g.findViewById(id).performClick();
		idle();
	}

	static String text(int id) {
		return ((TextView) g.findViewById(id)).getText().toString();
	}

	static void tap(String letters) {
		for (char c : letters.toCharArray())
			jumble(c).performClick();
	}

	/**
	 * Returns the first visible button showing the letter, so a letter already placed is never
	 * tapped twice. Fails the test when no visible button has it.
	 */
	static Button jumble(char c) {
		for (int id : JUMBLE) {
			Button b = view(g, id);
			if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(String.valueOf(c)))
				return b;
		}
		throw new AssertionError("no jumble " + c);
	}

	/** Visible jumble letters, sorted. */
	static String jumbleLetters() {
		StringBuilder sb = new StringBuilder();
		for (int id : JUMBLE) {
			Button b = view(g, id);
			if (b.getVisibility() == View.VISIBLE)
				sb.append(b.getText());
		}
		char[] c = sb.toString().toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	static ViewGroup row(int id) {
		return view(g, id);
	}

	/**
	 * Slot indexes run across both rows: with rows of 7 and 4, slot 8 is child 1 of the second
	 * row.
	 */
	static Button slot(int i) {
		ViewGroup r1 = row(R.id.gui_answer1);
		return (Button) (i < r1.getChildCount() ? r1.getChildAt(i) : row(R.id.gui_answer2).getChildAt(i - r1.getChildCount()));
	}

	/** The answer slots' letters, '_' for an empty one. */
	static String answer() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row(R.id.gui_answer1).getChildCount() + row(R.id.gui_answer2).getChildCount(); i++)
			sb.append((slot(i).getText() + "_").trim().charAt(0));
		return sb.toString();
	}

	static ShadowSoundPool pool() {
		// Reads the private static soundManager of Guess and its mSoundPool field by name;
		// renaming either field breaks this helper.
		Object soundManager = ReflectionHelpers.getStaticField(Guess.class, "soundManager");
		return shadowOf((SoundPool) ReflectionHelpers.getField(soundManager, "mSoundPool"));
	}

	@Test
	public void playPuzzle_wrongThenRight_completesAndContinues() {
		play();
		assertNotNull(((ImageView) view(g, R.id.imageLayout)).getDrawable());
		assertEquals("1", text(R.id.txtPuzzleLevelCount));
		assertEquals("150", text(R.id.txtCoinsCount));
		assertEquals(5, row(R.id.gui_answer1).getChildCount());
		assertEquals(0, row(R.id.gui_answer2).getChildCount());
		assertEquals(14, jumbleLetters().length());

		// The c button is kept before tapping so it can be checked after it hides. Clearing slot 0
		// sends c back to the jumble, leaving 13 visible letters (c returned, j still placed).
		Button c = jumble('c');
		tap("cj");
		assertEquals("cj___", answer());
		assertEquals(View.INVISIBLE, c.getVisibility());
		slot(0).performClick();
		assertEquals("_j___", answer());
		assertEquals(14 - 1, jumbleLetters().length());
		// a letter fills the first empty slot
		tap("cyfg");
		assertEquals("cjyfg", answer());
		// "cjyfg" fills every slot but is wrong, so the first slot turns red and only the
		// incorrect sound plays.
		assertEquals(Color.RED, slot(0).getCurrentTextColor());
		assertTrue(pool().wasResourcePlayed(R.raw.sound_puzzle_incorrect));
		assertFalse(pool().wasResourcePlayed(R.raw.sound_puzzle_correct));

		// Emptying two slots returns the others to white. Refilling with j then c completes
		// "jcyfg": the slots go green and the 10-coin reward takes the coins to 160.
		slot(0).performClick();
		slot(1).performClick();
		assertEquals(Color.WHITE, slot(2).getCurrentTextColor());
		tap("jc");
		assertEquals(Color.GREEN, slot(4).getCurrentTextColor());
		assertEquals(160, Guess.coins);
		assertEquals("160", text(R.id.txtCoinsCount));
		assertTrue(pool().wasResourcePlayed(R.raw.sound_puzzle_correct));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("jcyfg", ((TextView) done.findViewById(R.id.answer)).getText().toString());
		assertEquals("10", ((TextView) done.findViewById(R.id.textViewPuzzleComplete_Coins)).getText().toString());
		assertNotNull(((ImageView) done.findViewById(R.id.puzzleCompleteImageView)).getDrawable());

		// Continuing moves to level 2, "kuosfqv m bci": the first row holds the 7 letters of
		// "kuosfqv" and the second the 4 letters of "m bci".
		done.findViewById(R.id.btnpuzzlecomplete_continue).performClick();
		assertFalse(done.isShowing());
		assertEquals("2", text(R.id.txtPuzzleLevelCount));
		// kuosfqv m bci: two rows split at the space nearest the middle
		assertEquals(7, row(R.id.gui_answer1).getChildCount());
		assertEquals(4, row(R.id.gui_answer2).getChildCount());
	}

	@Test
	public void revealAndRemove_takeCoinsOnlyForWhatTheyDo() {
		play();
		// Reveal costs 20 (150 to 130) and fills exactly one of the five slots with its right
		// letter, marked green.
		click(R.id.btnreveal);
		assertEquals("130", text(R.id.txtCoinsCount));
		String a = answer();
		assertEquals(4, a.replaceAll("[^_]", "").length());
		int i = 0;
		while (a.charAt(i) == '_')
			i++;
		assertEquals("jcyfg".charAt(i), a.charAt(i));
		assertEquals(Color.GREEN, slot(i).getCurrentTextColor());
		slot(i).performClick(); // a revealed letter stays
		assertEquals(a, answer());

		// With 5 coins both reveal (20) and remove (10) are refused with a toast. The coins stay
		// at 5 and the jumble keeps its 13 letters.
		Guess.coins = 5;
		click(R.id.btnreveal);
		assertEquals("Sorry. Not enough coins. You need 20 coins", toastText());
		click(R.id.btnremove);
		assertEquals("Sorry. Not enough coins. You need 10 coins", toastText());
		assertEquals(5, Guess.coins);
		assertEquals(13, jumbleLetters().length());

		// remove takes only the 9 letters that are not in the answer
		Guess.coins = 1000;
		// The jumble holds 14 letters: 5 answer letters and 9 others. Eleven presses remove only
		// the 9 others, charging 9 × 10 = 90 (1000 to 910). What remains is the answer's letters
		// minus the one already revealed.
		for (int n = 0; n < 11; n++)
			click(R.id.btnremove);
		assertEquals(910, Guess.coins);
		assertEquals("910", text(R.id.txtCoinsCount));
		char[] rest = "jcyfg".replace(String.valueOf(a.charAt(i)), "").toCharArray();
		Arrays.sort(rest);
		assertEquals(new String(rest), jumbleLetters());
	}

	@Test
	public void skip_asksUntilToldNotTo_andSettingsBringTheQuestionBack() {
		play();
		// Tapping the picture asks before skipping. Cancel changes nothing; ticking the box and
		// confirming pays 70 (150 to 80) and moves to level 2.
		click(R.id.imageLayout);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.RevealDialog_Btn_Cancel).performClick();
		assertEquals("150", text(R.id.txtCoinsCount));
		assertEquals("1", text(R.id.txtPuzzleLevelCount));

		click(R.id.imageLayout);
		ask = ShadowDialog.getLatestDialog();
		((CheckBox) ask.findViewById(R.id.RevealDialog_CheckBox)).performClick();
		ask.findViewById(R.id.RevealDialog_Btn_Reveal).performClick();
		assertEquals("80", text(R.id.txtCoinsCount));
		assertEquals("2", text(R.id.txtPuzzleLevelCount));

		// With the question turned off, the skip happens at once (80 to 10, level 3). The next
		// skip needs 70 and fails with 10 coins.
		click(R.id.imageLayout); // no question now
		assertSame(ask, ShadowDialog.getLatestDialog());
		assertEquals("10", text(R.id.txtCoinsCount));
		assertEquals("3", text(R.id.txtPuzzleLevelCount));
		click(R.id.imageLayout);
		assertEquals("Sorry. Not enough coins. You need 70 coins", toastText());
		assertEquals(10, Guess.coins);

		click(R.id.backButton);
		click(R.id.btninfo);
		// The settings toggle shows the "don't ask" choice as unchecked. Turning it back on makes
		// the next skip open a new question dialog; the coins are raised to 100 so a skip would be
		// affordable.
		ToggleButton showSkip = view(g, R.id.Settings_toggleButton_Show_Skip_Dialog);
		assertFalse(showSkip.isChecked());
		showSkip.performClick();
		click(R.id.Settings_Btn_Back);
		click(R.id.btnplay);
		Guess.coins = 100;
		click(R.id.imageLayout);
		assertNotSame(ask, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void allLevelsCompleted_showsOtherApps_thenPlayAgain() {
		play();
		Guess.coins = 1000;
		Guess.dontShowSkippPuzzleDialog = true;
		// The list holds three puzzles, so three paid skips finish it and show the levels-complete
		// screen.
		for (int n = 0; n < 3; n++)
			click(R.id.imageLayout);
		assertNotNull(view(g, R.id.lc_btn_mainmenu));
		assertTrue(pool().wasResourcePlayed(R.raw.sound_levels_complete));
		ViewGroup apps = view(g, R.id.otherGamesViewLayout);
		assertTrue(apps.getChildCount() > 0);
		// That screen lists only apps that are not installed, and tapping one opens its market
		// page.
		assertEquals(g.getNonInstalledOtherAppList().size(), apps.getChildCount());
		apps.getChildAt(0).performClick();
		assertEquals("market", shadowOf(g).getNextStartedActivity().getData().getScheme());

		// Pressing Play after completing every level asks whether to play again; yes restarts at
		// level 1 with every slot empty.
		click(R.id.lc_btn_mainmenu);
		click(R.id.btnplay);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to play again?", shadowOf(again).getMessage().toString());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1", text(R.id.txtPuzzleLevelCount));
		assertEquals("_____", answer());
	}

	@Test
	public void backMidGame_hintNotificationOpensTheSavedPuzzle() {
		// Back in the middle of a game saves the game and sets an alarm about 47 hours ahead, with
		// a minute of slack in the check. Starting NotifyService with the alarm's intent posts
		// notification 1, whose hint gives the first letter of the answer, j.
		play();
		String letters = jumbleLetters();
		tap("c");
		g.onBackPressed();
		controller.pause().stop().destroy();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) g.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(47 * 3600 * 1000L, alarm.triggerAtTime - System.currentTimeMillis(), 60000);
		Robolectric.buildService(NotifyService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
		Notification n = shadowOf((NotificationManager) g.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Hint: Answer begins with \nj", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(n.getLargeIcon());

		// The notification opens Guess with LoadPuzzle, and the relaunched screen restores the
		// placed c and the jumble without it.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(open.getBooleanExtra("LoadPuzzle", false));
		g = launch(open);
		assertEquals("c____", answer());
		assertEquals(letters.replaceFirst("c", ""), jumbleLetters());
	}

	@Test
	public void laterBack_hintNotificationShowsTheLaterPuzzle() {
		// The first game's back is followed by a new game; a paid skip reaches level 2 and a
		// second back. The alarm now carries Puzzel.currentPuzzleString as
		// NOTIFY_GAME_ANSWER_PICT, and the hint starts with k, so the later puzzle replaces the
		// earlier one.
		play();
		tap("c");
		g.onBackPressed();
		controller.pause().stop().destroy();
		play();
		Guess.coins = 1000;
		Guess.dontShowSkippPuzzleDialog = true;
		click(R.id.imageLayout);
		assertEquals("2", text(R.id.txtPuzzleLevelCount));
		tap("k");
		g.onBackPressed();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) g.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Intent hint = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Puzzel.currentPuzzleString, hint.getStringExtra("NOTIFY_GAME_ANSWER_PICT"));
		Robolectric.buildService(NotifyService.class, hint).create().startCommand(0, 1);
		Notification n = shadowOf((NotificationManager) g.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Hint: Answer begins with \nk", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void sounds_eachMove_noneWhenSoundIsOff() {
		play();
		// One move of each kind: fill, undo, reveal, remove, and a skip, which plays the correct
		// sound. Each sound must have been played.
		int[] moves = {R.raw.sound_letter_fill, R.raw.sound_letter_undofill, R.raw.sound_letter_reveal, R.raw.sound_letter_remove, R.raw.sound_puzzle_correct};
		tap("j");
		slot(0).performClick();
		click(R.id.btnreveal);
		click(R.id.btnremove);
		Guess.dontShowSkippPuzzleDialog = true;
		click(R.id.imageLayout); // skip
		for (int res : moves)
			assertTrue(pool().wasResourcePlayed(res));

		click(R.id.backButton);
		click(R.id.btninfo);
		// After sound effects are turned off and the played record is cleared, the same moves play
		// nothing. Skips stay unasked because dontShowSkippPuzzleDialog is a static that is still
		// true. Level 3 confirms the skip did happen.
		click(R.id.Settings_toggleButtonSoundEffects);
		click(R.id.Settings_Btn_Back);
		click(R.id.btnplay);
		pool().clearPlayed();
		Guess.coins = 1000;
		tap("k");
		slot(0).performClick();
		click(R.id.btnreveal);
		click(R.id.btnremove);
		click(R.id.imageLayout);
		assertEquals("3", text(R.id.txtPuzzleLevelCount));
		for (int res : moves)
			assertFalse(pool().wasResourcePlayed(res));
	}
}
