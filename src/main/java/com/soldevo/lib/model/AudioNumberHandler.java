/*
 * Maps each spoken number to a SoundFile resolved against the workout directory, draining the
 * passed-in map while copying it into a SparseArray keyed by the integer.
 */
package com.soldevo.lib.model;

import android.content.Context;
import android.util.SparseArray;

import com.soldevo.util.FetchLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AudioNumberHandler {

    static final FetchLogger log = new FetchLogger(AudioNumberHandler.class);

    SparseArray<SoundFile> numberToSoundId;

    public AudioNumberHandler(HashMap<Integer, String> numberToFileName, Context ctx,
                              File workoutDirectory) {

        numberToSoundId = new SparseArray<>();

        Iterator it = numberToFileName.entrySet().iterator();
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
     * Returns null both when no number sounds were loaded and when the requested number has no
     * file, for example asking for 99 when keys only run 1 to 20.
     */
    public SoundFile getNumber(int number) {
        SoundFile sf = null;
        if (numberToSoundId != null && numberToSoundId.size() > 0) {
            sf = numberToSoundId.get(number);
        }
        return sf;
    }
}
