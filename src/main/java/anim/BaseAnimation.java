package anim;

import android.animation.Animator;

/**
 * Holder of the animation item type used by the animators.
 */
public class BaseAnimation {

    private BaseAnimation() {
    }

    /**
     * One animator to be played as part of a ViewAnimator.
     */
    public static class AnimationItem {
        private final Animator animator;

        public AnimationItem(Animator animator) {
            this.animator = animator;
        }

        public Animator getAnimator() {
            return animator;
        }
    }
}
