/*
 * Button row in the contact card that lets the user create a new contact from a ContactDTO
 * element. setUp stores the element and listener, shows the row only for a creatable ContactDTO,
 * and then applies the display mode inherited from ValtatixBtnListItem. update repeats only the
 * creatable check for the new element.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.content.Context;
import android.util.AttributeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.features.contact.ContactCardContract;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.view.ValtatixBtnListItem;
import se.valtatix.api.internal.dto.ContactDTO;

public class ContactcardNewBtn extends ValtatixBtnListItem {

    private final Logger LOG = LoggerFactory.getLogger(ContactcardNewBtn.class);

    private ContactCardContract.View mListener;
    private Object mElement;
    private boolean newContactEnabled = false;


    public ContactcardNewBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * titleString, btn and rootView come from ValtatixBtnListItem; the title is applied only when
     * it is set.
     */
    public void setUp(Object element, ContactCardContract.View listener, boolean isEditMode) {
        mElement = element;
        mListener = listener;

        if (titleString != null) {
            btn.setText(titleString);
        }

        setupBtnRow();
        handleDisplayMode(isEditMode);
    }

    private void setupBtnRow() {

        if(mElement instanceof ContactDTO) {
            if (ContactHelper.isCreateableContact((ContactDTO) mElement)) {
                rootView.setVisibility(VISIBLE);
                newContactEnabled = true;
                // The lambda reads mElement when clicked, so after update it passes the newest
                // element.
                btn.setOnClickListener(view -> mListener.createNewContactClicked((ContactDTO) mElement));
            } else {
                rootView.setVisibility(GONE);
                newContactEnabled = false;
            }
        } else {
            rootView.setVisibility(GONE);
            newContactEnabled = false;
        }
    }


    @Override
    protected void handleDisplayMode(boolean isEdit) {
        if (displayMode == EDIT) {
            rootView.setVisibility(GONE);
        } else if (displayMode == NON_EDIT) {
            if (isEdit) {
                rootView.setVisibility(GONE);
                return;
            } else if (isNewContactEnabled()) {
                rootView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Recomputes the flag from the current element rather than relying on the cached value.
     */
    private boolean isNewContactEnabled() {
        newContactEnabled = false;

        if (mElement instanceof ContactDTO) {
            if (ContactHelper.isCreateableContact((ContactDTO) mElement)) {
                newContactEnabled = true;
            }
        }

        return newContactEnabled;
    }

    @Override
    public void update(Object element) {
        mElement = element;
        setupBtnRow();
    }
}
