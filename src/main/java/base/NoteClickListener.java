/*
 * One instance serves one button of the piano screen, and the action number given at construction
 * picks what a click does.
 */
package base;

import android.content.Intent;
import android.view.View;

import game.piano.symbol.activities.PlayPianoActivity;
import game.piano.symbol.activities.SettingActivity;

/** The piano screen's buttons: 0 closes the screen, 1 opens the settings. */
public class NoteClickListener implements View.OnClickListener {
    private final PlayPianoActivity activity;
    private final int action;

    public NoteClickListener(PlayPianoActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Any action number other than 0 or 1 makes the click do nothing.
        if (action == 0) {
            activity.finish();
        } else if (action == 1) {
            // The settings screen opens over the piano, which stays in the back stack.
            activity.startActivity(new Intent(activity, SettingActivity.class));
        }
    }
}
