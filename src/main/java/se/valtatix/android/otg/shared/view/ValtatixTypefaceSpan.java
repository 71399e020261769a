/*
 * Text span that applies a style resource's font, size and optionally its color to a text range.
 * The constructor reads the three attributes from the style, each from a recycled TypedArray, and
 * keeps them in fields. updateMeasureState and updateDrawState then apply the same values to the
 * paint used for measuring and for drawing.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;

public class ValtatixTypefaceSpan extends MetricAffectingSpan {
    private final Logger LOG = LoggerFactory.getLogger(ValtatixTypefaceSpan.class);
    private Typeface mTypeface;
    /**
     * Pixel size from the style, or -1 when the style has none.
     */
    private float mTextSize;
    // Applied to the paint only when mApplyColor is set
    private int mColor = -1;
    private boolean mApplyColor;
    private boolean textAllCaps;

    public ValtatixTypefaceSpan(Context context, int fontStyle, boolean changeColor) {

        TypedArray typearrayFont = context.obtainStyledAttributes(fontStyle,
                new int[] {android.R.attr.fontFamily});
        // A missing fontFamily falls back to the gothamssmblack font resource.
        int font = typearrayFont.getResourceId(0, R.font.gothamssmblack);
        typearrayFont.recycle();

        TypedArray typeArraySize = context.obtainStyledAttributes(fontStyle, new int[] {android.R.attr.textSize});
        // -1 marks a missing size, so both update methods keep the paint's own size.
        int textSize = typeArraySize.getDimensionPixelSize(0, -1);
        typeArraySize.recycle();

        TypedArray typeArrayColor = context.obtainStyledAttributes(fontStyle, new int[] {android.R.attr.textColor});
        int textColor = typeArrayColor.getColor(0, Color.BLACK);
        typeArrayColor.recycle();

        mTypeface = ResourcesCompat.getFont(context, font);
        // The color is applied when changeColor is false, the reverse of
        // ValtatixTextView.setFontStyle.
        if (!changeColor) {
            mColor = textColor;
            mApplyColor = true;
        }
        mTextSize = textSize;
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        if (mTypeface != null) {
            tp.setTypeface(mTypeface);
        }
        if (mTextSize != -1) {
            tp.setTextSize(mTextSize);
        }
        if (mApplyColor) {
            tp.setColor(mColor);
        }
        // The flag is OR'd in so that flags already on the paint are kept.
        tp.setFlags(tp.getFlags() | TextPaint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Same steps as updateMeasureState, so drawn glyphs match the measured layout.
        if (mTypeface != null) {
            tp.setTypeface(mTypeface);
        }
        if (mTextSize != -1) {
            tp.setTextSize(mTextSize);
        }
        if (mApplyColor) {
            tp.setColor(mColor);
        }
        tp.setFlags(tp.getFlags() | TextPaint.SUBPIXEL_TEXT_FLAG);
    }
}
