package com.soldevo.lib.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.soldevo.lib.R;
import com.soldevo.lib.gui.Constants;
import com.soldevo.lib.manager.IWorkoutListener;
import com.soldevo.lib.model.ISounds;
import com.soldevo.lib.model.SoundFile;
import com.soldevo.lib.model.Workout;
import com.soldevo.lib.model.WorkoutLoader;
import com.soldevo.util.FetchLogger;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Plays workout sounds through one shared MediaPlayer. SoundFiles are queued and played one after
 * another, and the active ISounds profile decides which sounds each workout event produces.
 */
public class SoundController implements IWorkoutListener {

	static final FetchLogger log = new FetchLogger(SoundController.class);
	public ISounds soundProfile;
	Workout workout;
	/**
	 * Pending files. playQueue polls the head and the completion listener calls playQueue again,
	 * so files play in the order they were added.
	 */
	ConcurrentLinkedQueue<SoundFile> files = new ConcurrentLinkedQueue<SoundFile>();

	int currentSoundProfile = 0;

	AudioManager audioManager;

	// Not being used
	int SOUND_STREAM_ONE;
	int SOUND_STREAM_PRIORITY;
	MediaPlayer mediaPlayer;

	Context context;

	ISounds sounds_epic;
	ISounds sounds_bell;
	ISounds sounds_none;

	public SoundController(AudioManager am, Context context) {
		SOUND_STREAM_ONE = 1;
		SOUND_STREAM_PRIORITY = 1;

		mediaPlayer = new MediaPlayer();

		this.audioManager = am;
		this.context = context;
		sounds_epic = new SoundsEpic();
		sounds_bell = new SoundsBell();
		sounds_none = new SoundsNone();
		// choose default
		SharedPreferences prefs = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
		// The stored sound preference picks the profile. A missing key gives the full sound set.
		int soundpref = prefs.getInt(Constants.SHAREDPREF_SOUND, Constants.SOUND_PROFILE_EPIC);
		// Listener methods call soundProfile without a null check, so a profile must be set here
		// before any workout event arrives.
		setSoundProfile(soundpref);

		mediaPlayer.setOnCompletionListener(mediaPlayerOnCompletePlaybackListener);
		mediaPlayer.setOnErrorListener(mediaPlayerOnErrorListener);
		mediaPlayer.setOnPreparedListener(mediaPlayerOnPreparedListener);

	}

	/**
	 * Set the workout and load it's required sounds.
	 */
	public void setWorkout(int workoutVersion) {
		WorkoutLoader wloader = new WorkoutLoader();
		workout = wloader.loadWorkoutFromDisk(workoutVersion, context);
		// Only the full profile uses the workout's sound supplier, so it gets it whichever profile
		// is active.
		sounds_epic.changeWorkout(workout.soundSupply);
	}

	/**
	 * Switch between full sounds, bell only, and no sounds.
	 * 
	 * @param profile
	 * 			0 for full sounds, 1 for bell only, 2 for no sounds
	 */
	public void setSoundProfile(int profile) {

		// Values other than 0, 1 or 2 are recorded but leave soundProfile unchanged.
		currentSoundProfile = profile;
		// assign
		if (profile == Constants.SOUND_PROFILE_EPIC)
			soundProfile = sounds_epic;
		if (profile == Constants.SOUND_PROFILE_BELL)
			soundProfile = sounds_bell;
		if (profile == Constants.SOUND_PROFILE_NONE)
			soundProfile = sounds_none;
	}

	/**
	 * Bell-only profile. Exercise announcements, the bell and the test sound all play the bell,
	 * and every other event is silent.
	 */
	public class SoundsBell implements ISounds {

		SoundFile bell = null;

		/**
		 * While bell is null, playResourceHolder loads the default bell resource for this call
		 * only. Assigning sp there does not store it back into this field.
		 */
		void playBellInternal() {
			playResourceHolder(bell, R.raw.ctrl_bell_default, "bell");
		}

		public void playNumber(int toCount) {

		}

		@Override
		public void announceNextExercise(int exerciseIndex, int restInterval) {
			playBellInternal();
		}

		@Override
		public void announceCurrentExercise(int index) {
			playBellInternal();
		}

		@Override
		public void playOpening() {

		}

		@Override
		public void playNavInfo() {

		}

		@Override
		public void playNavBack() {

		}

