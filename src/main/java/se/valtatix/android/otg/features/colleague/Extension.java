/*
 * Adapts an ExtensionDTO to ColleagueItem by reading name, department and number from the contact
 * attached to the extension. Those getters return null when either the extension or its contact is
 * missing. getContact, getKey and getTitle read the wrapped extension directly and need it to be
 * set.
 */
package se.valtatix.android.otg.features.colleague;

import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class Extension extends ColleagueItem {
    private ExtensionDTO mExtension;

    public Extension(ExtensionDTO extension) {
        this.mExtension = extension;
    }

    public NumberDTO getNumber() {
        // Uses the fixed number first and the mobile number as fallback, the same rule as
        // ContactItem.
        return this.mExtension != null && this.mExtension.getContact() != null ? (this.mExtension.getContact().getFixed() != null ? this.mExtension.getContact().getFixed() : this.mExtension.getContact().getMobile()) : null;
    }

    public String getFirstName() {
        return this.mExtension != null && this.mExtension.getContact() != null ? this.mExtension.getContact().getFirstName() : null;
    }

    public String getLastName() {
        return this.mExtension != null && this.mExtension.getContact() != null ? this.mExtension.getContact().getLastName() : null;
    }

    public String getDepartment() {
        return this.mExtension != null && this.mExtension.getContact() != null ? this.mExtension.getContact().getDepartment() : null;
    }

    public ExtensionDTO getExtensionDTO() {
        return this.mExtension;
    }

    public ContactDTO getContact() {
        // Unlike the name getters, this does not check the extension for null.
        return this.mExtension.getContact();
    }

    public ExtensionEntityKey getKey() {
        return this.mExtension.getKey();
    }

    public String getTitle() {
        // Goes through getContact, so the extension must be set, while a null contact is passed on
        // to ContactHelper.
        return ContactHelper.getContactTitleFromContact(this.getContact(), false);
    }
}
