/*
 * Runs workout one at beginner level through WorkoutService's control commands. A Host.Recorder
 * listener and the status the service reports show the order of events, the ticks, the state and
 * the foreground notification. Every test starts from the same point: a fresh Host, workout one
 * loaded, the recorder added and Start sent with sound on, so events begin with "started" and
 * "exercise 0".
 */
package com.soldevo.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.soldevo.lib.service.WorkoutController.WorkoutState;
import com.soldevo.lib.service.WorkoutService.ControlCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WorkoutControllerTest {
    WorkoutService service;
    Host.Recorder heard = new Host.Recorder();

    @Before
    public void startBeginnerOfWorkoutOne() {
        // A new Host per test installs a new sound record and bind answers before the service is
        // used.
        service = new Host().workoutOne(0);
        service.addListener(heard);
        service.controlWorkout(ControlCommand.Start, true);
    }

    @Test
    public void aWholeRunTellsTheListenersInOrderAndHoldsTheForegroundWhileItRuns() {
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Three 20-second exercises and two 10-second rests make 80 seconds, the whole run.
        Host.idle(20 + 10 + 20 + 10 + 20);

        assertEquals(Arrays.asList("started", "exercise 0", "taunt", "halfway", "rest 1 10",
                "exercise 1", "taunt", "halfway", "rest 2 10", "exercise 2", "taunt", "halfway", "finished"),
                heard.events);
        // The first tick comes after one second and reports 19 of 20 seconds left.
        assertEquals(Arrays.asList(19, 18), heard.ticks.subList(0, 2));
        // Ticks 0 to 19 belong to the first exercise and end at 0; tick 20 is the first of the
        // rest, with 9 seconds left, stored as -9.
        assertEquals(Arrays.asList(1, 0, -9), heard.ticks.subList(18, 21));
        // One tick per second, 80 in all.
        assertEquals(20 + 10 + 20 + 10 + 20, heard.ticks.size());
        assertEquals(WorkoutState.Finished, service.getStatus().status);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void pauseAndResumeKeepTheSecondsLeft() {
        Host.idle(3);
        service.controlWorkout(ControlCommand.Pause, true);
        Host.idle(30);
        assertEquals(WorkoutState.Paused, service.getStatus().status);
        // 3 seconds in, 17 of 20 seconds are left, and 30 seconds of pause change nothing.
        assertEquals(17, service.getStatus().tick);

        service.controlWorkout(ControlCommand.Resume, true);
        Host.idle(1);
        // Resuming counts on from 17, not from a fresh 20.
        assertEquals(16, service.getStatus().tick);
        assertEquals(Arrays.asList("started", "exercise 0", "paused", "resumed"), heard.events);
    }

    @Test
    public void pauseWithoutSoundTellsNoListener() {
        service.controlWorkout(ControlCommand.Pause, false);
        assertEquals(WorkoutState.Paused, service.getStatus().status);
        // With sound off the state still changes.
        assertFalse(heard.events.contains("paused"));
    }

    @Test
    public void skipsStartTheExerciseAtOnceAndStopAtBothEnds() {
        service.controlWorkout(ControlCommand.SkipBackward, false);
        service.controlWorkout(ControlCommand.SkipForward, false);
        service.controlWorkout(ControlCommand.SkipForward, true);
        // From exercise 0 the forward skips reach exercise 2, which starts at once with its full
        // 20 seconds.
        assertEquals(2, service.getStatus().currentExercise);
        assertEquals(20, service.getStatus().tick);
        service.controlWorkout(ControlCommand.SkipForward, true);

        // The backward skip at exercise 0 restarts it. Skips sent with sound off are reported as
        // skipped and the one with sound on is not, and skipping past the last exercise finishes
        // the workout.
        assertEquals(Arrays.asList("started", "exercise 0", "exercise 0 skipped", "exercise 1 skipped",
                "exercise 2", "finished"), heard.events);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void skipForwardDuringARestStartsTheNextExercise() {
        // 22 seconds is 2 seconds into the first rest.
        Host.idle(22);
        assertEquals(WorkoutState.Resting, service.getStatus().status);
        service.controlWorkout(ControlCommand.SkipForward, true);
        assertEquals(WorkoutState.Exercising, service.getStatus().status);
        assertEquals(1, service.getStatus().currentExercise);
    }

    @Test
    public void restartRunsTheSameWorkoutFromTheFirstExercise() {
        // 35 seconds is 5 seconds into exercise 1, past the first rest.
        Host.idle(35);
        service.controlWorkout(ControlCommand.Restart, true);
        WorkoutStatus status = service.getStatus();
        assertEquals(0, status.currentExercise);
        assertEquals(20, status.tick);
        assertEquals(1, status.workoutVersion);
        // Restart reports started and exercise 0 again.
        assertEquals(Arrays.asList("started", "exercise 0"), heard.events.subList(heard.events.size() - 2, heard.events.size()));
    }

    @Test
    public void cancelStopsTheClockWithNoEventAndDropsTheNotification() {
        Host.idle(3);
        service.controlWorkout(ControlCommand.Cancel, true);
        int ticks = heard.ticks.size();
        // Cancel must stop the ticking: 100 more seconds add no ticks.
        Host.idle(100);

        assertEquals(ticks, heard.ticks.size());
        assertEquals(Arrays.asList("started", "exercise 0"), heard.events);
        assertEquals(WorkoutState.Stopped, service.getStatus().status);
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