		@Override
		public void playQuit() {

		}

		@Override
		public void playGrunt() {

		}

		@Override
		public void playStart() {

		}

		@Override
		public void playABuyTaunt() {

		}

		@Override
		public void playWelcome() {

		}

		@Override
		public void playABuyFailedTaunt() {

		}

		@Override
		public void playABuySucceededTaunt() {

		}

		@Override
		public void playBell() {
			playBellInternal();
		}

		@Override
		public void playFinished() {

		}

		@Override
		public void playResume() {

		}

		@Override
		public void playPause() {

		}

		@Override
		public void playHalfway() {

		}

		@Override
		public void playTaunt() {

		}

		@Override
		public void playTestSound() {
			playBellInternal();
		}

		@Override
		public void changeWorkout(WorkoutSoundSupplier workoutSounds) {
		}
	}

	/**
	 * Silent profile. Every method does nothing, including changeWorkout.
	 */
	public class SoundsNone implements ISounds {

		public SoundsNone() {
		};

		public void playNumber(int toCount) {

		}

		@Override
		public void announceNextExercise(int exerciseIndex, int restInterval) {

		}

		@Override
		public void announceCurrentExercise(int index) {

		}

		@Override
		public void playOpening() {

		}

		@Override
		public void playNavInfo() {

		}

		@Override
		public void playNavBack() {

		}

		@Override
		public void playQuit() {

		}

		@Override
		public void playGrunt() {

		}

		@Override
		public void playStart() {

		}

		@Override
		public void playABuyTaunt() {

		}

		@Override
		public void playWelcome() {

		}

		@Override
		public void playABuyFailedTaunt() {

		}

		@Override
		public void playABuySucceededTaunt() {

		}

		@Override
		public void playBell() {

		}

		@Override
		public void playFinished() {

		}

		@Override
		public void playResume() {

		}

		@Override
		public void playPause() {

		}

		@Override
		public void playHalfway() {

		}

		@Override
		public void playTaunt() {

		}

		@Override
		public void playTestSound() {

		}

		@Override
		public void changeWorkout(WorkoutSoundSupplier workoutSounds) {

		}
	}

	/**
	 * A fully loaded sound schem which includes the workout specific sounds.
	 * 
	 */
	public class SoundsEpic implements ISounds {
		/**
		 * Null until changeWorkout is called. The play methods below that have no null guard need
		 * a workout loaded first.
		 */
		WorkoutSoundSupplier workoutSounds = null;
		SoundFile buy = null;
		SoundFile welcome = null;
		SoundFile buyfail = null;
		SoundFile buysuccess = null;
		SoundFile bell = null;

		public SoundsEpic() {

		};

		/**
		 * Called when a workout is loaded.
		 * 
		 * @param workoutSounds
		 * 			the sound supplier of the loaded workout.
		 */
		public void changeWorkout(WorkoutSoundSupplier workoutSounds) {
			this.workoutSounds = workoutSounds;
		}

		public void playABuyTaunt() {
			playResourceHolder(buy, R.raw.buy_0_default, "buy");
		}

		public void playWelcome() {
			playResourceHolder(welcome, R.raw.ctrl_welcome_default, "welcome");
		}

		public void playABuyFailedTaunt() {
			playResourceHolder(buyfail, R.raw.buyfailed_default, "buyfail");
		}

		public void playABuySucceededTaunt() {
			playResourceHolder(buysuccess, R.raw.buysucceed_default, "buysuccess");
		}

		public void playBell() {
			playResourceHolder(bell, R.raw.ctrl_bell_default, "bell");
		}

		/**
		 * Plays the countdown to next exercise sounds, including the name of the exercise.
		 * 
		 * @param exerciseIndex
		 * 				- exercise index.
		 * @param seconds
		 * 				- seconds of rest
		 */
		public void announceNextExercise(int exerciseIndex, int seconds) {
			// The argument order sets the spoken order: rest-for, the number, seconds, then
			// up-next and the exercise name. For example, index 3 with 30 seconds queues five
			// files.
			SoundFile restfor = workoutSounds.restfor.getNext();
			SoundFile n = workoutSounds.numbers.getNumber(seconds);
			SoundFile secs = workoutSounds.seconds.getNext();
			// Index 0 leaves out the up-next part.
			if (exerciseIndex != 0) {
				SoundFile upnext = workoutSounds.upnext.getNext();
				SoundFile ne = workoutSounds.exercises.getExerciseByIndex(exerciseIndex);
				playSoundFiles(restfor,n,secs,upnext,ne);
				return;
			}
			playSoundFiles(restfor,n,secs);
		}

