package app.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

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
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", SCALE),
                ObjectAnimator.ofFloat(view, "scaleY", SCALE),
                ObjectAnimator.ofFloat(view, "rotation", ROTATION));
    }
}
