/*
 * Draws one divider drawable under every attached RecyclerView child, spanning the list's width
 * inside its padding and starting just below each item's bottom margin.
 */
package app.indices;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.canadastocks.markets.R;

/**
 * ItemDecoration that draws a divider drawable below each child
 * of the RecyclerView.
 *
 * Usage:
 *
 * Create Instance of class
 *      DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this);
 *
 * Set decorator on RecyclerView
 *      recyclerView.addItemDecoration(dividerItemDecoration);
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {


    private Drawable divider;

    public DividerItemDecoration(Context context) {
        // The drawable is loaded once and reused for every row, with its bounds reset before each
        // draw.
        divider = context.getResources().getDrawable(R.drawable.line_dividers);
    }

    /**
     * Runs after the children are drawn, so dividers paint over item views; only children
     * currently attached to the list are visited.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // A child with bottom 200 and bottomMargin 8, with a drawable 2 px tall, gets a
            // divider from y 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
