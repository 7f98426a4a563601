/*
 * Launches Guess once, with no assertions. It binds Play Store billing with GAME_CATALOGUE and
 * starts TwitterApiServer on port 18765 so the activity finds both when it starts. The LoadPuzzle
 * extra is taken from the guess.loadPuzzle system property. Once launch has waited out the splash,
 * it prints the visible texts and buttons and writes the rendered decor view to
 * target/guess-start.png. GraphicsMode NATIVE is what makes decor.draw produce real pixels rather
 * than an empty image.
 */
package com.renlevia.GuessTheCelebrity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import twitterapi.TwitterApiServer;

/**
 * The start: launches Guess under Robolectric as a device would, with the Play Store billing stand-in
 * bound to the billing intent and the Twitter API stand-in listening, waits out the splash, prints what the screen shows and writes
 * target/guess-start.png. Run: mvn -q test -Dtest=GuessStart [-Dguess.loadPuzzle=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuessStart {

	@Test
	public void start() throws Exception {
		BillingTestSupport.bindPlayStore(BillingTestSupport.GAME_CATALOGUE);
		TwitterApiServer twitter = TwitterApiServer.start(18765);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Boolean.getBoolean reads a system property and returns false when it is absent, so a
		// plain run opens the main menu.
		intent.putExtra("LoadPuzzle", Boolean.getBoolean("guess.loadPuzzle"));
		Guess guess = GuessTestSupport.launch(intent);
		View decor = guess.getWindow().getDecorView();
		System.out.println("Screen of " + guess.getString(R.string.app_name) + ":");
		print(decor);
		// The bitmap takes the decor view's laid-out size, and drawing onto a Canvas over it
		// renders the whole view tree into the PNG.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File png = new File("target/guess-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		twitter.stop();
	}

	/**
	 * Walks the tree depth-first and stops at any view that is not VISIBLE, which skips its whole
	 * subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// A Button, or a clickable view that is not text, prints as [button]. Its label is its
		// text if it has any; otherwise its resource entry name when it has an id (getId() > 0
		// excludes NO_ID); otherwise its class name in parentheses.
		if (view instanceof Button || !(view instanceof TextView) && view.isClickable()) {
			String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
			System.out.println("  [button] " + (text.isEmpty() && view.getId() > 0
					? view.getResources().getResourceEntryName(view.getId()) : text.isEmpty() ? "(" + view.getClass().getSimpleName() + ")" : text));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
