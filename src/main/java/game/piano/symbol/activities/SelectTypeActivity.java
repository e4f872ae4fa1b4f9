/*
 * Shows five category tiles and a back button whose clicks go to CategoryClickListener with a
 * per-view code, and starts loading ads when the screen opens. Five option ad IDs are read from
 * string resources, and each is requested with its own ViewListener index, while a banner AdView
 * loads a separate request. openPlayPiano moves on to the piano screen.
 */
package game.piano.symbol.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import base.BaseActivity;
import base.CategoryClickListener;
import base.InitListener;
import base.ViewListener;

import game.piano.symbol.R;

public class SelectTypeActivity extends BaseActivity {
    public RelativeLayout categoryLayoutOne;
    public RelativeLayout categoryLayoutTwo;
    public RelativeLayout categoryLayoutThree;
    public RelativeLayout categoryLayoutFour;
    public RelativeLayout categoryLayoutFive;

    /**
     * No code in this class assigns these five fields, so they stay null until set from elsewhere,
     * and anything reading them has to allow for null.
     */
    public e1.a_2 optionOne;
    public e1.a_2 optionTwo;
    public e1.a_2 optionThree;
    public e1.a_2 optionFour;
    public e1.a_2 optionFive;

    public AdView adView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type);

        categoryLayoutOne = findViewById(R.id.category_one);
        categoryLayoutTwo = findViewById(R.id.category_two);
        categoryLayoutThree = findViewById(R.id.category_three);
        categoryLayoutFour = findViewById(R.id.category_four);
        categoryLayoutFive = findViewById(R.id.category_five);

        View backButton = findViewById(R.id.btn_category_back);
        backButton.setOnClickListener(new CategoryClickListener(this, 3));

        // The ad requests below are sent right after this call, without waiting for InitListener.
        MobileAds.a(this, new InitListener());

        // The loaded ads are stored into the option fields by the callbacks
        String OPTION_1_ID = getResources().getString(R.string.OPTION_1_ID);
        // The ViewListener index is the option number minus one: OPTION_1_ID uses 0 and
        // OPTION_5_ID uses 4.
        e1.a_2.a(this, OPTION_1_ID, new AdRequest.Builder().build(), new ViewListener(this, 0));
        String OPTION_2_ID = getResources().getString(R.string.OPTION_2_ID);
        e1.a_2.a(this, OPTION_2_ID, new AdRequest.Builder().build(), new ViewListener(this, 1));
        String OPTION_3_ID = getResources().getString(R.string.OPTION_3_ID);
        e1.a_2.a(this, OPTION_3_ID, new AdRequest.Builder().build(), new ViewListener(this, 2));
        String OPTION_4_ID = getResources().getString(R.string.OPTION_4_ID);
        e1.a_2.a(this, OPTION_4_ID, new AdRequest.Builder().build(), new ViewListener(this, 3));
        String OPTION_5_ID = getResources().getString(R.string.OPTION_5_ID);
        e1.a_2.a(this, OPTION_5_ID, new AdRequest.Builder().build(), new ViewListener(this, 4));

        adView = findViewById(R.id.add_view_option);
        adView.loadAd(new AdRequest.Builder().build());

        // The click codes do not follow layout order: tile one sends 4, two sends 5, three sends
        // 0, four sends 1 and five sends 2, while the back button uses 3.
        categoryLayoutOne.setOnClickListener(new CategoryClickListener(this, 4));
        categoryLayoutTwo.setOnClickListener(new CategoryClickListener(this, 5));
        categoryLayoutThree.setOnClickListener(new CategoryClickListener(this, 0));
        categoryLayoutFour.setOnClickListener(new CategoryClickListener(this, 1));
        categoryLayoutFive.setOnClickListener(new CategoryClickListener(this, 2));
    }

    /**
     * This does not finish the current screen, so going back from the piano returns here.
     */
    public final void openPlayPiano() {
        Intent intent = new Intent(SelectTypeActivity.this, PlayPianoActivity.class);
        startActivity(intent);
    }

}
