/*
 * Draws and drives the answer row of a letter puzzle. setButtonList turns a list of
 * CharacterButton slots into Android Buttons split over two layouts, and keeps guiButtons parallel
 * to cButtons so both are looked up by a slot's getIndex(). Letters arrive from the jumble side
 * through onClickJumbleCharacter and leave when a filled, non-fixed answer button is tapped, which
 * hands the slot back to the parent first. After a fill the whole row is checked: a full, correct
 * row turns green and opens the completion dialog, and a full, wrong one turns its non-green
 * letters red. setButtonList must run before any other call.
 */
package com.renlevia.GuessTheCelebrity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Random;

public class AnswerPanel 
{
	/**
	 * Built in list order, so position i holds the Button for slot i of cButtons; green text on
	 * these buttons is also what the recoloring methods read as a fixed letter.
	 */
	private ArrayList<Button> guiButtons;
	private ArrayList<CharacterButton> cButtons;
	private Puzzel parent;
	
	public AnswerPanel(Puzzel parent)
	{
		this.parent=parent;
	}
	
	/**
	 * Both answer layouts are emptied first, so calling this again replaces the previous row.
	 */
	public void setButtonList(ArrayList<CharacterButton> buttonList,int maxNoOfButtonsPanel1)
	{
		final RelativeLayout mainPuzzle=parent.getMainPuzzleView();
		LinearLayout mainAnswer1=(LinearLayout)mainPuzzle.findViewById(R.id.gui_answer1);
		mainAnswer1.removeAllViews();
		LinearLayout mainAnswer2=(LinearLayout)mainPuzzle.findViewById(R.id.gui_answer2);
		mainAnswer2.removeAllViews();
		guiButtons=new ArrayList<Button>();
		cButtons=buttonList;
		int buttonCount=0;
		
		//Compute attributes for a character button
        float scale = parent.getResources().getDisplayMetrics().density;
        int buttonDimension_DIP=35;
        int buttonMargin_DIP=2;
        // Converts 35 dp and 2 dp to pixels with rounding: at density 1.5, 35*1.5+0.5=53 px and
        // 2*1.5+0.5=3.5, cast to 3 px.
        int buttonDimension = (int) (buttonDimension_DIP * scale + 0.5f);
	    int buttonMargin = (int) (buttonMargin_DIP * scale + 0.5f);
	    
		// Each slot's getIndex() must equal its position in the list, since clicks look the slot
		// up with cButtons.get and other methods use guiButtons.get with the same index.
		for(final CharacterButton cButton:buttonList)
		{
			//Create button from character button
			final int index=cButton.getIndex();
			final Button guiButton=new Button(parent.getContext());

			//Compute layout parameters for a character button
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);		
			lp.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);

			guiButton.setLayoutParams(lp);
			guiButton.setWidth(buttonDimension);
			guiButton.setHeight(buttonDimension);
			guiButton.setTextSize(14);
			guiButton.setTypeface(null, Typeface.BOLD);			
			guiButton.setText(String.valueOf(cButton.getFilledCharacter()));	
			guiButton.setGravity(Gravity.CENTER);


			guiButton.setSoundEffectsEnabled(false);
			
			// Fixed dashes are white on transparent, other fixed letters green on transparent, and
			// open slots white on black.
			if(cButton.isStatus_Fixed())
			{
				if(cButton.isFilledCharacterSame('-'))
				{
					setPropertiesForDash(guiButton);
				}
				else
				{					
					setPropertiesForFixedCharacters(guiButton);
				}
			}
			else
			{
				setPropertiesForNonFixedCharacters(guiButton);
			}
			
