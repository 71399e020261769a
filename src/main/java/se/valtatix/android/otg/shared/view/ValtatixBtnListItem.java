/*
 * Shows a button row that takes its label from the inherited title attribute and shows or hides
 * itself from the display-mode attribute and the current edit state. setUp wires the click
 * listener and the separator, and changeEditState and handleDisplayMode toggle the row root.
 * setPermanentlyGone hides the row and makes later edit-state changes no-ops.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.contact.sections.SectionInterface;

public class ValtatixBtnListItem extends ValtatixAttributeViewBase implements SectionInterface
{

	private final Logger LOG = LoggerFactory.getLogger(ValtatixBtnListItem.class);

	/**
	 * ButterKnife fills this from the inflated layout and clears it on detach, so the methods here
	 * need the view to be bound.
	 */
	@BindView(R.id.button)
	public ValtatixButton btn;

	@BindView(R.id.row_btn)
	protected LinearLayout rootView;
	@BindView(R.id.separator)
	View separator;

	/**
	 * Once set, handleDisplayMode returns without touching visibility.
	 */
	private boolean permanentlyGone;

	@Override
	protected void setDefaultLayout() {
		// Assigns only the inherited field, since this runs while the base constructor is still
		// executing.
		layout = R.layout.valtatix_button_list_item;
	}

	public ValtatixBtnListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void update(Object data) {

	}

	public void setUp( View.OnClickListener onClickListener, boolean addSeparator) {
		if (titleString != null) {
			btn.setText(titleString);
		}
		if (onClickListener != null) {
			btn.setOnClickListener(onClickListener);
		}

		if (!addSeparator) {
			separator.setVisibility(GONE);
		}
		else {
			separator.setVisibility(VISIBLE);
		}
	}

	public void setVisible(boolean makeVisible) {
		if (makeVisible) {
			rootView.setVisibility(VISIBLE);
		} else {
			rootView.setVisibility(GONE);
		}
	}



	public void setUp( View.OnClickListener onClickListener, boolean addSeparator, boolean isEditing) {

		setUp( onClickListener,  addSeparator);

		handleDisplayMode(isEditing);
	}

	public void setWarningColors() {
		btn.setBackground(getResources().getDrawable(R.drawable.valtatix_button_border_red));
		btn.setTextColor(getResources().getColor(R.color.app_red));
	}

	protected void handleDisplayMode(boolean isEditing) {
		if (permanentlyGone) {
			return;
		}

		// Example: displayMode 1 (EDIT) with isEditing false hides the row, and displayMode 2
		// (NON_EDIT) with the same input shows it; any other mode leaves visibility as it is.
		if (displayMode == EDIT) {
			if (isEditing) {
				rootView.setVisibility(VISIBLE);
			} else {
				rootView.setVisibility(GONE);
			}
		} else if (displayMode == NON_EDIT) {
			if (isEditing) {
				rootView.setVisibility(GONE);
			} else {
				rootView.setVisibility(VISIBLE);
			}
		}
	}

	@Override
	public void changeEditState(boolean isEditing) {
		handleDisplayMode(isEditing);
	}

	public void setPermanentlyGone() {
		permanentlyGone = true;
		rootView.setVisibility(GONE);
	}
}
