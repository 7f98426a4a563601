/*
 * Runs one guess-the-picture puzzle. It builds the answer slots and jumble letters for an entry,
 * shows the entry's picture, and wires the screen's buttons to reveal, remove and skip actions
 * that cost coins. The two button lists and the answer strings are static, so a puzzle survives
 * the view being rebuilt. loadPuzzle starts a fresh entry only when either list is null, and
 * solving or skipping sets both to null before reloading. The lists also convert to and from
 * strings so Guess can save them, and the two panels reach each other only through this class's
 * forwarding methods.
 */
package com.renlevia.GuessTheCelebrity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The puzzle screen, inflated from layout puzzle inside puzzle_main. The puzzle in progress is kept
 * in static fields, which Guess saves and restores; the answer and jumble lists are the very lists
 * the two panels work on.
 */
public class Puzzel extends RelativeLayout
{
	/** The answer as shown, words separated by spaces */
	public static String currentPuzzleString = "";
	/**
	 * Each index in this string is also the index of one answer slot.
	 */
	public static String answerWithOutSpace = "";
	/** Number of answer slots in the first row */
	public static int splitAt = 0;
	/** null while no puzzle is in progress */
	private static ArrayList<CharacterButton> buttonsAnswer;
	/**
	 * Set by setNewPuzzle or by the restore setters. loadPuzzle treats either list being null as
	 * no puzzle in progress.
	 */
	private static ArrayList<CharacterButton> buttonsJumble;

	/**
	 * Only a lower bound: an answer with 14 or more letters gets no random letters and a jumble as
	 * long as its letters.
	 */
	private static final int JUMBLE_BUTTON_COUNT = 14;
	private static final int PICTURE_SIZE = 200;

	private AnswerPanel answerPanel;
	private JumbleCharacterPanel jumblePanel;

	public Puzzel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private Guess getGuess()
	{
		// The hosting context must be a Guess activity; this cast throws otherwise.
		return (Guess) getContext();
	}

	public RelativeLayout getMainPuzzleView()
	{
		return getGuess().getMainPuzzleView();
	}

