/*
 * Holds the settings for a refer announcement: which phrase to use, the action after it, whether
 * to announce the until-time, and a refer entry. Both enums map to and from lowercase JSON text
 * through fromString and toString. getGroupId joins "SpokenNotification" with hashCode, and
 * setGroupId ignores its input.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public class ProfileSpokenNotificationDTO implements Serializable
{

	private static final long serialVersionUID = 1L;

	private ReferPhraseType referPhraseType;
	private ReferActionType referActionType;
	private Boolean announceReferUntilTime;
	private ReferEntryDTO referEntry;

	private final String GROUP_ID_PREFIX = "SpokenNotification";

	public enum ReferPhraseType
	{
		STANDARD("standard"), FIRSTNAME("firstname"), BOTH("both"),
		/**
		 * UNKNOWN maps to the empty string, so it is written as "" and an empty string is read
		 * back as UNKNOWN. Any unmatched text or null also falls through to UNKNOWN.
		 */
		UNKNOWN("");

		private final String text;

		private ReferPhraseType(final String text)
		{
			this.text=text;
		}

		@JsonCreator
		public static ReferPhraseType fromString(String string)
		{
			for (final ReferPhraseType r: ReferPhraseType.values())
			{
				if (r.text.equals(string))
				{
					return r;
				}
			}
			return UNKNOWN;
		}

		@Override
		@JsonValue
		public String toString()
		{
			return text;
		}
	}

	public enum ReferActionType
	{
		HANGUP("hangup"), LOOP("loop"), NOOP("noop"),
		/**
		 * Same mapping as ReferPhraseType: UNKNOWN is "" and is also the fallback.
		 */
		UNKNOWN("");

		private final String text;

		private ReferActionType(final String text)
		{
			this.text=text;
		}

		@JsonCreator
		public static ReferActionType fromString(String string)
		{
			for (final ReferActionType r: ReferActionType.values())
			{
				if (r.text.equals(string))
				{
					return r;
				}
			}
			return UNKNOWN;
		}

		@Override
		@JsonValue
		public String toString()
		{
			return text;
		}
	}

	public ReferPhraseType getReferPhraseType()
	{
		return referPhraseType;
	}

	public void setReferPhraseType(ReferPhraseType referPhraseType)
	{
		this.referPhraseType=referPhraseType;
	}

	public ReferActionType getReferActionType()
	{
		return referActionType;
	}

	public void setReferActionType(ReferActionType referActionType)
	{
		this.referActionType=referActionType;
	}

	public Boolean getAnnounceReferUntilTime()
	{
		return announceReferUntilTime;
	}

	public void setAnnounceReferUntilTime(Boolean announceReferUntilTime)
	{
		this.announceReferUntilTime=announceReferUntilTime;
	}

	public ReferEntryDTO getReferEntry()
	{
		return referEntry;
	}

	public void setReferEntry(ReferEntryDTO referEntry)
	{
		this.referEntry=referEntry;
	}

	/**
	 * Example: with all hashed fields null the id is "SpokenNotification-0".
	 */
	public String getGroupId()
	{
		return GROUP_ID_PREFIX + "-" + this.hashCode();
	}

	public void setGroupId(String groupId) {}

	/**
	 * Mixes both enum names, the flag and only the key of the refer entry, so other changes inside
	 * the entry keep the same id. With only announceReferUntilTime false: 1237 × 31 = 38347.
	 */
	public int hashCode()
	{
		int prime = 31;
		int result = 0;
		result = prime * result + ((referPhraseType==null) ? 0 : referPhraseType.name().hashCode());
		result = prime * result + ((referActionType==null) ? 0 : referActionType.name().hashCode());
		result = prime * result + ((announceReferUntilTime==null) ? 0 : announceReferUntilTime.hashCode());
		result = prime * result + ((referEntry==null || referEntry.getKey()==null) ? 0 : referEntry.getKey().hashCode());
		return result;
	}

}
