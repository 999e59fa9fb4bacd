/*
 * Draws the theme's list divider drawable under each attached child of a `RecyclerView` except the
 * last, spanning from the parent's left padding to its right padding.
 */
package sakh.com.recyclers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    protected Drawable mDivider;

    public RecyclerDividerItemDecoration(Context context) {
        // Reads `android.R.attr.listDivider` from the context's theme, then recycles the
        // `TypedArray` so it can be reused.
        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops at `childCount - 1`, so no divider follows the last attached child. With 3
        // children, dividers go under children 0 and 1.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height. No item offsets are reserved for it, so it is drawn
            // over whatever occupies that space.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
