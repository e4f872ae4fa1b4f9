/*
 * Takes an option ad that has finished loading, through the LoadCallback method a, and stores it
 * on the type screen, where CategoryClickListener shows it before it opens the piano.
 */
package base;

import e1.LoadCallback;
import e1.a_2;

import game.piano.symbol.activities.SelectTypeActivity;

/** Keeps a loaded option ad in the type screen's field of its index (0 optionOne … 4 optionFive). */
public class ViewListener implements LoadCallback {
    private final SelectTypeActivity activity;
    private final int index;

    public ViewListener(SelectTypeActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void a(a_2 ad) {
        switch (index) {
            case 0:
                activity.optionOne = ad;
                break;
            case 1:
                activity.optionTwo = ad;
                break;
            case 2:
                activity.optionThree = ad;
                break;
            case 3:
                activity.optionFour = ad;
                break;
            // Every index other than 0 to 3, negatives included, fills optionFive.
            default:
                activity.optionFive = ad;
                break;
        }
    }
}
