/*
 * Checks the info screen as reached from the menus: how many pager pages each caller yields, what
 * an exercise page contains, and the sounds and store request the screen makes. Each test opens
 * the screen the way a user would, through the info menu item, so the intent extras are the ones
 * the calling screen really sets.
 */
package com.soldevo.lib.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevo.lib.R;
import com.soldevo.lib.service.Host;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    Host host = new Host();

    /**
     * Reuses the intent the calling screen actually started, then clears the played sounds so each
     * test sees only sounds made after the info screen is up.
     */
    InfoActivity openFromMenu(PurchasingActivity screen) {
        Host.idle(1);
        shadowOf(screen).clickMenuItem(R.id.info_menu);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        Host.idle(1);
        host.played.clear();
        return info;
    }

    @Test
    public void selectWorkoutsInfoShowsTheMainPageAlone() {
        InfoActivity info = openFromMenu(Robolectric.buildActivity(SelectWorkout.class).setup().get());
        // SelectWorkout passes -1 as the version, and that gives only the main page.
        assertEquals(-1, info.getIntent().getIntExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, 0));
        assertEquals(1, info.pager.getAdapter().getCount());
    }

    @Test
    public void selectLevelsInfoShowsAPageForEachExerciseAndASettledPagePlaysAGrunt() throws Exception {
        host.workoutOne(0);
        Intent intent = new Intent(host.app, SelectLevel.class).putExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, 1);
        InfoActivity info = openFromMenu(Robolectric.buildActivity(SelectLevel.class, intent).setup().get());
        ViewPager pager = info.pager;
        // Workout version 1 gives four pages, and page 2 is read below.
        assertEquals(4, pager.getAdapter().getCount());

        // instantiateItem builds the page view directly, with no scrolling.
        View squats = (View) pager.getAdapter().instantiateItem(pager, 2);
        assertEquals("Squats", ((TextView) squats.findViewById(R.id.infoExerciseLabel)).getText().toString());
        // The directions text is expected to end with a newline.
        assertEquals("Rise again\n", ((TextView) squats.findViewById(R.id.infoDirectionsThree)).getText().toString());
        assertNotNull(((ImageView) squats.findViewById(R.id.imageViewThree)).getDrawable());

        ((CirclePageIndicator) info.findViewById(R.id.indicator)).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(Host.file(1, "grunts_1.wav"), host.played.get(0));
    }

    @Test
    public void backPlaysTheBackSoundAndLeaves() throws Exception {
        host.workoutOne(0);
        InfoActivity info = openFromMenu(Robolectric.buildActivity(SelectWorkout.class).setup().get());
        // android.R.id.home is the Up arrow in the action bar.
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
        assertEquals(Host.file(1, "back_1.wav"), host.played.get(0));
    }

    @Test
    public void theMainPagesUnlockButtonAsksTheStore() {
        InfoActivity info = openFromMenu(Robolectric.buildActivity(SelectWorkout.class).setup().get());
        View main = (View) info.pager.getAdapter().instantiateItem(info.pager, 0);
        // The store answers this request with code 3, and the screen shows that code in an alert.
        main.findViewById(R.id.buttonUnlock).performClick();
        assertEquals("Problem sending the request to Google Play: Error Code: 3",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
