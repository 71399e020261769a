/*
 * A button whose typeface, text size and, optionally, text color can be set from a style resource
 * after construction.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.activity.MainActivity;

public class ValtatixButton extends AppCompatButton
{

	private static final Logger LOG = LoggerFactory.getLogger(MainActivity.class );

    public ValtatixButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setFontStyle(int fontstyle, boolean setColor) {
		// Each attribute is read from the style through its own TypedArray, which is recycled
		// after use; a style without fontFamily falls back to the gothamssmblack font.
		TypedArray a = getContext().obtainStyledAttributes(fontstyle,
				new int[] { android.R.attr.fontFamily });
		int font = a.getResourceId(0, R.font.gothamssmblack);
		setTypeface(ResourcesCompat.getFont(getContext(),font));
		a.recycle();

		TypedArray b = getContext().obtainStyledAttributes(fontstyle, new int[] { android.R.attr.textSize });
		int dimensionPixelSize = b.getDimensionPixelSize(0, -1);
		// The size is applied as raw pixels, as getDimensionPixelSize returns it, with no further
		// scaling.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionPixelSize);
		b.recycle();

		TypedArray c = getContext().obtainStyledAttributes(fontstyle, new int[] { android.R.attr.textColor });
		// Falls back to black if the style has no text color, and the color is applied only when
		// setColor is true.
		int textColor = c.getColor(0, Color.BLACK);
		if (setColor) {
			setTextColor(textColor);
		}
		c.recycle();
	}


	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
}
