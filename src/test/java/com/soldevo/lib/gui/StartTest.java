/*
 * Checks what opening the selection screen sets off: after a second of idling the workout service
 * is bound, the welcome sound is the first source played, and exactly one unzipping service was
 * started.
 */
package com.soldevo.lib.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.soldevo.lib.R;
import com.soldevo.lib.service.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startBindsTheServicePlaysTheWelcomeAndStartsUnzipping() throws Exception {
        // The Host is made before the activity, so the bind answers and sound record are in place
        // when the screen starts.
        Host host = new Host();
        SelectWorkout screen = Robolectric.buildActivity(SelectWorkout.class).setup().get();
        Host.idle(1);

        assertTrue(screen.mWorkoutServiceIsBound);
        assertEquals(Host.raw(R.raw.ctrl_welcome_default), host.played.get(0));
        assertEquals(1, host.runStartedUnzipping());
    }
}
