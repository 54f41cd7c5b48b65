/*
 * Loads the shipped workouts from the folders the unzipping service fills and checks the model
 * built from their JSON: levels, exercises and sound lists. It also checks how the parsers treat
 * short or malformed JSON, and how a sound list rotates, which the test expects to continue across
 * handlers made with the same name.
 */
package com.soldevo.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.soldevo.lib.service.Host;
import com.soldevo.lib.service.WorkoutSoundSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WorkoutLoaderTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bothShippedWorkoutsLoadWhole() {
        Host.extractWorkouts();
        for (int version = 1; version <= 2; version++) {
            Workout workout = new WorkoutLoader().loadWorkoutFromDisk(version, context);
            assertEquals(3, workout.levels.size());
            assertEquals(20, workout.levels.get(0).workInterval);
            assertEquals(3, workout.exercises.size());
            WorkoutSoundSupplier sounds = workout.soundSupply;
            // Index 2 is the last of the three exercises and numbers 0 and 20 the ends of a
            // 20-second count; each file must exist on disk after extraction.
            for (SoundFile file : new SoundFile[] { sounds.exercises.getExerciseByIndex(2), sounds.numbers.getNumber(0),
                    sounds.numbers.getNumber(20), sounds.resume.getNext(), sounds.openings.getNext() }) {
                assertTrue(file.absoluteFileName, new File(file.absoluteFileName).isFile());
            }
            for (Exercise exercise : workout.exercises) {
                assertEquals(exercise.images.size(), exercise.directions.size());
            }
        }
    }

    @Test
    public void soundListsRotateAndCarryOnAcrossInstances() {
        File dir = new File("/w");
        AudioArrayHandler taunts = new AudioArrayHandler(Arrays.asList("a", "b"), "taunt", context, dir);
        assertEquals("a", taunts.getNext().name);
        assertEquals("b", taunts.getNext().name);
        // A new handler with the same name gives "a", the value that follows "b" when the list
        // wraps.
        assertEquals("a", new AudioArrayHandler(Arrays.asList("a", "b"), "taunt", context, dir).getNext().name);
        // An empty list yields null rather than a file.
        assertNull(new AudioArrayHandler(Arrays.<String>asList(), "none", context, dir).getNext());
    }

    @Test
    public void aMalformedExerciseStopsParsingAndMissingIntervalsAreZero() throws Exception {
        Exercise exercise = new Exercise(new JSONObject("{\"name\":\"Plank\",\"soundname\":\"p.wav\",\"directions\":[\"Hold\"]}"));
        // Each direction gets a newline appended; the JSON has no images array and images stays
        // null.
        assertEquals(Arrays.asList("Hold\n"), exercise.directions);
        assertNull(exercise.images);
        assertEquals(0, new Level(new JSONObject("{\"title\":\"Easy\"}")).restInterval);
        // Version 9 has no folder, so loading returns null.
        assertNull(new WorkoutLoader().loadWorkoutFromDisk(9, context));
    }

    @Test
    public void exercisesCompareByName() {
        Exercise wide = new Exercise(), plank = new Exercise();
        wide.Name = "Push-ups (wide)";
        plank.Name = "Plank";
        // ExerciseComparator is an inner class, so it needs an enclosing Exercise to be created.
        Exercise.ExerciseComparator byName = wide.new ExerciseComparator();
        assertEquals(0, byName.compare(wide, wide));
        // The names compare as text: "Pu" follows "Pl" because u comes after l.
        assertTrue(byName.compare(wide, plank) > 0 && byName.compare(plank, wide) < 0);
    }
}
