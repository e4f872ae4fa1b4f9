package touch;

import android.view.MotionEvent;
import android.view.View;

import game.piano.symbol.activities.PlayPianoActivity;

/** A touch down on a key plays its note; the key still gets the touch, to show it pressed. */
public class PianoTouchListener implements View.OnTouchListener {
    private final PlayPianoActivity activity;

    public PianoTouchListener(PlayPianoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activity.playPianoNote(view);
        }
        return false;
    }
}
