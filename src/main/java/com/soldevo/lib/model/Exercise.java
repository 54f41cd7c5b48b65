/*
 * Models one exercise read from a workout JSON entry: its name, sound file name, direction lines
 * and image file names. The images are later turned into a looping frame animation loaded from the
 * versioned workout directory, built once and then reused.
 */
package com.soldevo.lib.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.soldevo.util.FetchLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Exercise {
    AnimationDrawable animationCache = null;
    static final FetchLogger log = new FetchLogger(Exercise.class);
    public String Name;
    public List<String> images;
    public List<String> directions;
    public int order;
    public String soundFile;

    public Exercise() { }

    /**
     * Any missing key or wrong type jumps to the catch, which logs and returns early, so fields
     * set before the failure stay set and the rest remain null.
     */
    public Exercise(JSONObject exercise) {
        try {
            Name = exercise.getString("name");
            soundFile = exercise.getString("soundname");
            JSONArray directionsJson = exercise.getJSONArray("directions");
            directions = new ArrayList<>();

            for (int i = 0; i < directionsJson.length(); i++) {
                // Each direction gets a trailing newline, so joining the list produces one line
                // per step.
                directions.add(directionsJson.getString(i) + "\n");
            }

            JSONArray imagesJson = exercise.getJSONArray("images");

            images = new ArrayList<>();

            for (int i = 0; i < imagesJson.length(); i++)
                images.add(imagesJson.getString(i));
        } catch (Exception e) {
            log.e("Failed to parse resource into JSON");
            return;
        }

        log.i("Successfully parsed Exercise: " + Name);
    }

    /**
     * Inner, non-static class, so creating one needs an enclosing Exercise instance; ordering uses
     * case-sensitive String.compareTo on Name.
     */
    public class ExerciseComparator implements Comparator<Exercise> {
        @Override
        public int compare(Exercise d1, Exercise d2) {
            return d1.Name.compareTo(d2.Name);
        }
    }

    /**
     * The first call builds and caches the animation, so the workoutVersion and context passed to
     * later calls are ignored. Each image becomes a 1500 ms frame, so four images give a 6-second
     * cycle.
     */
    public AnimationDrawable getAnimation(int workoutVersion, Context context) {
        if (animationCache == null) {
            animationCache = new AnimationDrawable();

            for (String imageFile : this.images) {
                String absoluteImagePath = WorkoutLoader.getWorkoutDirectoryByVersion(workoutVersion, context) + "/" + imageFile;
                BitmapDrawable frame = new BitmapDrawable(context.getResources(), absoluteImagePath);
                animationCache.addFrame(frame, 1500);
            }
        }
        // Runs on every call, so the returned animation always loops rather than stopping on its
        // last frame.
        animationCache.setOneShot(false);

        return animationCache;

    }
}
