/*
 * Applies a text appearance style resource to an AppCompat text view and keeps a -1 selection
 * bound from reaching the base class. setFontStyle reads font family, text size, color and the
 * textAllCaps flag from the style one attribute at a time, recycling each TypedArray after use.
 * onSelectionChanged moves a cleared selection to the start of the text.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.TypedValue;

import se.valtatix.android.otg.R;

public class ValtatixTextView extends AppCompatTextView {
    public ValtatixTextView(Context context) {
        super(context);
    }

    public ValtatixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFontStyle(int fontstyle, boolean changecolor) {
        // Each attribute is read from its own TypedArray and recycled before the next one is read;
        // if the style has no fontFamily, the gothamssmblack font resource is used.
        TypedArray typearrayFont = getContext().obtainStyledAttributes(fontstyle,
                new int[] {android.R.attr.fontFamily});
        int mFontId = typearrayFont.getResourceId(0, R.font.gothamssmblack);
        setTypeface(ResourcesCompat.getFont(getContext(), mFontId));
        typearrayFont.recycle();

        TypedArray typeArraySize = getContext().obtainStyledAttributes(fontstyle, new int[] {android.R.attr.textSize});
        int mTextSize = typeArraySize.getDimensionPixelSize(0, -1);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        typeArraySize.recycle();

        TypedArray typeArrayColor = getContext().obtainStyledAttributes(fontstyle, new int[] {android.R.attr.textColor});
        // Color defaults to black when the style has none, but it is applied only when changecolor
        // is true; otherwise the view keeps its current color.
        int mTextColor = typeArrayColor.getColor(0, Color.BLACK);
        if (changecolor) {
            setTextColor(mTextColor);
        }
        typeArrayColor.recycle();

        TypedArray typeArrayallcaps = getContext().obtainStyledAttributes(fontstyle, new int[] {android.R.attr.textAllCaps});
        // The style's textAllCaps boolean, false when absent, is the value passed to
        // setSingleLine.
        setSingleLine(typeArrayallcaps.getBoolean(0, false ));
        typeArrayallcaps.recycle();
    }

    @Override
    protected void onSelectionChanged(int selectionStart, int selectionEnd) {
        // A -1 bound is not forwarded to super; for spannable text the caret is set to 0,0
        // instead, and for any other text nothing happens.
        if (selectionStart == -1 || selectionEnd == -1) {
            CharSequence text = getText();
            if(text instanceof Spannable){
                Selection.setSelection(((Spannable)text), 0, 0);
            }

        }
        else {
            super.onSelectionChanged(selectionStart, selectionEnd);
        }
    }
}
