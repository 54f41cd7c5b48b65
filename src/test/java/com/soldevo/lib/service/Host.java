/*
 * Test support for the service tests and the screens. The constructor replaces Robolectric's
 * static media info provider and file-descriptor transform, so the most recently built Host
 * receives every later player source in played. It also registers bind answers on the shared
 * application. Tests make one Host, reach the workouts through extractWorkouts or workoutOne,
 * advance time with idle, and compare played against what file and raw build.
 */
package com.soldevo.lib.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;
import com.soldevo.lib.manager.IWorkoutListener;
import com.soldevo.lib.model.WorkoutLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that a phone does and Robolectric leaves to the start and the tests: binds
 * WorkoutService and the billing stand-in, knows the media, runs the started UnzippingService.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final UnpaidBillingService billing;
    public final WorkoutService service;
    /** Every source the players were given, in order. */
    public final List<DataSource> played = new ArrayList<DataSource>();

    public Host() {
        this(new UnpaidBillingService());
    }

    public Host(UnpaidBillingService billing) {
        this.billing = billing;
        // Raw resources lie in one apk, so where each starts tells them apart.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports a duration of 100 ms and no preparation delay, so each sound
            // ends well within one idled second.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // setupService runs the service's create step; the binder its onBind returns answers any
        // bindService call made with this intent.
        service = Robolectric.setupService(WorkoutService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, WorkoutService.class), new ComponentName(app, WorkoutService.class),
                service.onBind(null));
        // The billing intent names the package as well as the action; the billing object given to
        // the constructor is handed back as the bound binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), billing);
    }

    /** Runs each UnzippingService that was started, as the phone would; returns how many. */
    public int runStartedUnzipping() {
        int runs = 0;
        Intent intent;
        // Each call takes the next started service off the queue, so other started services are
        // dropped. A second call returns 0 unless something started more.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (new ComponentName(app, UnzippingService.class).equals(intent.getComponent())) {
                // onHandleIntent is called directly on the calling thread, so extraction is done
                // when this returns.
                Robolectric.buildService(UnzippingService.class, intent).create().get().onHandleIntent(intent);
                runs++;
            }
        }
        return runs;
    }

    /** Extracts the shipped workouts into the data folder, as the start's UnzippingService does. */
    public static void extractWorkouts() {
        // A null intent is passed, so the shipped archives come from the service itself.
        Robolectric.buildService(UnzippingService.class).create().get().onHandleIntent(null);
    }

    /** A service ready to run workout one at the given level, after the screens' calls. */
    public WorkoutService workoutOne(int level) {
        // Extraction comes first so the folders exist when version and level are set on the
        // service.
        extractWorkouts();
        service.setCurrentWorkoutVersion(1);
        service.setCurrentWorkoutLevel(level);
        return service;
    }

    public static DataSource file(int version, String name) {
        // Built from the same workout directory the loader uses, so it equals the source a player
        // gets for that workout file.
        return DataSource.toDataSource(WorkoutLoader.getWorkoutDirectoryByVersion(version,
                RuntimeEnvironment.getApplication()) + "/" + name);
    }

    public static DataSource raw(int resourceId) throws Exception {
        try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(resourceId)) {
            // With the constructor's transform set, this matches the source a player builds from
            // the same raw resource; the descriptor is closed on return.
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }

    public static void idle(int seconds) {
        // Advances the main looper's clock and runs everything that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Writes down what a listener hears, ticks apart. */
    public static class Recorder implements IWorkoutListener {
        public final List<String> events = new ArrayList<String>();
        public final List<Integer> ticks = new ArrayList<Integer>();

        public void onExerciseStarted(int i, Boolean skipping) { events.add("exercise " + i + (skipping ? " skipped" : "")); }
        public void onRestStarted(int next, int seconds) { events.add("rest " + next + " " + seconds); }
        public void onHalfwayThroughExercise() { events.add("halfway"); }
        public void onWorkoutPaused() { events.add("paused"); }
        public void onWorkoutResume() { events.add("resumed"); }
        public void onWorkoutFinished() { events.add("finished"); }
        public void onWorkoutStarted() { events.add("started"); }
        /**
         * Rest ticks are stored negated, so one list tells exercise seconds from rest seconds: 9
         * seconds left in a rest becomes -9.
         */
        public void onTick(int secondsLeft, Boolean isRest) { ticks.add(isRest ? -secondsLeft : secondsLeft); }
        public void onPlayATaunt() { events.add("taunt"); }
    }
}
