/*
 * Drives the settings screen reached from the info button. One test flips the sound, skip-dialog
 * and notification toggles and checks the flags behind them. It then tears the activity down,
 * resets the static flags and relaunches to confirm that the toggles and flags come back from
 * saved state. The other test walks through the legal text, the more-games web view, the
 * tell-a-friend share and the rate button, including the rate button's web fallback when no
 * activity handles the market link.
 */
package com.renlevia.GuessTheCelebrity;

import static com.renlevia.GuessTheCelebrity.GuessTestSupport.launch;
import static com.renlevia.GuessTheCelebrity.GuessTestSupport.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void togglesChangeTheirFlagsAndSurviveARestart() {
		Guess guess = launch(null);
		view(guess, R.id.btninfo).performClick();
		view(guess, R.id.Settings_toggleButtonSoundEffects).performClick();
		view(guess, R.id.Settings_toggleButton_Show_Skip_Dialog).performClick();
		view(guess, R.id.Settings_toggleButtonSendNotifications).performClick();
		assertFalse(SoundManager.isSoundEnabled());
		assertTrue(Guess.dontShowSkippPuzzleDialog);
		assertFalse(guess.sendNotifications);
		// Resetting the static flags after teardown makes the relaunch's values prove they were
		// restored rather than left in memory.
		GuessTestSupport.controller.pause().stop().destroy();
		SoundManager.setSoundEnabled(true);
		Guess.dontShowSkippPuzzleDialog = false;

		Guess again = launch(null);
		view(again, R.id.btninfo).performClick();
		assertFalse(((ToggleButton) view(again, R.id.Settings_toggleButtonSoundEffects)).isChecked());
		// This toggle is unchecked while dontShowSkippPuzzleDialog is true, so it shows the
		// inverse of that flag.
		assertFalse(((ToggleButton) view(again, R.id.Settings_toggleButton_Show_Skip_Dialog)).isChecked());
		assertFalse(((ToggleButton) view(again, R.id.Settings_toggleButtonSendNotifications)).isChecked());
		assertFalse(SoundManager.isSoundEnabled());
		assertTrue(Guess.dontShowSkippPuzzleDialog);
		// Put the static flags back to their defaults for whatever runs after.
		SoundManager.setSoundEnabled(true);
		Guess.dontShowSkippPuzzleDialog = false;
	}

	@Test
	public void legalMoreGamesTellAFriendAndRate() throws Exception {
		Guess guess = launch(null);
		view(guess, R.id.btninfo).performClick();
		view(guess, R.id.settings_btn_legal).performClick();
		assertTrue(((TextView) view(guess, R.id.Text_Legal)).getText().toString().contains("trivia game"));
		view(guess, R.id.legal_btnBack).performClick();

		view(guess, R.id.Settings_Btn_MoreGames).performClick();
		assertTrue(shadowOf((WebView) view(guess, R.id.webView_moreApps)).getLastLoadedUrl().contains("developer?id="));
		view(guess, R.id.moreApps_btnBack).performClick();

		view(guess, R.id.Settings_Btn_TellFriend).performClick();
		// The share goes out as a chooser wrapping the real send intent, whose EXTRA_STREAM points
		// at a file that is read straight from disk.
		Intent chooser = shadowOf(guess).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		byte[] header = new byte[4];
		try (FileInputStream in = new FileInputStream(new File(stream.getPath()))) {
			in.read(header);
		}
		// The first four bytes must be the start of the PNG signature: 0x89 followed by the
		// letters P, N and G.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, header);

		view(guess, R.id.Settings_Btn_RateApp).performClick();
		// By default the shadow records a started intent without resolving it, so the market: link
		// itself is what is seen here.
		assertEquals("market://details?id=com.renlevia.GuessTheCelebrity", shadowOf(guess).getNextStartedActivity().getDataString());

		// Without a store app the market: intent finds nobody and the web page opens instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Only this http details URL is given a resolving activity, so the fallback must start
		// exactly this intent.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.renlevia.GuessTheCelebrity"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(guess.getPackageManager()).addResolveInfoForIntent(web, Arrays.asList(browser));
		view(guess, R.id.Settings_Btn_RateApp).performClick();
		assertEquals(web.getData(), shadowOf(guess).getNextStartedActivity().getData());
	}
}
