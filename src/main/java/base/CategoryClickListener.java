package base;

import android.view.View;

import e1.a_2;

import game.piano.symbol.activities.SelectTypeActivity;

/**
 * The type screen's clicks: 3 closes the screen; 4, 5, 0, 1, 2 are the entries one to five, each
 * showing its loaded option ad, if any, then opening the piano.
 */
public class CategoryClickListener implements View.OnClickListener {
    private final SelectTypeActivity activity;
    private final int action;

    public CategoryClickListener(SelectTypeActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        a_2 ad;
        switch (action) {
            case 3:
                activity.finish();
                return;
            case 4:
                ad = activity.optionOne;
                break;
            case 5:
                ad = activity.optionTwo;
                break;
            case 0:
                ad = activity.optionThree;
                break;
            case 1:
                ad = activity.optionFour;
                break;
            default:
                ad = activity.optionFive;
                break;
        }
        if (ad != null) {
            ad.show(activity);
        }
        activity.openPlayPiano();
    }
}
