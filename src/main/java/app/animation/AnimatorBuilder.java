/*
 * Builds and immediately starts a view animation. newBuilder(source) creates a Builder with a 1000
 * ms duration, no start delay and an empty listener list. setDuration and setStartDelay adjust
 * those values. startOn(view) copies the settings into an AnimatorBuilder, whose build() gets a
 * ViewAnimator from the source, applies the settings and listeners, and starts it on the view. The
 * started animator and the view are returned wrapped in an AnimatorStarter.
 */
package app.animation;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import com.nineoldandroids.animation.Animator.AnimatorListener;

public class AnimatorBuilder {
    private AnimatorSource source;
    private long duration;
    private long startDelay;
    private Interpolator interpolator;
    private List<AnimatorListener> listeners;
    private View view;

    /**
     * Copies each setting from the builder; the listener list is shared by reference, not copied.
     */
    private AnimatorBuilder(Builder builder) {
        this.source = builder.source;
        this.duration = builder.duration;
        this.startDelay = builder.startDelay;
        this.interpolator = builder.interpolator;
        this.listeners = builder.listeners;
        this.view = builder.view;
    }

    /**
     * Order matters: the duration is only stored on the ViewAnimator and pushed to its AnimatorSet
     * when start runs, so every option must be applied before start(view).
     */
    private ViewAnimator build() {
        ViewAnimator animator = source.getAnimator();

        // Apply General Animation options
        animator.setDuration(duration)
                .setInterpolator(interpolator)
                .setStartDelay(startDelay);

        // Add every AnimatorListener added to the builder
        if (listeners.size() > 0) {
            // Listeners are registered before start, so they also receive the start callback.
            for (AnimatorListener listener : listeners) {
                animator.addAnimatorListener(listener);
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
     * Holds the already started animator and its view; it exposes no members and is only created
     * by startOn.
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
        private List<AnimatorListener> listeners;
        private View view;
        private long duration;
        private long startDelay;

        /**
         * The interpolator and view stay null until assigned; the interpolator is passed on to the
         * animator as it stands.
         */
        private Builder(AnimatorSource source) {
            listeners = new ArrayList<AnimatorListener>();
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
         * Building and starting happen here in one step, so setter calls made on the builder after
         * startOn do not affect the running animation.
         */
        public AnimatorStarter startOn(View view) {
            this.view = view;
            AnimatorBuilder builder = new AnimatorBuilder(this);
            return new AnimatorStarter(builder.build(), this.view);
        }
    }
}