		public void announceCurrentExercise(int exerciseIndex) {
			SoundFile ex = workoutSounds.exercises.getExerciseByIndex(exerciseIndex);
			// The bell is loaded once and cached in the field, unlike playBell, which goes through
			// playResourceHolder.
			if (bell==null) {
				bell = new SoundFile(R.raw.ctrl_bell_default, context);
			}
			playSoundFiles(bell,ex);
		}

		public void playOpening() {
			// This guard lets the call happen before any workout is loaded.
			if (workoutSounds!=null) {
				SoundFile info = workoutSounds.openings.getNext();
				playSoundFiles(info);
			}
		}

		public void playNavInfo() {
			if (workoutSounds!=null) {
				SoundFile info = workoutSounds.info.getNext();
				playSoundFiles(info);
			}
		}

		public void playNavBack() {
			if (workoutSounds!=null) {
				SoundFile back = workoutSounds.back.getNext();
				playSoundFiles(back);
			}
		}

		public void playQuit() {
			if (workoutSounds!=null) {
				SoundFile s = workoutSounds.quit.getNext();
				playSoundFiles(s);
			}
		}

		public void playGrunt() {
			if (workoutSounds!=null) {
				SoundFile s = workoutSounds.grunts.getNext();
				playSoundFiles(s);
			}
		}

		public void playStart() {
			if (workoutSounds!=null) {
				SoundFile s = workoutSounds.start.getNext();
				playSoundFiles(s);
			}
		}


		public void playFinished() {
			if (workoutSounds!=null) {
				SoundFile s = workoutSounds.complete.getNext();
				playSoundFiles(s);
			}
		}

		@Override
		public void playNumber(int toCount) {
			SoundFile file = workoutSounds.numbers.getNumber(toCount);
			playSoundFiles(file);
		}

		@Override
		public void playResume() {
			SoundFile s = workoutSounds.resume.getNext();
			playSoundFiles(s);			
		}

		@Override
		public void playPause() {
			SoundFile s = workoutSounds.pause.getNext();
			playSoundFiles(s);	
		}

		@Override
		public void playHalfway() {
			SoundFile s = workoutSounds.halfway.getNext();
			playSoundFiles(s);	
		}

		@Override
		public void playTaunt() {
			SoundFile s = workoutSounds.taunt.getNext();
			playSoundFiles(s);	
		}

		@Override
		public void playTestSound() {
			playWelcome();
		}

	}

