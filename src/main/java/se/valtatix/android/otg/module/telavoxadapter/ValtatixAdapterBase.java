/*
 * Base RecyclerView adapter that sorts each row by the concrete class of its item into a
 * PresentableItem.Types constant. Subclasses supply getItemFromPosition, and getItemViewType runs
 * that item through the type checks so that view creation and binding can switch on the result.
 * The image-loading interface is kept for subclasses to use when binding rows.
 */
package se.valtatix.android.otg.module.telavoxadapter;

import android.support.v7.widget.RecyclerView;

import se.valtatix.android.otg.features.chat.messages.postdetail.PostCommentItem;
import se.valtatix.android.otg.features.chat.messages.postdetail.PostItem;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.features.colleague.Contact;
import se.valtatix.android.otg.features.colleague.Extension;
import se.valtatix.android.otg.features.colleague.Favorite;
import se.valtatix.android.otg.features.colleague.TopListItem;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.service.ConferenceItem;
import se.valtatix.android.otg.features.service.QueueItem;
import se.valtatix.android.otg.features.service.QueueServiceGroup;
import se.valtatix.android.otg.features.service.ReferItem;
import se.valtatix.android.otg.features.service.ShareVMItem;
import se.valtatix.android.otg.features.service.TeaserItem;
import se.valtatix.android.otg.features.service.WidgetChannelItem;
import se.valtatix.android.otg.module.share.AgentChatSessionItem;
import se.valtatix.android.otg.module.share.ChatSessionItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;

public abstract class ValtatixAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected ColleagueContract.GlideInterface mGlideInterface;
	
	public ValtatixAdapterBase(ColleagueContract.GlideInterface glideInterface) {
		mGlideInterface = glideInterface;
	}

	/**
	 * Checks run in order and the first match wins. A QueueServiceGroup is classed as QUEUE_GROUP
	 * only when it is also a RecyclerViewGroup, because it is tested inside that branch.
	 */
	private int getViewType(PresentableItem item) {
		// Null items and classes that no branch names keep this default, since instanceof is false
		// for null.
		int type = PresentableItem.Types.EXTENSION;
		if (item instanceof RecyclerViewGroup) {
			if (item instanceof QueueServiceGroup) {
				type = PresentableItem.Types.QUEUE_GROUP;
			} else {
				type = PresentableItem.Types.GROUP;
			}
		} else if (item instanceof Extension) {
				type = PresentableItem.Types.EXTENSION;
		} else if (item instanceof Contact) {
				type = PresentableItem.Types.CONTACT;
		} else if (item instanceof QueueItem) {
				type = PresentableItem.Types.QUEUE;
		} else if (item instanceof ReferItem) {
				type = PresentableItem.Types.REFER;
		} else if (item instanceof WidgetChannelItem) {
				type = PresentableItem.Types.WIDGET_CHANNEL;
		} else if (item instanceof ShareVMItem) {
				type = PresentableItem.Types.SHARE_VM;
		} else if (item instanceof ConferenceItem) {
				type = PresentableItem.Types.CONFERENCE;
		} else if (item instanceof HistoryItem) {
			// History rows are split further by their own type; getType() must not be null, or
			// equals throws.
			HistoryItem historyItem = (HistoryItem) item;
			if (historyItem.getType().equals(HistoryItem.HistoryItemType.VOICEMESSAGE)) {
				type = PresentableItem.Types.VOICEMESSAGE;
			} else if (historyItem.getType().equals(HistoryItem.HistoryItemType.RECORDED_CALL)) {
				type = PresentableItem.Types.RECORDED_CALL;
			} else {
				// Any history type other than voice message or recorded call is shown as a logged
				// call.
				type = PresentableItem.Types.LOGGED_CALL;
			}
		} else if (item instanceof TopListItem) {
				type = PresentableItem.Types.TOPLIST;
		} else if (item instanceof TeaserItem) {
				type = PresentableItem.Types.TEASER;
		} else if (item instanceof Favorite) {
				type = PresentableItem.Types.FAVORITE;
		} else if (item instanceof ChatSessionItem) {
				type = PresentableItem.Types.CHATSESSION;
		} else if (item instanceof AgentChatSessionItem) {
				type = PresentableItem.Types.AGENTCHATSESSION;
		} else if (item instanceof PostItem) {
				type = PresentableItem.Types.CHAT_POST;
		} else if (item instanceof PostCommentItem) {
				type = PresentableItem.Types.CHAT_POST_COMMENT;
		}
		
		return type;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, a position that holds a HistoryItem of type RECORDED_CALL yields 12.
		return getViewType(getItemFromPosition(position));
	}

	public abstract PresentableItem getItemFromPosition(int position);
}
