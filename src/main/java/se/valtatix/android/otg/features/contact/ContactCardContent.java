package se.valtatix.android.otg.features.contact;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.contact.sections.ContactcardChatBtn;
import se.valtatix.android.otg.features.contact.sections.ContactcardDeleteBtn;
import se.valtatix.android.otg.features.contact.sections.ContactcardEditableItem;
import se.valtatix.android.otg.features.contact.sections.ContactcardFavourite;
import se.valtatix.android.otg.features.contact.sections.ContactcardMap;
import se.valtatix.android.otg.features.contact.sections.ContactcardNewBtn;
import se.valtatix.android.otg.features.contact.sections.ContactcardProfileStatus;
import se.valtatix.android.otg.features.contact.sections.ContactcardShareContactSwitch;
import se.valtatix.android.otg.features.contact.sections.ContactcardType;
import se.valtatix.android.otg.features.contact.sections.SectionInterface;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.api.internal.dto.ContactDTO;

/**
 * Scrolling body of the contact card under the collapsing avatar. It hands the element and the edit
 * state to every section, forwards the host's lifecycle to the map, and collects the edited fields
 * into a contact to save.
 */
public class ContactCardContent extends NestedScrollView implements ContactcardMap.ContactcardMapInterface {

    @BindView(R.id.contactcardcontent_chat)
    ContactcardChatBtn contactcardChatBtn;
    @BindView(R.id.contactcardcontent_new_contact)
    ContactcardNewBtn contactcardNewContactBtn;
    @BindView(R.id.contactcardcontent_delete_contact)
    ContactcardDeleteBtn contactcardDeleteContactBtn;
    @BindView(R.id.contactcard_content_share_contact)
    ContactcardShareContactSwitch contactcardSharedSwitch;
    @BindView(R.id.contactcard_favourite)
    ContactcardFavourite contactcardFavourite;
    @BindView(R.id.contactcard_profilestatus)
    ContactcardProfileStatus contactcardProfileStatus;
    @BindView(R.id.contactcardcontent_map)
    ContactcardMap contactcardMap;
    @BindView(R.id.contactcard_type)
    ContactcardType contactcardType;
    /**
     * These ids must be the first entries of sectionItems in the same order, because update cuts
     * that list at editableItems.size().
     */
    @BindViews({R.id.item_firstname, R.id.item_lastname, R.id.item_fixednumber, R.id.item_mobilenumber, R.id.item_email,
            R.id.item_company, R.id.item_department, R.id.item_title, R.id.item_address, R.id.item_postcode, R.id.item_town,
            R.id.item_country, R.id.item_description, R.id.item_keywords})
    List<ContactcardEditableItem> editableItems;
    // The editable items first, then the other sections.
    @BindViews({R.id.item_firstname, R.id.item_lastname, R.id.item_fixednumber, R.id.item_mobilenumber, R.id.item_email,
            R.id.item_company, R.id.item_department, R.id.item_title, R.id.item_address, R.id.item_postcode, R.id.item_town,
            R.id.item_country, R.id.item_description, R.id.item_keywords, R.id.contactcardcontent_chat, R.id.contactcard_favourite,
            R.id.contactcard_profilestatus, R.id.contactcardcontent_map, R.id.contactcardcontent_new_contact,
            R.id.contactcardcontent_delete_contact, R.id.contactcard_content_share_contact, R.id.contactcard_type})
    List<SectionInterface> sectionItems;

    private Object mElement;
    /**
     * Kept here so that setUp, which runs again on every resume, hands the sections the state that
     * changeEditState last set.
     */
    private boolean mEditMode = false;

    public ContactCardContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The sections are this view's children in the layout, so they exist once inflation ends.
        ButterKnife.bind(this);
    }

    /**
     * Runs on every resume of the card, with the edit state the card is in.
     */
    public void setUp(Object element, ContactCardContract.View listener) {
        // Stored before the sections are set up, because getContact reads it.
        mElement = element;

        contactcardProfileStatus.setUp(element, listener);
        contactcardChatBtn.setUp(element, listener, mEditMode);
        contactcardFavourite.setUp(element, listener);
        contactcardType.setUp(element);
        contactcardSharedSwitch.setUp(element, listener, mEditMode);
        contactcardNewContactBtn.setUp(element, listener, mEditMode);
        contactcardDeleteContactBtn.setUp(element, listener, mEditMode);
        for (ContactcardEditableItem item : editableItems) {
            // Editable items get the contact, or an empty one, rather than the element itself.
            item.setUp(mEditMode, getContact(), listener);
        }
        // The map is set up last and gets this view as its ContactcardMapInterface. mapIsDisplayed
        // comes back through it.
        contactcardMap.setUp(element, mEditMode, listener, this);
    }

    public void update(Object element) {
        mElement = element;
        for (ContactcardEditableItem item : editableItems) {
            item.update(getContact());
        }
        // This skips the editable items, which were updated above with the contact. An editable id
        // added to only one of the two lists shifts this cut.
        for (SectionInterface section : sectionItems.subList(editableItems.size(), sectionItems.size())) {
            section.update(element);
        }
    }

    public void changeEditState(boolean editState) {
        mEditMode = editState;
        for (SectionInterface section : sectionItems) {
            // Every section, editable items included, gets the new state. mEditMode keeps it for
            // the next setUp.
            section.changeEditState(editState);
        }
    }

    /**
     * Writes the edited fields into the shown contact and returns it; null when the element has no
     * contact to save.
     */
    public ContactDTO getupdatedContact() {
        // Unlike getContact, no empty contact is made here.
        ContactDTO contact = ContactHelper.getContact(mElement);
        for (ContactcardEditableItem item : editableItems) {
            item.getInputValue(contact);
        }
        return contact;
    }

    public void setMapData(List<Address> addresses) {
        contactcardMap.setMapData(addresses);
    }

    public void hideMap() {
        contactcardMap.setVisibility(GONE);
    }

    /**
     * The map shows the address, so the address rows hide themselves when drawn again.
     */
    @Override
    public void mapIsDisplayed() {
        for (ContactcardEditableItem item : editableItems) {
            item.mapIsDisplayed();
            // update runs after mapIsDisplayed, so each row is redrawn already knowing that the
            // map is shown.
            item.update(getContact());
        }
    }

    /**
     * Elements without a contact (a refer or queue may have none) get empty rows, which hide.
     */
    private ContactDTO getContact() {
        ContactDTO contact = ContactHelper.getContact(mElement);
        // A new ContactDTO is made on each call, so nothing written into it is kept between calls.
        return contact != null ? contact : new ContactDTO();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The host must call each of these methods from its own matching lifecycle callback,
        // because the map receives them only through here.
        contactcardMap.onCreate(bundle);
    }

    @Override
    public void onResume() {
        contactcardMap.onResume();
    }

    @Override
    public void onPause() {
        contactcardMap.onPause();
    }

    @Override
    public void onLowMemory() {
        contactcardMap.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        contactcardMap.onSaveInstanceState(out);
    }

    @Override
    public void onDestroy() {
        contactcardMap.onDestroy();
    }
}
