package core;

/**
 * Type of the host handed to app.base.BaseRowAdapter's constructor; it declares nothing.
 */
public interface ViewHost {
}
