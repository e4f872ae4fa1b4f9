/*
 * Sets the held image to INVISIBLE when the animation ends, so it stops drawing but keeps its
 * space in the layout.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

/** Hides the note image when its fade ends. */
public class HideOnEndListener extends AnimatorListenerAdapter {
    private final ImageView view;

    public HideOnEndListener(ImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.INVISIBLE);
    }
}
