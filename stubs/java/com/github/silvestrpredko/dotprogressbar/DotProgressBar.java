/*
 * Stand-in for the DotProgressBar view library (com.github.silvestrpredko.dotprogressbar), which
 * no package registry reachable here serves. The app only inflates it and hides it.
 */
package com.github.silvestrpredko.dotprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view standing where the loading dots are shown.
 */
public class DotProgressBar extends View {

    public DotProgressBar(Context context) {
        super(context);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
