/*
 * Shows the start screen where the user picks one of two workouts and one of three sound profiles.
 * onCreate looks up the views, attaches listeners and restores the saved sound choice. onStart
 * starts UnzippingService and hides the lock icon once hasPaid() is true. Workout one goes
 * straight to SelectLevel when WorkoutLoader can load it, while workout two needs payment and
 * otherwise asks for a purchase. Sound choices are saved to shared preferences and, like the test
 * and welcome sounds, reach mWorkoutService only while it is bound.
 */
package com.soldevo.lib.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevo.lib.R;
import com.soldevo.lib.model.WorkoutLoader;
import com.soldevo.lib.service.UnzippingService;
import com.soldevo.lib.service.WorkoutService;
import com.soldevo.util.FetchLogger;
import com.splunk.mint.Mint;

public class SelectWorkout extends PurchasingActivity {
    private ImageButton workoutButtonVersionOne;
    private ImageButton workoutButtonVersionTwo;
    private ImageView lockIconVersionTwo;
    private TextView textOne;
    private TextView textTwo;
    
    ImageButton soundBell; // Profile 1
    ImageButton soundEpic; // Profile 0
    ImageButton soundNone; // Profile 2
    
    static final FetchLogger log = new FetchLogger(SelectWorkout.class);
    
    long startedCheckingAt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, getString(R.string.bugsenseId));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.selectversion);

        workoutButtonVersionOne = (ImageButton) findViewById(R.id.imageButtonMenuVersionOne);
        workoutButtonVersionTwo = (ImageButton) findViewById(R.id.imageButtonMenuVersionTwo);  
        textOne = (TextView) findViewById(R.id.textViewVersionOne);
        textTwo = (TextView) findViewById(R.id.textViewVersionTwo);
        soundBell = (ImageButton) findViewById(R.id.soundButtonBell);
        soundEpic = (ImageButton) findViewById(R.id.soundButtonEpic);
        soundNone = (ImageButton) findViewById(R.id.soundButtonNone);
        // All three buttons share one handler, and setSoundProfile tells them apart by comparing
        // the clicked view with each field.
        soundBell.setOnClickListener(soundHandler);
        soundEpic.setOnClickListener(soundHandler);
        soundNone.setOnClickListener(soundHandler);
        
        workoutButtonVersionOne.setOnClickListener(startVersionOneButtonClickListener);
        workoutButtonVersionTwo.setOnClickListener(startVersionTwoButtonClickListener);
        lockIconVersionTwo = (ImageView) findViewById(R.id.imageViewLock); 
         
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        setTitle("");
        
        // This must run after the three sound buttons are assigned, because setSoundProfile reads
        // and changes those fields.
        setupSoundButtons();
        textOne.setText(R.string.workoutOne);
        textTwo.setText(R.string.workoutTwo);
    }

    @Override
    protected void onStart() 
    {
        // Runs on every start, so the unzipping service receives a new start request and the lock
        // state is checked again each time the screen returns.
        startedCheckingAt = System.currentTimeMillis();
        Intent mServiceIntent = new Intent(this, UnzippingService.class);
        startService(mServiceIntent);       
        unlockScreenIfUserHasPaid();
        super.onStart();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) 
    {
        if (item.getItemId() == R.id.info_menu) 
        {
            navigateToInfoScreen(false);
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data); 
        // Payment is checked again after any activity returns, whatever the request or result
        // code, so a purchase made elsewhere unlocks the screen.
        unlockScreenIfUserHasPaid();
    }
    
    OnClickListener startVersionOneButtonClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            startWorkout(1);  
        }
    };

    OnClickListener startVersionTwoButtonClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            // Workout two is gated here, while workout one is never gated.
            if(hasPaid())
            {
                startWorkout(2);            
            }
            else
            {
                confirmThePurchase();
            }
        }
    };

    private void setupSoundButtons() 
    {        
        // Reads the same unnamed preference file that setSoundProfile writes, defaulting to the
        // epic profile when nothing is stored. If the stored value matches none of the three
        // constants, no button is highlighted.
        int soundpref = getSharedPreferences((String) null, MODE_PRIVATE).getInt(Constants.SHAREDPREF_SOUND, Constants.SOUND_PROFILE_EPIC);
        if (soundpref == Constants.SOUND_PROFILE_EPIC) { setSoundProfile(soundEpic);  }
        if (soundpref == Constants.SOUND_PROFILE_BELL) { setSoundProfile(soundBell); }
        if (soundpref == Constants.SOUND_PROFILE_NONE) { setSoundProfile(soundNone); }
    }
    
    OnClickListener soundHandler = new OnClickListener() {
        public void onClick(View v) {
            // The test sound is played after the new profile is sent to the service, so it uses
            // the chosen profile.
            setSoundProfile(v);
            if(mWorkoutServiceIsBound)
            {
                mWorkoutService.playSound(WorkoutService.SoundType.Test); 
            }
        }
    };
    
    /**
     * First resets all three buttons to their normal images, then switches only the chosen one to
     * its "_inv" image. A view that is none of the three leaves all three normal and saves the
     * epic profile. Because onCreate calls this through setupSoundButtons, the stored value is
     * written back on each creation.
     */
    private void setSoundProfile(View v) 
    {
        soundBell.setImageResource(R.drawable.sound_bell);
        soundEpic.setImageResource(R.drawable.sound_epic);
        soundNone.setImageResource(R.drawable.sound_none);
        int soundpref = Constants.SOUND_PROFILE_EPIC;
        if (v == soundBell) { soundBell.setImageResource(R.drawable.sound_bell_inv); soundpref = Constants.SOUND_PROFILE_BELL; }
        if (v == soundEpic) { soundEpic.setImageResource(R.drawable.sound_epic_inv); soundpref = Constants.SOUND_PROFILE_EPIC; }
        if (v == soundNone) { soundNone.setImageResource(R.drawable.sound_none_inv); soundpref = Constants.SOUND_PROFILE_NONE; }
        SharedPreferences.Editor editor = getSharedPreferences((String) null, MODE_PRIVATE).edit();      
        editor.putInt(Constants.SHAREDPREF_SOUND, soundpref);
        // commit writes synchronously, so the value is stored before the service is told.
        editor.commit();
        // While the service is not bound, the choice is only stored in preferences.
        if(mWorkoutServiceIsBound)
        {
            mWorkoutService.changeSoundSelection(soundpref);
        }
    }
    
    private void navigateToInfoScreen(Boolean toMakePurchase) 
    {
        Intent intent = new Intent(this, InfoActivity.class);
        // Sends -1 as the version extra, outside the 1 and 2 that startWorkout passes.
        intent.putExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, -1);
        startActivity(intent);
    }
    
    private void startWorkout(int version)
    {
        
        // If the workout cannot be loaded, the click does nothing and gives no feedback.
        if(new WorkoutLoader().canLoadWorkout(version, this))
        {
            Intent intent = new Intent(this, SelectLevel.class);
            intent.putExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, version);
            startActivity(intent);
            // The next screen is already started at this point, so an unbound service only leads
            // to a logged error, not to cancelled navigation.
            if(mWorkoutServiceIsBound)
            {
                mWorkoutService.setCurrentWorkoutVersion(version);
            }
            else
            {
                log.e("Error setting the workout version for the service");
            }
        }       
    }
    
    private void unlockScreenIfUserHasPaid()
    {
        if(hasPaid())
        {
            // INVISIBLE keeps the icon's layout space. Nothing here makes it visible again.
            lockIconVersionTwo.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected void purchaseSuceeded()
    {
        super.purchaseSuceeded();
        // Both successful purchase and restore refresh the lock icon, but a failure leaves it
        // unchanged.
        unlockScreenIfUserHasPaid();
    }
    
    @Override
    protected void restorePurchaseSuceeded()
    {
        super.restorePurchaseSuceeded();
        unlockScreenIfUserHasPaid();
    }
    
    @Override
    protected void purchaseFailed()
    {
        super.purchaseFailed();
    }
    
    @Override
    protected void onWorkoutServiceBound()
    {
        super.onWorkoutServiceBound();
        // The welcome sound plays on every bind, after the superclass has handled the binding.
        mWorkoutService.playSound(WorkoutService.SoundType.Welcome);
    }
    
}
