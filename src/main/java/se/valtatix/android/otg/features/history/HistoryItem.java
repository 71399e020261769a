/*
 * Base for entries in the history list, whose kinds are listed in HistoryItemType. Subclasses
 * supply time, duration, number and contact. This class keeps a phone book contact and an
 * extension record set from outside, which back getActiveProfile and getExtensionState. It is
 * Serializable because HistoryFragment puts an item into an Intent extra. Items compare by
 * received time.
 */
package se.valtatix.android.otg.features.history;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.ProfileDTO;

public abstract class HistoryItem implements Serializable, Comparable<HistoryItem>, PresentableItem
{
	private static final long serialVersionUID = 1L;
	private ContactDTO mPhoneBookContact;
    private ExtensionDTO mExtensionDTO;

	public abstract HistoryItemType getType();

	public abstract Date getReceivedTime();

	public abstract int getDurationInSeconds();

	public abstract NumberDTO getNumber();

	public abstract ContactDTO getContact();

    public abstract void updateContact(ContactDTO contactDTO);

	public void setPhoneBookContact(ContactDTO contactDTO)
	{
		mPhoneBookContact = contactDTO;
	}
    public ContactDTO getPhoneBookContact()
    {
        return mPhoneBookContact;
    }

    public ExtensionDTO getExtensionDTO()
    {
        return mExtensionDTO;
    }
    public void setExtensionDTO(ExtensionDTO extensionDTO)
    {
        mExtensionDTO = extensionDTO;
    }

    /**
     * Returns null until an extension has been set.
     */
    public ProfileDTO getActiveProfile()
    {
        if (mExtensionDTO != null)
        {
            return mExtensionDTO.getActiveProfile();
        }
        return null;
    }

    /**
     * Returns null until an extension has been set.
     */
    public ExtensionDTO.ExtensionState getExtensionState()
    {
        if (mExtensionDTO != null)
        {
            return mExtensionDTO.getState();
        }
        return null;
    }

	public enum HistoryItemType
	{
		LOGGED_CALL, VOICEMESSAGE, RECORDED_CALL
	}

    @Override
    public int compareTo(HistoryItem compareItem)
    {
        if (compareItem != null && compareItem.getReceivedTime() != null)
        {
            if (this.getReceivedTime() == null)
            {
                return -1;
            }
            return this.getReceivedTime().compareTo(compareItem.getReceivedTime());
        }
        return 1;
    }
}
