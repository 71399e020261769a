/*
 * Wraps a conference record as a service list item, deriving a display title and a synthetic
 * contact from it.
 */
package se.valtatix.android.otg.features.service;

import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.NumberDTO;

public class ConferenceItem extends ServiceItem {

    private ConferenceDTO mConferenceDTO;

    public ConferenceItem(ConferenceDTO conferenceDTO) {
        mConferenceDTO = conferenceDTO;
    }

    /**
     * Prefers the conference name, then the text form of its number; a null record gives a null
     * title.
     */
    public String getTitle() {
        if (mConferenceDTO == null)
            return null;
        if (mConferenceDTO.getName() != null)
            return mConferenceDTO.getName();
        return mConferenceDTO.getNumber().toString();
    }

    /**
     * Keeps only the E.164 value of the number; returns null when the number or that value is
     * missing.
     */
    public NumberDTO getNumber() {
        if (mConferenceDTO.getNumber() != null && mConferenceDTO.getNumber().getE164() != null)
            return Utils.createNumberDTO(mConferenceDTO.getNumber().getE164(), null);
        return null;
    }

    @Override
    public ContactDTO getContact() {
        if (mConferenceDTO != null) {
            // A new contact is built on each call, with the derived number as its fixed number and
            // the title as its first name.
            ContactDTO contactDTO = new ContactDTO();
            contactDTO.setFixed(getNumber());
            contactDTO.setFirstName(getTitle());
            return contactDTO;
        }
        return null;
    }

    public ConferenceDTO getConference() {
        return mConferenceDTO;
    }
}
