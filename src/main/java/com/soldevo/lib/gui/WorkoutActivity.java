/*
 * Shows a running workout: the current exercise's name, countdown and animation, the next exercise
 * while resting, and buttons that send pause, resume, skip and restart commands to the workout
 * service. Nothing is loaded until the service binds. onWorkoutServiceBound then either rebuilds
 * the screen from a workout already under way or starts a new one. After that the screen changes
 * only through the IWorkoutListener callbacks, which index into the loaded workout, so the workout
 * must be loaded before this activity is added as a listener. Leaving by back or by the menu
 * cancels the workout on the service.
 */
package com.soldevo.lib.gui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevo.lib.R;
import com.soldevo.lib.manager.IWorkoutListener;
import com.soldevo.lib.model.Workout;
import com.soldevo.lib.model.WorkoutLoader;
import com.soldevo.lib.service.WorkoutController.WorkoutState;
import com.soldevo.lib.service.WorkoutService;
import com.soldevo.lib.service.WorkoutStatus;

public class WorkoutActivity extends WorkoutServiceActivity implements IWorkoutListener {

	////////////////////////////////////////////////////////////////
	// Android Activity Lifecycle                                 //
	////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.workout);

		setTitle("Workout");

		exerciseText = (TextView)this.findViewById(R.id.textViewExercise);
		secondsText = (TextView)this.findViewById(R.id.textViewSeconds);
		upNextText = (TextView)this.findViewById(R.id.textViewUpNext);
		animationView = (ImageView)this.findViewById(R.id.imageViewAnimation);
		pauseButton = (Button)this.findViewById(R.id.buttonPause);
		restartButton = (Button)this.findViewById(R.id.buttonRestart);

		pauseButton.setOnClickListener(pauseButtonClickListener);
		restartButton.setOnClickListener(restartButtonClickListener);
		this.findViewById(R.id.buttonPrevious).setOnClickListener(previousButtonClickListener);
		this.findViewById(R.id.buttonNext).setOnClickListener(nextButtonClickListener);

		// The Up arrow's click reaches onMenuItemSelected's else branch, so it cancels the workout
		// and closes the screen.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onWorkoutServiceBound() {
		super.onWorkoutServiceBound();

		WorkoutStatus status = mWorkoutService.getStatus();
		// Exercising, Resting and Paused all mean a workout is under way. Stopped and Finished
		// lead to a fresh start instead.
		boolean running = status.status == WorkoutState.Exercising
				|| status.status == WorkoutState.Resting || status.status == WorkoutState.Paused;

		// A running workout keeps the version it started with, which may differ from the service's
		// current one. The loaded workout must match it, or the exercise indexes in the callbacks
		// would point into the wrong list.
		workoutVersion = running ? status.workoutVersion : mWorkoutService.getCurrentWorkoutVersion();
		workout = new WorkoutLoader().loadWorkoutFromDisk(workoutVersion, this);
		// Added before the Start command below, so the callbacks that command triggers reach this
		// screen.
		mWorkoutService.addListener(this);

