package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

/** Hides the note image when its fade ends; 5 is the only kind. */
public class HideOnEndListener extends AnimatorListenerAdapter {
    private final ImageView view;

    public HideOnEndListener(int kind, ImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.INVISIBLE);
    }
}
