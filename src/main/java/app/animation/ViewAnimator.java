/*
 * Base for view animations built on a nineoldandroids AnimatorSet. Subclasses add their animators
 * to the set in animate(view). start(view) first resets the view's alpha, scale, translation,
 * rotation and pivot, then calls animate, then applies the duration and starts the set. The
 * interpolator, delay and listeners go straight to the set. The duration, which defaults to 1000
 * ms, is held in a field until startAnimation.
 */
package app.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

public abstract class ViewAnimator {
    private AnimatorSet animatorSet;
    private long duration;

    public ViewAnimator() {
        duration = 1000;
        animatorSet = new AnimatorSet();
    }

    public ViewAnimator addAnimatorListener(AnimatorListener listener) {
        animatorSet.addListener(listener);
        return this;
    }

    /**
     * Resetting first makes the subclass animators begin from a neutral state; startAnimation
     * comes last so the duration reaches the animators that animate just added.
     */
    public void start(View view) {
        resetView(view);
        animate(view);
        startAnimation();
    }


    /**
     * Subclasses fill getAnimatorSet() here.
     */
    protected abstract void animate(View view);

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Pivots are centred from the measured size: a 200x100 view gets a pivot of (100, 50), while
     * an unmeasured view gets (0, 0).
     */
    public void resetView(View target) {

        ViewHelper.setAlpha(target, 1);
        ViewHelper.setScaleX(target, 1);
        ViewHelper.setScaleY(target, 1);

        ViewHelper.setTranslationX(target, 0);
        ViewHelper.setTranslationY(target, 0);

        ViewHelper.setRotation(target, 0);
        ViewHelper.setRotationY(target, 0);
        ViewHelper.setRotationX(target, 0);

        ViewHelper.setPivotX(target, target.getMeasuredWidth() / 2.f);
        ViewHelper.setPivotY(target, target.getMeasuredHeight() / 2.f);
    }

    public ViewAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator setInterpolator(Interpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
        return this;
    }

    public ViewAnimator setStartDelay(long delay) {
        // Unlike duration, the delay goes to the animator set immediately.
        getAnimatorSet()
                .setStartDelay(delay);
        return this;
    }

    /**
     * AnimatorSet.setDuration overrides each child animator's own duration with the stored value.
     */
    public void startAnimation() {
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
