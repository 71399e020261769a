/*
 * Wraps one data object so list rows can treat refers, queues, extensions, conferences, conference
 * members, contacts and call-log items through one type. The generic accessors test the wrapped
 * value with instanceof and return null, -1 or Type.Unknown when it is of another type, so callers
 * can query any Listable without casting first. Each nested subclass implements updateViewHolder
 * to write its data into the shared ViewHolder fields. Several of them call
 * ValtatixListHelper.setLiveInfo, whose boolean result decides whether the status dot is shown or
 * hidden. ExtensionListable also carries selection and changed flags through SelectableListable.
 */
package se.valtatix.android.otg.shared.data;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.ConferenceMemberDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.dto.VoiceMessageDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;

public abstract class Listable<T>
{
	/**
	 * The wrapped value, fixed at construction; every type check and typed accessor reads it, and
	 * if it is null every instanceof test fails, so they all return their default.
	 */
	private final T mData;

	protected Listable(T pData)
	{
		mData = pData;
	}

	/**
	 * The top label uses the contact only when a contact is given and pTopText is null; otherwise
	 * pTopText is written as is. If setLiveInfo reports that it filled the bottom label, the
	 * status dot is shown; otherwise pBottomText is written and the dot is made INVISIBLE, so it
	 * still keeps its space in the layout.
	 */
	protected void setContactAndActiveProfile(Context pContext, ViewHolder pHolder, String pTopText, ContactDTO pContact, ProfileDTO pProfile, Object pExtState, String pBottomText)
	{
		// Top label area (Contact or Name)
		if (pContact != null && pTopText == null)
		{
			ValtatixListHelper.setupContactInfo(pContact, pHolder.leftTopText);
		} else
		{
			pHolder.leftTopText.setText(pTopText);
			pHolder.leftTopText.setVisibility(View.VISIBLE);
		}

		// Bottom label area and status dot (Active profile or Bottom text)
		if (!ValtatixListHelper.setLiveInfo(pContext, pProfile, pExtState, pHolder.leftBottomText, pHolder.statusIcon))
		{
			pHolder.leftBottomText.setText(pBottomText);
			pHolder.leftBottomText.setVisibility(View.VISIBLE);
			pHolder.statusDotLayout.setVisibility(View.INVISIBLE);
		} else
		{
			pHolder.statusDotLayout.setVisibility(View.VISIBLE);
		}
	}

	public T getData()
	{
		return mData;
	}

	/**
	 * Covers only refer, queue and extension data; every other type, including conferences, gets
	 * null, and ConferenceListable reads its profiles straight from the ConferenceDTO instead.
	 */
	public List<ProfileDTO> getProfiles()
	{
		List<ProfileDTO> res = null;
		if (mData instanceof ReferDTO)
		{
			res = ((ReferDTO) mData).getProfiles();
		} else if (mData instanceof QueueDTO)
		{
			res = ((QueueDTO) mData).getProfiles();
		} else if (mData instanceof ExtensionDTO)
		{
			res = ((ExtensionDTO) mData).getProfiles();
		}
		return res;
	}

	/**
	 * Returns epoch milliseconds, or -1 for types without a timestamp and for chat sessions that
	 * have no latest message yet.
	 */
	public long getTime()
	{
		long res = -1;

		if (mData instanceof VoiceMessageDTO)
		{
			res = ((VoiceMessageDTO) mData).getReceivedDate().getTime();
		} else if (mData instanceof LoggedCallDTO)
		{
			res = ((LoggedCallDTO) mData).getStartTime().getTime();
		} else if (mData instanceof LoggedCallGroup)
		{
			// LoggedCallGroup stores its time as a Long that is unboxed here, so the group's time
			// must not be null when this runs.
			res = ((LoggedCallGroup) mData).getTime();
		} else if (mData instanceof ChatSessionDTO)
		{
			if(((ChatSessionDTO) mData).getLatestMessage() != null) {
				res = ((ChatSessionDTO) mData).getLatestMessage().getSent().getTime();
			}
		}
		return res;
	}


	public abstract void updateViewHolder(ColleagueContract.GlideInterface pGlide, Context pContext, ViewHolder pViewHolder);

	/**
	 * Only extension data yields an active profile here; refers and queues pass theirs to
	 * setContactAndActiveProfile directly in their own updateViewHolder.
	 */
	public ProfileDTO getActiveProfile()
	{
		ProfileDTO res = null;
		if (mData instanceof ExtensionDTO)
		{
			res = ((ExtensionDTO) mData).getActiveProfile();
		}
		return res;
	}

