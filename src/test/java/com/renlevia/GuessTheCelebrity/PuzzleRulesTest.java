/*
 * Checks the rules the puzzle screen rests on: reveal when every slot is already filled, the hint
 * built from slot states, and that every entry in the bundled list has a picture and fits the 14
 * jumble buttons. Play is driven through PuzzleTest's static helpers and its shared activity.
 */
package com.renlevia.GuessTheCelebrity;

import static com.renlevia.GuessTheCelebrity.PuzzleTest.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the puzzle jobs rest on: reveal's fallbacks, the hint, the list's pictures. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleRulesTest {

	/**
	 * Removes one occurrence of each given letter, e.g. minus("aabc", "ab") is "ac". replaceFirst
	 * treats the letter as a regex, which is harmless for plain lowercase letters.
	 */
	static String minus(String letters, String remove) {
		for (char c : remove.toCharArray())
			letters = letters.replaceFirst(String.valueOf(c), "");
		return letters;
	}

	/**
	 * Returns the first filler letter that is not the expected one, so it can fill a slot wrongly
	 * even when a filler repeats an answer letter.
	 */
	static char wrongFor(String fillers, char expected) {
		return fillers.replace(String.valueOf(expected), "").charAt(0);
	}

	@Test
	public void reveal_withNoLetterLeftToPlace_fixesARightSlotBeforeAWrongOne() {
		play();
		Guess.coins = 1000;
		String ans = "jcyfg";
		// The fillers are the jumble letters left after taking out one copy of each answer letter.
		// Each one tapped is removed from the fillers, so no button is asked for twice.
		String fillers = minus(jumbleLetters(), ans);
		for (int i = 0; i < 5; i++) {
			char f = wrongFor(fillers, ans.charAt(i));
			fillers = minus(fillers, String.valueOf(f));
			tap(String.valueOf(f));
		}
		String wrong = answer();
		// With every slot wrong, reveal costs 20 (1000 to 980) and corrects exactly one slot. That
		// slot is the first index where the answer changed; every slot after it must be unchanged.
		click(R.id.btnreveal); // every slot wrong: one is corrected
		assertEquals(980, Guess.coins);
		int fixed = 0;
		while (wrong.charAt(fixed) == answer().charAt(fixed))
			fixed++;
		assertEquals(ans.charAt(fixed), answer().charAt(fixed));
		assertEquals(wrong.substring(fixed + 1), answer().substring(fixed + 1));
		assertEquals(Color.GREEN, slot(fixed).getCurrentTextColor());

		// Clears every other slot, fills them with their right letters except one, called last
		// (slot 4, or slot 3 when slot 4 is the fixed one), and puts a wrong letter there.
		for (int i = 0; i < 5; i++)
			if (i != fixed)
				slot(i).performClick();
		int last = fixed == 4 ? 3 : 4;
		for (int i = 0; i < 5; i++)
			if (i != fixed && i != last)
				tap(String.valueOf(ans.charAt(i)));
		tap(String.valueOf(wrongFor(minus(jumbleLetters(), ans), ans.charAt(last))));
		String filled = answer();
		// Nothing is empty and the only wrong slot keeps its letter, so reveal can only lock a
		// slot that is already right: the letters stay the same, two slots are green (the earlier
		// fix and the new one), and the wrong slot is red.
		click(R.id.btnreveal); // all filled, one wrong: a right one is fixed, the wrong one stays
		assertEquals(960, Guess.coins);
		assertEquals(filled, answer());
		int green = 0;
		for (int i = 0; i < 5; i++)
			green += slot(i).getCurrentTextColor() == Color.GREEN ? 1 : 0;
		assertEquals(2, green);
		assertEquals(Color.RED, slot(last).getCurrentTextColor());
	}

	/**
	 * Builds the saved button-state string Puzzel reads: for each letter, a BUTTON record whose
	 * last field is the status character for that slot.
	 */
	static String slots(String answer, String status) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < answer.length(); i++)
			sb.append("<BUTTON><DATA>" + i + "<DATA>2<DATA>" + answer.charAt(i) + "<DATA> <DATA>" + status.charAt(i));
		return sb.toString();
	}

	@Test
	public void hint_isTheLeadingFixedSlotsAndTheNextLetter_orTheWholeAnswer() {
		Puzzel.currentPuzzleString = "ab cd";
		// With "ab cd": status "1212" gives "ab", the one leading '1' slot plus the next letter.
		// "1122" gives "ab c": two leading slots, the space kept from the answer, then the next
		// letter. All '1' gives the whole answer, and no leading '1' gives just the first letter.
		String[][] cases = {{"2222", "a"}, {"1212", "ab"}, {"1122", "ab c"}, {"1111", "ab cd"}};
		for (String[] c : cases) {
			Puzzel.setButtons_Answer(slots("abcd", c[0]));
			assertEquals(c[1], Puzzel.getAnswerHintNotification());
		}
	}

	@Test
	public void listEntries_haveTheirPictures_unknownNamesGiveNull() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		BufferedReader list = new BufferedReader(new InputStreamReader(c.getResources().openRawResource(R.raw.list)));
		Set<Integer> wordCounts = new HashSet<Integer>();
		// Each list line must have at most 14 letters without spaces (one per jumble button), and
		// its decoded name must yield a picture. Word counts are collected so the final check
		// proves both one-word and three-word answers occur.
		for (String e; (e = list.readLine()) != null;) {
			assertTrue(e, e.replace(" ", "").length() <= 14);
			assertNotNull(e, Puzzel.getImage(c, Puzzel.decode(e), 72));
			wordCounts.add(e.split(" ").length);
		}
		assertTrue(wordCounts.contains(1) && wordCounts.contains(3));
		// An unknown picture name and resource id 0 both give null instead of throwing.
		assertNull(Puzzel.getImage(c, "no_such_picture", 72));
		assertNull(Puzzel.decodeSampledBitmapFromResource(c.getResources(), 0, 60, 60));
	}
}
