/*
 * Lists the extensions that can still be added to a chat session and lets the user pick several of
 * them. populateAddData builds items from the cached extensions, sorted by the user's colleague
 * sort setting, and drops those with no chat user key or already in the session. filterData then
 * derives filteredItems from items using the current text filter, and every RecyclerView callback
 * reads filteredItems, not items. Selection lives in mSelectedUsers keyed by extension key, so it
 * survives filtering and row recycling, and getSelectedExtensions hands it back to the caller.
 */
package se.valtatix.android.otg.features.chat.settings.adduser;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.ExtensionUtils;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

class AddUsersAdapter extends RecyclerView.Adapter<AddUsersAdapter.ViewHolder> {
    private static final Logger LOG = LoggerFactory.getLogger(AddUsersAdapter.class);

    /**
     * Every row built for the session before filtering; refilled by populateAddData.
     */
    private List<Item> items;
    /**
     * What the list shows; when the filter is empty this is the very same list object as items,
     * otherwise a new list of matches.
     */
    private List<Item> filteredItems;
    /**
     * Picked extensions keyed by extension key, so picking the same extension twice leaves one
     * entry.
     */
    private Map<ExtensionEntityKey, ExtensionDTO> mSelectedUsers;

    /**
     * Starts as "" so the first filterData call shows every item.
     */
    private String mFilter;

    private Context mContext;
    private ChatSessionDTO mChatSessionDTO;

    /**
     * Builds the rows right away, so chatSessionDTO must be non-null: populateAddData reads its
     * members.
     */
    AddUsersAdapter(Context context, ChatSessionDTO chatSessionDTO) {
        items = new ArrayList<>();
        filteredItems = new ArrayList<>();
        mSelectedUsers = new HashMap<>();

        mFilter = "";

        mChatSessionDTO = chatSessionDTO;
        mContext = context;
        populateAddData();
    }

    /**
     * Replaces the session and rebuilds the rows; mSelectedUsers is not cleared, so earlier picks
     * stay selected.
     */
    public void update(ChatSessionDTO chatSessionDTO) {
        mChatSessionDTO = chatSessionDTO;
        populateAddData();
    }

    /**
     * Returns a new list on each call, in the map's iteration order rather than display order.
     */
    List<ExtensionDTO> getSelectedExtensions() {
        List<ExtensionDTO> selectedExtensions = new ArrayList<>();
        for (ExtensionEntityKey key : mSelectedUsers.keySet()) {
            selectedExtensions.add(mSelectedUsers.get(key));
        }
        return selectedExtensions;
    }

    /**
     * Unlike update, only swaps the session without rebuilding rows; the admin badge in
     * bindChatMemberViewHolder picks up the new session on the next bind.
     */
    void setChatSession(ChatSessionDTO chatSessionDTO) {
        mChatSessionDTO = chatSessionDTO;
    }

    /**
     * Sorts the given list in place and returns that same list. EXTENSION sorts by number,
     * LASTNAME by last name, and any other setting falls back to first-name order.
     */
    private List<ExtensionDTO> sortExtensions(List<ExtensionDTO> extensions) {
        UserSettings.ColleagueSortMethod sortField = ValtatixApplication.getUserSettings().getColleagueSortMethod(ValtatixApplication.getLoggedInKey());

        if (sortField == UserSettings.ColleagueSortMethod.EXTENSION) {
            Collections.sort(extensions, Comparators.SortMode.EXTENSION_NUMBER.getComparator());
        } else if (sortField == UserSettings.ColleagueSortMethod.LASTNAME) {
            Collections.sort(extensions, Comparators.SortMode.EXTENSION_LASTNAME.getComparator());
        } else {
            Collections.sort(extensions, Comparators.SortMode.EXTENSION_FIRSTNAME.getComparator());
        }
        return extensions;
    }

    /**
     * Trims before storing, so "  ann " filters like "ann"; filter must be non-null.
     */
    public void setFilter(String filter) {
        mFilter = filter.trim();
        filterData();
    }

