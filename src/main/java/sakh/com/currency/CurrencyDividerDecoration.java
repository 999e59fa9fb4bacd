/*
 * Draws a single divider under the first child that is currently laid out, spanning the list width
 * inside its padding; no other row gets one.
 */
package sakh.com.currency;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import sakh.com.recyclers.RecyclerDividerItemDecoration;

/**
 * Управление отображением разделителей между элементами RecycleView
 *
 */
public class CurrencyDividerDecoration extends RecyclerDividerItemDecoration {

    public CurrencyDividerDecoration(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        View child;
        RecyclerView.LayoutParams params;
        int top;
        int bottom;

        int childCount = parent.getChildCount();
        // An empty list draws nothing.
        if (childCount > 0) {
            child = parent.getChildAt(0);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a first child with bottom 120 px, a bottom margin of 8 and a drawable
            // height of 2 gives bounds from 128 to 130.
            top = child.getBottom() + params.bottomMargin;
            bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

}
