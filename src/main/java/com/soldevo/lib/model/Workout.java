/*
 * Builds a workout from its JSON object by reading the title, then converting the levels and
 * exercises arrays into Level and Exercise objects in array order. soundBank and soundSupply are
 * left unset by the constructor; WorkoutLoader assigns soundSupply afterwards from the same JSON.
 */
package com.soldevo.lib.model;

import com.soldevo.lib.service.WorkoutSoundSupplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// The actual workout
public class Workout {
    public List<Level> levels;
    public List<Exercise> exercises;
    public String Title;
    public HashMap<String, SoundFile> soundBank;
    public WorkoutSoundSupplier soundSupply;


    public Workout(JSONObject workout) {
        Title = workout.optString("title");
        levels = new ArrayList<Level>();
        parseLevels(workout.optJSONArray("levels"));
        exercises = new ArrayList<Exercise>();
        parseExercises(workout.optJSONArray("exercises"));
    }

    /**
     * The JSON must contain a levels array, since optJSONArray gives null for an absent key and
     * length() is called on the result directly.
     */
    void parseLevels(JSONArray levelsJsonArray) {
        JSONObject lvlJson;
        for (int i = 0; i < levelsJsonArray.length(); i++) {
            lvlJson = levelsJsonArray.optJSONObject(i);
            levels.add(new Level(lvlJson));

        }
    }

    /**
     * Exercise objects are added even when their own parsing failed, so list positions stay
     * aligned with JSON array indexes.
     */
    void parseExercises(JSONArray exercisesJsonArray) {
        JSONObject exJson;
        for (int i = 0; i < exercisesJsonArray.length(); i++) {
            exJson = exercisesJsonArray.optJSONObject(i);
            exercises.add(new Exercise(exJson));
        }
    }

}
