/*
 * Runs the panel of fourteen jumbled letter buttons in the puzzle view, keeping one
 * CharacterButton model per slot and keeping each slot's Button visible exactly while its model is
 * shown. A tap goes through onClickButton to parent.onClickJumbleButton, and only an accepted tap
 * hides the slot. Letters come back from the answer area through onClickAnswerCharacter and
 * onRevealWronglyFilledCharacter, which look up a hidden slot by its filled character. The remove
 * and reveal hints draw random shown slots whose letter is wrong or correct, and reveal asks the
 * parent for more when the panel has too few. The constructor fills placeholder models, and
 * setButtonList swaps in a new list and redraws every button.
 */
package com.renlevia.GuessTheCelebrity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Random;

public class JumbleCharacterPanel {
	private Puzzel parent;
	/**
	 * onClickButton looks a model up by its list position, while the other methods use getIndex(),
	 * so each element's getIndex() should equal its position in this list.
	 */
	private ArrayList<CharacterButton> buttonList; 
	private RelativeLayout guiButtonsPanel;
	/**
	 * The field is static, so every panel shares it; setButtonList advances it through 1 to 11 and
	 * then wraps.
	 */
	private static int animationIndex =1; 

	public JumbleCharacterPanel(Puzzel parent) {
		this.parent = parent;
		buttonList = new ArrayList<CharacterButton>();
		guiButtonsPanel = parent.getMainPuzzleView();
		initButtonList();
	}
	
	public void initButtonList(){
		// The count of 14 matches the ids that getButton maps, 0 to 13; getButton returns null for
		// any higher index.
		for (int index=0; index<14; index++){  
			CharacterButton cButton = new CharacterButton();
			buttonList.add(cButton);
			initGuiButton(index);
		}
	}
	
