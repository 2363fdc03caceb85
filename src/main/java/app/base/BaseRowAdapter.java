/*
 * Declares an abstract BaseView row type that listens through ViewListener.
 */
package app.base;

import views.ViewListener;
import views.BaseView;

import core.ViewHost;

public abstract class BaseRowAdapter extends BaseView implements ViewListener {
    private BaseRowAdapter() {}

    public BaseRowAdapter(ViewHost host) {
        this();
    }
}
