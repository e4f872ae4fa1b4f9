package H1;

import android.app.Activity;

import s1.i;

/**
 * Stand-in for the consent information update task (H1.Z_2): no server is asked; it finds that
 * consent is not required, so ads may be requested, and reports success. The last argument is
 * the SDK's task kind; 0, the update, is the only one.
 */
public class Z_2 implements Runnable {
    private final c_2 updater;
    private final UpdateSuccessListener success;

    public Z_2(c_2 updater, Activity activity, i parameters, UpdateSuccessListener success,
            UpdateFailureListener failure, int kind) {
        this.updater = updater;
        this.success = success;
    }

    @Override
    public void run() {
        updater.notRequired = true;
        success.a();
    }
}
