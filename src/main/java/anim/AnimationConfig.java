package anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import anim.BaseAnimation.AnimationItem;

/**
 * The items of one ViewAnimator and their shared timing; start plays them together.
 */
public class AnimationConfig {
    private final List<AnimationItem> items = new ArrayList<AnimationItem>();
    private Interpolator interpolator;
    private long startDelay;
    private long duration = 1000;

    public AnimationConfig add(AnimationItem item) {
        items.add(item);
        return this;
    }

    public AnimationConfig setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimationConfig setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public AnimationConfig setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Plays every item at once with this duration and delay (and interpolator, if one is set).
     */
    public AnimatorSet start() {
        List<Animator> animators = new ArrayList<Animator>();
        for (AnimationItem item : items) {
            animators.add(item.getAnimator());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.setStartDelay(startDelay);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        set.start();
        return set;
    }
}
