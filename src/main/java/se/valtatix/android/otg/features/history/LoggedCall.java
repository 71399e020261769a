/*
 * Wraps a logged call record as a history item, reading its time, number, duration and call type
 * from the record. Its type is RECORDED_CALL only when recordings are shown and a recording
 * exists, and that type also decides whether duration comes from the recording or from the call.
 * getContact tries the extension first, then either the record's contact against the cache, or the
 * phone book followed by a contact built from an E164 number.
 */
package se.valtatix.android.otg.features.history;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.SoundDTO;
import se.valtatix.commons.util.PhoneNumberUtils;

public class LoggedCall extends HistoryItem
{
    private static final Logger LOG = LoggerFactory.getLogger(LoggedCall.class);

    public int matchedCalls = 0;
	public LoggedCallDTO mLoggedCallDTO;
	private boolean mShowRecordings;
	private boolean mLocalSound = false;

	public LoggedCall(LoggedCallDTO loggedCallDTO, boolean showRecordings) {
		mLoggedCallDTO = loggedCallDTO;
		mShowRecordings = showRecordings;
	}

    /**
     * Both conditions are needed: a call built with showRecordings false stays LOGGED_CALL even
     * when it has a recording.
     */
    @Override
	public HistoryItemType getType() {
        if (mShowRecordings && getRecording() != null) {
			return HistoryItemType.RECORDED_CALL;
        } else {
			return HistoryItemType.LOGGED_CALL;
        }
	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * Returns null when the record names a non-global contact that neither key nor number finds in
	 * the cache, or when there is no record contact, no phone book match, and the number is
	 * missing or not E164.
	 */
	@Override
	public ContactDTO getContact() {
        if (getExtensionDTO() != null) {
            // a known extension has been called, return it!
            return getExtensionDTO().getContact();
        }
        // See if the recipient is in the loggedCall

        if (mLoggedCallDTO.getContact() != null) {

            //If key is same match - else try matching against cache with number - else try global matching
            if (mLoggedCallDTO.getContact().getKey() != null ) {
                // A keyed contact is looked up by key only; the number is tried only when the
                // record's contact has no key.
                ContactDTO contactDTO = ValtatixApplication.getAPIClient().getCache().getContact(mLoggedCallDTO.getContact().getKey());
                if (contactDTO != null) {
                    return contactDTO;
                }
            } else {
                if (  ValtatixApplication.getAPIClient().getCache().getContact(getNumber()) != null  ) {
                    return ValtatixApplication.getAPIClient().getCache().getContact(getNumber());
                }
            }

            // A global contact not found in the cache falls back to the record's own contact.
            if (mLoggedCallDTO.getContact().getType() == ContactDTO.ContactDTOType.global) {
                return mLoggedCallDTO.getContact();
            }

        } else {

            // try lookup in phone book
            ContactDTO phoneBookContact = getPhoneBookContact();
            if (phoneBookContact != null) {
                return phoneBookContact;
            } else {
                // No phonebook contact, can we get anything from E164 contactDTO?
                if (getNumber() != null) {
                    if (getNumber().getType() == NumberDTO.NumberType.E164) {
                        // The built contact gets the number as mobile when it validates as a
                        // mobile number for its country, otherwise as fixed, and its type is
                        // cleared to null.
                        ContactDTO contactDTO = new ContactDTO();
                        boolean isValid = PhoneNumberUtils.isValidMobileNumberInCountry(getNumber().getNationalFormat(), getNumber().getCountryCode());

                        // A contact cached for this number takes precedence over the built one.
                        if (ValtatixApplication.getAPIClient().getCache().getContact(getNumber()) != null) {
                            return ValtatixApplication.getAPIClient().getCache().getContact(getNumber());
                        } // Cannot map with contact cache.
                        else if (isValid) {
                            contactDTO.setMobile(getNumber());
                        } else {
                            contactDTO.setFixed(getNumber());
                        }
                        contactDTO.setType(null);

                        return contactDTO;
                    }
                }
            }
        }

		return null;
	}

	@Override
	public Date getReceivedTime() {
		return mLoggedCallDTO.getStartTime();
	}

	@Override
	public int getDurationInSeconds() {
        // Recorded calls report the recording's length; ordinary calls report the record's own
        // duration.
        if (getType() == HistoryItemType.RECORDED_CALL) {
            SoundDTO sound = getRecording();
            if (sound == null)
            {
                return 0;
            } else {
                //Guard against a missing duration on the recording.
                try {
                    return sound.getDurationSeconds();
                } catch (NullPointerException e){
                    LOG.error("caught exception, returning 0, sounddto was null in loggedcall " + e);
                    return 0;
                }

            }
        } else {
            return mLoggedCallDTO.getDurationInSeconds();
        }
	}

	@Override
	public NumberDTO getNumber() {
		return mLoggedCallDTO.getTelephoneNumber();
	}

	@Override
	public void updateContact(ContactDTO contactDTO) {
		// Ignored when no record is held.
		if (mLoggedCallDTO != null)
			mLoggedCallDTO.setContact(contactDTO);
	}

	public LoggedCallDTO.LoggedCallType getLoggedCallType() {
		return mLoggedCallDTO.getLoggedCallType();
	}

	public SoundDTO getRecording() {
		return mLoggedCallDTO.getRecord();
	}

	public LoggedCallDTO getData() {
		return mLoggedCallDTO;
	}

	public int getMatchedCalls() {
		return matchedCalls;
	}

	public void setLocalSound(boolean localSound){
		mLocalSound = localSound;
	}

	public boolean hasLocalSound(){
		return mLocalSound;
	}

}
