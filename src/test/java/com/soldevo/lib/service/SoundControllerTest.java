/*
 * Checks which sound sources the workout plays under each profile (0 epic, 1 bell, 2 none) by
 * starting workout one and comparing Host's record with the workout's files and raw resources. The
 * last two tests drive a SoundController directly to check its queue: a new request cuts off the
 * one playing, and a file the player rejects is passed over.
 */
package com.soldevo.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.soldevo.lib.R;
import com.soldevo.lib.model.SoundFile;
import com.soldevo.lib.service.WorkoutService.ControlCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundControllerTest {
    Host host = new Host();

    /**
     * The profile is set after the workout is loaded and before it starts; the record is not
     * cleared here, so it holds every source from start on.
     */
    List<DataSource> run(int profile, int seconds) {
        WorkoutService service = host.workoutOne(0);
        service.changeSoundSelection(profile);
        service.controlWorkout(ControlCommand.Start, true);
        Host.idle(seconds);
        return host.played;
    }

    @Test
    public void epicAnnouncesTheExerciseTheRestAndCountsDown() throws Exception {
        // 21 seconds takes the run one second into its first rest.
        List<DataSource> played = run(0, 21);

        assertEquals(Arrays.asList(Host.file(1, "start_1.wav"), Host.raw(R.raw.ctrl_bell_default),
                Host.file(1, "ex_pushups.wav")), played.subList(0, 3));
        // containsAll is used because these asserts leave open where the taunt, halfway and
        // countdown sounds fall within the 20 seconds.
        assertTrue(played.containsAll(Arrays.asList(Host.file(1, "taunts_1.wav"),
                Host.file(1, "halfway_1.wav"), Host.file(1, "num_3.wav"))));
        List<DataSource> rest = Arrays.asList(Host.file(1, "restfor_1.wav"), Host.file(1, "num_10.wav"),
                Host.file(1, "seconds_1.wav"), Host.file(1, "upnext_1.wav"), Host.file(1, "ex_squats.wav"));
        // The rest announcement is the last five sources: rest for, ten, seconds, up next, then
        // the next exercise, squats.
        assertEquals(rest, played.subList(played.size() - 5, played.size()));
    }

    @Test
    public void epicChosenAfterTheWorkoutLoadedUnderTheBellHasItsSounds() {
        // Bell is chosen on the service before run loads workout one and epic only after, yet the
        // epic start sound still comes first.
        host.service.changeSoundSelection(1);
        assertEquals(Host.file(1, "start_1.wav"), run(0, 1).get(0));
    }

    @Test
    public void bellRingsAtEachExerciseAndRestOnly() throws Exception {
        List<DataSource> played = run(1, 21);
        DataSource bell = Host.raw(R.raw.ctrl_bell_default);
        // In 21 seconds the bell rings twice, at the first exercise and at the first rest, and
        // nothing else plays.
        assertEquals(Arrays.asList(bell, bell), played);
    }

    @Test
    public void noneIsSilent() {
        assertEquals(Collections.emptyList(), run(2, 21));
    }

    @Test
    public void aNewRequestInterruptsTheSoundThatPlays() throws Exception {
        SoundController sounds = new SoundController((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE), host.app);
        SoundFile first = new SoundFile("/a", "first.wav");
        sounds.playSoundFiles(first, new SoundFile("/a", "queued.wav"));
        Host.idle(0);
        // Two files go in one request; after idle 0 the first is playing and the second waits.
        assertTrue(sounds.mediaPlayer.isPlaying());

        sounds.playSoundFiles(new SoundFile("/a", "new.wav"));
        Host.idle(1);
        // The queued file never reaches a player because the new request replaced it.
        assertEquals(Arrays.asList(DataSource.toDataSource("/a/first.wav"), DataSource.toDataSource("/a/new.wav")),
                host.played);

        host.played.clear();
        sounds.playSoundFiles(first, new SoundFile("/a", "queued.wav"));
        // The outcome is the same when the new request comes before the looper runs at all.
        sounds.playSoundFiles(new SoundFile("/a", "new.wav"));
        Host.idle(1);
        assertEquals(Arrays.asList(DataSource.toDataSource("/a/first.wav"), DataSource.toDataSource("/a/new.wav")),
                host.played);
    }

    @Test
    public void aFileThatCannotBeSetIsSkipped() {
        SoundController sounds = new SoundController((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE), host.app);
        // addException makes the player throw on this source, so the controller has to move on.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/a/missing.wav"), new IOException());
        sounds.playSoundFiles(new SoundFile("/a", "missing.wav"), new SoundFile("/a", "next.wav"));
        Host.idle(1);
        // The next file is still the last source recorded.
        assertEquals(DataSource.toDataSource("/a/next.wav"), host.played.get(host.played.size() - 1));
    }
}
