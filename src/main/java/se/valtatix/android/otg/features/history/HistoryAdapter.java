/*
 * Fills the call history list, which mixes group headers, voice message rows and call rows. Items,
 * grouping, selection and position lookup come from the parent group adapter. onCreateViewHolder
 * picks a layout by view type, and onBindViewHolder fills a row from its HistoryItem: separator,
 * title, number, time, click handlers, live extension status and the selected background.
 * Selection is keyed by the item's received time in milliseconds, written as a string.
 */
package se.valtatix.android.otg.features.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.features.history.mediaplayer.ValtatixMediaplayerInterfaceHistory;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.FilterableSelectableGroupAdapter;
import se.valtatix.android.otg.module.telavoxadapter.grouped.GroupedAdapter;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.module.voicemessage.VoiceMessage;
import se.valtatix.android.otg.module.voicemessage.VoicemessageView;
import se.valtatix.android.otg.shared.holders.LiveCallViewHolder;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.LoggedCallsUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.NumberDTO;

public class HistoryAdapter extends FilterableSelectableGroupAdapter{
	private final Logger LOG = LoggerFactory.getLogger(HistoryAdapter.class);

	private ValtatixMediaplayerInterfaceHistory mMediaPlayerInterface;
	private ColleagueContract.GlideInterface mGlideInterface;
	private HistoryContract.View mView;

