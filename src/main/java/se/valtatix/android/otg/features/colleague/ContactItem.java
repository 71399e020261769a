/*
 * Adapts a ContactDTO to ColleagueItem. Each field getter returns null when no DTO is wrapped. A
 * phone book flag, false until setIsPhoneBookContact is called, is kept alongside.
 */
package se.valtatix.android.otg.features.colleague;

import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.NumberDTO;

public class ContactItem extends ColleagueItem {
    private boolean isPhoneBookContact = false;
    private ContactDTO mContactDTO;

    public ContactItem(ContactDTO mContactDTO) {
        this.mContactDTO = mContactDTO;
    }

    /**
     * Prefers the fixed number and falls back to mobile; returns null when there is no DTO.
     */
    public NumberDTO getNumber() {
        return this.mContactDTO != null ? (this.mContactDTO.getFixed() != null ? this.mContactDTO.getFixed() : this.mContactDTO.getMobile()) : null;
    }

    public String getFirstName() {
        return this.mContactDTO != null ? this.mContactDTO.getFirstName() : null;
    }

    public String getLastName() {
        return this.mContactDTO != null ? this.mContactDTO.getLastName() : null;
    }

    public String getDepartment() {
        return this.mContactDTO != null ? this.mContactDTO.getDepartment() : null;
    }

    public ContactDTO getContact() {
        return this.mContactDTO;
    }

    public String getTitle() {
        // The title is built by ContactHelper from the wrapped DTO, with false as its second
        // argument.
        return ContactHelper.getContactTitleFromContact(this.mContactDTO, false);
    }

    public void setIsPhoneBookContact(boolean isPhoneBookContact) {
        this.isPhoneBookContact = isPhoneBookContact;
    }

    public boolean isPhoneBookContact() {
        return this.isPhoneBookContact;
    }
}