	/**
	 * For a ContactListable the wrapped contact itself is returned. ExtensionListable fulfils
	 * SelectableListable.getContact through this inherited method.
	 */
	public ContactDTO getContact()
	{
		ContactDTO res = null;

		if (mData instanceof ReferDTO)
		{
			res = ((ReferDTO) mData).getContact();
		} else if (mData instanceof QueueDTO)
		{
			res = ((QueueDTO) mData).getContact();
		} else if (mData instanceof ExtensionDTO)
		{
			res = ((ExtensionDTO) mData).getContact();
		} else if (mData instanceof ContactDTO)
		{
			res = (ContactDTO) mData;
		}

		return res;
	}

	public boolean isRefer()
	{
		return mData instanceof ReferDTO;
	}

	public boolean isConference()
	{
		return mData instanceof ConferenceDTO;
	}

	public boolean isQueue()
	{
		return mData instanceof QueueDTO;
	}

	public boolean isExtension()
	{
		return mData instanceof ExtensionDTO;
	}

	public boolean isVoiceMail()
	{
		return mData instanceof VoicemailDTO;
	}

	public boolean isVoiceMessage()
	{
		return mData instanceof VoiceMessageDTO;
	}

	public boolean isContact()
	{
		return mData instanceof ContactDTO;
	}

	public boolean isLoggedCall()
	{
		return mData instanceof LoggedCallDTO;
	}

	public boolean isLoggedCallGroup()
	{
		return mData instanceof LoggedCallGroup;
	}
	public boolean isChatSession() { return mData instanceof ChatSessionDTO; }

	public ReferDTO getRefer()
	{
		ReferDTO res = null;
		if (mData instanceof ReferDTO)
		{
			res = (ReferDTO) mData;
		}
		return res;
	}

	public QueueDTO getQueue()
	{
		QueueDTO res = null;
		if (mData instanceof QueueDTO)
		{
			res = (QueueDTO) mData;
		}
		return res;

	}

	public ExtensionDTO getExtension()
	{
		ExtensionDTO res = null;
		if (mData instanceof ExtensionDTO)
		{
			res = (ExtensionDTO) mData;
		}
		return res;
	}

	public VoicemailDTO getVoiceMail()
	{
		VoicemailDTO res = null;
		if (mData instanceof VoicemailDTO)
		{
			res = (VoicemailDTO) mData;
		}
		return res;
	}

	public ConferenceDTO getConference()
	{
		ConferenceDTO res = null;
		if (mData instanceof ConferenceDTO)
		{
			res = (ConferenceDTO) mData;
		}
		return res;
	}

	public VoiceMessageDTO getVoiceMessage()
	{
		VoiceMessageDTO res = null;
		if (mData instanceof VoiceMessageDTO)
		{
			res = (VoiceMessageDTO) mData;
		}
		return res;

	}

	public LoggedCallDTO getLoggedCall()
	{
		LoggedCallDTO res = null;
		if (mData instanceof LoggedCallDTO)
		{
			res = (LoggedCallDTO) mData;
		}
		return res;

	}

	public LoggedCallGroup getLoggedCallGroup()
	{
		LoggedCallGroup res = null;
		if (mData instanceof LoggedCallGroup)
		{
			res = (LoggedCallGroup) mData;
		}
		return res;
	}

	

	/**
	 * Contact, conference member and chat-session data all fall through to Unknown, because the
	 * Contact, ChatSession and MainNumberListable values are never produced by this method.
	 */
	public Type getType()
	{
		Type res = Type.Unknown;
		if (isExtension())
		{
			res = Type.Extension;
		} else if (isRefer())
		{
			res = Type.Refer;
		} else if (isQueue())
		{
			res = Type.Queue;
		} else if (isLoggedCall())
		{
			res = Type.LoggedCall;
		} else if (isLoggedCallGroup())
		{
			res = Type.LoggedCallGroup;
		} else if (isVoiceMail())
		{
			res = Type.Voicemail;
		} else if (isVoiceMessage())
		{
			res = Type.Voicemessage;
		} else if (isConference())
		{
			res = Type.Conference;
		}

		return res;
	}

