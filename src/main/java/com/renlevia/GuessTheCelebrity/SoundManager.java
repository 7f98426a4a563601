/*
 * Loads eight game sounds into a SoundPool keyed by the SOUND_* constants and plays them at the
 * current music-stream volume. The static soundEnabled flag is shared by every instance and gates
 * playSound, while playSoundIrrespectiveOfSetting ignores it. The constructor must run initSounds
 * before addSounds, because loading needs the pool and the map.
 */
package com.renlevia.GuessTheCelebrity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.HashMap;

public class SoundManager {
	
	public static final int SOUND_FILL_LETTER=1;
	public static final int SOUND_UNDO_FILL_LETTER=2;
	public static final int SOUND_PUZZLE_INCORRECT=3;
	public static final int SOUND_PUZZLE_CORRECT=4;
	public static final int SOUND_ALL_LEVELS_COMPLETED=5;
	public static final int SOUND_REMOVE_LETTER=6;
	public static final int SOUND_REVEAL_LETTER=7;
	/**
	 * This key is loaded from the same resource as SOUND_PUZZLE_CORRECT.
	 */
	public static final int SOUND_PUZZLE_SKIP=8;
	
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	/** The stream each SOUND_* key last played on, which stop and setRate act on. */
	private SparseIntArray mStreamIds = new SparseIntArray();
	private AudioManager  mAudioManager;
	private Context mContext;
	
	private static boolean soundEnabled = true;
	
	public SoundManager (Context theContext){
		initSounds(theContext);
		addSounds();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("UseSparseArrays") 
	private void initSounds(Context theContext){
		mContext = theContext;
		// At most four sounds play at once, on the music stream.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	private void addSounds(){
		addSound(SOUND_FILL_LETTER, R.raw.sound_letter_fill);
		addSound(SOUND_UNDO_FILL_LETTER, R.raw.sound_letter_undofill);
		addSound(SOUND_PUZZLE_INCORRECT, R.raw.sound_puzzle_incorrect);	
		addSound(SOUND_PUZZLE_CORRECT, R.raw.sound_puzzle_correct);
		addSound(SOUND_ALL_LEVELS_COMPLETED, R.raw.sound_levels_complete);
		addSound(SOUND_REMOVE_LETTER, R.raw.sound_letter_remove);
		addSound(SOUND_REVEAL_LETTER, R.raw.sound_letter_reveal);
		addSound(SOUND_PUZZLE_SKIP, R.raw.sound_puzzle_correct);
	}
	
	@SuppressLint("UseSparseArrays") 
	public void addSound(int Index,int SoundID){
		// Maps the SOUND_* key to the id returned by SoundPool.load; adding the same key again
		// replaces the earlier entry.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}
	
	public void playSound(int index){
		if (soundEnabled){
			playSoundIrrespectiveOfSetting(index);
		}
	}
	
	public void playSoundIrrespectiveOfSetting(int index){
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The index must have been added through addSound, because the map lookup is unboxed to an
		// int. The sound plays at priority 1, with no loop and normal rate, using the music volume
		// for both channels.
		mStreamIds.put(index, mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f));
	}
	
	public void stopPlaying(int index){
		// SparseIntArray.get returns 0 for a key that was never played, so that stream id is
		// passed to stop.
		mSoundPool.stop(mStreamIds.get(index));
	}

	public void speedUpPlayRate(int index){
		 // Doubles the speed of the most recent stream played for this key.
		 mSoundPool.setRate(mStreamIds.get(index), 2.0f);
	}

	/**
	 * The flag is static, so changing it affects every SoundManager.
	 */
	public static void setSoundEnabled(boolean value){
		soundEnabled = value;
	}
	 
	public static boolean isSoundEnabled(){
		return soundEnabled;
	}
}