		if (running) {
			// Rebuilds from status: the exercise view first, then the rest view over it.
			// status.tick is the seconds left in whichever period is running, and nextExercise is
			// currentExercise + 1.
			onExerciseStarted(status.currentExercise, true);
			if (status.status == WorkoutState.Resting) {
				onRestStarted(status.nextExercise, status.tick);
			}
			if (status.status == WorkoutState.Paused) {
				onWorkoutPaused();
			}
		} else {
			// Nothing is running, so a new workout is started through the service.
			mWorkoutService.controlWorkout(WorkoutService.ControlCommand.Start, true);
		}
	}

	@Override
	protected void onDestroy() {
		// Only a bound service knows this listener. Removing it stops callbacks into the views of
		// a destroyed activity.
		if (mWorkoutServiceIsBound)
			mWorkoutService.removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Every item other than info, including the Up arrow, cancels the workout and finishes the
		// activity.
		if (item.getItemId() == R.id.info_menu) {
			navigateToInfoScreen();
		} else {
			cancelWorkout();
			this.finish();
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onBackPressed() {
		// Cancelled first, while the activity is still bound; super then finishes the activity.
		cancelWorkout();
		super.onBackPressed();
	}

	////////////////////////////////////////////////////////////////
	// Controls                                                   //
	////////////////////////////////////////////////////////////////

	private View.OnClickListener pauseButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The choice follows the service's live state, not the button's label.
			if (mWorkoutService.getStatus().status == WorkoutState.Paused) {
				mWorkoutService.controlWorkout(WorkoutService.ControlCommand.Resume, true);
			} else {
				mWorkoutService.controlWorkout(WorkoutService.ControlCommand.Pause, true);
			}
		}
	};

	private View.OnClickListener previousButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mWorkoutService.controlWorkout(WorkoutService.ControlCommand.SkipBackward, true);
		}
	};

	private View.OnClickListener nextButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mWorkoutService.controlWorkout(WorkoutService.ControlCommand.SkipForward, true);
		}
	};

	private View.OnClickListener restartButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mWorkoutService.controlWorkout(WorkoutService.ControlCommand.Restart, true);
		}
	};

	/**
	 * Guarded so that back or the menu, arriving before the service has bound, sends no command.
	 */
	private void cancelWorkout() {
		if (mWorkoutServiceIsBound)
			mWorkoutService.controlWorkout(WorkoutService.ControlCommand.Cancel, true);
	}

	private void navigateToInfoScreen() {
		Intent intent = new Intent(this, InfoActivity.class);
		// workoutVersion is still its default of 1 if the service has not bound yet.
		intent.putExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, workoutVersion);
		intent.putExtra(Constants.ACTIVITY_INTENT_EXTRA_EXERCISE, currentExercise);
		startActivity(intent);
	}

	////////////////////////////////////////////////////////////////
	// Workout events                                             //
	////////////////////////////////////////////////////////////////

	@Override
	public void onWorkoutStarted() {
		restartButton.setVisibility(View.GONE);
	}

	@Override
	public void onExerciseStarted(int i, Boolean skipping) {
		currentExercise = i;
		// i indexes workout.exercises, which is loaded in onWorkoutServiceBound. A callback
		// arriving before that would find workout null.
		exerciseText.setText(workout.exercises.get(i).Name);
		upNextText.setText("");
		// The controller sets tick to the full work time before calling this, so the count starts
		// at the exercise's length, e.g. 30.
		secondsText.setText(String.valueOf(mWorkoutService.getStatus().tick));
		pauseButton.setText("Pause");
		// A new drawable is made for each exercise. It is started here because an
		// AnimationDrawable does not run until start() is called.
		AnimationDrawable animation = workout.exercises.get(i).getAnimation(workoutVersion, this);
		animationView.setImageDrawable(animation);
		animation.start();
	}

	@Override
	public void onRestStarted(int upNextIndex, int restSeconds) {
		exerciseText.setText("Rest");
		// upNextIndex is the exercise after the one just finished.
		upNextText.setText("Up next: " + workout.exercises.get(upNextIndex).Name);
		secondsText.setText(String.valueOf(restSeconds));
	}

	@Override
	public void onTick(int secondsLeft, Boolean isRest) {
		secondsText.setText(String.valueOf(secondsLeft));
	}

	@Override
	public void onWorkoutPaused() {
		pauseButton.setText("Resume");
	}

	@Override
	public void onWorkoutResume() {
		pauseButton.setText("Pause");
	}

	@Override
	public void onWorkoutFinished() {
		exerciseText.setText("Workout finished");
		upNextText.setText("");
		restartButton.setVisibility(View.VISIBLE);
	}

	/**
	 * This screen shows nothing for the halfway and taunt events.
	 */
	@Override
	public void onHalfwayThroughExercise() {
	}

	@Override
	public void onPlayATaunt() {
	}

	///////////////////
	// Private views //
	///////////////////

	private TextView exerciseText;
	private TextView secondsText;
	private TextView upNextText;
	private ImageView animationView;
	private Button pauseButton;
	private Button restartButton;
	/**
	 * Defaults used until the service binds: version 1, the first exercise, and no workout loaded.
	 */
	int workoutVersion = 1;
	int currentExercise = 0;
	Workout workout = null;
}
