package game.piano.symbol.activities;

import H1.A_2;
import H1.V_2;
import H1.Z_2;
import H1.c_2;

import callbacks.Callback;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import g.h;

import java.util.concurrent.atomic.AtomicBoolean;

import ads.AdsHelper;

import base.LoadRunnable;
import base.StartupThread;

import listeners.CompleteListener;

import s1.i;

import game.piano.symbol.R;

public class SplashActivity extends h {
    public static final int INITIAL_STATE;
    public AdsHelper adsHelper;
    public final AtomicBoolean threadStarted = new AtomicBoolean(false);
    public final AtomicBoolean loadComplete = new AtomicBoolean(false);
    public long startTimeMillis;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public final void onCreate(Bundle b1) {
        super.onCreate(b1);
        setContentView(R.layout.activity_splash);
        WindowManager windowManager = (WindowManager) getSystemService("window");
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        new StartupThread(this).start();
        Context applicationContext = getApplicationContext();
        // The helper is created once with the application context, so the shared instance does not
        // hold on to this activity.
        if (AdsHelper.instance == null) {
            AdsHelper.instance = new AdsHelper(applicationContext);
        }
        AdsHelper helper = AdsHelper.instance;
        this.adsHelper = helper;
        Callback callback = new Callback(this);
        i requestParameters = new i();
        V_2 consentInformation = (V_2) helper.consentInformation;
        CompleteListener successListener = new CompleteListener(this, callback);
        Callback failureCallback = new Callback(callback);
        // Request a consent information update on the library's executor
        synchronized (consentInformation.c) {
            consentInformation.d = true;
        }
        c_2 requester = consentInformation.b;
        Z_2 updateTask = new Z_2(requester, this, requestParameters, successListener, failureCallback, 0);
        ((A_2) requester.j).execute(updateTask);
        // getAndSet makes sure the load thread starts at most once for this activity instance.
        if (((V_2) adsHelper.consentInformation).a() && !threadStarted.getAndSet(true)) {
            new Thread(new LoadRunnable(this, 0)).start();
        }
    }
}
