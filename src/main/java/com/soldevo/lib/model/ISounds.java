/*
 * Contract for playing workout audio: numbers, control prompts, taunts, grunts, bell, halfway and
 * finish cues, exercise announcements, and switching the underlying sound source to another
 * WorkoutSoundSupplier.
 */
package com.soldevo.lib.model;

import com.soldevo.lib.service.WorkoutSoundSupplier;

public interface ISounds {

	void playWelcome();

	void playTestSound(); 

	void playNumber(int number);

	void playStart();

	void playPause();

	void playResume();

	void playQuit();

	void playNavBack();

	void playNavInfo();

	void playTaunt();

	void playGrunt();

	void playBell();

	void playHalfway();

	void playFinished();
	
	void announceCurrentExercise(int currentExercise);

	void announceNextExercise(int nextExercise, int restOnExercise);

    void playABuyTaunt();

    void playABuySucceededTaunt();

    void playABuyFailedTaunt();

    void playOpening();

    void changeWorkout(WorkoutSoundSupplier workoutProfile);
}
