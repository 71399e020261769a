/*
 * A list-item button on the contact card that asks the view listener to delete the shown contact.
 * It is offered only for a ContactDTO that ContactHelper deems deletable, is styled with warning
 * colours, and is visible only in EDIT mode while the card is being edited.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.content.Context;
import android.util.AttributeSet;

import se.valtatix.android.otg.features.contact.ContactCardContract;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.view.ValtatixBtnListItem;
import se.valtatix.api.internal.dto.ContactDTO;

public class ContactcardDeleteBtn extends ValtatixBtnListItem {

    private Object mElement;
    private ContactCardContract.View mListener;
    private boolean newContactEnabled = false;


    public ContactcardDeleteBtn(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(final Object element, final ContactCardContract.View listener, boolean editing) {
        mElement = element;
        mListener = listener;

        if (titleString != null) {
            btn.setText(titleString);
        }

        setupBtnRow();
        setWarningColors();
        handleDisplayMode(editing);
    }

    /**
     * The click lambda reads mElement at click time, so after update() the click deletes the
     * newest element.
     */
    private void setupBtnRow() {
        if (mElement instanceof ContactDTO) {
            if (ContactHelper.isDeleteableContact((ContactDTO) mElement)) {
                newContactEnabled = true;
                btn.setOnClickListener(v -> mListener.deleteContactClicked((ContactDTO) mElement));
            } else {
                newContactEnabled = false;
            }
        } else {
            newContactEnabled = false;
        }
    }

    @Override
    protected void handleDisplayMode(final boolean editing) {
        if (displayMode == NON_EDIT) {
            rootView.setVisibility(GONE);
        } else if (displayMode == EDIT) {
            if (editing) {
                if (newContactEnabled) {
                    rootView.setVisibility(VISIBLE);
                } else {
                    rootView.setVisibility(GONE);
                }
            } else {
                rootView.setVisibility(GONE);
            }
        }else {
            rootView.setVisibility(GONE);
        }
    }

    @Override
    public void update(final Object element) {
        mElement = element;
        setupBtnRow();
    }
}
