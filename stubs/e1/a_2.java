package e1;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the obfuscated full-screen ad (e1.a_2): a(...) loads one at once and hands it to
 * the callback; show displays nothing.
 */
public class a_2 {

    public static void a(Context context, String adUnitId, AdRequest request, LoadCallback callback) {
        callback.a(new a_2());
    }

    public void show(Activity activity) {
    }
}
