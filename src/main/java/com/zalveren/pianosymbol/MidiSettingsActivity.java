/*
 * Shows the MIDI settings layout, switching the app to Vietnamese when the device language is vi
 * and to English otherwise. The switch happens before inflating, so the layout picks up that
 * language.
 */
package com.zalveren.pianosymbol;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.zalveren.pianosymbol.util.Utils;

public class MidiSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since Android rejects the request once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getResources().getConfiguration().locale.getLanguage().equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        setContentView(R.layout.activity_midi_settings);
    }
}
