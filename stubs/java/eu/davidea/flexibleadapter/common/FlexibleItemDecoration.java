// Small working replacement of FlexibleAdapter 5.0, which Maven Central does not serve in a pre-AndroidX version.
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Space below every item, and optionally a divider along its bottom edge. */
public class FlexibleItemDecoration extends RecyclerView.ItemDecoration {
    private final Context mContext;
    private Drawable mDivider;
    private boolean mDrawOver;
    private int mOffset;

    public FlexibleItemDecoration(Context context) { mContext = context; }

    /** The theme's android:listDivider. */
    public FlexibleItemDecoration withDefaultDivider() {
        TypedArray attributes = mContext.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = attributes.getDrawable(0);
        attributes.recycle();
        return this;
    }

    /** true draws the divider over the bottom of the item, false in a space below it. */
    public FlexibleItemDecoration withDrawOver(boolean drawOver) { mDrawOver = drawOver; return this; }

    /** @param offset space below every item, in dp */
    public FlexibleItemDecoration withOffset(int offset) {
        mOffset = (int) (mContext.getResources().getDisplayMetrics().density * offset);
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mOffset + (mDivider != null && !mDrawOver ? mDivider.getIntrinsicHeight() : 0));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!mDrawOver) drawDividers(c, parent);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDrawOver) drawDividers(c, parent);
    }

    private void drawDividers(Canvas c, RecyclerView parent) {
        if (mDivider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + Math.round(child.getTranslationY())
                    - (mDrawOver ? mDivider.getIntrinsicHeight() : 0);
            mDivider.setBounds(child.getLeft(), top, child.getRight(), top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }
}
