/*
 * Builds a sparse lookup from exercise index to a SoundFile whose path is the workout directory
 * plus the given file name, consuming the caller's map in the process.
 */
package com.soldevo.lib.model;

import android.content.Context;
import android.util.SparseArray;

import com.soldevo.util.FetchLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AudioExerciseHandler {

    static final FetchLogger log = new FetchLogger(AudioExerciseHandler.class);

    SparseArray<SoundFile> numberToSoundId;

    public AudioExerciseHandler(HashMap<Integer, String> exerciseSoundFiles, Context ctx,
                                File workoutDirectory) {

        numberToSoundId = new SparseArray<>();

        Iterator it = exerciseSoundFiles.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            int number = (Integer) pairs.getKey();
            String file = (String) pairs.getValue();

            SoundFile soundFile = new SoundFile(workoutDirectory.getAbsolutePath(), file);

            numberToSoundId.put(number, soundFile);
            it.remove(); // empties the passed-in map as entries are consumed
        }
    }

    /**
     * SparseArray.get yields null for a key with no entry, so an unknown index returns null just
     * as an empty handler does; there is no fallback sound.
     */
    public SoundFile getExerciseByIndex(int number) {
        SoundFile sf = null;
        if (numberToSoundId != null && numberToSoundId.size() > 0) {
            sf = numberToSoundId.get(number);
        }
        return sf;
    }
}
