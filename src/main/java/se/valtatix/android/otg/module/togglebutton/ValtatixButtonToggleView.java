/*
 * Styled button acting as one member of a radio-style group: all members share one listener list,
 * and clicking any member sends its id to every listener in that list. A listening member selects
 * itself only when the id matches its own, then restyles its font. setup must run before the first
 * click, because onClick walks the list that setup stores.
 */
package se.valtatix.android.otg.module.togglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixButton;

public class ValtatixButtonToggleView extends ValtatixButton implements View.OnClickListener, ValtatixButtonToggleInterface {

	private LinkedList<ValtatixButtonToggleInterface> mListeners;
	private int mUniqueId;
	private boolean mClickable = true;

    public ValtatixButtonToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFontStyle();
	}

	public void setup(int uniqueId, LinkedList<ValtatixButtonToggleInterface> listeners, boolean isSelected) {
		mUniqueId = uniqueId;
		mListeners = listeners;

		if (isSelected) {
			setSelected(true);
			setFontStyle();
		}

		setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		for (ValtatixButtonToggleInterface listener : mListeners) {
			listener.clicked(mUniqueId);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		super.setClickable(enabled);

		mClickable = enabled;
	}

	@Override
	public void clicked(int uniqueId) {
		// A disabled button ignores group clicks, so its selection stays as it was.
		if (mClickable) {
			if (uniqueId == mUniqueId) {
				setSelected(true);
			}
			else {
				setSelected(false);
			}

			setFontStyle();
		}
	}

	private void setFontStyle() {
		if (isSelected()) {
			setFontStyle(R.style.VenusInvert, true);
		}
		else {
			setFontStyle(R.style.VenusSignature, true);
		}
	}
}
