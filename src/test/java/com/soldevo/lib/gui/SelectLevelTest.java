/*
 * Checks the level screen for workout version 2: the beginner level starts the workout screen,
 * while warrior and hero need the paid flag. Payment is set by writing the shared preference the
 * app reads, before the screen is created.
 */
package com.soldevo.lib.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.soldevo.lib.R;
import com.soldevo.lib.service.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectLevelTest {
    Host host = new Host();

    SelectLevel open() {
        // The workout files are put in place before the screen is built, and version 2 is passed
        // as a real intent extra.
        Host.extractWorkouts();
        Intent intent = new Intent(host.app, SelectLevel.class).putExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, 2);
        SelectLevel screen = Robolectric.buildActivity(SelectLevel.class, intent).setup().get();
        Host.idle(1);
        return screen;
    }

    @Test
    public void beginnerStartsTheWorkoutScreenAndSetsTheServiceLevel() {
        // Preset to 2, so the final check of 0 shows that the click set the level rather than a
        // default.
        host.service.setCurrentWorkoutLevel(2);
        SelectLevel screen = open();
        screen.findViewById(R.id.imageButtonMenuBeginner).performClick();

        Intent workout = shadowOf(screen).getNextStartedActivity();
        assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
        // Beginner is level 0.
        assertEquals(0, workout.getIntExtra(Constants.ACTIVITY_INTENT_EXTRA_LEVEL, -1));
        assertEquals(2, workout.getIntExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, -1));
        assertEquals(0, host.service.getCurrentWorkoutLevel());
    }

    @Test
    public void warriorAndHeroAskToBuyWhileUnpaid() {
        SelectLevel screen = open();
        for (int button : new int[] { R.id.imageButtonMenuWarrior, R.id.imageButtonMenuHero }) {
            // Reset for each button, so each title checked comes from that button's own dialog.
            ShadowAlertDialog.reset();
            screen.findViewById(button).performClick();
            assertEquals(screen.getString(R.string.unlockQuestion),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        // While unpaid, neither button starts an activity.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageViewHeroLock).getVisibility());
    }

    @Test
    public void oncePaidTheLocksAreHiddenAndHeroStarts() {
        // The key is spelled as the app reads it. commit writes at once, so the screen sees the
        // flag when it is created.
        host.app.getSharedPreferences(Constants.PREF_FILE, 0).edit().putBoolean("hasPayed", true).commit();
        SelectLevel screen = open();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageViewWarriorLock).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageViewHeroLock).getVisibility());

        screen.findViewById(R.id.imageButtonMenuHero).performClick();
        // Hero is level 2.
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra(Constants.ACTIVITY_INTENT_EXTRA_LEVEL, -1));
    }
}