	public HistoryAdapter(ColleagueContract.GlideInterface glideInterface, final ValtatixMediaplayerInterfaceHistory mediaPlayerInterfaceHistory, final HashMap<RecyclerViewGroup, List<PresentableItem>> tempNavigableList, HistoryContract.View view)
	{
		super(glideInterface, tempNavigableList);
		mMediaPlayerInterface = mediaPlayerInterfaceHistory;
		mGlideInterface = glideInterface;
		mView = view;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// A group gets a header, a voice message its own row, and every other type a call row,
		// so an unknown type always falls back to the call layout.
		RecyclerView.ViewHolder viewHolder = null;
		View view;
		switch(viewType)
		{
			case PresentableItem.Types.GROUP:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.valtatix_recyclerview_header_grey_center, parent, false);
				viewHolder = new GroupedAdapter.GroupViewHolder(view);
				break;
			case PresentableItem.Types.VOICEMESSAGE:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.callhistory_listitem_voicemessage, parent, false);
				viewHolder = new ViewHolderVoicemessage(view);
				break;
			default:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.callhistory_listitem, parent, false);
				viewHolder = new ViewHolderCall(view);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		// Voice message and call rows both extend ViewHolder and share this branch, while group
		// headers go to the else branch.
		if (holder instanceof ViewHolder) {
			ViewHolder viewHolder = (ViewHolder) holder;

			// The separator shows only when the next position holds a non-group item. For header0,
			// call1, call2, header3, call1 shows it and call2 hides it. INVISIBLE keeps the row
			// height unchanged.
			PresentableItem nextItem = getItemFromPosition(position + 1);
			if (nextItem != null && !(nextItem instanceof RecyclerViewGroup)) {
				viewHolder.theSeparator.setVisibility(View.VISIBLE);
			} else {
				viewHolder.theSeparator.setVisibility(View.INVISIBLE);
			}

			// This cast requires every non-group item in the list to be a HistoryItem.
			final HistoryItem historyItem = (HistoryItem) getItemFromPosition(position);
			// The number is reset first because holders are recycled and only some branches below
			// set new text.
			viewHolder.number.setText("");

			// This casts a LOGGED_CALL item to LoggedCall and its holder to ViewHolderCall, so
			// such items must be given the call row view type.
			if (historyItem.getType().equals(HistoryItem.HistoryItemType.LOGGED_CALL)) {
				LoggedCallsUtils.setIconByLoggedCall(((LoggedCall) historyItem).getLoggedCallType(), ((ViewHolderCall) viewHolder).typeIcon);
			}

			ContactDTO contactDTO = historyItem.getContact();

			String contactTitle = null;
			if (contactDTO != null) {
				// Only contacts of type global get the grey public icon. A null or any other type
				// hides the icon with GONE.
				if (contactDTO.getType() != null && contactDTO.getType().equals(ContactDTO.ContactDTOType.global)) {
					viewHolder.contacttypeIcon.setVisibility(View.VISIBLE);
					viewHolder.contacttypeIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(viewHolder.contacttypeIcon.getContext(), R.drawable.ic_public_white_48dp, viewHolder.contacttypeIcon.getResources().getColor(R.color.app_light_grey)));
				} else {
					viewHolder.contacttypeIcon.setVisibility(View.GONE);
				}

				contactTitle = ContactHelper.getContactTitleFromContact(contactDTO, false);


				NumberDTO numberDTO = historyItem.getNumber();
				if (numberDTO != null) {
					viewHolder.number.setText(ContactHelper.getDisplayNumberFromNumberDTO(numberDTO));
				}

				if (historyItem.getType().equals(HistoryItem.HistoryItemType.LOGGED_CALL)) {
					LoggedCall loggedCall = (LoggedCall) historyItem;
					// The suffix is matchedCalls + 1. For example, matchedCalls 2 gives "Name
					// (3)", while 0 leaves the title bare.
					if (loggedCall.matchedCalls > 0) {
						contactTitle = contactTitle + " (" + Integer.toString(loggedCall.matchedCalls + 1) + ")";
					}
				}

			} else {
				viewHolder.contacttypeIcon.setVisibility(View.GONE);
				// Without a contact, the formatted number becomes the title, but only when a
				// number exists and is not marked NOT_A_NUMBER.
				if (historyItem.getNumber() != null && historyItem.getNumber().getNumber() != null && historyItem.getNumber().getType() != NumberDTO.NumberType.NOT_A_NUMBER) {
					contactTitle = ContactHelper.getDisplayNumberFromNumberDTO(historyItem.getNumber());

					if (historyItem.getType().equals(HistoryItem.HistoryItemType.LOGGED_CALL)) {
						LoggedCall loggedCall = (LoggedCall) historyItem;
						// The number line shows the plain number, the title gets the call count
						((ViewHolderCall) viewHolder).number.setText(contactTitle);
						if (loggedCall.matchedCalls > 0) {
							contactTitle = contactTitle + " (" + Integer.toString(loggedCall.matchedCalls + 1) + ")";
						}
					}

				} else {
					// If there is no usable number, the title becomes the unknown-number text, and
					// logged calls also show the unknown-contact text on the number line.
					contactTitle = ValtatixApplication.getAppContext().getResources().getString(R.string.call_unknown_number);
					if (historyItem.getType().equals(HistoryItem.HistoryItemType.LOGGED_CALL)) {
						((ViewHolderCall) viewHolder).number.setText(ValtatixApplication.getAppContext().getResources().getString(R.string.call_unknown_contact));
					}
				}
			}
			// A null title leaves the name text as it was, which may be left over from a recycled
			// row.
			if (contactTitle != null) {
				viewHolder.name.setText(contactTitle);
			}

			// When the received time is null, the time text is not touched either.
			Date time = historyItem.getReceivedTime();
			if (time != null) {
				String receivedDate = DateFormatHelper.formatDateToHHMM(time);
				viewHolder.time.setText(receivedDate.toString());
			}

			// Every history row, voice messages included, starts a call to the item through the
			// view's call view.
			viewHolder.phoneIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mView.getCallView().callAction(historyItem);
				}
			});

			// Only logged call rows get a row click. It selects the item by the same received-time
			// key that setSelectedBackground uses below, then passes the click to the view.
			if (historyItem.getType().equals(HistoryItem.HistoryItemType.LOGGED_CALL))
			{
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (historyItem.getReceivedTime() != null) {
							HistoryAdapter.super.setSelectedItem(historyItem.getReceivedTime().getTime() + "");
						}
						mView.clickAction(historyItem);
					}
				});
			}

			// This cast relies on voice message items having been created with the voice message
			// view type.
			if (historyItem.getType().equals(HistoryItem.HistoryItemType.VOICEMESSAGE)) {
				((ViewHolderVoicemessage)viewHolder).voicemessageView.setup(mMediaPlayerInterface, historyItem);
			}

			// setItem must come before updateBLF, because updateBLF reads the stored item; setItem
			// also puts the item's extension in viewHolderExtension.
			viewHolder.setItem(historyItem);
			viewHolder.updateBLF();
			viewHolder.setPhoneIcon();

			// Items without a received time have no selection key, so their background is left
			// unchanged.
			if (historyItem.getReceivedTime() != null) {
				super.setSelectedBackground(historyItem.getReceivedTime().getTime() + "", holder.itemView);
			}
		}
		else if(holder instanceof GroupedAdapter.GroupViewHolder)
		{
			// The header shows the group title, and the group is stored as the view's tag.
			RecyclerViewGroup group = (RecyclerViewGroup) getItemFromPosition(position);
			GroupedAdapter.GroupViewHolder groupViewHolder = (GroupedAdapter.GroupViewHolder)holder;
			groupViewHolder.title.setText(group.getTitle());
			groupViewHolder.getView().setTag(group);
		}
	}

	/**
	 * Row holder shared by call and voice message rows, with fields filled by ButterKnife and a
	 * live extension state taken from LiveCallViewHolder.
	 */
	public class ViewHolder extends LiveCallViewHolder {
		@BindView(R.id.text_top_left) ValtatixTextView name;
		@BindView(R.id.text_center_right) ValtatixTextView time;
		@BindView(R.id.status_icon) ImageView status;
		@BindView(R.id.call_type_icon) ImageView typeIcon;
		@BindView(R.id.text_bottom_left) ValtatixTextView number;
		@BindView(R.id.contacttype_icon) ImageView contacttypeIcon;
		@BindView(R.id.the_separator) View theSeparator;
		private HistoryItem mHistoryItem;

		/**
		 * Requires setItem first, since mHistoryItem is null until then. The status icon shows
		 * only when both the extension and its state are present, and is hidden otherwise.
		 */
		@Override
		public void updateBLF()
		{
			if(mHistoryItem.getExtensionDTO() != null && mHistoryItem.getExtensionState() != null)
			{
				ValtatixListHelper.setLiveExtensionState(status, mHistoryItem.getExtensionState());
			}
			else status.setVisibility(View.GONE);
		}

		/**
		 * Each bind replaces the item and the parent's extension, so status updates follow the
		 * row's current item.
		 */
		public void setItem(HistoryItem historyItem) {
			this.mHistoryItem = historyItem;
			this.viewHolderExtension = mHistoryItem.getExtensionDTO();
		}

		/**
		 * The phone icon is found by id, not bound, and setPhoneIcon runs here before any item is
		 * set.
		 */
		public ViewHolder(View view)
		{
			super(view);
			ButterKnife.bind(this, view);
			phoneIcon = (ImageView)view.findViewById(R.id.phone_icon);
			setPhoneIcon();
		}
	}

	/**
	 * Voice message row that adds the player view on top of the shared row fields.
	 */
	public class ViewHolderVoicemessage extends ViewHolder {

		@BindView(R.id.voicemessage_view) public VoicemessageView voicemessageView;

		public ViewHolderVoicemessage(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}

		/**
		 * Tags the player with the message's unique id before storing the item, so the item must
		 * be a VoiceMessage.
		 */
		@Override
		public void setItem(HistoryItem historyItem) {
			voicemessageView.mMediaplayer.setTag(((VoiceMessage)historyItem).getVoiceMessageUniqueId());
			super.setItem(historyItem);
		}
	}

	/**
	 * Call row holder that adds no fields, since typeIcon already lives in the base holder.
	 */
	public class ViewHolderCall extends ViewHolder {

		public ViewHolderCall(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}

	}
}
