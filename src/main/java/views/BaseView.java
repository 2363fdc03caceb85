package views;

/**
 * Base type of app.base.BaseRowAdapter; it has no members of its own.
 */
public abstract class BaseView {

    public BaseView() {
    }
}
