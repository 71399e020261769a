/*
 * Keeps the contact card toolbar's title and its edit, close, save and back controls in step with
 * the card. The constructor registers itself with the toolbar for clicks, onResume sets the title
 * and picks up the toolbar's button views, and the fragment's callbacks then switch the buttons
 * between five display modes. Whether editing or creating is allowed comes from the ContactDTO
 * that ContactHelper derives from the shown element. Save and create clicks are forwarded to the
 * fragment, and a later callback ends the in-progress mode.
 */
package se.valtatix.android.otg.features.contact;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixToolbarView;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;

public class ContactToolbarHandler implements ContactCardFragment.ContactCardToolbarListener, ValtatixToolbarView.ToolbarViewInterface {

    private ValtatixToolbarView mValtatixToolbarView;
    private ContactCardFragment mContactCardFragment;
    /**
     * The element may be of any type; mContactDTO is re-derived from it on every setupToolbarBtns
     * call.
     */
    private Object mElement;
    private ContactDTO mContactDTO;
    /**
     * These stay null until setupToolbarBtns runs, so it must run before any display-mode switch.
     */
    private ImageView editBtn;
    private ImageView closeBtn;
    private TextView saveBtn;
    private LinearLayout backpressArea;
    private ProgressBar saveProgressBar;


    public ContactToolbarHandler(ValtatixToolbarView valtatixToolbarView, Object element, ContactCardFragment contactCardFragment, boolean editable) {
        mContactCardFragment = contactCardFragment;
        mValtatixToolbarView = valtatixToolbarView;
        mElement = element;
        mContactDTO = ContactHelper.getContact(mElement);
        mValtatixToolbarView.setUp(this, editable);
    }

    public void onResume(){
        setToolbarTitle(getToolbarTitle());
        setupToolbarBtns();
    }

    /**
     * EDIT shows close and Save, NON_EDIT shows edit and back, UPDATE_IN_PROGRESS shows only the
     * spinner, CONTACT_NOT_EDITABLE shows only back, and CREATE_CONTACT shows close and Add.
     */
    private static final int EDIT = 0;
    private static final int NON_EDIT = 1;
    private static final int UPDATE_IN_PROGRESS = 2;
    private static final int CONTACT_NOT_EDITABLE = 3;
    private static final int CREATE_CONTACT = 4;

