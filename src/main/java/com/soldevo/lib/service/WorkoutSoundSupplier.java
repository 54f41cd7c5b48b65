/*
 * Gathers one audio handler per workout sound category in a single object. The constructor only
 * stores the audio file description, the Context and the directory. load() then builds the
 * handlers from them, so every handler field stays null until load runs. On each call to load, the
 * phrase handlers from openings through resume are rebuilt. The numbers and exercises handlers are
 * built only on the first call and then kept. Callers read the public fields directly after
 * loading.
 */
package com.soldevo.lib.service;

import android.content.Context;

import com.soldevo.lib.model.AudioArrayHandler;
import com.soldevo.lib.model.AudioExerciseHandler;
import com.soldevo.lib.model.AudioNumberHandler;
import com.soldevo.lib.model.WorkoutAudioFiles;
import com.soldevo.util.FetchLogger;

import java.io.File;

/**
 * Little hack to allow us to capture and store the sound arrays into a single place
 *
 */
public class WorkoutSoundSupplier {
	
	  private static final String SOUNDLOAD = "SoundLoad";
	  public AudioExerciseHandler exercises;
	  public AudioNumberHandler numbers;
	  public AudioArrayHandler quit;
	  public AudioArrayHandler openings;
	  public AudioArrayHandler start;
	  public AudioArrayHandler taunt;
	  public AudioArrayHandler halfway;
	  public AudioArrayHandler complete;
	  public AudioArrayHandler restfor;
	  public AudioArrayHandler seconds;
	  public AudioArrayHandler back;
	  public AudioArrayHandler info;
	  public AudioArrayHandler grunts;
	  public AudioArrayHandler upnext;
	  public AudioArrayHandler pause;
	  public AudioArrayHandler resume;
	
	  /**
	   * These three are kept only so load can pass them to every handler it creates.
	   */
	  WorkoutAudioFiles audiofiles;
	  Context context;
	  File workoutDirectory;
	  
	  public WorkoutSoundSupplier(WorkoutAudioFiles audiofiles,Context context,File workoutDirectory)
	  {
		  this.audiofiles = audiofiles;
		  this.context = context;
		  this.workoutDirectory = workoutDirectory;
	  }
	  
	  
	  /**
	   * Each handler gets the matching array from audiofiles, a category name string, the Context
	   * and the workout directory. A second call replaces these fourteen handlers with new
	   * objects.
	   */
	  public void load() {
	        openings = new AudioArrayHandler(audiofiles.openings,"openings", context,workoutDirectory);
	        start = new AudioArrayHandler(audiofiles.start,"start", context,workoutDirectory);
	        quit = new AudioArrayHandler(audiofiles.quit,"quit", context,workoutDirectory);
	        taunt = new AudioArrayHandler(audiofiles.taunt,"taunt", context,workoutDirectory);
	        complete = new AudioArrayHandler(audiofiles.complete,"complete", context,workoutDirectory);
	        halfway = new AudioArrayHandler(audiofiles.halfway,"halfway", context,workoutDirectory);
	        restfor = new AudioArrayHandler(audiofiles.restfor,"restfor", context,workoutDirectory);
	        seconds = new AudioArrayHandler(audiofiles.seconds,"seconds", context,workoutDirectory);
	        upnext = new AudioArrayHandler(audiofiles.upnext,"upnext", context,workoutDirectory);
	        back = new AudioArrayHandler(audiofiles.back,"back", context,workoutDirectory);
	        info = new AudioArrayHandler(audiofiles.info,"info", context,workoutDirectory);
	        grunts = new AudioArrayHandler(audiofiles.grunts,"grunts", context,workoutDirectory);
	        pause = new AudioArrayHandler(audiofiles.pause,"pause", context,workoutDirectory);
	        resume = new AudioArrayHandler(audiofiles.resume,"resume", context,workoutDirectory);
	       
	        
	        // The null checks mean that a later load with a different audiofiles still keeps the
	        // numbers and exercises handlers from the first load.
	        if ( numbers == null )
	        	numbers = new AudioNumberHandler(audiofiles.numbers, context,workoutDirectory);
	        
	        if ( exercises == null )
	        	exercises = new AudioExerciseHandler(audiofiles.exercises,context,workoutDirectory);
	        
	    
	    }
	  
	  final static FetchLogger log = new FetchLogger(WorkoutSoundSupplier.class);
}
