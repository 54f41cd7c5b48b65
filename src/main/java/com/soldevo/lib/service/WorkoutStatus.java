package com.soldevo.lib.service;

// Really primitive class to wrap up the workout status
public class WorkoutStatus {
	/**
	 * Plain public fields; any field not filled in stays null or zero.
	 */
	public WorkoutController.WorkoutState status;
	public int currentExercise;
	public int previousExercise;
	public int nextExercise;
	public int workoutLevel;
	public int workoutVersion;
	public int tick;
	
	
}
