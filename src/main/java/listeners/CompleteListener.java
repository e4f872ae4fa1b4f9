package listeners;

import H1.UpdateSuccessListener;

import callbacks.Callback;

import game.piano.symbol.activities.SplashActivity;

/** The consent update's success: no consent form to show, so it goes on to the callback. */
public class CompleteListener implements UpdateSuccessListener {
    private final Callback callback;

    public CompleteListener(SplashActivity activity, Callback callback) {
        this.callback = callback;
    }

    @Override
    public void a() {
        callback.a();
    }
}
