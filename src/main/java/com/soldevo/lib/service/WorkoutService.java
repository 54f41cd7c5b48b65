/*
 * Runs the workout as an Android bound service. Clients in the same process get the instance
 * through LocalBinder and call its methods directly. onCreate builds a SoundController and a
 * WorkoutController and registers both the sound controller and an inner listener on the workout
 * controller. The methods that follow depend on onCreate having run first. A Start command starts
 * the controller with the stored level and version and puts the service in the foreground with a
 * notification. Cancel, or the listener's onWorkoutFinished callback, takes the service out of the
 * foreground again.
 */
package com.soldevo.lib.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.soldevo.lib.R;
import com.soldevo.lib.gui.Constants;
import com.soldevo.lib.gui.WorkoutActivity;
import com.soldevo.lib.manager.IWorkoutListener;
import com.soldevo.lib.model.Workout;
import com.soldevo.util.FetchLogger;

/**
 * Thin interface service that basically just proxies the WorkoutController
 *
 */
public class WorkoutService extends Service {
	final static FetchLogger log = new FetchLogger(WorkoutService.class);
	SparseArray<Workout> workoutStorage = new SparseArray<Workout>();
	private SoundController soundManager;
	private WorkoutController workoutController;
	/**
	 * Workout version, 1 by default; it is passed to startWorkout on Start and to the sound
	 * controller whenever it is set.
	 */
	private int currentWorkoutVersion = 1;
	/**
	 * Workout level, 0 by default; it is only read when a Start command reaches startWorkout.
	 */
	private int currentWorkoutLevel = 0;
	/**
	 * Registered on the controller in onCreate, so the end of a workout can end the foreground
	 * state.
	 */
	private ServiceWorkoutListener thisListener = new ServiceWorkoutListener(); // to track state changes
	 
	
		
	public int getCurrentWorkoutLevel() {
		return currentWorkoutLevel;
	}

	public void setCurrentWorkoutLevel(int currentWorkoutLevel) {
		this.currentWorkoutLevel = currentWorkoutLevel;
	}

	public int getCurrentWorkoutVersion() {
		return currentWorkoutVersion;
	}

	/**
	 * Needs onCreate to have run, because soundManager is null before it and the forwarding call
	 * would throw.
	 */
	public void setCurrentWorkoutVersion(int currentWorkoutVersion) {
		this.currentWorkoutVersion = currentWorkoutVersion;
		
		soundManager.setWorkout(currentWorkoutVersion);
		
	}

	/**
	 * Returns whatever the controller reports; it does not assemble the status itself.
	 */
	public WorkoutStatus getStatus()
	{
		return workoutController.getStatus();
	}
	
	
	/**
	 * The switch covers all nine SoundType values, each mapped to one call on the current sound
	 * profile. A null type is logged and then throws at the switch.
	 */
	public void playSound(SoundType type) {
		log.i("Requestiong to play sound: " + type);
		switch (type)
		{
		case Buy:
			soundManager.soundProfile.playABuyTaunt();
			break;
		case Back:
			soundManager.soundProfile.playNavBack();
			break;
		case BuyFailed:
			soundManager.soundProfile.playABuyFailedTaunt();
			break;
		case BuySuccess:
			soundManager.soundProfile.playABuySucceededTaunt();
			break;
		case Grunt:
			soundManager.soundProfile.playGrunt();
			break;
		case Info:
			soundManager.soundProfile.playNavInfo();
			break;
		case SelectWorkout:
			soundManager.soundProfile.playOpening();
			break;
		case Test:
			soundManager.soundProfile.playTestSound();
			break;
		case Welcome:
			soundManager.soundProfile.playWelcome();
			break;
		}
	}
	
	/**
	 * The int is passed straight to the sound controller; this method does not check its range.
	 */
	public void changeSoundSelection(int soundprofile)
	{
		soundManager.setSoundProfile(soundprofile);
	}
	
	/**
	 * Only Pause, SkipForward and SkipBackward use playSound. For example, controlWorkout(Start,
	 * false) calls startWorkout(0, 1, this) with the default level and version, and then shows the
	 * notification.
	 */
	public void controlWorkout(ControlCommand command, Boolean playSound) {
		log.i("Requestiong to Command workout: " + command);
		
		switch (command)
		{
		case Cancel:
			this.workoutController.cancelWorkout();
			// The true argument removes the ongoing notification as well as leaving the
			// foreground.
			stopForeground(true);
			break;
		case Pause:
			this.workoutController.pauseWorkout(playSound);
			break;
		case Resume:
			this.workoutController.resumeWorkout();
			break;
		case Restart:
			this.workoutController.restartWorkout();
			break;
		case SkipForward:
			this.workoutController.moveToNextExercise(playSound);
			break;
		case SkipBackward:
			this.workoutController.moveToPreviousExercise(playSound);
			break;
		case Start:
			this.workoutController.startWorkout(currentWorkoutLevel, currentWorkoutVersion,this);
			// Runs after startWorkout, so the notification appears only once the controller has
			// been asked to start.
			startForeground();
			
			break;
		}
		
	}
	
