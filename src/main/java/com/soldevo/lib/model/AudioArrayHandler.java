/*
 * Turns a list of sound file names into SoundFile entries under the workout directory and rotates
 * through them. The rotation position lives in the "audioLoops" shared preferences under a
 * per-handler key, so it carries over between handler instances.
 */
package com.soldevo.lib.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldevo.util.FetchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioArrayHandler {

	static final FetchLogger log = new FetchLogger(AudioArrayHandler.class);
	SharedPreferences prefs;
	String persistantStorageKey;
	private List<SoundFile> sounds;
	
	private int counter = 1;

	public AudioArrayHandler(List<String> array, String persistantKey,
			Context ctx, File workoutDirectory) {
		persistantStorageKey = persistantKey;
		prefs =  ctx.getSharedPreferences("audioLoops", Context.MODE_PRIVATE);
		sounds = new ArrayList<SoundFile>();
		
		for(String soundEntry : array){
			SoundFile newFile = new SoundFile(workoutDirectory.getAbsolutePath(), soundEntry);
		
			sounds.add(newFile);
		}
	}

	public SoundFile getNext() {
		SoundFile sound = null;
		if (sounds != null && sounds.size() > 0) {
			sound = sounds.get(getCounter() % sounds.size());
		}
		return sound;
	}
	
	/**
	 * Reads the stored count (0 if absent), commits count+1 before returning the old value, and
	 * getNext takes it modulo the list size; with three sounds, stored values 0, 1, 2, 3 pick
	 * indexes 0, 1, 2, 0.
	 */
	int getCounter(){
		counter = prefs.getInt(persistantStorageKey, 0);
		prefs.edit().putInt(persistantStorageKey, counter + 1).commit();
		return counter;
	}
}
