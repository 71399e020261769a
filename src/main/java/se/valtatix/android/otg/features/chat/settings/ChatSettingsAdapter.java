/*
 * Each ChatSettingsItem carries an ItemType, whose ordinal is used as the view type. MEMBER items
 * become member rows and every other type becomes a header. Member rows check mChatSessionDTO's
 * admin list when they are bound, so updateAndRefresh swaps the list and the session together and
 * then rebinds every row. Clicks on the call button and on the row go to the Interface with the
 * extension bound to that row.
 */
package se.valtatix.android.otg.features.chat.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.ChatUserEntityKey;

/**
 * The member list of the chat settings: a header, then one row per member with avatar, presence,
 * an admin mark and a call button. A tap on a row shows the member through the Interface.
 */
public class ChatSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The list given by the caller is kept, not a copy.
     */
    private List<ChatSettingsItem> mItems;
    private Interface mInterface;
    /**
     * May be null, in which case no member shows the admin mark.
     */
    private ChatSessionDTO mChatSessionDTO;

    public ChatSettingsAdapter(Context context, List<ChatSettingsItem> items, Interface listener, ChatSessionDTO chatSessionDTO) {
        mContext = context;
        mItems = items;
        mInterface = listener;
        mChatSessionDTO = chatSessionDTO;
    }

    public void updateAndRefresh(List<ChatSettingsItem> items, ChatSessionDTO chatSessionDTO) {
        mItems = items;
        mChatSessionDTO = chatSessionDTO;
        // Rebinds every row, so the admin marks also follow the new session.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Stays consistent because onCreateViewHolder compares the view type against the same
        // ordinal.
        return mItems.get(position).getItemType().ordinal();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only MEMBER gets a member row; every other type falls back to a header.
        if (viewType == ItemType.MEMBER.ordinal()) {
            return new ChatMemberViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_settings_item_member, parent, false));
        }
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.valtatix_header_left_aligned, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatSettingsItem item = mItems.get(position);
        // Dispatches on the holder's class, which follows from the view type chosen in
        // onCreateViewHolder.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).title.setText(item.getHeaderText());
        } else {
            ((ChatMemberViewHolder) holder).setExtension(item.getData());
        }
    }

    /**
     * Implemented by the chat settings screen.
     */
    public interface Interface {
        void callContact(ExtensionDTO extension);

        void removeContact(ChatUserEntityKey chatUserKey);

        void showContact(ExtensionDTO extension);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        HeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }

    class ChatMemberViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        ImageView iconStatus;
        TextView name;
        TextView profile;
        TextView admin;
        ImageView call;

        /**
         * The click listeners and updateBLF read this field when they run, so they always use the
         * extension from the latest bind.
         */
        ExtensionDTO mExtensionDTO;

        ChatMemberViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.left_icon);
            iconStatus = view.findViewById(R.id.iconstatus);
            name = view.findViewById(R.id.name);
            profile = view.findViewById(R.id.profile);
            admin = view.findViewById(R.id.admin);
            call = view.findViewById(R.id.phone_icon);
            // The text and icon are the same for every member row, so they are set once per
            // holder.
            admin.setText(R.string.chat_settings_admin);
            call.setImageResource(R.drawable.ic_call_black_24dp);
        }

        /**
         * Members come from the cache with their contact, which the presenter has checked.
         */
        void setExtension(ExtensionDTO extensionDTO) {
            mExtensionDTO = extensionDTO;
            name.setText(ContactHelper.getContactTitleFromContact(extensionDTO.getContact(), false));
            // A null session or a null admin list leaves the mark hidden.
            boolean isAdmin = mChatSessionDTO != null && mChatSessionDTO.getAdmins() != null
                    && mChatSessionDTO.getAdmins().contains(extensionDTO.getChatUserKey());
            admin.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
            GlideHelper.getOvalAvatar(mContext, GlideApp.with(mContext), extensionDTO.getContact(), null).into(avatar);
            // Called after mExtensionDTO is assigned, because updateBLF reads that field.
            updateBLF();
            call.setOnClickListener(v -> mInterface.callContact(mExtensionDTO));
            itemView.setOnClickListener(v -> mInterface.showContact(mExtensionDTO));
        }

        /**
         * Refreshes the presence icon and profile text of a bound row without rebinding it; it
         * must run only after setExtension has stored an extension.
         */
        public void updateBLF() {
            ValtatixListHelper.updateBLF(mExtensionDTO, iconStatus, profile);
        }
    }
}