    /**
     * Each mode sets the visibility of all five controls, so nothing lingers from the previous
     * mode. INVISIBLE keeps a control's space in the layout while GONE frees it, and an unknown
     * mode changes nothing.
     */
    private void updateToolbarBtnsVisualState(int displayMode) {
        switch (displayMode) {
            case EDIT:
                editBtn.setVisibility(View.INVISIBLE);
                closeBtn.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                saveBtn.setText(R.string.save);
                saveProgressBar.setVisibility(View.GONE);
                backpressArea.setVisibility(View.INVISIBLE);
                break;
            case NON_EDIT:
                editBtn.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.GONE);
                saveBtn.setVisibility(View.GONE);
                saveProgressBar.setVisibility(View.GONE);
                backpressArea.setVisibility(View.VISIBLE);
                break;
            case UPDATE_IN_PROGRESS:
                editBtn.setVisibility(View.INVISIBLE);
                closeBtn.setVisibility(View.GONE);
                saveBtn.setVisibility(View.GONE);
                saveBtn.setText(R.string.save);
                saveProgressBar.setVisibility(View.VISIBLE);
                backpressArea.setVisibility(View.INVISIBLE);
                break;
            case CONTACT_NOT_EDITABLE:
                editBtn.setVisibility(View.INVISIBLE);
                closeBtn.setVisibility(View.GONE);
                saveBtn.setVisibility(View.GONE);
                saveBtn.setText(R.string.save);
                saveProgressBar.setVisibility(View.GONE);
                backpressArea.setVisibility(View.VISIBLE);
                break;
            case CREATE_CONTACT:
                editBtn.setVisibility(View.INVISIBLE);
                closeBtn.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                saveBtn.setText(R.string.add);
                saveProgressBar.setVisibility(View.GONE);
                backpressArea.setVisibility(View.INVISIBLE);
                break;
        }
    }


    /**
     * Forces the back-only mode when the contact is creatable or not editable; otherwise it leaves
     * visibility as it is, so the caller picks the mode.
     */
    public void setupToolbarBtns() {
        mContactDTO = ContactHelper.getContact(mElement);

        saveProgressBar = mValtatixToolbarView.rightProgressBar;
        editBtn = mValtatixToolbarView.rightIcon;
        backpressArea = mValtatixToolbarView.backPressArea;
        closeBtn = mValtatixToolbarView.leftIcon;
        saveBtn = mValtatixToolbarView.rightText;
        boolean createableContact = ContactHelper.isCreateableContact(mContactDTO);
        boolean editableContact = ContactHelper.isEditableContact(mContactDTO);
        if (createableContact || !editableContact) {
            // do not show edit button for non editable contacts
            editBtn.setVisibility(View.INVISIBLE);
            updateToolbarBtnsVisualState(CONTACT_NOT_EDITABLE);
        }
        // A ReferDTO element loses the edit icon even when its contact is editable.
        if (mElement instanceof ReferDTO) {
            editBtn.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void setToolbarTitle(String titleString) {
        mValtatixToolbarView.setTitle(titleString);
    }

    /**
     * Falls back in order: the contact's title, then for a ReferDTO its name and then its
     * description, and for a QueueDTO its description. For example, a ReferDTO without a contact
     * and with an empty name gets its description, while any other element without a contact gets
     * an empty title.
     */
    private String getToolbarTitle() {
        ContactDTO contactDTO = ContactHelper.getContact(mElement);
        String toolbarTitle = "";
        if (contactDTO != null) {
            toolbarTitle = ContactHelper.getContactTitleFromContact(contactDTO, false);
        }

        if (mElement instanceof ReferDTO) {
            if (toolbarTitle.isEmpty()) {
                toolbarTitle = ((ReferDTO) mElement).getName();
                if (toolbarTitle == null || toolbarTitle.isEmpty()) {
                    toolbarTitle = ((ReferDTO) mElement).getDescription();
                }
            }
        } else if (mElement instanceof QueueDTO) {
            if (toolbarTitle.isEmpty()) {
                toolbarTitle = ((QueueDTO) mElement).getDescription();
            }
        }

        return toolbarTitle;
    }


    @Override
    public void onContactRequestDone() {
        updateToolbarBtnsVisualState(NON_EDIT);
    }

    @Override
    public void onNameChanged(String firstname, String surName) {
        setToolbarTitle(firstname + " " + surName);
    }

    @Override
    public void onCreateNewContact(ContactDTO contactDTO) {
        updateToolbarBtnsVisualState(CREATE_CONTACT);
    }

    /**
     * NON_EDIT is set first so that setupToolbarBtns, running last, can still override it with the
     * back-only mode when the re-derived contact is creatable or not editable.
     */
    @Override
    public void onNewContactUpdated(ContactDTO updatedContact) {
        mContactCardFragment.updateContent(updatedContact);
        if (updatedContact != null) {
            mContactDTO = updatedContact;
        }
        updateToolbarBtnsVisualState(NON_EDIT);
        setupToolbarBtns();

    }

    /**
     * setupToolbarBtns runs first only to refresh the button fields and the contact; the explicit
     * back-only mode set afterwards wins whatever the contact's flags are.
     */
    @Override
    public void onDeletedContactUpdate(final ContactDTO updatedContact) {
        mContactCardFragment.updateContent(updatedContact);
        setupToolbarBtns();
        updateToolbarBtnsVisualState(CONTACT_NOT_EDITABLE);
    }

    /**
     * The close icon cancels editing or creating: a creatable contact goes back to the back-only
     * mode and any other contact to NON_EDIT. The fragment then leaves edit state and the keyboard
     * is hidden.
     */
    @Override
    public void onLeftIconClicked() {
        if (isEditableOrCreatable() && mValtatixToolbarView != null) {
            if (ContactHelper.isCreateableContact(mContactDTO)) {
                updateToolbarBtnsVisualState(CONTACT_NOT_EDITABLE);
            } else {
                updateToolbarBtnsVisualState(NON_EDIT);
            }

            mContactCardFragment.changeEditState(false);

            Utils.hideKeyboard(mContactCardFragment.getActivity());
        }
    }

    @Override
    public void onRightIconClicked() {
        if (isEditableOrCreatable() && mContactCardFragment != null) {
            mContactCardFragment.changeEditState(true);
            updateToolbarBtnsVisualState(EDIT);
        }
    }

    /**
     * The spinner is shown before the request starts and stays until a later callback switches the
     * mode. A creatable contact is created; any other editable contact is saved.
     */
    @Override
    public void onRightTextClicked() {
        if (isEditableOrCreatable()) {
            updateToolbarBtnsVisualState(UPDATE_IN_PROGRESS);
            if (ContactHelper.isCreateableContact(mContactDTO)) {
                mContactCardFragment.onCreateContact();
            } else {
                mContactCardFragment.onSaveBtnClick();
            }
        }
    }

    @Override
    public void onBackBtnClicked() {
        mContactCardFragment.getActivity().onBackPressed();
    }

    /**
     * Reads mContactDTO as it was last set, not a fresh lookup from the element.
     */
    public boolean isEditableOrCreatable() {
        boolean createableContact = ContactHelper.isCreateableContact(mContactDTO);
        boolean editableContact = ContactHelper.isEditableContact(mContactDTO);
        return editableContact || createableContact;
    }
}
