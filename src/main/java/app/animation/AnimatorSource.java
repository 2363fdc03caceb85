package app.animation;

/**
 * The animations AnimatorBuilder can run; each gives a fresh animator per use.
 */
public enum AnimatorSource {
    Tada {
        @Override
        public ViewAnimator getAnimator() {
            return new TadaAnimator();
        }
    };

    public abstract ViewAnimator getAnimator();
}