	/**
	 * Must run before loadPuzzle, which hands the button lists to both panels.
	 */
	public void initPanel()
	{
		answerPanel = new AnswerPanel(this);
		jumblePanel = new JumbleCharacterPanel(this);

		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getGuess().loadMainView();
			}
		});
		findViewById(R.id.btnreveal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReveal();
			}
		});
		findViewById(R.id.btnremove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRemove();
			}
		});
		findViewById(R.id.imageLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSkip();
			}
		});
		findViewById(R.id.btnfacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the current puzzle's picture, looked up by its drawable name.
				getGuess().checkAndSharePuzzleOnFaceBook(getContext().getString(R.string.POST_String),
						getImage(getContext(), decode(currentPuzzleString), PICTURE_SIZE));
			}
		});
		findViewById(R.id.btntwitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getGuess().sharePuzzleOnTwitter(getContext().getString(R.string.POST_String), getImageResourceID(getContext(), decode(currentPuzzleString)));
			}
		});
		findViewById(R.id.btnupgradePV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getGuess().onSettings_UpgradeToPremiumEdition();
			}
		});
	}

	/**
	 * Shows the puzzle in progress, or starts the next entry. An empty entry means every level is
	 * done.
	 */
	public void loadPuzzle()
	{
		// When both lists exist, the saved state is redrawn as it is instead of fetching a new
		// entry.
		if(buttonsAnswer == null || buttonsJumble == null)
		{
			String thePuzzle = getGuess().getNextPuzzle();
			if(thePuzzle.length() == 0)
			{
				loadLevelsCompleted();
				return;
			}
			setNewPuzzle(thePuzzle);
		}
		jumblePanel.setButtonList(buttonsJumble);
		answerPanel.setButtonList(buttonsAnswer, splitAt + 1);

		ImageView picture = (ImageView) findViewById(R.id.imageLayout);
		picture.setImageBitmap(getImage(getContext(), decode(currentPuzzleString), PICTURE_SIZE));
		((TextView) findViewById(R.id.txtPuzzleLevelCount)).setText(getGuess().getLevelCountString());
		setCoinsCountToTextView();
		if(getGuess().premiumVersion)
			upgradeToPremiumVersion();
	}

	/**
	 * One answer slot per character of answerWithOutSpace ('-' is a fixed slot), and 14 jumble
	 * buttons: the answer's letters (expected = filled) and random letters (expected ' '),
	 * shuffled.
	 */
	private static void setNewPuzzle(String thePuzzle)
	{
		currentPuzzleString = thePuzzle;
		answerWithOutSpace = thePuzzle.replace(" ", "");
		splitAt = getSplitAt(thePuzzle);

		buttonsAnswer = new ArrayList<CharacterButton>();
		ArrayList<CharacterButton> jumble = new ArrayList<CharacterButton>();
		// A '-' slot is prefilled and fixed and gets no jumble letter. Every other character adds
		// a jumble button holding that letter, expected and filled alike.
		for(int index = 0; index < answerWithOutSpace.length(); index++)
		{
			char c = answerWithOutSpace.charAt(index);
			CharacterButton cButton = new CharacterButton();
			cButton.setIndex(index);
			cButton.setTypeAnswer();
			cButton.setExpectedCharacter(c);
			if(c == '-')
			{
				cButton.setFilledCharacter(c);
				cButton.markStatus_Fixed();
			}
			else
			{
				cButton.markStatus_Shown();
				jumble.add(getJumbleButton(c, c));
			}
			buttonsAnswer.add(cButton);
		}

		Random random = new Random();
		// For example, a 9-letter answer gets 5 random letters. Their expected ' ' marks them as
		// letters that never belong in the answer.
		while(jumble.size() < JUMBLE_BUTTON_COUNT)
		{
			jumble.add(getJumbleButton(' ', (char) ('a' + random.nextInt(26))));
		}
		Collections.shuffle(jumble, random);
		// Indices are reassigned after the shuffle so each button's index equals its position in
		// the list.
		for(int index = 0; index < jumble.size(); index++)
		{
			jumble.get(index).setIndex(index);
		}
		buttonsJumble = jumble;
	}

	private static CharacterButton getJumbleButton(char expected, char filled)
	{
		CharacterButton cButton = new CharacterButton();
		cButton.setType_Jumble();
		cButton.setExpectedCharacter(expected);
		cButton.setFilledCharacter(filled);
		cButton.markStatus_Shown();
		return cButton;
	}

	/**
	 * One word fills one row. Otherwise the first row ends at the space whose letter count before
	 * it is nearest half the answer.
	 */
	private static int getSplitAt(String thePuzzle)
	{
		int total = thePuzzle.replace(" ", "").length();
		// Starting at total means one row; the first space met always replaces it.
		int split = total;
		int letters = 0;
		// Compares 2*letters with total to avoid halving. For "JOHN F KENNEDY" (12 letters) the
		// first space gives 4, then the second gives 5 because |10-12| < |8-12|, so the first row
		// holds JOHN F. A tie keeps the earlier space because the comparison is strict.
		for(char c : thePuzzle.toCharArray())
		{
			if(c != ' ')
				letters++;
			else if(split == total || Math.abs(2 * letters - total) < Math.abs(2 * split - total))
				split = letters;
		}
		return split;
	}

	private void loadLevelsCompleted()
	{
		final Guess guess = getGuess();
		guess.setContentView(R.layout.levelscompleted);
		guess.findViewById(R.id.lc_btn_mainmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guess.loadMainView();
			}
		});
		LinearLayout otherGamesLayout = (LinearLayout) guess.findViewById(R.id.otherGamesViewLayout);
		LayoutInflater inflater = guess.getLayoutInflater();
		// Only apps not yet installed are listed, which is why every row hides its installed
		// marker.
		for(final OtherApp otherApp : guess.getNonInstalledOtherAppList())
		{
			View row = inflater.inflate(R.layout.otherapps_white_text, otherGamesLayout, false);
			((ImageView) row.findViewById(R.id.textButton_image)).setImageBitmap(otherApp.imageIcon);
			row.findViewById(R.id.imageInstalled).setVisibility(View.INVISIBLE);
			((TextView) row.findViewById(R.id.TextButton_text)).setText(otherApp.appName);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guess.onClickOtherApp(otherApp.appID);
				}
			});
			otherGamesLayout.addView(row);
		}
		Guess.playSound_All_levels_Completed();
	}

	private void onReveal()
	{
		// Coins are checked before trying but deducted only when the panel actually revealed a
		// letter, so a reveal with nothing left costs nothing.
		if(!Guess.hasEnoughCoinsForReveal())
		{
			notifyNotEnoughCoins(Guess.COINS_DEDUCT_REVEAL);
			return;
		}
		if(jumblePanel.reveal(1) > 0)
		{
			getGuess().deductCoinsReveal();
			Guess.playSound_RevealLetter();
			setCoinsCountToTextView();
		}
	}

	private void onRemove()
	{
		if(!Guess.hasEnoughCoinsForRemove())
		{
			notifyNotEnoughCoins(Guess.COINS_DEDUCT_REMOVE);
			return;
		}
		// Same rule as reveal: no removal, no charge.
		if(jumblePanel.remove(1) > 0)
		{
			getGuess().deductCoinsRemove();
			Guess.playSound_RemoveLetter();
			setCoinsCountToTextView();
		}
	}

	/**
	 * Asks first unless the player chose not to be asked again.
	 */
	private void onSkip()
	{
		if(!Guess.hasEnoughCoinsForSkip())
		{
			notifyNotEnoughCoins(Guess.COINS_DEDUCT_SKIP);
			return;
		}
		// The static flag is set by this dialog's checkbox, so after the player ticks it, later
		// skips go straight through.
		if(Guess.dontShowSkippPuzzleDialog)
		{
			skipPuzzle();
			return;
		}
		final Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_layout);
		((CheckBox) dialog.findViewById(R.id.RevealDialog_CheckBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Guess.dontShowSkippPuzzleDialog = isChecked;
			}
		});
		dialog.findViewById(R.id.RevealDialog_Btn_Reveal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Guess.dismissDialog(dialog);
				skipPuzzle();
			}
		});
		dialog.findViewById(R.id.RevealDialog_Btn_Cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Guess.dismissDialog(dialog);
			}
		});
		dialog.show();
	}

	private void skipPuzzle()
	{
		getGuess().deductCoinsSkip();
		Guess.playSound_PuzzleSkip();
		// Dropping both lists makes loadPuzzle fetch the next entry instead of redrawing this one.
		buttonsAnswer = null;
		buttonsJumble = null;
		loadPuzzle();
	}

	private void notifyNotEnoughCoins(int coinsNeeded)
	{
		getGuess().notifyUser_General("Sorry. Not enough coins. You need " + coinsNeeded + " coins");
	}

	/**
	 * The panels call each other only through these forwarding methods on the shared parent view.
	 */
	public boolean onClickJumbleButton(CharacterButton jumbleButton, boolean showMatch)
	{
		return answerPanel.onClickJumbleCharacter(jumbleButton, showMatch);
	}

	public void onClickAnswerButton(CharacterButton answerButton)
	{
		jumblePanel.onClickAnswerCharacter(answerButton);
	}

	public boolean onRevealWronglyFilledCharacter(CharacterButton answerButton)
	{
		return jumblePanel.onRevealWronglyFilledCharacter(answerButton);
	}

	public int revealCorrectlyFilledCharacters(int count)
	{
		return answerPanel.revealCorrectlyFilledCharacters(count);
	}

	public int revealWronglyFilledCharacters(int count)
	{
		return answerPanel.revealWronglyFilledCharacters(count);
	}

	public void setCoinsCountToTextView()
	{
		((TextView) findViewById(R.id.txtCoinsCount)).setText(getGuess().getCoinCountString());
	}

	public void upgradeToPremiumVersion()
	{
		findViewById(R.id.btnupgradePV).setVisibility(View.GONE);
	}

	/**
	 * The puzzle is solved: coins, sound and score, then the dialog whose Continue loads the next
	 * puzzle.
	 */
	public void showPuzzleCompleteDialog()
	{
		final Guess guess = getGuess();
		guess.addCoins_PuzzleCompleted();
		Guess.playSound_PuzzleCorrect();
		guess.checkAndPostScore();
		// Cleared before the dialog so that Continue's loadPuzzle starts the next entry.
		// currentPuzzleString still names the solved puzzle, which gives the picture and answer
		// shown below.
		buttonsAnswer = null;
		buttonsJumble = null;
		setCoinsCountToTextView();

		final Dialog dialog = new Dialog(guess, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.puzzlecompleted);
		// The dialog can't be cancelled, so Continue, which loads the next puzzle, is the only way
		// out.
		dialog.setCancelable(false);
		((ImageView) dialog.findViewById(R.id.puzzleCompleteImageView)).setImageBitmap(getImage(guess, decode(currentPuzzleString), PICTURE_SIZE));
		((TextView) dialog.findViewById(R.id.answer)).setText(currentPuzzleString);
		((TextView) dialog.findViewById(R.id.textViewPuzzleComplete_Coins)).setText(String.valueOf(Guess.COINS_EARN_PUZZLE_COMPLETE));
		dialog.findViewById(R.id.btnpuzzlecomplete_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Guess.dismissDialog(dialog);
				loadPuzzle();
			}
		});
		dialog.show();
	}

	/**
	 * The start of the answer as shown: the leading fixed slots and the next letter, or the whole
	 * answer once every slot is fixed.
	 */
	public static String getAnswerHintNotification()
	{
		// One more than the number of leading fixed slots, that is, the fixed prefix plus one more
		// letter.
		int hintLetters = 1;
		if(buttonsAnswer != null)
		{
			for(CharacterButton cButton : buttonsAnswer)
			{
				if(!cButton.isStatus_Fixed())
					break;
				hintLetters++;
			}
		}
		StringBuilder hint = new StringBuilder();
		int letters = 0;
		// Counts only non-space characters, so spaces between copied letters are kept. With TOM
		// fixed in "TOM HANKS", hintLetters is 4 and the result is "TOM H". When every slot is
		// fixed, hintLetters is never reached and the whole string is copied.
		for(char c : currentPuzzleString.toCharArray())
		{
			if(letters == hintLetters)
				break;
			hint.append(c);
			if(c != ' ')
				letters++;
		}
		return hint.toString();
	}

	/**
	 * The picture's drawable name for a puzzle string: lower case, '_' between words.
	 */
	public static String decode(String puzzleString)
	{
		// Only spaces are replaced; other characters pass through unchanged.
		return puzzleString.toLowerCase().replace(' ', '_');
	}

	private static int getImageResourceID(Context context, String name)
	{
		// getIdentifier returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * null when no drawable has that name.
	 */
	public static Bitmap getImage(Context context, String name, int size)
	{
		return decodeSampledBitmapFromResource(context.getResources(), getImageResourceID(context, name), size, size);
	}

	/**
	 * Decodes at the largest power-of-two reduction that still covers reqWidth x reqHeight; null
	 * for an unknown id.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try
		{
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeResource(res, resId, options);
		}
		catch(Resources.NotFoundException e)
		{
			// A numeric name, such as a downloaded app's icon, is taken as an id that may not exist.
			return null;
		}
		int inSampleSize = 1;
		// Doubles the reduction while half of the next size still covers both targets. An 800x600
		// picture asked for at 200x200 stops at 2: 400x300 covers it, 200x150 does not.
		while(options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight)
		{
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		// The second pass decodes the pixels at that reduction.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Each list is written as CharacterButton.BUTTON followed by the button's string; "" for no
	 * list.
	 */
	public static String getButtons_Answer()
	{
		return getButtonsString(buttonsAnswer);
	}

	public static String getButtons_Jumble()
	{
		return getButtonsString(buttonsJumble);
	}

	public static void setButtons_Answer(String buttons)
	{
		buttonsAnswer = getButtonList(buttons);
	}

	public static void setButtons_Jumble(String buttons)
	{
		buttonsJumble = getButtonList(buttons);
	}

	/**
	 * Every button is preceded by the separator, so splitting n buttons gives n+1 pieces with an
	 * empty first piece.
	 */
	private static String getButtonsString(ArrayList<CharacterButton> buttonList)
	{
		StringBuilder sb = new StringBuilder();
		if(buttonList != null)
		{
			for(CharacterButton cButton : buttonList)
			{
				sb.append(CharacterButton.BUTTON);
				sb.append(cButton.getButtonString());
			}
		}
		return sb.toString();
	}

	private static ArrayList<CharacterButton> getButtonList(String buttons)
	{
		// Empty means no list was saved. Returning null lets loadPuzzle fetch a new entry,
		// matching getButtonsString's "" for a null list.
		if(buttons.length() == 0)
			return null;
		ArrayList<CharacterButton> buttonList = new ArrayList<CharacterButton>();
		for(String button : buttons.split(CharacterButton.BUTTON))
		{
			// Skips the empty piece that comes before the first separator.
			if(button.length() == 0)
				continue;
			String[] data = button.split(CharacterButton.DATA);
			// Fields 1 to 5 of each piece go to the constructor.
			buttonList.add(new CharacterButton(data[1], data[2], data[3], data[4], data[5]));
		}
		return buttonList;
	}
}