    private void filterData() {
        // Empty filter: share items directly instead of copying it.
        if (mFilter == null || mFilter.isEmpty()) {
            filteredItems = items;
            notifyDataSetChanged();
            return;
        }

        filteredItems = new ArrayList<>();
        // Keeps the order of items, so the sort survives filtering.
        for (Item item : items) {
            if (checkFilter(item, mFilter))
                filteredItems.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches case-insensitively as a substring of either the full name or the joined numbers.
     * Example: contact Anna Berg with mobile 0701234 gives name "Anna Berg" and numbers "0701234";
     * filter "berg" matches the name and "0701" matches the numbers. Only MEMBER items can match;
     * a HEADER item, or a member with no contact, returns false for any non-blank filter.
     */
    private boolean checkFilter(Item item, String filter) {
        if (filter.trim().isEmpty()) return true;

        if (item.itemType == ItemType.MEMBER) {
            ExtensionDTO ext = (ExtensionDTO) item.data;
            String contactName = "";
            String contactNumbers = "";

            if (ext != null && ext.getContact() != null) {
                ContactDTO contact = ext.getContact();
                if (contact.getFirstName() != null) {
                    contactName += contact.getFirstName();
                }
                if (contact.getLastName() != null) {
                    // The space is added even when the first name is missing, which is why the
                    // name is trimmed before matching.
                    contactName += " " + contact.getLastName();
                }
                if (contact.getMobile() != null && contact.getMobile().getNumber() != null) {
                    contactNumbers += contact.getMobile().getNumber();
                }
                if (contact.getFixed() != null && contact.getFixed().getNumber() != null) {
                    contactNumbers += " " + contact.getFixed().getNumber();
                }
            }
            if (contactName.trim().toLowerCase().contains(filter.toLowerCase())) {
                return true;
            } else if (contactNumbers.trim().toLowerCase().contains(filter.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds items in place; while the filter is empty filteredItems is this same list, so it is
     * emptied too until filterData runs.
     */
    private void populateAddData() {
        items.clear();

        Map<ExtensionEntityKey, ChatUserDTO> membersMap = new HashMap<>();
        // Indexing current members by extension key gives a constant-time membership check for
        // each extension below.
        for (ChatUserDTO member : mChatSessionDTO.getMembers()) {
            membersMap.put(member.getExtensionKey(), member);
        }

        List<ExtensionDTO> extensions = sortExtensions(ExtensionUtils.getAllChatUsers(ValtatixApplication.getAPIClient().getCache().getExtensions()));
        for (ExtensionDTO ext: extensions) {
            // Extensions without a chat user key are never offered.
            if (ext.getChatUserKey() == null) {
                continue;
            }

            // Already a member of this session, so not offered again.
            if (membersMap.containsKey(ext.getKey())) {
                continue;
            }

            Item item = new Item();
            item.itemType = ItemType.MEMBER;
            item.data = ext;

            items.add(item);

        }

        // Reapplies the current filter so a rebuild keeps what the user typed.
        filterData();
        notifyDataSetChanged();
    }

    @Override
    public AddUsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View types are ItemType ordinals, matching getItemViewType.
        if (viewType == ItemType.MEMBER.ordinal()) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_settings_item_member, parent, false);
            return new ChatMemberViewHolder(v);
        } else if (viewType == ItemType.HEADER.ordinal()) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.valtatix_header_left_aligned, parent, false);
            return new HeaderViewHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(AddUsersAdapter.ViewHolder holder, int position) {
        // The type is read from filteredItems at the same position, so the cast below matches the
        // holder onCreateViewHolder made for that type.
        final int type = getItemViewType(position);
        if (type == ItemType.MEMBER.ordinal()) {
            bindChatMemberViewHolder((ChatMemberViewHolder) holder, filteredItems.get(position));
        } else if (type == ItemType.HEADER.ordinal()) {
            bindHeaderViewHolder((HeaderViewHolder) holder, filteredItems.get(position));
        }
    }

    @Override
    public void onViewRecycled(AddUsersAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Cancels the Glide loads started for this row so a late image does not land in a reused
        // avatar view. mContext is cast to Activity here, so the adapter expects an Activity
        // context.
        for (Target target : holder.glideTargets) {
            GlideApp.with((Activity) mContext).clear(target);
        }
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return filteredItems.get(position).itemType.ordinal();
    }

    /**
     * Records the pick, colors the row and swaps its click listener to unselected, so each tap
     * toggles. The listener captures this extension, which is why every bind re-runs selected or
     * unselected for a reused row.
     */
    public void selected(View view, ImageView imageView, ExtensionDTO extensionDTO) {
        mSelectedUsers.put(extensionDTO.getKey(), extensionDTO);
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_ornament));
        view.setOnClickListener(view1 -> unselected(view, imageView, extensionDTO));
    }

    private void unselected(View view, ImageView imageView, ExtensionDTO extensionDTO) {
        mSelectedUsers.remove(extensionDTO.getKey());
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        view.setOnClickListener(view1 -> selected(view, imageView, extensionDTO));
    }

    private void bindChatMemberViewHolder(AddUsersAdapter.ChatMemberViewHolder holder, AddUsersAdapter.Item item) {
        ExtensionDTO extension = (ExtensionDTO) item.data;
        holder.setExtension(extension);

        // Reapplying state from mSelectedUsers on every bind keeps the color and click listener
        // right after recycling or filtering.
        if (mSelectedUsers.containsKey(extension.getKey())) {
            selected(holder.view, holder.avatar, extension);
        } else {
            unselected(holder.view, holder.avatar, extension);
        }

        if (extension.getContact() != null) {
            String name = extension.getContact().getFirstName() + " " + extension.getContact().getLastName();
            // The admin badge shows when the session's admin list holds this extension's chat user
            // key; a missing session or list hides it.
            if (mChatSessionDTO != null && mChatSessionDTO.getAdmins() != null && mChatSessionDTO.getAdmins().contains(extension.getChatUserKey())) {
                holder.admin.setVisibility(View.VISIBLE);
            } else {
                holder.admin.setVisibility(View.GONE);
            }
            holder.name.setText(name);

            // The request target is kept so onViewRecycled can clear it.
            holder.glideTargets.add(GlideHelper.getOvalAvatar(mContext, GlideApp.with(mContext), extension.getContact(), null).into(holder.avatar));
            ValtatixListHelper.updateBLF(extension, holder.iconStatus, holder.profile);
        } else {
            holder.name.setText(mContext.getString(R.string.unknown));
        }

        //We have no use for the call icon here
        holder.call.setVisibility(View.GONE);
        // Removes any click listener left on the avatar.
        holder.avatar.setOnClickListener(null);

        // Status line: description, the until text and a brief date when the profile has an end
        // date; only the description when it has none; the available text when there is no active
        // profile. This text is set after updateBLF, which also received the profile view.
        ProfileDTO activeProfile = extension.getActiveProfile();
        if (activeProfile != null) {
            Date untilDate = activeProfile.getActiveUntil();
            if (untilDate == null) {
                holder.profile.setText(activeProfile.getDescription());
            } else {
                String profileText = activeProfile.getDescription() + " "
                        + mContext.getText(R.string.until)
                        + " "
                        + DateFormatHelper.formatBrief(mContext, untilDate, false);
                holder.profile.setText(profileText);
            }
        } else {
            holder.profile.setText(mContext.getText(R.string.profile_setting_availability_available));
        }

    }

    private void bindHeaderViewHolder(AddUsersAdapter.HeaderViewHolder holder, AddUsersAdapter.Item item) {
        String title = (String) item.data;
        holder.title.setText(title);
    }

    /**
     * populateAddData creates only MEMBER items; a HEADER row would carry a String title in data.
     */
    private enum ItemType {
        MEMBER, HEADER
    }

    /**
     * data holds an ExtensionDTO for MEMBER and a String for HEADER, matching the casts in the
     * bind methods.
     */
    private class Item {
        ItemType itemType;
        Object data;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Glide targets started for this row, cleared in onViewRecycled.
         */
        List<Target> glideTargets;

        ViewHolder(View itemView) {
            super(itemView);
            glideTargets = new ArrayList<Target>();
        }

    }

    class HeaderViewHolder extends ViewHolder {
        @BindView(R.id.title)
        TextView title;

        HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    class ChatMemberViewHolder extends ViewHolder {
        @BindView(R.id.admin)
        TextView admin;
        @BindView(R.id.left_icon)
        ImageView avatar;
        @BindView(R.id.iconstatus)
        ImageView iconStatus;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.profile)
        TextView profile;
        @BindView(R.id.phone_icon)
        ImageView call;

        ExtensionDTO mExtensionDTO;
        /**
         * Row root view, used for the selection background and the toggle click listener.
         */
        View view;

        ChatMemberViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.view = view;
        }

        /**
         * Refreshes the status icon and profile text for the extension last passed to
         * setExtension.
         */
        public void updateBLF() {
            ValtatixListHelper.updateBLF(mExtensionDTO, iconStatus, profile);
        }

        public void setExtension(ExtensionDTO extensionDTO) {
            mExtensionDTO = extensionDTO;
        }
    }

}
