/*
 * Collects logged calls that share one number, time, call type and contact, so they can be shown
 * as a single entry. Calls are appended in insertion order to a list created in the constructor.
 * setContact copies the contact onto every call already added, and getNumberDTO reads the number
 * from the first call.
 */
package se.valtatix.android.otg.shared.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;

public class LoggedCallGroup implements Serializable
{
	private static final long		serialVersionUID	= 1L;

	private String					mNumber				= null;
	/**
	 * Boxed Long: setTime accepts null, but Listable.getTime unboxes this value.
	 */
	private Long					mTime				= 0L;
	private LoggedCallDTO.LoggedCallType				mType;

	private List<LoggedCallDTO>	mLoggedCalls		= null;
	private ContactDTO				mContact			= null;

	public LoggedCallGroup(String pNumber, long pTime, LoggedCallDTO.LoggedCallType pType, ContactDTO pContact)
	{
		mNumber = pNumber;
		mTime = pTime;
		mType = pType;
		// Always a fresh list, and no setter replaces it, so mLoggedCalls is non-null after
		// construction.
		mLoggedCalls = new LinkedList<LoggedCallDTO>();
		mContact = pContact;
	}

	public ContactDTO getContact()
	{
		return mContact;
	}

	public void setContact(ContactDTO pContact)
	{
		// Only calls already added receive the contact; calls added later keep their own contact.
		for(LoggedCallDTO l:mLoggedCalls) {
			l.setContact(pContact);
		}
		mContact = pContact;
	}

	public String getNumber()
	{
		return mNumber;
	}

	public void setNumber(String pNumber)
	{
		mNumber = pNumber;
	}

	public Long getTime()
	{
		return mTime;
	}

	public void setTime(Long pTime)
	{
		mTime = pTime;
	}

	public LoggedCallDTO.LoggedCallType getType()
	{
		return mType;
	}

	public void setType(LoggedCallDTO.LoggedCallType pType)
	{
		mType = pType;
	}

	public void addLoggedCall(LoggedCallDTO pLoggedcall)
	{
		mLoggedCalls.add(pLoggedcall);
	}

	/**
	 * Returns the internal list itself, so changes made by callers change the group.
	 */
	public List<LoggedCallDTO> getLoggedCalls()
	{
		return mLoggedCalls;
	}

	public NumberDTO getNumberDTO()
	{
		NumberDTO res = null;
		// Returns null when the group has no calls or its first call has no telephone number.
		if(mLoggedCalls != null && mLoggedCalls.size() > 0 && mLoggedCalls.get(0).getTelephoneNumber() != null)
		{
			res = mLoggedCalls.get(0).getTelephoneNumber();
		}
		return res;
	}
}
