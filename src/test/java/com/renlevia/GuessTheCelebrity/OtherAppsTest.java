/*
 * Covers the main menu's strip of other apps: marking installed ones, launching them or opening
 * their store page, paying for installs, downloading a newer app list and icons for the next
 * start, and the queue of reward notices. Downloads go through the http.proxyPort system property.
 * The build sets it to a port where nothing listens, so downloads fail unless a test points it at
 * a DownloadServer. Downloaded files are saved under Renlevia/ on external storage.
 */
package com.renlevia.GuessTheCelebrity;

import static com.renlevia.GuessTheCelebrity.GuessTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import downloadserver.DownloadServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

	@After
	public void tearDown() {
		// Back to the build's setting (pom.xml): port 1, where nothing listens.
		System.setProperty("http.proxyPort", "1");
	}

	/**
	 * Registers pkg.Main as a MAIN/LAUNCHER activity in the shadow package manager, so the app
	 * sees the package as installed and can launch it.
	 */
	static void install(String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	static View app(Guess g, int i) {
		return ((LinearLayout) view(g, R.id.otherGamesViewLayout)).getChildAt(i);
	}

	static List<String> names(Guess g) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < ((LinearLayout) view(g, R.id.otherGamesViewLayout)).getChildCount(); i++)
			names.add(((TextView) app(g, i).findViewById(R.id.TextButton_text)).getText().toString());
		return names;
	}

	static File sd(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Renlevia/" + name);
	}

	@Test
	public void stripLaunchesOrOpensStoreAndPaysInstallOnce() throws Exception {
		install("com.renlevia.TileGarden");
		Guess g = launch(null);
		List<String> bundled = Arrays.asList("Tile Garden", "Quiz Harbor", "Word Lantern");
		assertEquals(bundled, names(g));
		assertEquals(View.VISIBLE, app(g, 0).findViewById(R.id.imageInstalled).getVisibility());
		assertEquals(View.INVISIBLE, app(g, 1).findViewById(R.id.imageInstalled).getVisibility());
		app(g, 0).performClick();
		assertEquals(new ComponentName("com.renlevia.TileGarden", "com.renlevia.TileGarden.Main"),
				shadowOf(g).getNextStartedActivity().getComponent());
		app(g, 1).performClick();
		assertEquals("market://details?id=com.renlevia.QuizHarbor", shadowOf(g).getNextStartedActivity().getDataString());
		waitFor(() -> toastText() != null);
		assertEquals("You earned 100 coins for installing Tile Garden", toastText());
		assertEquals(250, Guess.coins);

		// Next start: the download failed, so the bundled list stays; the reward is not queued again.
		controller.pause().stop();
		Guess g2 = launch(null);
		assertFalse(sd("guess_the_icon_apps.xml").exists());
		assertEquals(bundled, names(g2));
		controller.pause().resume();
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(250, Guess.coins);
	}

	@Test
	public void listAndIconsDownloadedAtStartAreUsedAtNextStart() throws Exception {
		File folder = Files.createTempDirectory("downloads").toFile();
		// Serves a plist with two apps, and an icon for each app id copied from a bundled
		// drawable. Pointing http.proxyPort at the server makes the app's requests reach it.
		Files.write(new File(folder, "guess_the_icon_apps_android.plist").toPath(), ("<plist><dict><key>apps</key><array>"
				+ "<dict><key>appID</key><string>766454382</string><key>appName</key><string>Tile Garden</string>"
				+ "<key>packageName</key><string>com.renlevia.TileGarden</string></dict>"
				+ "<dict><key>appID</key><string>802889488</string><key>appName</key><string>Sky Relay</string>"
				+ "<key>packageName</key><string>com.renlevia.SkyRelay</string></dict></array></dict></plist>").getBytes());
		for (String id : new String[] {"766454382", "802889488"})
			Files.copy(Paths.get("src/main/res/drawable/oa770620884.png"), new File(folder, id + ".png").toPath());
		DownloadServer server = DownloadServer.start(folder);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			Guess g = launch(null);
			// getOtherApp returning Sky Relay shows the downloaded list has been parsed. The
			// server is stopped in finally so a timeout cannot leave it running.
			waitFor(() -> g.getOtherApp(802889488L) != null);
		} finally {
			server.stop();
		}
		assertTrue(sd("guess_the_icon_apps.xml").exists());
		assertTrue(sd("802889488.png").exists());

		// The second start reads the saved list and the saved icon file, so the strip shows
		// exactly the two downloaded apps, and Sky Relay's icon is a bitmap decoded from the saved
		// PNG.
		Guess g2 = launch(null);
		assertEquals(Arrays.asList("Tile Garden", "Sky Relay"), names(g2));
		ImageView icon = (ImageView) app(g2, 1).findViewById(R.id.textButton_image);
		assertEquals(0xFFE53935, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void queuedNoticesShowOneAtATimeFiveSecondsApartPaidWhenShown() {
		install("com.renlevia.QuizHarbor");
		install("com.renlevia.WordLantern");
		// Seeds one pending invite reward for friend f1 and installs two strip apps. The activity
		// is built without launch's wait, so the notices are queued while the splash is still up.
		RuntimeEnvironment.getApplication().getSharedPreferences("Guess", 0).edit()
				.putString("COIN_REWARD_LIST", "<COIN_REWARD><DATA>f1<DATA>Ann<DATA>1<DATA>0").commit();
		Guess g = Robolectric.buildActivity(Guess.class).setup().get();
		g.checkAndRewardForFBFriendInvite(new ScoreboardEntry("f1", "Ann", 3, 1));
		// Neither a toast nor any coins yet: notices are queued, and a reward is paid only when
		// its notice is shown.
		idle();
		assertNull(toastText());
		assertEquals(150, Guess.coins);

		// The two install rewards are merged into one notice: 2 × 100 takes the coins from 150 to
		// 350. The invite notice follows more than 4.5 s later and adds 50, giving 400.
		waitFor(() -> toastText() != null);
		long shown = System.currentTimeMillis();
		// Notices of one kind are merged into one.
		assertTrue(toastText().startsWith("You earned 200 coins for installing 2 "));
		assertEquals(350, Guess.coins);
		waitFor(() -> toastText().contains("Ann"));
		assertTrue(System.currentTimeMillis() - shown > 4500);
		assertEquals("You earned 50 coins for Ann's acceptance of your invite", toastText());
		assertEquals(400, Guess.coins);
	}
}