	/**
	 * Goes to the controller's list, the same list the sound controller and thisListener were
	 * added to in onCreate.
	 */
	public void removeListener(IWorkoutListener listener)
	{
		this.workoutController.removeListener(listener);
	}
	
	public void addListener(IWorkoutListener listener)
	{
		this.workoutController.addListener(listener);
	}
	
	// Takes the service out of the foreground once the workout finishes
	public class ServiceWorkoutListener implements IWorkoutListener
	{

		@Override
		public void onTick(int secondsLeft, Boolean isResting) {}

		/**
		 * The workout ending on its own leaves the foreground and removes the notification, as
		 * Cancel does.
		 */
		@Override
		public void onWorkoutFinished() {
			//kill the notification service
			stopForeground(true);
		}

		@Override
		public void onWorkoutStarted() {
		}

		@Override
		public void onWorkoutPaused() {
		}

		@Override
		public void onWorkoutResume() {
		}

		@Override
		public void onExerciseStarted(int exercise, Boolean skipping) {
		}

		@Override
		public void onHalfwayThroughExercise() {
		}

		@Override
		public void onRestStarted(int upNext, int thisRestInterval) {
		}

		@Override
		public void onPlayATaunt() {
		}
		
	}
	
	@Override
	public void onCreate() {
		log.i("onCreate");
		// The sound controller gets the system AudioManager and this service as its Context.
		soundManager = new SoundController((AudioManager)getSystemService(AUDIO_SERVICE), this);
		workoutController = new WorkoutController();
		workoutController.addListener(soundManager);
		// The sound controller is registered before thisListener; any ordering of callbacks is up
		// to the controller.
		workoutController.addListener(thisListener); // let's see what is finished when
		
		super.onCreate();
	}
	
	@Override 
	public void onRebind(Intent intent) {
		  log.i("Rebinding");
		  super.onRebind(intent);
	}
	
	@Override 
	public void onStart(Intent intent, int startId) {
		  log.i("OnStart");
		  super.onStart(intent, startId);
	}
	
	/**
	 * Tapping the notification opens WorkoutActivity. Calling this more than once with the same id
	 * updates a single notification rather than adding another.
	 */
	private void startForeground()
	{
		//world's lamest notification code...just testing
		Intent notificationIntent = new Intent(this,WorkoutActivity.class);
		// Uses request code 0 and no flags.
		PendingIntent pendingNotifyIntent = PendingIntent.getActivity(this,0, notificationIntent, 0);
		
		// Convert static resource to a bitmap for our notification icon
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(),R.drawable.workout_anims_prepare);
		startForeground(Constants.ONGOING_NOTIFICATION_ID,
			    new NotificationCompat.Builder(this)
			        .setContentTitle(getResources().getString(R.string.app_name))
			        .setContentText("Workout in progress").setSmallIcon(R.drawable.ic_launcher) 
			        .setLargeIcon(bm)
			        .setContentIntent(pendingNotifyIntent)
			        .getNotification());
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		  log.i("OnStartCommand");
		  
		  return super.onStartCommand(intent, flags, startId);
	}
	
	   @Override
	    public boolean onUnbind(Intent intent) {
		   log.i("Unbind");
		   return super.onUnbind(intent);
	    }

	   
	   /**
	    * The sound controller is released before the workout controller, and both before the
	    * superclass call.
	    */
	   @Override 
		public void onDestroy(){
			 log.i("onDestroy");
			 soundManager.destroy();
			 workoutController.destroy();
			super.onDestroy();
			
		}

	/**
	 * Every bind receives the same LocalBinder instance.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		log.i("Onbind");
		return mBinder;
	}
	
	 // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();

    /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {
    	/**
    	 * Returns the outer service, so callers invoke its methods without any IPC.
    	 */
    	public WorkoutService getService() {
            return WorkoutService.this;
        }
    }
    
    /**
     * Each value has its own case in controlWorkout.
     */
    public enum ControlCommand { SkipForward,SkipBackward,Pause,Resume,Start,Restart,Cancel };
    /**
     * Each value has its own case in playSound.
     */
    public enum SoundType { Buy,SelectWorkout,Info,BuyFailed, BuySuccess, Grunt, Welcome, Test, Back };
	

}
