/*
 * Base activity that starts the workout service, binds to it for the activity's lifetime and
 * passes control to subclasses through a hook once the connection arrives. Binding completes
 * asynchronously after onCreate, so subclasses should wait for the hook or check the bound flag
 * before using the service field.
 */
package com.soldevo.lib.gui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.soldevo.lib.service.WorkoutService;
import com.soldevo.util.FetchLogger;

public class WorkoutServiceActivity extends Activity {
	static final FetchLogger log = new FetchLogger(WorkoutServiceActivity.class);
	WorkoutService mWorkoutService;
	boolean mWorkoutServiceIsBound = false; 
	
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			WorkoutService.LocalBinder binder = (WorkoutService.LocalBinder) service;
			mWorkoutService = binder.getService();
			mWorkoutServiceIsBound = true;
			onWorkoutServiceBound();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			log.e("onServiceDisconnected");
			// The service reference is left in place, so only this flag marks it as stale.
			mWorkoutServiceIsBound = false;
		}
	};

	// Hook for subclasses, called once the workout service is bound.
	protected void onWorkoutServiceBound() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		Intent intent = new Intent(this, WorkoutService.class);
		// Starting the service before binding keeps it running after the unbind in onDestroy,
		// until it is stopped elsewhere.
		startService(intent);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}

}
