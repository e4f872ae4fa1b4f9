/*
 * Shows the loading layout after choosing Vietnamese when the device language is Vietnamese and
 * English otherwise; it has no other logic.
 */
package com.zalveren.pianosymbol;

import android.app.Activity;
import android.os.Bundle;

import com.zalveren.pianosymbol.util.Utils;

public class LoadingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().locale.getLanguage()
                .equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        setContentView(R.layout.activity_loading);
    }
}
