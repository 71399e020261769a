/*
 * A contact item that adds nothing to ContactItem and simply wraps a ContactDTO.
 */
package se.valtatix.android.otg.features.colleague;

import se.valtatix.api.internal.dto.ContactDTO;

public class Contact extends ContactItem {
    public Contact(ContactDTO contact) {
        super(contact);
    }
}
