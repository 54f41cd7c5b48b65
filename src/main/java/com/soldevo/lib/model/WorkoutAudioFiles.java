/*
 * Parses the sound section of a workout JSON into file-name lists per cue type, a number-to-file
 * map and an exercise-index-to-file map. Every parse helper adds its result count to a shared
 * running total, so the constructor's calls together produce the overall number of sound file
 * references.
 */
package com.soldevo.lib.model;

import com.soldevo.util.FetchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//Parser for the json audio files

public class WorkoutAudioFiles {
    /**
     * Accumulates across all parse calls; calling a parse method again afterwards adds to it a
     * second time.
     */
    public int totalSoundFiles = 0;
    static final FetchLogger log = new FetchLogger(WorkoutAudioFiles.class);
    public HashMap<Integer, String> numbers;
    public List<String> openings;
    public List<String> start;
    public List<String> quit;
    public List<String> taunt;
    public List<String> complete;
    public List<String> halfway;
    public List<String> restfor;
    public List<String> seconds;
    public List<String> upnext;
    public List<String> back;
    public List<String> info;
    public List<String> grunts;
    public List<String> pause;
    public List<String> resume;
    public HashMap<Integer, String> exercises;


    public WorkoutAudioFiles(JSONObject workout) {
        // The "sounds" object is required: optJSONObject returns null when it is absent and every
        // following line dereferences it.
        JSONObject sounds = workout.optJSONObject("sounds");

        openings = parseSimpleStringArray(sounds.optJSONArray("opening"));
        start = parseSimpleStringArray(sounds.optJSONArray("start"));
        quit = parseSimpleStringArray(sounds.optJSONArray("quit"));
        taunt = parseSimpleStringArray(sounds.optJSONArray("taunts"));
        complete = parseSimpleStringArray(sounds.optJSONArray("complete"));
        halfway = parseSimpleStringArray(sounds.optJSONArray("halfway"));
        restfor = parseSimpleStringArray(sounds.optJSONArray("restfor"));
        seconds = parseSimpleStringArray(sounds.optJSONArray("seconds"));
        upnext = parseSimpleStringArray(sounds.optJSONArray("upnext"));
        back = parseSimpleStringArray(sounds.optJSONArray("back"));
        info = parseSimpleStringArray(sounds.optJSONArray("info"));
        grunts = parseSimpleStringArray(sounds.optJSONArray("grunts"));
        pause = parseSimpleStringArray(sounds.optJSONArray("pause"));
        resume = parseSimpleStringArray(sounds.optJSONArray("resume"));
        numbers = parseNumberSounds(sounds.optJSONObject("numbers"));
        // Exercise sounds come from the top-level exercises array, not from the sounds object, so
        // their indexes match Workout.exercises.
        exercises = parseExerciseSounds(workout.optJSONArray("exercises"));

    }

    /**
     * Copies entries in order; optString turns a non-string entry into its string form, and the
     * array itself must be non-null because length() is called on it.
     */
    public List<String> parseSimpleStringArray(JSONArray array) {
        List<String> strs = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            strs.add(array.optString(i));
        }
        totalSoundFiles += strs.size();
        return strs;
    }

    /**
     * Keys must be decimal integers, as Integer.parseInt throws on anything else; {"3":
     * "three.mp3"} becomes 3 to "three.mp3".
     */
    public HashMap<Integer, String> parseNumberSounds(JSONObject obj) {
        HashMap<Integer, String> num = new HashMap<Integer, String>();
        Iterator<?> iteratorNumbers = obj.keys();
        while (iteratorNumbers.hasNext()) {
            String numberKey = (String) iteratorNumbers.next();
            String numberFile = obj.optString(numberKey);
            num.put(Integer.parseInt(numberKey), numberFile);
        }
        totalSoundFiles += num.size();
        return num;
    }

    /**
     * Keys the map by array position, matching "soundname" in any letter case; an exercise without
     * it leaves a gap, so entries at 0 and 2 give a map of size 2 with no key 1.
     */
    public HashMap<Integer, String> parseExerciseSounds(JSONArray arr) {
        HashMap<Integer, String> num = new HashMap<Integer, String>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject exercise = arr.optJSONObject(i);
            Iterator<?> iteratorKeys = exercise.keys();
            while (iteratorKeys.hasNext()) {
                String key = (String) iteratorKeys.next();
                if (key.equalsIgnoreCase("soundname")) {
                    String numberFile = exercise.optString(key);
                    num.put(i, numberFile);
                }
            }
        }
        totalSoundFiles += num.size();
        return num;
    }
}
