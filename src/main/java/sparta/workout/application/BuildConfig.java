package sparta.workout.application;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
