package views;

/**
 * Marker type implemented by app.base.BaseRowAdapter; it declares nothing.
 */
public interface ViewListener {
}
