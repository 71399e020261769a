/*
 * Wraps a voice message record as a history entry. Most getters pass straight through to the
 * record, and one local flag tracks whether its sound is held locally. getContact resolves who
 * left the message by trying, in order, the extension's contact, then the record's own contact
 * preferring a cached copy, then a phone-book match, and last a bare contact built from an E.164
 * number.
 */
package se.valtatix.android.otg.module.voicemessage;

import java.util.Date;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.VoiceMessageDTO;
import se.valtatix.commons.util.PhoneNumberUtils;

public class VoiceMessage extends HistoryItem {

    private VoiceMessageDTO mVoiceMessageDTO;
    /**
     * Starts false and changes only through setLocalSound.
     */
    private boolean mLocalSound = false;

    public VoiceMessage(VoiceMessageDTO voiceMessageDTO) {
        mVoiceMessageDTO = voiceMessageDTO;
    }

    @Override
    public HistoryItem.HistoryItemType getType() {
        return HistoryItem.HistoryItemType.VOICEMESSAGE;
    }

    @Override
    public ContactDTO getContact() {
        // First check if there is a named contact in the Valtatix system
        ContactDTO contact;
        if (getExtensionDTO() != null) {
            contact = getExtensionDTO().getContact();
        } else if (mVoiceMessageDTO.getContact() != null) { // Otherwise check if Valtatix gave us another contact
            // With a key, the cached copy wins; a cache miss falls through to the record's own
            // contact.
            if (mVoiceMessageDTO.getContact().getKey() != null) {
                contact = ValtatixApplication.getAPIClient().getCache().getContact(mVoiceMessageDTO.getContact().getKey());
                if (contact != null) {
                    return contact;
                }
            } else if (ValtatixApplication.getAPIClient().getCache().getContact(getNumber()) != null) {
                return ValtatixApplication.getAPIClient().getCache().getContact(getNumber());
            }
            return mVoiceMessageDTO.getContact();
        } else {
            //Otherwise check if the contact is found in the phonebook
            contact = getPhoneBookContact();
            if (contact != null) {
                return contact;
            }

            // Finally check if we have a phoneNumber and return a contact containing the phonenumber
            if (getNumber() == null || getNumber().getType() != NumberDTO.NumberType.E164) {
                return null;
            }
            contact = new ContactDTO();
            // The number goes in the mobile or fixed slot, depending on whether it is a valid
            // mobile number for its country code.
            if (PhoneNumberUtils.isValidMobileNumberInCountry(getNumber().getNationalFormat(), getNumber().getCountryCode())) {
                contact.setMobile(getNumber());
            } else {
                contact.setFixed(getNumber());
            }
            // A null type marks this as a built contact, which the presenter's
            // addExtensionAndContactToItems treats as still unresolved.
            contact.setType(null);
        }
        return contact;
    }

    @Override

    public Date getReceivedTime() {
        return mVoiceMessageDTO.getReceivedDate();
    }

    @Override
    public int getDurationInSeconds() {
        return mVoiceMessageDTO.getDurationInSeconds();
    }

    @Override
    public NumberDTO getNumber() {
        // A new number object is built from the record's raw number on every call.
        return Utils.createNumberDTO(mVoiceMessageDTO.getNumber(), null);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void updateContact(ContactDTO contact) {
        if (mVoiceMessageDTO != null) {
            mVoiceMessageDTO.setContact(contact);
        }
    }

    public VoiceMessageDTO.VoiceMessageState getVoiceMessageState() {
        return mVoiceMessageDTO.getVoiceMessageState();
    }

    public void setVoiceMessageState(VoiceMessageDTO.VoiceMessageState state) {
        mVoiceMessageDTO.setVoiceMessageState(state);
    }

    public String getVoiceMessageUniqueId() {
        return mVoiceMessageDTO.getUniqueId();
    }

    public VoiceMessageDTO getData() {
        return mVoiceMessageDTO;
    }

    public void setLocalSound(boolean localSound) {
        mLocalSound = localSound;
    }

    public boolean hasLocalSound() {
        return mLocalSound;
    }
}
