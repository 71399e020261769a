/*
 * Connects a ContactCardContent view to the child views it shows, by looking each one up by
 * resource id and storing it in the target's fields, and later clears those fields again. The
 * constructor must run after the layout holding these ids has been inflated under the source view.
 * After unbind the target holds none of the looked-up views, and this binder cannot be used a
 * second time.
 */
package se.valtatix.android.otg.features.contact;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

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

/**
 * Implements the Unbinder contract so the caller can keep this object and release the view
 * references when the content view is torn down.
 */
public class ContactCardContent_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind call, so null here means the bindings
   * are already gone.
   */
  private ContactCardContent target;

  /**
   * Passes the target itself as the search root, which compiles only because ContactCardContent is
   * a View; its own subtree must contain every id looked up below.
   */
  public ContactCardContent_ViewBinding(ContactCardContent target) {
    this(target, target);
  }

  /**
   * Looks up every id under source. findRequiredViewAsType fails at once, rather than leaving a
   * field null, when an id is absent or its view is not of the requested class, so a layout change
   * that drops or retypes any of these views breaks construction.
   */
  public ContactCardContent_ViewBinding(ContactCardContent target, View source) {
    this.target = target;

    // The string passed on each lookup is only a description used to name the field when a lookup
    // fails; it does not affect which view is found.
    target.contactcardChatBtn = Utils.findRequiredViewAsType(source, R.id.contactcardcontent_chat, "field 'contactcardChatBtn'", ContactcardChatBtn.class);
    target.contactcardNewContactBtn = Utils.findRequiredViewAsType(source, R.id.contactcardcontent_new_contact, "field 'contactcardNewContactBtn'", ContactcardNewBtn.class);
    target.contactcardDeleteContactBtn = Utils.findRequiredViewAsType(source, R.id.contactcardcontent_delete_contact, "field 'contactcardDeleteContactBtn'", ContactcardDeleteBtn.class);
    target.contactcardSharedSwitch = Utils.findRequiredViewAsType(source, R.id.contactcard_content_share_contact, "field 'contactcardSharedSwitch'", ContactcardShareContactSwitch.class);
    target.contactcardFavourite = Utils.findRequiredViewAsType(source, R.id.contactcard_favourite, "field 'contactcardFavourite'", ContactcardFavourite.class);
    target.contactcardProfileStatus = Utils.findRequiredViewAsType(source, R.id.contactcard_profilestatus, "field 'contactcardProfileStatus'", ContactcardProfileStatus.class);
    target.contactcardMap = Utils.findRequiredViewAsType(source, R.id.contactcardcontent_map, "field 'contactcardMap'", ContactcardMap.class);
    target.contactcardType = Utils.findRequiredViewAsType(source, R.id.contactcard_type, "field 'contactcardType'", ContactcardType.class);
    // Collects the fourteen editable fields, from first name through keywords, into one list whose
    // order follows the arguments, so code that walks editableItems sees them in this order.
    target.editableItems = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.item_firstname, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_lastname, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_fixednumber, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_mobilenumber, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_email, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_company, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_department, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_title, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_address, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_postcode, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_town, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_country, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_description, "field 'editableItems'", ContactcardEditableItem.class),
        Utils.findRequiredViewAsType(source, R.id.item_keywords, "field 'editableItems'", ContactcardEditableItem.class));
    // Holds twenty-two entries: the same fourteen editable views plus the eight single-field views
    // bound above, each looked up a second time and cast to SectionInterface. Every one of these
    // views must therefore implement SectionInterface, and a view listed here is reachable both
    // through its own field and through this list.
    target.sectionItems = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.item_firstname, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_lastname, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_fixednumber, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_mobilenumber, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_email, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_company, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_department, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_title, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_address, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_postcode, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_town, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_country, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_description, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.item_keywords, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.contactcardcontent_chat, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.contactcard_favourite, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.contactcard_profilestatus, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.contactcardcontent_map, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.contactcardcontent_new_contact, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.contactcardcontent_delete_contact, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.contactcard_content_share_contact, "field 'sectionItems'", SectionInterface.class),
        Utils.findRequiredViewAsType(source, R.id.contactcard_type, "field 'sectionItems'", SectionInterface.class));
  }

  /**
   * Releases the references taken by the constructor so the target no longer holds its child
   * views.
   */
  @Override
  public void unbind() {
    ContactCardContent target = this.target;
    // A second unbind call fails here instead of silently clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the target's fields, so that the binder is marked as used from this point
    // onward.
    this.target = null;

    target.contactcardChatBtn = null;
    target.contactcardNewContactBtn = null;
    target.contactcardDeleteContactBtn = null;
    target.contactcardSharedSwitch = null;
    target.contactcardFavourite = null;
    target.contactcardProfileStatus = null;
    target.contactcardMap = null;
    target.contactcardType = null;
    // Dropping the list fields releases the shared entries too, since the fourteen editable views
    // were stored in both lists.
    target.editableItems = null;
    target.sectionItems = null;
  }
}
