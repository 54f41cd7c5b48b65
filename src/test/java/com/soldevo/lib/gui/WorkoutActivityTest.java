/*
 * Drives the running-workout screen against a WorkoutService that Host binds and prepares for
 * workout one, beginner level. open() reaches the screen the way a user does, through the levels
 * screen and the intent its Beginner button starts. The tests then advance the main looper's clock
 * and read the text views, which follow the service's ticks and state changes. The expectations
 * rest on the shipped workout's numbers: three exercises of 20 seconds with 10-second rests
 * between them.
 */
package com.soldevo.lib.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldevo.lib.R;
import com.soldevo.lib.service.Host;
import com.soldevo.lib.service.WorkoutController.WorkoutState;
import com.soldevo.lib.service.WorkoutService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WorkoutActivityTest {
    Host host = new Host();
    /**
     * Field initializers run in order, so the service is extracted and set to version 1, level 0
     * before any test opens a screen.
     */
    WorkoutService service = host.workoutOne(0);

    WorkoutActivity open() {
        Intent levels = new Intent(host.app, SelectLevel.class).putExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, 1);
        SelectLevel selectLevel = Robolectric.buildActivity(SelectLevel.class, levels).setup().get();
        Host.idle(0);
        selectLevel.findViewById(R.id.imageButtonMenuBeginner).performClick();
        Intent intent = shadowOf(selectLevel).getNextStartedActivity();
        WorkoutActivity screen = Robolectric.buildActivity(WorkoutActivity.class, intent).setup().get();
        // The first idle runs what creation posted; the further 500 ms stays short of a second,
        // and the seconds view still reads the full 20 afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return screen;
    }

    static String text(WorkoutActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theScreenShowsARunToItsEnd() {
        WorkoutActivity screen = open();
        assertEquals("Push Ups", text(screen, R.id.textViewExercise));
        assertEquals("20", text(screen, R.id.textViewSeconds));

        Host.idle(20);
        assertEquals("Rest", text(screen, R.id.textViewExercise));
        assertEquals("Up next: Squats", text(screen, R.id.textViewUpNext));

        // 20 + 65 = 85 seconds passes the 80 a whole run takes (three 20-second exercises and two
        // 10-second rests), so the workout has finished and the restart button shows.
        Host.idle(65);
        assertEquals("Workout finished", text(screen, R.id.textViewExercise));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonRestart).getVisibility());
    }

    @Test
    public void theControlsDriveTheWorkout() {
        WorkoutActivity screen = open();
        screen.findViewById(R.id.buttonPause).performClick();
        assertEquals(WorkoutState.Paused, service.getStatus().status);
        assertEquals("Resume", text(screen, R.id.buttonPause));
        screen.findViewById(R.id.buttonPause).performClick();
        assertEquals("Pause", text(screen, R.id.buttonPause));

        // One second on, the button pauses the run; the following Next moves to the next exercise
        // at its full 20 seconds and leaves the button reading Pause, so a skip resumes the run.
        Host.idle(1);
        screen.findViewById(R.id.buttonPause).performClick();
        screen.findViewById(R.id.buttonNext).performClick();
        assertEquals("20", text(screen, R.id.textViewSeconds));
        assertEquals("Pause", text(screen, R.id.buttonPause));
        screen.findViewById(R.id.buttonNext).performClick();
        screen.findViewById(R.id.buttonPrevious).performClick();
        // Next reaches exercise 2 and Previous returns to exercise 1, Squats.
        assertEquals("Squats", text(screen, R.id.textViewExercise));

        shadowOf(screen).clickMenuItem(R.id.info_menu);
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // The info screen gets the index of the exercise on show, 1 here.
        assertEquals(1, info.getIntExtra(Constants.ACTIVITY_INTENT_EXTRA_EXERCISE, -1));

        screen.findViewById(R.id.buttonNext).performClick();
        screen.findViewById(R.id.buttonNext).performClick();
        // The first Next goes to exercise 2, the second goes past the last and finishes the
        // workout, which shows the restart button.
        screen.findViewById(R.id.buttonRestart).performClick();
        assertEquals("Push Ups", text(screen, R.id.textViewExercise));
        assertEquals(View.GONE, screen.findViewById(R.id.buttonRestart).getVisibility());

        // Back stops the service as well as closing the screen.
        screen.onBackPressed();
        assertEquals(WorkoutState.Stopped, service.getStatus().status);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openedAgainFromTheNotificationItShowsTheRunningWorkout() {
        open();
        // 22 seconds is past the first 20-second exercise, inside its 10-second rest.
        Host.idle(22);
        // The notification's pending intent is unwrapped to the intent it would send, so the new
        // screen opens exactly as a tap on the notification would open it.
        Intent fromNotification = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        WorkoutActivity again = Robolectric.buildActivity(WorkoutActivity.class, fromNotification).setup().get();
        Host.idle(0);

        assertEquals("Up next: Squats", text(again, R.id.textViewUpNext));
        // The new screen takes its seconds from the running service, not from a fresh start.
        assertEquals(String.valueOf(service.getStatus().tick), text(again, R.id.textViewSeconds));
        assertEquals(0, service.getStatus().currentExercise);
        assertEquals(WorkoutState.Resting, service.getStatus().status);
    }
}
