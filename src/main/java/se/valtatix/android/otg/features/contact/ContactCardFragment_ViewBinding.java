/*
 * Binds the contact card fragment's avatar, snackbar holder and toolbar views from a root view
 * into the fragment's fields, and clears them again on unbind so the fragment stops holding the
 * views.
 */
package se.valtatix.android.otg.features.contact;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.contact.sections.ContactcardAvatar;
import se.valtatix.android.otg.shared.view.ValtatixToolbarView;

public class ContactCardFragment_ViewBinding implements Unbinder {
    private ContactCardFragment target;

    /**
     * Each lookup throws when the id is missing from source or the view has another type, so the
     * layout must contain all three ids.
     */
    public ContactCardFragment_ViewBinding(ContactCardFragment target, View source) {
        this.target = target;

        target.contactcardAvatar = Utils.findRequiredViewAsType(source, R.id.contactcard_view, "field 'contactcardAvatar'", ContactcardAvatar.class);
        target.mSnackbarHolder = Utils.findRequiredViewAsType(source, R.id.snackbar_holder, "field 'mSnackbarHolder'", CoordinatorLayout.class);
        target.valtatixToolbarView = Utils.findRequiredViewAsType(source, R.id.valtatix_toolbar_view, "field 'valtatixToolbarView'", ValtatixToolbarView.class);
    }

    @Override
    public void unbind() {
        ContactCardFragment target = this.target;
        // Clearing target before the fields makes a second unbind throw instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactcardAvatar = null;
        target.mSnackbarHolder = null;
        target.valtatixToolbarView = null;
    }
}
