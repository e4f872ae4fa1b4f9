/*
 * Splash screen that starts a StartupThread, reuses or creates the shared AdsHelper, and sends an
 * asynchronous consent information update whose success and failure callbacks are bound to this
 * activity. A background LoadRunnable is started here only when the consent object's check passes
 * and the load has not already begun.
 */
package game.piano.symbol.activities;

import H1.V_2;
import H1.Z_2;
import H1.c_2;

import callbacks.Callback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

import ads.AdsHelper;

import base.LoadRunnable;
import base.StartupThread;

import listeners.CompleteListener;

import s1.i;

import game.piano.symbol.R;

public class SplashActivity extends Activity {
    public static final int INITIAL_STATE = 0;
    public AdsHelper adsHelper;
    public final AtomicBoolean threadStarted = new AtomicBoolean(false);
    public final AtomicBoolean loadComplete = new AtomicBoolean(false);
    public long startTimeMillis;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        new StartupThread(this).start();
        if (AdsHelper.instance == null) {
            // It is built with the application context, so the shared instance does not keep this
            // activity reachable after it is destroyed.
            AdsHelper.instance = new AdsHelper(getApplicationContext());
        }
        this.adsHelper = AdsHelper.instance;
        Callback callback = new Callback(this);
        i requestParameters = new i();
        V_2 consentInformation = (V_2) adsHelper.consentInformation;
        CompleteListener successListener = new CompleteListener(this, callback);
        Callback failureCallback = new Callback(callback);
        // Request a consent information update on the library's executor
        synchronized (consentInformation.c) {
            consentInformation.d = true;
        }
        c_2 requester = consentInformation.b;
        Z_2 updateTask = new Z_2(requester, this, requestParameters, successListener, failureCallback, 0);
        // onCreate continues without waiting for this task, and its result can reach the activity
        // only through the listener and callback passed in.
        requester.j.execute(updateTask);
        // getAndSet(true) flips the flag atomically, so this path starts the load thread at most
        // once per activity, even if another holder of this activity tries the same flag.
        if (consentInformation.a() && !threadStarted.getAndSet(true)) {
            new Thread(new LoadRunnable(this, 0)).start();
        }
    }
}
