/*
 * Callback contract that a workout's progress (starts, rests, halfway, pause, resume, finish,
 * ticks, taunts) is reported through.
 */
package com.soldevo.lib.manager;

public interface IWorkoutListener {
	void onExerciseStarted(int index, Boolean skipping);

	void onRestStarted(int upNextIndex, int restSeconds);

	void onHalfwayThroughExercise();

	void onWorkoutPaused();

	void onWorkoutResume();

	void onWorkoutFinished();

	void onWorkoutStarted();
	
	void onTick(int secondsLeft, Boolean isRest);

    void onPlayATaunt();
}
