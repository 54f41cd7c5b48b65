/*
 * Locates a workout by version number under the app data directory, reads its JSON file into a
 * Workout, then parses that same JSON again for audio and attaches a loaded WorkoutSoundSupplier.
 * Decoding and sound setup are each timed through PerformanceManager, and any failure while
 * reading or building the Workout is reported to Mint and results in null.
 */
package com.soldevo.lib.model;

import android.content.Context;

import com.soldevo.lib.service.WorkoutSoundSupplier;
import com.soldevo.util.PerformanceManager;
import com.soldevo.util.StringUtil;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONObject;

//Loads a workout JSON into memory
public class WorkoutLoader {
	public void checkForNewWorkouts() {
	}

    public static String getWorkoutDir(Context context) {
        return StringUtil.getDataDir(context);
    }

    public static String getWorkoutDirectoryByVersion(int workoutVersion, Context context) {
		// %03d zero-pads to at least three digits, so version 7 gives "workout_007" and 1234 gives
		// "workout_1234"; the name is appended to getWorkoutDir's result with no separator added
		// here.
		return getWorkoutDir(context) + String.format("workout_%03d", workoutVersion);
	}

	/**
	 * Only checks that the JSON file exists; it does not read or validate its contents.
	 */
	public boolean canLoadWorkout(int version, Context ctx) {
		File workoutJsonFile = new File(
				getWorkoutDirectoryByVersion(version, ctx) + "/aardvark.json");
		return workoutJsonFile.exists();
	}

	public Workout loadWorkoutFromDisk(int version, Context ctx) {
		Workout retVal = null;
		PerformanceManager.start("JSON decoding");
		File workoutDirectory = new File(
				getWorkoutDirectoryByVersion(version, ctx));
		File workoutJsonFile = new File(
				getWorkoutDirectoryByVersion(version, ctx) + "/aardvark.json");
		FileInputStream inputStream = null;
		String jsonStr = null;
		JSONObject workoutJsonObj = null;
		try {
			inputStream = new FileInputStream(workoutJsonFile);
			// Memory-maps the whole file read-only and decodes it with the platform default
			// charset, so the JSON must be stored in that encoding.
			FileChannel fc = inputStream.getChannel();
			MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
					fc.size());
			jsonStr = Charset.defaultCharset().decode(bb).toString();
			workoutJsonObj = new JSONObject(jsonStr);
			retVal = new Workout(workoutJsonObj);
		} catch (Exception e) {
			Mint.logException(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Mint.logException(e);
				}
			}
		}

		PerformanceManager.stop("JSON decoding");
		// Sound setup is skipped when reading or parsing failed, so the caller gets null rather
		// than a half-built Workout.
		if (retVal == null)
			return null;

		PerformanceManager.start("Sorting Sounds");
		// Reuses the already parsed JSON object, so the file is not read twice; exceptions from
		// here on are not caught.
		WorkoutAudioFiles audioFileJson = new WorkoutAudioFiles(workoutJsonObj);
		retVal.soundSupply = new WorkoutSoundSupplier(audioFileJson, ctx,
				workoutDirectory);
		retVal.soundSupply.load();
		PerformanceManager.stop("Sorting Sounds");
		return retVal;
	}
}
