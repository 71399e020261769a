/*
 * Looks up each row and separator view of the colleagues-and-contacts fragment by id and assigns
 * them to its fields, after the superclass binding has handled its own views. unbind clears those
 * fields and then hands over to the superclass, and it may be called only once.
 */
package se.valtatix.android.otg.features.settings;

import android.view.View;

import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment_ViewBinding;

public class ColleaguesAndContactsFragment_ViewBinding extends ValtatixSecondPaneFragment_ViewBinding {
  private ColleaguesAndContactsFragment target;

  public ColleaguesAndContactsFragment_ViewBinding(ColleaguesAndContactsFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // findRequiredView fails with an error naming the field when the id is not in the layout, so
    // every row and separator must exist in the inflated view.
    target.mHideGroups = Utils.findRequiredView(source, R.id.hide_groups, "field 'mHideGroups'");
    target.mHideGroupsSeparator = Utils.findRequiredView(source, R.id.separator_hide_groups, "field 'mHideGroupsSeparator'");
    target.mExternalContacts = Utils.findRequiredView(source, R.id.external_contacts, "field 'mExternalContacts'");
    target.mExternalContactsSeparator = Utils.findRequiredView(source, R.id.separator_external_contacts, "field 'mExternalContactsSeparator'");
    target.mGroupOnDepartment = Utils.findRequiredView(source, R.id.group_on_department, "field 'mGroupOnDepartment'");
    target.mGroupOnDepartmentSeparator = Utils.findRequiredView(source, R.id.separator_group_on_department, "field 'mGroupOnDepartmentSeparator'");
    target.mSaveToTelephoneBook = Utils.findRequiredView(source, R.id.save_to_telephonebook, "field 'mSaveToTelephoneBook'");
    target.mSaveToTelephoneBookSeparator = Utils.findRequiredView(source, R.id.separator_save_to_telephonebook, "field 'mSaveToTelephoneBookSeparator'");
    target.mContactLookup = Utils.findRequiredView(source, R.id.contact_lookup, "field 'mContactLookup'");
    target.mContactLookupSeparator = Utils.findRequiredView(source, R.id.separator_contact_lookup, "field 'mContactLookupSeparator'");
  }

  @Override
  public void unbind() {
    ColleaguesAndContactsFragment target = this.target;
    // A second unbind call is rejected here, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHideGroups = null;
    target.mHideGroupsSeparator = null;
    target.mExternalContacts = null;
    target.mExternalContactsSeparator = null;
    target.mGroupOnDepartment = null;
    target.mGroupOnDepartmentSeparator = null;
    target.mSaveToTelephoneBook = null;
    target.mSaveToTelephoneBookSeparator = null;
    target.mContactLookup = null;
    target.mContactLookupSeparator = null;

    // This binding's fields are cleared before the superclass clears its own.
    super.unbind();
  }
}
