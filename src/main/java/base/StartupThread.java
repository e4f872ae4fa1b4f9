package base;

import game.piano.symbol.activities.SplashActivity;

/** The splash timer: after SPLASH_MILLIS it goes on to the type screen, unless the ad load did first. */
public class StartupThread extends Thread {
    private static final long SPLASH_MILLIS = 3000;
    private final SplashActivity activity;

    public StartupThread(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            sleep(SPLASH_MILLIS);
        } catch (InterruptedException e) {
            return;
        }
        activity.runOnUiThread(new LoadRunnable(activity, 1));
    }
}
