/*
 * A click listener that finishes the activity given at construction, whatever view was clicked.
 */
package handlers;

import android.app.Activity;
import android.view.View;

/** A back button: closes its screen. */
public class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
