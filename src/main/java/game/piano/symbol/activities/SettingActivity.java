/*
 * Shows the settings layout and hands clicks on its back image to a BackClickListener holding this
 * activity, with no other logic.
 */
package game.piano.symbol.activities;

import android.os.Bundle;
import android.widget.ImageView;

import handlers.BackClickListener;

import base.BaseActivity;

import game.piano.symbol.R;

public class SettingActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ImageView backButton = findViewById(R.id.btn_setting_back);
        backButton.setOnClickListener(new BackClickListener(this));

    }
}
