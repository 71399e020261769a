/*
 * Draws a horizontal divider under each visible RecyclerView child, within the parent's left and
 * right padding. A child whose editValue EditText has focus gets the edit drawable instead of the
 * default one. The default getItemOffsets reserves no space, so the divider is painted beneath the
 * items starting at each child's bottom margin.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import se.valtatix.android.otg.R;

public class ValtatixDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private Drawable mEditDivider;

    public ValtatixDividerItemDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.valtatix_divider_decoration_default);
        mEditDivider = ContextCompat.getDrawable(context, R.drawable.valtatix_divider_decoration_edit);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the parent's width minus its horizontal padding, the same for every
        // row.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // Children without an editValue view always get the default divider.
            boolean isEdit = child.findViewById(R.id.editValue) != null && ((EditText) child.findViewById(R.id.editValue)).hasFocus();

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            // Both drawables use the default divider's intrinsic height, so the edit divider is
            // drawn at that height too.
            int bottom = top + mDivider.getIntrinsicHeight();

            if (!isEdit) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            } else {
                mEditDivider.setBounds(left, top, right, bottom);
                mEditDivider.draw(c);
            }
        }
    }
}
