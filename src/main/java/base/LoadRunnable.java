package base;

import android.content.Intent;

import com.google.android.gms.ads.MobileAds;

import game.piano.symbol.activities.SelectTypeActivity;
import game.piano.symbol.activities.SplashActivity;

/**
 * The splash's work: 0 starts the ads (on a background thread), then goes on as 1 on the UI
 * thread; 1 opens the type screen, once, and closes the splash.
 */
public class LoadRunnable implements Runnable {
    private final SplashActivity activity;
    private final int step;

    public LoadRunnable(SplashActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void run() {
        if (step == 0) {
            MobileAds.a(activity, new InitListener());
            activity.runOnUiThread(new LoadRunnable(activity, 1));
        } else if (!activity.loadComplete.getAndSet(true)) {
            activity.startActivity(new Intent(activity, SelectTypeActivity.class));
            activity.finish();
        }
    }
}
