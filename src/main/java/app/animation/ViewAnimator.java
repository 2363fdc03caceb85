package app.animation;

import android.view.View;
import android.view.animation.Interpolator;

import anim.AnimationConfig;
import anim.BaseAnimation.AnimationItem;
import transform.ViewTransforms;

public abstract class ViewAnimator {
    private AnimationConfig config;
    private long duration;

    public ViewAnimator() {
        // 1000 ms unless setDuration is called before startAnimation.
        duration = 1000;
        config = new AnimationConfig();
    }

    public ViewAnimator addAnimation(AnimationItem item) {
        config.add(item);
        return this;
    }

    public void start(View view) {
        // Reset first so animate builds on an untransformed view; startAnimation last applies the
        // duration.
        resetView(view);
        animate(view);
        startAnimation();
    }


    protected abstract void animate(View view);

    public AnimationConfig getConfig() {
        return config;
    }

    public long getDuration() {
        return duration;
    }

    public void resetView(View target) {

        ViewTransforms.setAlpha(target, 1);
        ViewTransforms.setScaleX(target, 1);
        ViewTransforms.setScaleY(target, 1);

        ViewTransforms.setTranslationX(target, 0);
        ViewTransforms.setTranslationY(target, 0);

        ViewTransforms.setRotation(target, 0);
        ViewTransforms.setRotationY(target, 0);
        ViewTransforms.setRotationX(target, 0);

        // Uses measured size, so an unmeasured view gets its pivot at 0,0.
        ViewTransforms.setPivotX(target, target.getMeasuredWidth() / 2.f);
        ViewTransforms.setPivotY(target, target.getMeasuredHeight() / 2.f);
    }

    public ViewAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator setInterpolator(Interpolator interpolator) {
        config.setInterpolator(interpolator);
        return this;
    }

    public ViewAnimator setStartDelay(long delay) {
        // Unlike duration, the delay goes to the config immediately.
        getConfig()
                .setStartDelay(delay);
        return this;
    }

    public void startAnimation() {
        // Duration is copied only here, so later setDuration calls miss an animation already
        // started.
        config.setDuration(duration);
        config.start();
    }
}
