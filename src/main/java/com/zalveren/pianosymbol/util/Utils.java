/*
 * Static helpers that switch the app's language, check for a connected network and draw bounded
 * random integers from one shared Random.
 */
package com.zalveren.pianosymbol.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;
import java.util.Random;

public class Utils {

    private static final Random random = new Random();

    /** Switches the default locale and the resources' configuration to the given language. */
    public static void changeLanguage(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // Copies the current configuration so only the locale changes before the resources are
        // updated with it.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing service and no active network count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        // Example: min 3, max 5 gives nextInt(3), which is 0..2, and adding 3 gives 3..5; if max
        // is below min the bound is not positive and nextInt throws.
        return min + random.nextInt(max - min + 1);
    }
}