	public enum Type
	{
		Refer, Queue, Extension, LoggedCall, LoggedCallGroup, Voicemail, Voicemessage, Conference, Contact, ChatSession, Unknown, MainNumberListable
	}


	public static final class ContactListable extends Listable<ContactDTO>
	{
		public ContactListable(ContactDTO pData)
		{
			super(pData);
		}

		@Override
		public void updateViewHolder(ColleagueContract.GlideInterface pGlide, Context pContext, ViewHolder pViewHolder)
		{
			ContactDTO contact = getContact();
			// The source label is only a fallback: it is replaced below by the national format of
			// the contact's best number whenever one exists.
			String company = ContactHelper.getSourceFromContact(pContext, contact);
			ValtatixListHelper.setupContact(pContext, contact, pViewHolder.leftTopText, pViewHolder.rightIcon);
			pViewHolder.rightIcon.setTag(contact);
			pViewHolder.leftIcon.setVisibility(View.VISIBLE);
			GlideHelper.getOvalAvatar(pContext, pGlide.getRequestManager(), contact, null).into(pViewHolder.leftIcon);

			if (contact != null)
			{
				NumberDTO bestNumber = ContactHelper.getBestNumberFromContactDTO(contact);
				if (bestNumber != null)
				{
					company = bestNumber.getNationalFormat();
				}
			}
			pViewHolder.leftBottomText.setText(company);
			pViewHolder.leftBottomText.setVisibility(View.VISIBLE);
			// Plain contacts have no live status, so the dot is removed from the layout and any
			// animation still running on the status icon is cleared.
			pViewHolder.statusDotLayout.setVisibility(View.GONE);
			pViewHolder.statusIcon.setAnimation(null);

			if (contact != null)
			{
				// Runs after setupContact, so its changes to leftTopText are the ones left in
				// place.
				ValtatixListHelper.setupContactInfo(contact, pViewHolder.leftTopText);
			}
			pViewHolder.centerIcon.setVisibility(View.GONE);
		}
	}


	public static final class ReferListable extends Listable<ReferDTO>
	{
		public ReferListable(ReferDTO pData)
		{
			super(pData);
		}

		@Override
		public void updateViewHolder(ColleagueContract.GlideInterface pGlide, Context pContext, ViewHolder pViewHolder)
		{
			ReferDTO refer = getRefer();
			// The name is read without a null check, so a ReferListable must wrap non-null data.
			String name = refer.getName();
			pViewHolder.statusDotLayout.setVisibility(View.GONE);

			pViewHolder.rightIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(pContext, R.drawable.ic_call_white_24dp, pContext.getResources().getColor(R.color.flow_mid_grey_50)));

			pViewHolder.rightIcon.setTag(refer);
			// The call icon is shown only when the refer's contact has a number; otherwise it is
			// made INVISIBLE, which keeps the row's layout unchanged.
			if (refer != null && refer.getContact() != null && ContactHelper.contactHasNumber(refer.getContact()))
			{
				pViewHolder.rightIcon.setVisibility(View.VISIBLE);
			} else
			{
				pViewHolder.rightIcon.setVisibility(View.INVISIBLE);
			}
			// Because the refer name is passed as top text, the contact branch in
			// setContactAndActiveProfile is taken only when the name is null; the refer state is
			// the extra state handed to setLiveInfo, and the bottom fallback is empty.
			setContactAndActiveProfile(pContext, pViewHolder, name,
					refer.getContact() != null ? refer.getContact() : null, refer.getActiveProfile(),
					refer.getReferState(), "");

