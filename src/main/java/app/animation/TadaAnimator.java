package app.animation;

import android.animation.ObjectAnimator;
import android.view.View;

import anim.BaseAnimation.AnimationItem;

/**
 * Attention animation: a quick shrink with a small wobble, a wobble at a larger size, then back
 * to rest.
 */
public class TadaAnimator extends ViewAnimator {
    // Keyframes: shrink to 0.9, grow to 1.1 and hold while rotating, end at 1.
    private static final float[] SCALE = {1f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f};
    private static final float[] ROTATION = {0f, -3f, -3f, 3f, -3f, 3f, -3f, 3f, -3f, 0f};

    @Override
    protected void animate(View view) {
        getConfig().add(new AnimationItem(ObjectAnimator.ofFloat(view, "scaleX", SCALE)));
        getConfig().add(new AnimationItem(ObjectAnimator.ofFloat(view, "scaleY", SCALE)));
        getConfig().add(new AnimationItem(ObjectAnimator.ofFloat(view, "rotation", ROTATION)));
    }
}