	private void initGuiButton(final int index){
		final Button button = getButton(index); 
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The view is hidden only when the model accepted the tap; a rejected tap leaves
				// the letter visible.
				if (onClickButton(index)){
					button.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	private boolean onClickButton(int index) {
		boolean clicked = false;
		CharacterButton button = buttonList.get(index);
		if (button != null && !button.isStatus_Hidden() ){
			// The false flag marks a normal player move, while reveal passes true for a
			// hint-driven fill.
			if (parent.onClickJumbleButton(button, false)){
				button.markStatus_Hidden();
				Guess.playSound_LetterFilled();
				clicked=true;
			}
			
		}
		return clicked;
	}

	/**
	 * Called when a letter is taken back from the answer area: the first hidden slot in list order
	 * with the same filled character is shown again, so with duplicate letters the earliest slot
	 * wins. It returns false when no hidden slot has that letter, and nothing changes.
	 */
	public boolean onClickAnswerCharacter(CharacterButton answerButton){
		boolean found= false;
		CharacterButton filledHiddenButton = findFirstHiddenButtonWithSameFilledCharacter(answerButton.getFilledCharacter());
		if (filledHiddenButton != null){
			filledHiddenButton.markStatus_Shown();
			Button guiButton = getButton(filledHiddenButton.getIndex());
			guiButton.setVisibility(View.VISIBLE);
			found = true;
		}
		return found;
	}

	/**
	 * Hides up to count random shown slots whose letter is not correct and returns how many it
	 * hid, which can be fewer than asked. For example, with count 3 but only two wrong letters
	 * still shown, two slots are hidden and 2 is returned.
	 */
	public int remove(int count) {
		int removedCount=0;
		for (CharacterButton characterButton : getRandomCharacterButtonsForRemove(count)) {
			if (removedCount >=count ) break;
			if (!characterButton.isFilledCharacterCorrect() && characterButton.isStatus_Shown()){
				removedCount++;
				characterButton.markStatus_Hidden();
				getButton(characterButton.getIndex()).setVisibility(View.INVISIBLE);
			}
		}
		return removedCount;
	}
	
	/**
	 * Fills correct letters into the answer through the parent and returns how many were revealed,
	 * up to count.
	 */
	public int reveal(int count) {
		int revealedCount=0;
		ArrayList<CharacterButton> allList = getAllAvailableButtonsForReveal();
		while (!allList.isEmpty() && revealedCount < count){
			// Removing each pick from allList draws candidates without replacement, so no slot is
			// tried twice and the loop ends when the list runs out.
			CharacterButton characterButton = allList.remove(getRandomNumber(allList.size()));
			if (characterButton.isFilledCharacterCorrect() && characterButton.isStatus_Shown() ){
				// The slot is marked fixed before the parent is called so the parent sees it as a
				// revealed letter; if the parent rejects it, the slot goes back to shown.
				characterButton.markStatus_Fixed();
				if (parent.onClickJumbleButton(characterButton, true)){
					characterButton.markStatus_Hidden();
					getButton(characterButton.getIndex()).setVisibility(View.INVISIBLE);
					revealedCount++;
				}
				else {
					characterButton.markStatus_Shown();
				}
			}
		}
		//If all Jumble Buttons revealed, check for duplicate character buttons available in the Answer area.
		if (revealedCount < count){
			// Only the shortfall is passed on: with count 3 and one letter revealed from the
			// panel, the parent is asked for 2.
			revealedCount+=parent.revealCorrectlyFilledCharacters(count - revealedCount);
		}
		if (revealedCount < count){
			revealedCount+=parent.revealWronglyFilledCharacters(count - revealedCount);
		}
		
		return revealedCount;
	}

	/**
	 * Handles an answer position holding the wrong letter. candidateButton is a hidden slot with
	 * the wrong letter, which comes back to the panel. wrongButton is reused for a shown slot
	 * holding the expected letter, which leaves the panel. If the position expects 'A' but holds
	 * 'E', a hidden 'E' slot reappears and a shown 'A' slot is hidden. When either slot is
	 * missing, nothing changes and the method returns false.
	 */
	public boolean onRevealWronglyFilledCharacter(CharacterButton wrongButton){
		CharacterButton candidateButton;
		boolean found=false;

		candidateButton = findFirstHiddenButtonWithSameFilledCharacter(wrongButton.getFilledCharacter());
		wrongButton = findFirstShownButtonWithSameFilledCharacter(wrongButton.getExpectedCharacter());
		if (wrongButton != null && candidateButton != null){
			wrongButton.markStatus_Hidden();
			getButton(wrongButton.getIndex()).setVisibility(View.INVISIBLE);
			candidateButton.markStatus_Shown();
			Button guiButton = getButton(candidateButton.getIndex());
			guiButton.setVisibility(View.VISIBLE);
			found = true;
		}
		return found;
	}
	
	
	/**
	 * A linear scan in list order that returns the first match, or null if no slot has both this
	 * character and the hidden status.
	 */
	private CharacterButton findFirstHiddenButtonWithSameFilledCharacter(char filledCharacter) {
		for (CharacterButton button : buttonList) {
			if (button.isFilledCharacterSame(filledCharacter)){
				if (button.isStatus_Hidden()){
					return button;
				}
			}
		}
		return null;
	}
	
	private CharacterButton findFirstShownButtonWithSameFilledCharacter(char filledCharacter) {
		for (CharacterButton button : buttonList) {
			if (button.isFilledCharacterSame(filledCharacter)){
				if (button.isStatus_Shown()){
					return button;
				}
			}
		}
		return null;
	}
	
	/**
	 * Replaces the list reference itself and then redraws each slot from its model: background
	 * drawable, text and visibility. A model whose index is outside 0 to 13 gets a null button and
	 * is skipped.
	 */
	public void setButtonList(ArrayList<CharacterButton> buttonList){
		this.buttonList = buttonList;
		int backgroundId;
		Button guiButton;
		
		for (CharacterButton characterButton : buttonList) {
			guiButton = getButton(characterButton.getIndex());
			if (guiButton != null){
				backgroundId = getCharacterButtonResourceId(characterButton.getFilledCharacter());
				guiButton.setBackgroundResource(backgroundId);
				guiButton.setText(String.valueOf(characterButton.getFilledCharacter()));
				guiButton.setVisibility(characterButton.isStatus_Shown() ? View.VISIBLE:View.INVISIBLE);
				guiButton.setSoundEffectsEnabled(false);
			}
		}
		animationIndex++;
		if (animationIndex > 11) animationIndex = 1;
	}
	
	private Button getButton (int index){
		Button button;
		
		// Maps a slot index from 0 to 13 to its layout button; any other index gives null.
		switch (index) {
			case 0: button = (Button)guiButtonsPanel.findViewById(R.id.button);	break; 
			case 1: button = (Button)guiButtonsPanel.findViewById(R.id.button1);break;
			case 2: button = (Button)guiButtonsPanel.findViewById(R.id.button2);break;
			case 3: button = (Button)guiButtonsPanel.findViewById(R.id.button3);	break; 
			case 4: button = (Button)guiButtonsPanel.findViewById(R.id.button4);break;
			case 5: button = (Button)guiButtonsPanel.findViewById(R.id.button5);break;
			case 6: button = (Button)guiButtonsPanel.findViewById(R.id.button6);	break; 
			case 7: button = (Button)guiButtonsPanel.findViewById(R.id.button7);break;
			case 8: button = (Button)guiButtonsPanel.findViewById(R.id.button8);break;
			case 9: button = (Button)guiButtonsPanel.findViewById(R.id.button9);break;
			case 10: button = (Button)guiButtonsPanel.findViewById(R.id.button10);break;
			case 11: button = (Button)guiButtonsPanel.findViewById(R.id.button11);break;
			case 12: button = (Button)guiButtonsPanel.findViewById(R.id.button12);	break; 
			case 13: button = (Button)guiButtonsPanel.findViewById(R.id.button13);	break; 
			default:button=null;
		}
		return button;
	}
	
	
	/**
	 * Samples without replacement, stopping at count picks or when no candidates are left, so the
	 * result holds no duplicates and can be shorter than count.
	 */
	private ArrayList<CharacterButton> getRandomCharacterButtonsForRemove (int count){
		ArrayList<CharacterButton> returnList = new ArrayList<CharacterButton>();
		
		ArrayList<CharacterButton> allList = getAllAvailableButtonsForRemove();
		while (returnList.size() < count && !allList.isEmpty()){
			returnList.add(	allList.remove(getRandomNumber(allList.size())) );
		}		
		return returnList;
	}

	private ArrayList<CharacterButton> getAllAvailableButtonsForRemove(){
		ArrayList<CharacterButton> list= new ArrayList<CharacterButton>();
		for (CharacterButton characterButton : buttonList) {
			if (!characterButton.isFilledCharacterCorrect() && characterButton.isStatus_Shown()){
				list.add(characterButton);
			}
		}
		return list;
	}

	public boolean hasButtonsForRemove() {
		return !getAllAvailableButtonsForRemove().isEmpty();
	}

	private ArrayList<CharacterButton> getRandomCharacterButtonsForReveal(int count) {
		ArrayList<CharacterButton> returnList = new ArrayList<CharacterButton>();
		
		ArrayList<CharacterButton> allList = getAllAvailableButtonsForReveal();
		while (returnList.size() < count && !allList.isEmpty()){
			returnList.add(	allList.remove(getRandomNumber(allList.size())) );
		}		
		return returnList;
	}

	private ArrayList<CharacterButton> getAllAvailableButtonsForReveal(){
		ArrayList<CharacterButton> list= new ArrayList<CharacterButton>();
		for (CharacterButton characterButton : buttonList) {
			if (characterButton.isFilledCharacterCorrect() && characterButton.isStatus_Shown()){
				list.add(characterButton);
			}
		}
		return list;
	}

	public boolean hasButtonsForReveal() {
		return !getAllAvailableButtonsForReveal().isEmpty();
	}

	/**
	 * Returns a value from 0 to totalAvailableNumbers minus 1, and the argument must be positive;
	 * every caller in this class passes a non-empty list's size. A new Random is built on each
	 * call.
	 */
	private int getRandomNumber(int totalAvailableNumbers){
		Random random = new Random();
		return random.nextInt(totalAvailableNumbers);
	}

	/**
	 * Letters map to drawables without regard to case, and digits map to the kb drawables.
	 */
	private int getCharacterButtonResourceId (char filledCharacter){
		int backgroundId;
		switch (filledCharacter) {
			case '0': backgroundId = R.drawable.kb0; break;
			case '1': backgroundId = R.drawable.kb1; break;
			case '2': backgroundId = R.drawable.kb2; break;
			case '3': backgroundId = R.drawable.kb3; break;
			case '4': backgroundId = R.drawable.kb4; break;
			case '5': backgroundId = R.drawable.kb5; break;
			case '6': backgroundId = R.drawable.kb6; break;
			case '7': backgroundId = R.drawable.kb7; break;
			case '8': backgroundId = R.drawable.kb8; break;
			case '9': backgroundId = R.drawable.kb9; break;
			
			case 'A':
			case 'a': backgroundId = R.drawable.a; break;
			
			case 'B':
			case 'b': backgroundId = R.drawable.b; break;
			
			case 'C':
			case 'c': backgroundId = R.drawable.c; break;
			
			case 'D':
			case 'd': backgroundId = R.drawable.d; break;
			
			case 'E':
			case 'e': backgroundId = R.drawable.e; break;
			
			case 'F':
			case 'f': backgroundId = R.drawable.f; break;
			
			case 'G':
			case 'g': backgroundId = R.drawable.g; break;
			
			case 'H':
			case 'h': backgroundId = R.drawable.h; break;
			
			case 'I':
			case 'i': backgroundId = R.drawable.i; break;
			
			case 'J':
			case 'j': backgroundId = R.drawable.j; break;
			
			case 'K':
			case 'k': backgroundId = R.drawable.k; break;
			
			case 'L':
			case 'l': backgroundId = R.drawable.l; break;
			
			case 'M':
			case 'm': backgroundId = R.drawable.m; break;
			
			case 'N':
			case 'n': backgroundId = R.drawable.n; break;
			
			case 'O':
			case 'o': backgroundId = R.drawable.o; break;
			
			case 'P':
			case 'p': backgroundId = R.drawable.p; break;
			
			case 'Q':
			case 'q': backgroundId = R.drawable.q; break;
			
			case 'R':
			case 'r': backgroundId = R.drawable.r; break;
			
			case 'T':
			case 't': backgroundId = R.drawable.t; break;
			
			case 'U':
			case 'u': backgroundId = R.drawable.u; break;
			
			case 'V':
			case 'v': backgroundId = R.drawable.v; break;
			
			case 'W':
			case 'w': backgroundId = R.drawable.w; break;
			
			case 'X':
			case 'x': backgroundId = R.drawable.x; break;
			
			case 'Y':
			case 'y': backgroundId = R.drawable.y; break;

			case 'Z':
			case 'z': backgroundId = R.drawable.z; break;
			
			// 'S' and any other character use the default drawable
			default: backgroundId = R.drawable.s;
		}
		
		return backgroundId;
	}
}
