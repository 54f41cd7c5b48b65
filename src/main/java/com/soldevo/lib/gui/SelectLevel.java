/*
 * Level selection screen with three buttons: beginner always starts a workout, while warrior and
 * hero start one only when the paid flag is set and otherwise open the purchase dialog. Lock icons
 * on the two paid levels are hidden once the user has paid, and this is rechecked on start, after
 * any activity result, and after a purchase or restore succeeds. Starting a level launches
 * WorkoutActivity with the level and workout version and also tells the bound workout service the
 * level.
 */
package com.soldevo.lib.gui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.soldevo.lib.R;
import com.soldevo.lib.model.Workout;
import com.soldevo.lib.model.WorkoutLoader;
import com.soldevo.lib.service.WorkoutService;

public class SelectLevel extends PurchasingActivity {
	
	////////////////////////////////////////////////////////////////
	// Android Activity Lifecycle                                 //
	////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The screen is fixed to portrait.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.selectlevel);
		
		setTitle("Select Level");
		
		workoutButtonBeginner = (ImageButton)this.findViewById(R.id.imageButtonMenuBeginner);
		workoutButtonWarrior = (ImageButton)this.findViewById(R.id.imageButtonMenuWarrior);
		workoutButtonHero = (ImageButton)this.findViewById(R.id.imageButtonMenuHero);
		
		workoutButtonBeginner.setOnClickListener(startBeginnerButtonClickListener);
		workoutButtonWarrior.setOnClickListener(startWarriorButtonClickListener);
		workoutButtonHero.setOnClickListener(startHeroButtonClickListener);
		
		lockIconHero = (ImageView)this.findViewById(R.id.imageViewHeroLock);
		lockIconWarrior = (ImageView)this.findViewById(R.id.imageViewWarriorLock);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // A missing VERSION extra gives 1; the same version is passed on to the info and workout
        // screens.
        workoutVersion = getIntent().getIntExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, 1);
        workout = new WorkoutLoader().loadWorkoutFromDisk(workoutVersion, this);

        workoutButtonBeginner.setVisibility(View.VISIBLE);
        workoutButtonWarrior.setVisibility(View.VISIBLE);
        workoutButtonHero.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// Any item other than info, including the home/up button, finishes this screen.
		if (item.getItemId() == R.id.info_menu) {
			// The info screen gets only the version, so it opens on its general page.
			navigateToInfoScreen(false);	
		} else {
			this.finish();
		}
		
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Starts at 1 and is replaced from the intent in onCreate.
	 */
	int workoutVersion = 1;
	
	@Override
	protected void onStart() {
		
		// The lock icons are refreshed on every start so a purchase made on another screen shows
		// here.
		unlockScreenIfUserHasPaid();
		
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The parent handles the purchase result and its hooks first, then the lock state is
		// checked again.
		super.onActivityResult(requestCode, resultCode, data);
		unlockScreenIfUserHasPaid();
	}


	////////////////////////////////////////////////////////////////
	// Intents                                                    //
	////////////////////////////////////////////////////////////////
	
	private View.OnClickListener startBeginnerButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Level 0 needs no purchase.
			startWorkout(0);
		}
	};
	
	private View.OnClickListener startWarriorButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Levels 1 and 2 both check the same paid flag.
			if (hasPaid()) {
				startWorkout(1);
			} else {
				confirmThePurchase();
			}
		}
	};
	
	private View.OnClickListener startHeroButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (hasPaid()) {
				startWorkout(2);
			} else {
				confirmThePurchase();
			}
		}
	};

	private void navigateToInfoScreen(Boolean toMakePurchase) {
		
		if (mWorkoutServiceIsBound)
			mWorkoutService.playSound(WorkoutService.SoundType.Info);
		
		Intent intent = new Intent(this, InfoActivity.class);
		
		intent.putExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, workoutVersion);
		startActivity(intent);
	}
	
	/**
	 * Level is 0, 1 or 2; the service is told after the activity is launched, and when it is not
	 * bound this only logs an error.
	 */
	private void startWorkout(int level) {

        Intent intent = new Intent(this, WorkoutActivity.class);

        intent.putExtra(Constants.ACTIVITY_INTENT_EXTRA_LEVEL, level);
		intent.putExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, workoutVersion);
        
		startActivity(intent);
		
		// Set the level
		if (mWorkoutServiceIsBound) {
			mWorkoutService.setCurrentWorkoutLevel(level);
		} else {
			log.e("Error setting the workout level for the service");
		}
    }
	
	///////////////////
	// locking stuff //
	///////////////////
	
	private void unlockScreenIfUserHasPaid() {
		// Icons are only ever hidden here, never shown again.
		if (hasPaid()) {
			lockIconWarrior.setVisibility(View.INVISIBLE);
			lockIconHero.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void purchaseSuceeded() {
		super.purchaseSuceeded();
		unlockScreenIfUserHasPaid();
	}

	@Override
	protected void restorePurchaseSuceeded() {
		super.restorePurchaseSuceeded();
		unlockScreenIfUserHasPaid();
	}	

	@Override
	protected void purchaseFailed() {
		// Only delegates to the parent, which plays the failure sound; the lock icons stay as they
		// are.
		super.purchaseFailed();
	}
	
	///////////////////
	// Private views //
	///////////////////
	
	private ImageButton workoutButtonBeginner;
	private ImageButton workoutButtonWarrior;
	private ImageButton workoutButtonHero;
	/**
	 * Only the warrior and hero levels have lock icons.
	 */
	private ImageView lockIconWarrior;
	private ImageView lockIconHero;
	Workout workout = null;

}