			// The listener keeps this iteration's final index and guiButton, so each button acts
			// on its own slot.
			guiButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{										
					if(onClickButton(index, guiButton))
					{
						//Clear out the character from gui answer
						guiButton.setText("");
					}
				}
			});

			//add to panel
			if(++buttonCount<maxNoOfButtonsPanel1)
			{
				// The count is incremented before the test, so with maxNoOfButtonsPanel1=8,
				// buttons 1 to 7 go to the first layout and the 8th onward to the second.
				mainAnswer1.addView(guiButton);	
			}
			else
			{
				mainAnswer2.addView(guiButton);
			}			
			guiButtons.add(guiButton);
		}//for
		
		
		//check if someone hasn't pre-filled the answer
		checkAndSetForFilledInAnswer(false);
		
	}//setButtonList
	
	/**
	 * Returns true only for a filled, non-fixed slot; fixed and empty slots ignore taps. The
	 * parent is told before the slot is blanked so it still sees the leaving letter, and the
	 * all-filled test must come before blanking, because afterwards the row can no longer be full
	 * and the red marking would remain.
	 */
	private boolean onClickButton(int characterButtonIndex,Button button) 
	{
		boolean status=false;
		CharacterButton cButton=cButtons.get(characterButtonIndex);
		if(cButton!=null)
		{
			if(!cButton.isStatus_Fixed())
			{
				if(cButton.isFilledCharacterSet())
				{
					parent.onClickAnswerButton(cButton);							
					Guess.playSound_LetterUndoFill();
					
					//If filled character was previously set and all characters are filled then 
					//completely remove the state of wrong/correct marking of characters
					if(areAllButtonsFilled())
					{
						resetAnswerColor();
					}
					
					//Discard the character in filled and in answer buttons array
					cButton.setFilledCharacter(' ');
					button.setText("");
							
					status=true;
				}																		
			}
		}	
		
		return status;
	}
	
	
	/**
	 * With showMatch only an empty slot whose expected character equals the tile's expected
	 * character qualifies; otherwise the first empty slot in order. Fixed slots count as filled
	 * and are skipped. Returns false with the row unchanged when no slot qualifies.
	 */
	public boolean onClickJumbleCharacter(CharacterButton jumbleCButton,boolean showMatch)
	{
		boolean success=false;
		//Find first empty answer button
		CharacterButton firstAnswerCButton=null;
		if(showMatch==true)
		{
			Character expectedCharacter=jumbleCButton.getExpectedCharacter();
			firstAnswerCButton=getFirstMatchingEmptyButton(expectedCharacter);
		}
		else
		{
			firstAnswerCButton=getFirstEmptyButton();
		}
		if(firstAnswerCButton!=null)
		{
			Button guiButton=guiButtons.get(firstAnswerCButton.getIndex());
			if(guiButton!=null)
			{
				//Fill answer character button and GUI button
				firstAnswerCButton.setFilledCharacter(jumbleCButton.getFilledCharacter());
				guiButton.setText(String.valueOf(jumbleCButton.getFilledCharacter()));
				
				//Do appropriate styling based on the jumble character's state
				if(jumbleCButton.isStatus_Fixed())				
				{
					//Mark the answer button also as fixed and make it textColor as green
					firstAnswerCButton.markStatus_Fixed();						
					setPropertiesForFixedCharacters(guiButton);
				}
				else
				{
					setPropertiesForNonFixedCharacters(guiButton);					
				}
				
				
				//check if all answer buttons are filled
				checkAndSetForFilledInAnswer(true);
				
				success=true;
			}
		}	
		
		return success;
	}
	
	/**
	 * Does nothing unless every slot is filled. All correct: every button turns green, the
	 * completion dialog opens and true is returned. Otherwise the row is marked wrong, and the
	 * fail sound plays only when asked, so setup and reveals stay silent.
	 */
	private boolean checkAndSetForFilledInAnswer(boolean playSound_PuzzleFail)
	{
		boolean allCorrect=false;
		if(areAllButtonsFilled())
		{
			if(areAllFilledCharactersCorrect())
			{
				allCorrect=true;
				markAsCorrectAnswer();
				
				//Show puzzle complete dialog
				parent.showPuzzleCompleteDialog();
				
			}
			else
			{				
				markAsWrongAnswer();
				if(playSound_PuzzleFail)
				{
					Guess.playSound_PuzzleIncorrect();
				}
			}			
		}
		
		return allCorrect;
	}
	
	/**
	 * Fixes up to restrictCount randomly chosen wrong slots, each only if
	 * parent.onRevealWronglyFilledCharacter accepts it, and returns how many were fixed. Each pick
	 * is removed from the list, so a refused slot is not retried and the loop ends when the list
	 * runs out; with 3 wrong slots and restrictCount 2, at most 2 are fixed. It stops early once
	 * the row becomes fully correct.
	 */
	public int revealWronglyFilledCharacters(int restrictCount)
	{
		int count=0;
		ArrayList<CharacterButton> filledWrongLetters=getAllWronglyFilledCharacters();
		while(!filledWrongLetters.isEmpty() && count<restrictCount)
		{
			//Get a random wrong answer character button from the list
			CharacterButton cButtonAns=filledWrongLetters.remove(getRandomNumber(filledWrongLetters.size()));
			
			//If it is still wrong
			if(!cButtonAns.isFilledCharacterCorrect())
			{
				//Let the parent accept the reveal
				if(parent.onRevealWronglyFilledCharacter(cButtonAns))
				{				
					//Set filled character same as expected character
					cButtonAns.setFilledCharacter(cButtonAns.getExpectedCharacter());
				
					//Mark status as fixed
					cButtonAns.markStatus_Fixed();
				
					//Update the corresponding GUI element
					Button guiButton=guiButtons.get(cButtonAns.getIndex());
					if(guiButton!=null)
					{
						guiButton.setText(String.valueOf(cButtonAns.getFilledCharacter()));
						setPropertiesForFixedCharacters(guiButton);
					}
				
					count++;
					if(checkAndSetForFilledInAnswer(false))
					{
						//if all buttons are correctly filled, then stop
						break;
					}
				}
			}
		}//while loop
		
		return count;
	}
	
	/**
	 * Locks up to restrictCount random slots that hold the right letter and have shown status,
	 * turning them green; slots with another status are dropped without counting. Unlike the
	 * wrong-letter reveal it asks the parent nothing and does not recheck the row.
	 */
	public int revealCorrectlyFilledCharacters(int restrictCount)
	{
		int count=0;
		ArrayList<CharacterButton> filledCorrectCharacters=getAllCorrectlyFilledCharacters();
		while(!filledCorrectCharacters.isEmpty() && count<restrictCount)
		{
			//Get a random correct character button from the list
			CharacterButton cButtonAns=filledCorrectCharacters.remove(getRandomNumber(filledCorrectCharacters.size()));
			
			//If it is shown and correct
			if(cButtonAns.isStatus_Shown())
			{
				if(cButtonAns.isFilledCharacterCorrect())
				{					
					//Mark status as fixed
					cButtonAns.markStatus_Fixed();
				
					//Update the corresponding GUI element
					Button guiButton=guiButtons.get(cButtonAns.getIndex());
					if(guiButton!=null)
					{
						guiButton.setText(String.valueOf(cButtonAns.getFilledCharacter()));
						setPropertiesForFixedCharacters(guiButton);
					}
					count++;
				}
			}
		}//while loop
		
		return count;
	}
	
	/**
	 * Returns 0 to max-1; callers pass a list size only after checking that the list is not empty,
	 * so max is at least 1.
	 */
	private int getRandomNumber(int max)
	{
		Random generator = new Random();
		return generator.nextInt(max);
	}
	
	private void setPropertiesForFixedCharacters(Button guiButton)
	{
		guiButton.setTextColor(Color.GREEN);
		guiButton.setBackgroundColor(Color.TRANSPARENT);		
	}
	
	private void setPropertiesForNonFixedCharacters(Button guiButton)
	{
		guiButton.setTextColor(Color.WHITE);
		guiButton.setBackgroundColor(Color.BLACK);
	}
	
	private void setPropertiesForDash(Button guiButton)
	{
		guiButton.setTextColor(Color.WHITE);
		guiButton.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Fixed slots count as filled, so neither this nor the matching search ever returns one.
	 */
	private CharacterButton getFirstEmptyButton()
	{
		CharacterButton emptyCButton=null;
		for(CharacterButton cButton:cButtons)
		{
			if(!cButton.isFilledCharacterSet())
			{
				emptyCButton=cButton;
				break;
			}			
		}
		return emptyCButton;
	}
	
	private CharacterButton getFirstMatchingEmptyButton(Character expected)
	{
		CharacterButton emptyCButton=null;
		for(CharacterButton cButton:cButtons)
		{
			if(!cButton.isFilledCharacterSet())
			{
				if(cButton.isExpectedCharacterSame(expected))
				{
					emptyCButton=cButton;
					break;
				}
			}			
		}
		return emptyCButton;
	}
	
	
	/**
	 * A row with no slots counts as filled, and areAllFilledCharactersCorrect likewise treats it
	 * as correct.
	 */
	private boolean areAllButtonsFilled()
	{
		boolean status=true;
		for(CharacterButton cButton:cButtons)
		{
			if(!cButton.isFilledCharacterSet())
			{
				status=false;
				break;
			}
		}
		return status;
	}
	
	private boolean areAllFilledCharactersCorrect()
	{
		boolean status=true;
		for(CharacterButton cButton:cButtons)
		{
			if(!cButton.isFilledCharacterCorrect())
			{
				status=false;
				break;
			}
		}
		return status;
	}	
	
	private ArrayList<CharacterButton> getAllWronglyFilledCharacters()
	{
		ArrayList<CharacterButton> wrongfilledCharactersList=new ArrayList<CharacterButton>();
		for(CharacterButton cButton:cButtons)
		{
			if(cButton.isFilledCharacterSet())
			{
				if(!cButton.isFilledCharacterCorrect())
				{
					wrongfilledCharactersList.add(cButton);
				}
			}
		}
		return wrongfilledCharactersList;
	}
	
	private ArrayList<CharacterButton> getAllCorrectlyFilledCharacters()
	{
		ArrayList<CharacterButton> correctFilledCharactersList=new ArrayList<CharacterButton>();
		for(CharacterButton cButton:cButtons)
		{
			if(cButton.isFilledCharacterSet())
			{
				if(cButton.isFilledCharacterCorrect())
				{
					correctFilledCharactersList.add(cButton);
				}
			}
		}
		return correctFilledCharactersList;
	}
	
	
	/**
	 * Green text is left as it is; every other button turns red.
	 */
	private void markAsWrongAnswer()
	{
		for(Button guiButton:guiButtons)
		{
			guiButton.setTextColor((guiButton.getCurrentTextColor()==Color.GREEN)?Color.GREEN:Color.RED);
		}
	}
	
	private void markAsCorrectAnswer()
	{
		for(Button guiButton:guiButtons)
		{
			guiButton.setTextColor(Color.GREEN);
		}		
	}
	
	/**
	 * Reverses the wrong marking: red returns to white while green stays, since on the button
	 * green is the only sign of a fixed letter.
	 */
	private void resetAnswerColor()
	{
		for(Button guiButton:guiButtons)
		{
			guiButton.setTextColor((guiButton.getCurrentTextColor()==Color.GREEN)?Color.GREEN:Color.WHITE);
		}		
	}
}
