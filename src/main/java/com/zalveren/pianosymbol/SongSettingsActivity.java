/*
 * Shows the song settings screen without a title bar. It first switches the app language to
 * Vietnamese when the device locale is Vietnamese and to English otherwise, then inflates the
 * settings layout.
 */
package com.zalveren.pianosymbol;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.zalveren.pianosymbol.util.Utils;

public class SongSettingsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Configuration config = getResources().getConfiguration();
        String lang_ = config.locale.getLanguage();
        if (lang_.equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }

        setContentView(R.layout.activity_settings);
    }


}
