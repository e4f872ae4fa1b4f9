package callbacks;

import H1.UpdateFailureListener;
import H1.V_2;

import base.LoadRunnable;

import game.piano.symbol.activities.SplashActivity;

/**
 * With the splash: the step after the consent update, which starts the ad load once if ads may
 * be requested. Around another Callback: the update's failure listener, which goes on to it.
 */
public class Callback implements UpdateFailureListener {
    private final SplashActivity activity;
    private final Callback next;

    public Callback(SplashActivity activity) {
        this.activity = activity;
        this.next = null;
    }

    public Callback(Callback next) {
        this.activity = null;
        this.next = next;
    }

    @Override
    public void a() {
        if (next != null) {
            next.a();
        } else if (((V_2) activity.adsHelper.consentInformation).a() && !activity.threadStarted.getAndSet(true)) {
            new Thread(new LoadRunnable(activity, 0)).start();
        }
    }
}