	/**
	 * This will be called by the media player
	 */
	private MediaPlayer.OnPreparedListener mediaPlayerOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Focus is requested for each prepared file, as transient with ducking, so other audio
			// is lowered rather than stopped.
			requestAudioFocus();
			mediaPlayer.start();
		}
	};

	private MediaPlayer.OnErrorListener mediaPlayerOnErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			if (what == MediaPlayer.MEDIA_ERROR_IO) {
				log.e("Media player error IO");
			} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
				log.e("Media player error Unknown");
			} else {
				log.e("Media player error code: " + what);
			}

			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				log.e("Media Error: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				log.e("Media Error: MEDIA_ERROR_SERVER_DIED");
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				log.e("Media Error: MEDIA_ERROR_MALFORMED");
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				log.e("Media Error: MEDIA_ERROR_UNSUPPORTED");
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				log.e("Media Error: MEDIA_ERROR_TIMED_OUT");
				break;
			default:
				log.e("Unknown error: " + extra);
			}

			// reset puts the player back to idle so playQueue can set a new data source. Returning
			// false makes MediaPlayer also call the completion listener, which moves on to the
			// next queued file.
			mediaPlayer.reset();
			return false;
		}
	};

	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			log.d("Got audio focus change signal: " + focusChange);
			// Transient loss and gain are only logged, and playback is not paused.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				log.d("AUDIOFOCUS_LOSS_TRANSIENT");
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				log.d("AUDIOFOCUS_GAIN");
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				// On permanent loss the focus is given up.
				audioManager.abandonAudioFocus(afChangeListener);
				log.d("AUDIOFOCUS_LOSS");
			}
		}
	};

	private MediaPlayer.OnCompletionListener mediaPlayerOnCompletePlaybackListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			playQueue(); // wrapper type function, handles removing a file from
			// the start of the queue, and restarting the player
		}
	};

	private void requestAudioFocus() {
		log.d("Requesting audio focus");
		int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			log.d("Request for focus granted - Starting playback");
		}

	}

	private void releaseAudioFocus() {
		log.d("Giving focus back");
		audioManager.abandonAudioFocus(afChangeListener);
	}


	@Override
	public void onTick(int timer, Boolean rest) {

		// During rest the countdown is spoken from 5 down, and during exercise from 10 down.
		// Values at or below the limit, including zero, are passed on. A null rest throws on
		// unboxing.
		if (rest && timer <= 5) {
			
			soundProfile.playNumber(timer);
		}
		if (!rest && timer <= 10) {
			soundProfile.playNumber(timer);
		}
	}

	@Override
	public void onWorkoutFinished() {
		soundProfile.playFinished();
	}

	@Override
	public void onWorkoutStarted() {
		soundProfile.playStart();
	}

	@Override
	public void onWorkoutPaused() {
		soundProfile.playPause();
	}

	@Override
	public void onWorkoutResume() {
		soundProfile.playResume();
	}

	@Override
	public void onExerciseStarted(int index, Boolean skipping) {
		// Skipped exercises get no announcement. A null skipping throws on unboxing.
		if (skipping == false )
			soundProfile.announceCurrentExercise(index);
	}

	@Override
	public void onHalfwayThroughExercise() {
		soundProfile.playHalfway();
	}

	@Override
	public void onPlayATaunt() {
		soundProfile.playTaunt();
	}

	@Override
	public void onRestStarted(int upNextIndex, int restInterval) {
		soundProfile.announceNextExercise(upNextIndex, restInterval);
	}

	// //////////////////////////////
	// media player hax
	// /////////////////////////////

	/**
	 * 
	 * @param sp
	 *            the SoundFile to play
	 * @param resId
	 *            the resourceId to instantiate the soundfile if the object is null
	 * @param stringVersion
	 *            the string file name (not used for anything but a breakpoint debug)
	 */
	void playResourceHolder(SoundFile sp, int resId, String stringVersion) {
		// When sp is null the resource is loaded for this call only, and the caller's field stays
		// null.
		if (sp == null) {
			sp = new SoundFile(resId, context);
		}
		playSoundFiles(sp);
	}

	void playSoundFiles(SoundFile... soundfiles) {
		// A new request interrupts the current sound. The pending queue is dropped and the player
		// stopped, so the latest event wins, also while a file is still preparing.
		files.clear();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		for (SoundFile soundfile : soundfiles) {
			// Null entries are skipped, so a missing sound only shortens the sequence.
			if (soundfile != null) {
				files.add(soundfile);
			}
		}
		playQueue(); // wrapper type function, handles removing a file from the start of the queue, and restarting
		// the player
	}

	/**
	 * This is reached from playSoundFiles, from the completion listener and after a file that
	 * can't be set. It is synchronized so the poll and the data-source setup happen as one step.
	 */
	synchronized void playQueue() {
		if (!files.isEmpty()) { // if the queue is not empty, plays the file that has been in the queue the longest
			SoundFile soundFile = files.poll();

			try {
				// reset is required before setDataSource on a player that has already been used.
				mediaPlayer.reset();

				// Packaged resources come as a descriptor with an offset and length, and other
				// files come as a path.
				if (soundFile.afd != null) {
					mediaPlayer.setDataSource(soundFile.afd.getFileDescriptor(), soundFile.afd.getStartOffset(), soundFile.afd.getLength()); // prepares the player
					// with the file
				} else {
					mediaPlayer.setDataSource(soundFile.absoluteFileName); // prepares the player with the file
				}
				// Playback starts in the prepared listener, not here.
				mediaPlayer.prepareAsync();

			} catch (Exception e) {
				e.printStackTrace();
				log.ex(e);
				// A file that can't be set is skipped, so the rest still play and focus is returned.
				playQueue();
			}

		} else {
			// An empty queue ends the sequence and returns audio focus.
			log.i("Queue id empty, stopping and releasing");
			releaseAudioFocus();
		}
	}

	/**
	 * After this mediaPlayer is null, so any later play call would throw.
	 */
	public void destroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

}
