/*
 * Tests the service that unpacks workout archives into the app's data directory. The shipped
 * archives go through Host.extractWorkouts, and small archives built in memory go through unzip.
 * The in-memory archives check its entry rules (folders under __MACOSX skipped, the
 * _critical_sounds suffix stripped from folder names) and how it handles a stream that ends
 * mid-entry.
 */
package com.soldevo.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soldevo.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnzippingServiceTest {
    String dataDir = StringUtil.getDataDir(RuntimeEnvironment.getApplication());

    @Test
    public void theShippedArchivesShareOutBothWorkoutFolders() {
        Host.extractWorkouts();

        // Workout one's JSON, a number sound, an exercise sound and an image, plus workout two's
        // JSON, must all be there.
        for (String file : new String[] { "workout_001/aardvark.json", "workout_001/num_10.wav",
                "workout_001/pushups_1.png", "workout_001/ex_squats.wav", "workout_002/aardvark.json" }) {
            assertTrue(file, new File(dataDir + file).isFile());
        }
        assertFalse(new File(dataDir + "workout_001_critical").exists());
    }

    @Test
    public void aSecondExtractionOverwritesNothing() throws Exception {
        Host.extractWorkouts();
        File json = new File(dataDir + "workout_001/aardvark.json");
        // The file is overwritten with known text, so a second run that rewrote it would show.
        Files.write(json.toPath(), "kept".getBytes());

        Host.extractWorkouts();
        assertEquals("kept", new String(Files.readAllBytes(json.toPath())));
    }

    @Test
    public void macosxEntriesAreSkippedAndSuffixesStripped() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Entries are written empty; only their names matter here.
            for (String entry : new String[] { "__MACOSX/", "__MACOSX/x.json", "w_critical_sounds/", "w_critical_sounds/a.wav" }) {
                out.putNextEntry(new ZipEntry(entry));
                out.closeEntry();
            }
        }
        Robolectric.buildService(UnzippingService.class).create().get()
                .unzip(new ByteArrayInputStream(zip.toByteArray()), dataDir);

        assertFalse(new File(dataDir + "__MACOSX").exists());
        // w_critical_sounds/a.wav lands as w/a.wav.
        assertTrue(new File(dataDir + "w/a.wav").isFile());
    }

    @Test
    public void aCutArchiveLeavesNoPartFile() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("cut.wav"));
            byte[] sound = new byte[8000];
            // Seed 1 gives the same bytes every run. Random bytes hardly compress, so the stored
            // entry stays near 8000 bytes and a cut at 4000 falls inside its data.
            new Random(1).nextBytes(sound);
            out.write(sound);
        }
        try {
            Robolectric.buildService(UnzippingService.class).create().get()
                    .unzip(new ByteArrayInputStream(zip.toByteArray(), 0, 4000), dataDir);
            fail();
        } catch (IOException expected) {
        }
        // The failed entry leaves no partial file behind.
        assertFalse(new File(dataDir + "cut.wav").exists());
    }
}
