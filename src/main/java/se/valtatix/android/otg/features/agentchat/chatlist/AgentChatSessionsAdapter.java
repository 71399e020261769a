/*
 * UngroupedAdapter holds the item list and the Glide interface, and this class only creates and
 * binds the rows. Each item is cast to AgentChatSessionItem, and its ChatSessionDTO supplies the
 * title, the unread badge and the latest message. The sender's avatar is looked up in the API
 * client's cache by extension key. A tap hands the row's item to the DetailView.
 */
package se.valtatix.android.otg.features.agentchat.chatlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.module.share.AgentChatSessionItem;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.ungrouped.UngroupedAdapter;
import se.valtatix.android.otg.shared.listeners.SingleClickListener;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;

/**
 * Rows of a widget channel's chat sessions: the session number as title, the latest message with
 * its sender's avatar and time, and the unread count. A tap opens the session through the
 * DetailView.
 */
public class AgentChatSessionsAdapter extends UngroupedAdapter {

    /**
     * Receives the tapped row's item.
     */
    private PresentableItem.DetailView mDetailView;
    /**
     * Used for time formatting and for the avatar request.
     */
    private Context mContext;

    public AgentChatSessionsAdapter(ColleagueContract.GlideInterface glideInterface, List<PresentableItem> items, PresentableItem.DetailView detailView, Context context) {
        super(glideInterface, items);
        mDetailView = detailView;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_agent_chat_session_element, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Every item must be an AgentChatSessionItem; any other PresentableItem fails here with a
        // ClassCastException.
        final AgentChatSessionItem item = (AgentChatSessionItem) getItemFromPosition(position);
        ChatSessionDTO chatSession = item.getChatSession();

        // Agent sessions have no name; they are told apart by their number.
        holder.title.setText("#" + chatSession.getKey().getId());

        // Null and zero both hide the badge, and 3 shows "3".
        Integer unread = chatSession.getNumberOfUnreadMessages();
        if (unread != null && unread > 0) {
            holder.unreadMessages.setText(String.valueOf(unread));
            holder.unreadMessages.setVisibility(View.VISIBLE);
        } else {
            holder.unreadMessages.setVisibility(View.GONE);
        }

        ChatMessageDTO latestMessage = chatSession.getLatestMessage();
        // Reset to the placeholder first, because a recycled holder may still show another row's
        // avatar; Glide replaces it only when the sender is known.
        holder.leftIcon.setImageResource(R.drawable.ic_account_circle_white_48dp);
        if (latestMessage != null) {
            holder.subTitle.setText(latestMessage.getMessage());
            holder.time.setText(DateFormatHelper.getTimeForTodayAndShortDateForThisWeek(mContext, latestMessage.getSent()));
            // The sender is resolved only from the cache, so a sender missing there, or one
            // without a contact, keeps the placeholder.
            ExtensionDTO sender = latestMessage.getFrom() != null && latestMessage.getFrom().getExtensionKey() != null ?
                    ValtatixApplication.getAPIClient().getCache().getExtension(latestMessage.getFrom().getExtensionKey()) : null;
            if (sender != null && sender.getContact() != null) {
                GlideHelper.getOvalAvatar(mContext, mGlideInterface.getRequestManager(), sender.getContact(), null).into(holder.leftIcon);
            }
        } else {
            // Cleared so that a recycled row shows no text left over from another session.
            holder.subTitle.setText("");
            holder.time.setText("");
        }

        // A new listener is set on each bind, so it captures this row's item.
        holder.itemView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(View view) {
                mDetailView.showDetailView(item);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;
        TextView time;
        ImageView leftIcon;
        TextView unreadMessages;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            time = itemView.findViewById(R.id.time);
            leftIcon = itemView.findViewById(R.id.left_icon);
            unreadMessages = itemView.findViewById(R.id.unread_messages);
        }
    }
}
