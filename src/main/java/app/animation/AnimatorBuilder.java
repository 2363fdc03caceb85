package app.animation;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import anim.BaseAnimation.AnimationItem;

public class AnimatorBuilder {
    private AnimatorSource source;
    private long duration;
    private long startDelay;
    private Interpolator interpolator;
    private List<AnimationItem> animators;
    private View view;

    private AnimatorBuilder(Builder builder) {
        this.source = builder.source;
        this.duration = builder.duration;
        this.startDelay = builder.startDelay;
        this.interpolator = builder.interpolator;
        this.animators = builder.animators;
        this.view = builder.view;
    }

    /**
     * Reachable only through Builder.startOn, so building always starts the animation too.
     */
    private ViewAnimator build() {
        ViewAnimator animator = source.getAnimator();

        // Apply General Animation options
        animator.setDuration(duration)
                .setInterpolator(interpolator)
                .setStartDelay(startDelay);

        // Add every AnimationItem added to the builder
        if (animators.size() > 0) {
            for (AnimationItem item : animators) {
                animator.addAnimation(item);
            }
        }

        // Actually start the animation
        animator.start(view);
        return animator;
    }

    public static Builder newBuilder(AnimatorSource source) {
        return new Builder(source);
    }

    /**
     * Returned by startOn; its animation is already running when it is created.
     */
    public static final class AnimatorStarter {
        private ViewAnimator animator;
        private View view;

        private AnimatorStarter(ViewAnimator animator, View view) {
            this.view = view;
            this.animator = animator;
        }
    }

    public static final class Builder {
        private AnimatorSource source;
        private Interpolator interpolator;
        private List<AnimationItem> animators;
        private View view;
        private long duration;
        private long startDelay;

        private Builder(AnimatorSource source) {
            animators = new ArrayList<AnimationItem>();
            duration = 1000;
            startDelay = 0;
            this.source = source;
        }

        public Builder setStartDelay(long startDelay) {
            this.startDelay = startDelay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Builds and starts right away; there is no separate start step.
         */
        public AnimatorStarter startOn(View view) {
            this.view = view;
            AnimatorBuilder builder = new AnimatorBuilder(this);
            return new AnimatorStarter(builder.build(), this.view);
        }
    }
}
