/*
 * All timing runs through one Runnable, step, posted to the main looper one second at a time. Each
 * start, pause, cancel or finish removes any queued copy before going on. startWorkout must come
 * first, since it loads the workout and the work and rest lengths that every later call reads.
 * State moves Exercising, Resting, Exercising and so on until the last exercise ends in Finished;
 * Paused remembers which of the two running states it interrupted. Listeners are kept in a
 * copy-on-write list, so one can be added or removed while callbacks are being delivered.
 */
package com.soldevo.lib.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soldevo.lib.manager.IWorkoutListener;
import com.soldevo.lib.model.Level;
import com.soldevo.lib.model.Workout;
import com.soldevo.lib.model.WorkoutLoader;
import com.soldevo.util.FetchLogger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a workout: each exercise's work period, a rest between two exercises, one step a second on
 * the main looper, and tells the listeners what happens.
 */
public class WorkoutController {

	static final FetchLogger log = new FetchLogger(WorkoutController.class);

	public enum WorkoutState { Stopped, Exercising, Resting, Paused, Finished }

	private final CopyOnWriteArrayList<IWorkoutListener> listeners = new CopyOnWriteArrayList<IWorkoutListener>();
	private final Handler clock = new Handler(Looper.getMainLooper());

	private Workout workout;
	private WorkoutState state = WorkoutState.Stopped;
	/**
	 * Set only by pauseWorkout and restored by resumeWorkout.
	 */
	private WorkoutState stateBeforePause;
	private int workoutLevel;
	private int workoutVersion;
	private int workSeconds;
	private int restSeconds;
	private int currentExercise;
	/**
	 * Seconds left in the current work or rest period. It counts down and reaches 0 at the end.
	 */
	private int tick;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// Decrements first, so with workSeconds 30 the listeners see 29 after the first second
			// and 0 after the thirtieth.
			tick--;
			boolean resting = state == WorkoutState.Resting;
			for (IWorkoutListener listener : listeners) {
				listener.onTick(tick, resting);
			}
			// Uses integer fractions: with workSeconds 30, halfway fires at tick 15 and the taunt
			// at tick 22 (90 / 4). Because tick counts down, the taunt comes first. Rest periods
			// fire neither.
			if (!resting && tick == workSeconds / 2) {
				for (IWorkoutListener listener : listeners) {
					listener.onHalfwayThroughExercise();
				}
			}
			if (!resting && tick == workSeconds * 3 / 4) {
				for (IWorkoutListener listener : listeners) {
					listener.onPlayATaunt();
				}
			}
			// At zero, a rest leads to the next exercise and the last exercise ends the workout.
			// Any other exercise starts a rest of restSeconds, counted by this same Runnable.
			if (tick > 0) {
				clock.postDelayed(this, 1000);
			} else if (resting) {
				startExercise(currentExercise + 1, false);
			} else if (currentExercise == workout.exercises.size() - 1) {
				finishWorkout();
			} else {
				state = WorkoutState.Resting;
				tick = restSeconds;
				for (IWorkoutListener listener : listeners) {
					listener.onRestStarted(currentExercise + 1, restSeconds);
				}
				clock.postDelayed(this, 1000);
			}
		}
	};

	public void addListener(IWorkoutListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IWorkoutListener listener) {
		listeners.remove(listener);
	}

	public WorkoutStatus getStatus() {
		WorkoutStatus status = new WorkoutStatus();
		status.status = state;
		status.currentExercise = currentExercise;
		// previousExercise is -1 on the first exercise, and nextExercise equals the exercise count
		// on the last, so callers must check the range.
		status.previousExercise = currentExercise - 1;
		status.nextExercise = currentExercise + 1;
		status.workoutLevel = workoutLevel;
		status.workoutVersion = workoutVersion;
		status.tick = tick;
		return status;
	}

	public void startWorkout(int level, int version, Context context) {
		workout = new WorkoutLoader().loadWorkoutFromDisk(version, context);
		// level picks the work and rest lengths within the loaded workout; version picks which
		// workout is loaded.
		Level workoutLevelTimes = workout.levels.get(level);
		workoutLevel = level;
		workoutVersion = version;
		workSeconds = workoutLevelTimes.workInterval;
		restSeconds = workoutLevelTimes.restInterval;
		restartWorkout();
	}

	public void restartWorkout() {
		for (IWorkoutListener listener : listeners) {
			listener.onWorkoutStarted();
		}
		startExercise(0, false);
	}

	public void pauseWorkout(Boolean playSound) {
		if (state != WorkoutState.Exercising && state != WorkoutState.Resting) {
			return;
		}
		// Only a running period can pause. Removing step freezes tick where it is.
		clock.removeCallbacks(step);
		stateBeforePause = state;
		state = WorkoutState.Paused;
		if (playSound) {
			for (IWorkoutListener listener : listeners) {
				listener.onWorkoutPaused();
			}
		}
	}

	public void resumeWorkout() {
		if (state != WorkoutState.Paused) {
			return;
		}
		state = stateBeforePause;
		// Waits a full second again, so the part of a second already counted before the pause is
		// counted again.
		clock.postDelayed(step, 1000);
		for (IWorkoutListener listener : listeners) {
			listener.onWorkoutResume();
		}
	}

	public void moveToNextExercise(Boolean playSound) {
		if (currentExercise == workout.exercises.size() - 1) {
			finishWorkout();
		} else {
			// A move that plays sound passes skipping false, and a silent one passes true. At the
			// last exercise, moving forward finishes the workout instead.
			startExercise(currentExercise + 1, !playSound);
		}
	}

	public void moveToPreviousExercise(Boolean playSound) {
		// Clamped at the first exercise, which then restarts at its full length.
		startExercise(Math.max(currentExercise - 1, 0), !playSound);
	}

	public void cancelWorkout() {
		clock.removeCallbacks(step);
		// tick and currentExercise are left as they were.
		state = WorkoutState.Stopped;
	}

	public void destroy() {
		clock.removeCallbacks(step);
	}

	private void startExercise(int index, boolean skipping) {
		// Removing first keeps an earlier countdown from running alongside the new one.
		clock.removeCallbacks(step);
		currentExercise = index;
		state = WorkoutState.Exercising;
		tick = workSeconds;
		for (IWorkoutListener listener : listeners) {
			listener.onExerciseStarted(index, skipping);
		}
		clock.postDelayed(step, 1000);
	}

	private void finishWorkout() {
		clock.removeCallbacks(step);
		state = WorkoutState.Finished;
		// tick is set to 0 so the status reads no time left.
		tick = 0;
		for (IWorkoutListener listener : listeners) {
			listener.onWorkoutFinished();
		}
	}
}
