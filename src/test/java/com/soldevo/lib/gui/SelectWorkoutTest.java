/*
 * Drives the workout selection screen under Robolectric, with a Host that binds the workout
 * service and records every sound source handed to a media player. Each test opens the screen
 * through open(), which lets startup finish and then empties the record, so asserts see only the
 * sounds their own clicks cause. Sound tests read the "SOUND" preference back and the button
 * images to see which profile was stored and which button shows it. The last test needs the Host
 * to run the started unzipping before a workout opens.
 */
package com.soldevo.lib.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import com.soldevo.lib.R;
import com.soldevo.lib.service.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SelectWorkoutTest {
    Host host = new Host();

    /**
     * Idling one second lets the screen's startup work, the welcome sound among it, finish on the
     * main looper before the record is cleared.
     */
    SelectWorkout open() {
        SelectWorkout screen = Robolectric.buildActivity(SelectWorkout.class).setup().get();
        Host.idle(1);
        host.played.clear();
        return screen;
    }

    static int image(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    int storedProfile(SelectWorkout screen) {
        // The cast picks the String overload of getSharedPreferences; -1 comes back when no
        // profile was stored.
        return screen.getSharedPreferences((String) null, 0).getInt("SOUND", -1);
    }

    @Test
    public void aSoundButtonStoresItsProfileShowsItSelectedAndPlaysItsTest() throws Exception {
        SelectWorkout screen = open();
        screen.soundBell.performClick();
        Host.idle(1);
        // Profiles map as the asserts show: bell is 1, none is 2, epic is 0. The selected button
        // shows its _inv image and the others their plain one.
        assertEquals(1, storedProfile(screen));
        assertEquals(Arrays.asList(R.drawable.sound_bell_inv, R.drawable.sound_epic, R.drawable.sound_none),
                Arrays.asList(image(screen.soundBell), image(screen.soundEpic), image(screen.soundNone)));
        assertEquals(Arrays.asList(Host.raw(R.raw.ctrl_bell_default)), host.played);

        host.played.clear();
        screen.soundNone.performClick();
        Host.idle(1);
        assertEquals(2, storedProfile(screen));
        assertEquals(R.drawable.sound_bell, image(screen.soundBell));
        // None stores its profile but plays no test sound.
        assertEquals(Collections.emptyList(), host.played);

        screen.soundEpic.performClick();
        Host.idle(1);
        assertEquals(0, storedProfile(screen));
        assertEquals(Arrays.asList(Host.raw(R.raw.ctrl_welcome_default)), host.played);
    }

    @Test
    public void theStoredProfileIsSelectedOnOpening() {
        // Written through the application before the screen exists, so the screen reads the same
        // preferences on creation.
        host.app.getSharedPreferences((String) null, 0).edit().putInt("SOUND", 2).commit();
        SelectWorkout screen = open();
        assertEquals(R.drawable.sound_none_inv, image(screen.soundNone));
        assertEquals(R.drawable.sound_epic, image(screen.soundEpic));
    }

    @Test
    public void aWorkoutOpensItsLevelsOnceExtractedAndSetsTheServiceVersion() {
        SelectWorkout screen = open();
        screen.findViewById(R.id.imageButtonMenuVersionOne).performClick();
        // Before unzipping has run, a workout click starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        host.runStartedUnzipping();
        screen.findViewById(R.id.imageButtonMenuVersionOne).performClick();
        Intent levels = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectLevel.class.getName(), levels.getComponent().getClassName());
        assertEquals(1, levels.getIntExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, 0));

        screen.saveTheFactTheUserHasPaid();
        // Version two is clicked only after the paid flag is saved; its click starts the levels
        // screen with version 2 and sets the service's current version.
        screen.findViewById(R.id.imageButtonMenuVersionTwo).performClick();
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, 0));
        assertEquals(2, host.service.getCurrentWorkoutVersion());
    }
}
