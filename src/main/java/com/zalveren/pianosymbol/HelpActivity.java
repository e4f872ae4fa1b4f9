/*
 * Shows the help layout in a window without a title, with the UI language set to Vietnamese or
 * English. It also inflates the help menu into the options menu.
 */
package com.zalveren.pianosymbol;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.zalveren.pianosymbol.util.Utils;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any device language other than Vietnamese falls back to English.
        if (getResources().getConfiguration().locale.getLanguage()
                .equals("vi")) {
            Utils.changeLanguage(getApplicationContext(), "vi");
        } else {
            Utils.changeLanguage(getApplicationContext(), "en");
        }
        setContentView(R.layout.activity_help);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help, menu);
        // Returning true lets the menu be displayed.
        return true;
    }

}