			pViewHolder.leftIcon.setImageDrawable(pContext.getResources().getDrawable(R.drawable.ic_ivr_white_48dp));
			pViewHolder.leftIcon.setVisibility(View.VISIBLE);
		}
	}

	public static final class QueueListable extends Listable<QueueDTO>
	{
		public QueueListable(QueueDTO pData)
		{
			super(pData);
		}

		@Override
		public void updateViewHolder(ColleagueContract.GlideInterface pGlide, Context pContext, ViewHolder pViewHolder)
		{
			QueueDTO queue = getQueue();
			String name = queue.getDescription();

			pViewHolder.rightIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(pContext, R.drawable.ic_call_white_24dp, pContext.getResources().getColor(R.color.flow_mid_grey_50)));
			pViewHolder.rightIcon.setTag(queue);

			if (queue != null && queue.getContact() != null && ContactHelper.contactHasNumber(queue.getContact()))
			{
				pViewHolder.rightIcon.setVisibility(View.VISIBLE);
			} else
			{
				pViewHolder.rightIcon.setVisibility(View.INVISIBLE);
			}
			// Same flow as for refers, using the queue description as the title and the queue
			// state as the extra state.
			setContactAndActiveProfile(pContext, pViewHolder, name,
					queue.getContact() != null ? queue.getContact() : null, queue.getActiveProfile(),
					queue.getQueueState(), "");

			// Set after setContactAndActiveProfile, so it overrides whatever that call chose and
			// queue rows never show the status dot.
			pViewHolder.statusDotLayout.setVisibility(View.GONE);

			pViewHolder.leftIcon.setImageDrawable(pContext.getResources().getDrawable(R.drawable.ic_people_black_24dp));
			pViewHolder.leftIcon.setVisibility(View.VISIBLE);
		}
	}

	public static final class ConferenceListable extends Listable<ConferenceDTO>
	{
		public ConferenceListable(ConferenceDTO pData)
		{
			super(pData);
		}

		@Override
		public void updateViewHolder(ColleagueContract.GlideInterface pGlide, Context pContext, ViewHolder pViewHolder)
		{
			ConferenceDTO conf = getData();
			String name = conf.getName();
			List<ProfileDTO> profiles = conf.getProfiles();
			ConferenceDTO.ConferenceState state = conf.getState();

			pViewHolder.statusDotLayout.setVisibility(View.GONE);
			pViewHolder.rightIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(pContext, R.drawable.ic_call_white_24dp, pContext.getResources().getColor(R.color.flow_mid_grey_50)));
			pViewHolder.rightIcon.setTag(conf);
			pViewHolder.rightIcon.setVisibility(View.VISIBLE);

			// Picks the first profile whose active flag is Boolean.TRUE; a null flag is checked
			// before unboxing and skipped. With no match, profile stays null and setLiveInfo
			// receives null.
			ProfileDTO profile = null;
			if (profiles != null)
			{
				for (ProfileDTO p : profiles)
				{
					if (p.getActive() != null && p.getActive())
					{
						profile = p;
						break;
					}
				}
			}

			pViewHolder.leftTopText.setText(name);
			pViewHolder.leftTopText.setVisibility(View.VISIBLE);
			if (!ValtatixListHelper.setLiveInfo(pContext, profile, state, pViewHolder.leftBottomText, pViewHolder.statusIcon))
			{
				pViewHolder.leftBottomText.setText("");
				pViewHolder.leftBottomText.setVisibility(View.VISIBLE);
				pViewHolder.statusDotLayout.setVisibility(View.INVISIBLE);
			} else
			{
				pViewHolder.statusDotLayout.setVisibility(View.VISIBLE);
			}
			List<ConferenceMemberDTO> members = conf.getConferenceMembers();
			// The badge shows the member count as text, for example three members gives "3"; a
			// null or empty member list hides it completely.
			if (members != null && members.size() > 0)
			{
				pViewHolder.notificationNumber.setVisibility(View.VISIBLE);
				pViewHolder.notificationNumber.setText(members.size() + "");

			} else
			{
				pViewHolder.notificationNumber.setVisibility(View.GONE);
			}
			pViewHolder.leftIcon.setImageDrawable(pContext.getResources().getDrawable(R.drawable.ic_valtatix_my_conference_white_48dp));
			pViewHolder.leftIcon.setVisibility(View.VISIBLE);
		}
	}

	public static final class ConferenceMemberListable extends Listable<ConferenceMemberDTO>
	{
		public ConferenceMemberListable(ConferenceMemberDTO pData)
		{
			super(pData);
		}

		@Override
		public void updateViewHolder(ColleagueContract.GlideInterface pGlide, Context pContext, ViewHolder pViewHolder)
		{
			ContactDTO contact = null;
			ExtensionDTO extension = null;

			ConferenceMemberDTO cMember = getData();
			// The contact is resolved in order: the cached extension for the caller's E164 number,
			// then the member's own contact, then a device contact lookup by number, and last a
			// new personal ContactDTO holding the number as its fixed number. If there is no
			// caller id, contact stays null.
			if (cMember != null && cMember.getCallerId() != null)
			{
				// The extension cache is consulted only when the context is a ValtatixActivity and
				// an API client exists.
				if (pContext instanceof ValtatixActivity)
				{
					NumberDTO num = null;
					if (ValtatixApplication.getAPIClient() != null && cMember.getCallerId().getE164() != null)
					{
						num = Utils.createNumberDTO(cMember.getCallerId().getE164(), null);
						extension = ValtatixApplication.getAPIClient().getCache().getExtension(num);
					}
				}

				if(extension != null) {
					contact = extension.getContact();
				} else if(cMember.getContact() != null) {
					contact = cMember.getContact();
				} else {

					NumberDTO num = null;
					if (cMember.getCallerId() != null && cMember.getCallerId().getE164() != null)
					{
						num = Utils.createNumberDTO(cMember.getCallerId().getE164(), null);
					}
					// num is null when the caller id has no E164 value, and in that case the
					// lookup gets null.
					List<ContactDTO> contacts = ContactHelper.fetchContactFromCompleteNumber(pContext, num);
					if (contacts.isEmpty() == false)
					{
						// When several device contacts match the number, the first one returned is
						// used.
						contact = contacts.get(0);
					} else
					{
						contact = new ContactDTO();
						contact.setFixed(num);
						contact.setType(ContactDTO.ContactDTOType.personal);
					}
				}
			}

			ValtatixListHelper.setupContact(pContext, contact, pViewHolder.leftTopText, pViewHolder.rightIcon);
			// cMember is dereferenced from here on, so the member data must be non-null even
			// though the block above checks it.
			if (cMember.getJoinTime() != null)
			{
				// Elapsed time since joining, converted from milliseconds to whole seconds; for
				// example, joining 125000 ms ago gives 125 seconds, which is then formatted with
				// the COLON style.
				long duration = System.currentTimeMillis() - cMember.getJoinTime().getTime();
				pViewHolder.rightBottomText.setText(DateFormatHelper.formatDuration((int) (duration / 1000)).getString(DateFormatHelper.Duration.FormatType.COLON));

				pViewHolder.rightBottomText.setVisibility(View.VISIBLE);
				pViewHolder.rightBottomText.setTag(cMember.getKey());
			} else
			{
				pViewHolder.rightBottomText.setVisibility(View.INVISIBLE);
			}

			// The bottom text and status dot are cleared first, so that a member without a known
			// extension shows neither.
			pViewHolder.leftBottomText.setText("");
			pViewHolder.statusDotLayout.setVisibility(View.INVISIBLE);
			if (extension != null)
			{
				if (!ValtatixListHelper.setLiveInfo(pContext, extension.getActiveProfile(), extension.getState(), pViewHolder.leftBottomText, pViewHolder.statusIcon))
				{
					pViewHolder.statusDotLayout.setVisibility(View.INVISIBLE);
				} else
				{
					pViewHolder.statusDotLayout.setVisibility(View.VISIBLE);
				}
				// The right icon's tag takes the most specific object available: the extension,
				// then the resolved contact, then the raw member.
				pViewHolder.rightIcon.setTag(extension);
			} else if (contact != null)
			{
				pViewHolder.rightIcon.setTag(contact);
			} else
			{
				pViewHolder.rightIcon.setTag(cMember);
			}

			// The empty-avatar placeholder covers the case where contact is still null.
			GlideHelper.getOvalAvatar(pContext, pGlide.getRequestManager(), contact,
					new RequestOptions().placeholder(R.drawable.empty_avatar_48)).into(pViewHolder.leftIcon);
			pViewHolder.leftIcon.setVisibility(View.VISIBLE);
			pViewHolder.centerIcon.setVisibility(View.GONE);
		}
	}

	public static final class ExtensionListable extends Listable<ExtensionDTO> implements SelectableListable
	{
		/**
		 * Row options: hideRightIcon suppresses the call icon, and rightIconResourceId replaces
		 * the default call drawable when it is not null.
		 */
		private boolean hideRightIcon = false;
		private Integer rightIconResourceId = null;

		public ExtensionListable(ExtensionDTO pData)
		{
			super(pData);
		}

		public ExtensionListable(ExtensionDTO pData, boolean hideRightIcon, Integer rightIconResourceId)
		{
			super(pData);
			this.hideRightIcon = hideRightIcon;
			this.rightIconResourceId = rightIconResourceId;
		}

		@Override
		public void updateViewHolder(ColleagueContract.GlideInterface pGlide, Context pContext, ViewHolder pViewHolder)
		{
			// The plain list path always loads the avatar; only callers of the SelectableListable
			// overload can skip it.
			updateViewHolder(pGlide, false, pContext, pViewHolder);
		}

		public void setHideRightIcon(boolean pHideRightIcon)
		{
			hideRightIcon = pHideRightIcon;
		}

		public void setRightIconResourceId(Integer pRightIconResourceId)
		{
			rightIconResourceId = pRightIconResourceId;
		}

		private boolean mSelected = false;
		private boolean mChanged = false;

		/**
		 * mChanged is set only on a real transition, for example false to true, and is never
		 * cleared here. A repeated call with the same value leaves it as it was, so callers reset
		 * it through setChanged(false).
		 */
		@Override
		public void setSelected(boolean selected)
		{
			if (mSelected != selected)
			{
				mChanged = true;
			}
			mSelected = selected;
		}

		@Override
		public boolean isSelected()
		{
			return mSelected;
		}

		@Override
		public boolean isChanged()
		{
			return mChanged;
		}

		@Override
		public void setChanged(boolean pChanged)
		{
			mChanged = pChanged;
		}

		public ContactDTO getContactDTO()
		{
			ContactDTO contact = null;
			if (getData() != null && getData().getContact() != null)
			{
				contact = getData().getContact();
			}
			return contact;
		}

		@Override
		public void updateViewHolder(ColleagueContract.GlideInterface pGlide, boolean pSkipAvatar, Context pContext, ViewHolder pViewHolder)
		{
			ExtensionDTO extension = getExtension();
			boolean noCall = false;
			// noCall is set when there is no extension, no contact or no number on the contact; it
			// hides the call icon the same way hideRightIcon does.
			if (extension == null
					|| extension.getContact() == null
					|| !ContactHelper.contactHasNumber(extension.getContact()))
			{
				noCall = true;
			}
			if (!hideRightIcon && !noCall)
			{
				if (rightIconResourceId != null)
				{
					// The custom icon gets the same grey tint as the default call icon.
					pViewHolder.rightIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(pContext, rightIconResourceId, pContext.getResources().getColor(R.color.flow_mid_grey_50)));
				} else
				{
					pViewHolder.rightIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(pContext, R.drawable.ic_call_white_24dp, pContext.getResources().getColor(R.color.flow_mid_grey_50)));
					pViewHolder.rightIcon.setTag(extension);
					pViewHolder.rightIcon.setVisibility(View.VISIBLE);
				}


				pViewHolder.rightIcon.setTag(extension);
				pViewHolder.rightIcon.setVisibility(View.VISIBLE);
			} else
			{
				pViewHolder.rightIcon.setVisibility(View.INVISIBLE);
			}

			// From here on extension is dereferenced without a check, so the null case only
			// affects the icon logic above and the wrapped data must be non-null.
			ValtatixListHelper.setupContactInfo(extension.getContact(), pViewHolder.leftTopText);

			// When the avatar is skipped, leftIcon is left untouched and keeps whatever image and
			// visibility it already had.
			if (!pSkipAvatar)
			{
				pViewHolder.leftIcon.setVisibility(View.VISIBLE);
				GlideHelper.getOvalAvatar(pContext, pGlide.getRequestManager(), extension.getContact(), null).into(pViewHolder.leftIcon);
			}

			if (!ValtatixListHelper.setLiveInfo(pContext, extension.getActiveProfile(), extension.getState(), pViewHolder.leftBottomText, pViewHolder.statusIcon))
			{
				pViewHolder.leftBottomText.setText("");
				pViewHolder.leftBottomText.setVisibility(View.VISIBLE);
				pViewHolder.statusDotLayout.setVisibility(View.INVISIBLE);
			} else
			{
				pViewHolder.statusDotLayout.setVisibility(View.VISIBLE);
			}
			pViewHolder.centerIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds selection tracking and an avatar-skipping render on top of Listable; getContact here is
	 * satisfied by Listable.getContact.
	 */
	public interface SelectableListable
	{
		public ContactDTO getContact();

		public void setSelected(boolean pSelected);

		public boolean isSelected();

		public void setChanged(boolean pChanged);

		public boolean isChanged();

		public void updateViewHolder(ColleagueContract.GlideInterface pGlide, boolean pSkipAvatar, Context pContext, ViewHolder pViewHolder);
	}
}
