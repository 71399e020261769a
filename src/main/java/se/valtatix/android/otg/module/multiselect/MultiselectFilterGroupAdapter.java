/*
 * Binds a grouped, filterable RecyclerView list of group headers, chat sessions and extensions,
 * where chat and extension rows carry a selected or unselected icon. The selection is held in
 * mSelectedItems and is replaced as a whole by setSelectedItems. Each bind checks the row's entity
 * key against that list to pick a blue check icon or a black add icon. A tap on a row only reports
 * the row's key to MultiSelectListener and does not change the selection, so the caller must pass
 * the new selection back through setSelectedItems for the icons to change. View types 1 and 15 get
 * a SelectableViewHolder built from the member-row layout, and all other types use the parent
 * adapter's holders.
 */
package se.valtatix.android.otg.module.multiselect;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.features.colleague.Extension;
import se.valtatix.android.otg.module.share.ChatSessionItem;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.FilterableSelectableGroupAdapter;
import se.valtatix.android.otg.module.telavoxadapter.grouped.GroupedAdapter;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.view.ValtatixButtonProgress;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.EntityKey;

public class MultiselectFilterGroupAdapter extends FilterableSelectableGroupAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(MultiselectFilterGroupAdapter.class);
    protected Context mContext;
    protected MultiSelectListener mListener;
    /**
     * Keys of the rows drawn as selected. Lookup is a linear contains that relies on EntityKey
     * equality, and a duplicate key only makes the same row match twice.
     */
    protected ArrayList<EntityKey> mSelectedItems = new ArrayList<>();

    public MultiselectFilterGroupAdapter(ColleagueContract.GlideInterface glideInterface, HashMap<RecyclerViewGroup, List<PresentableItem>> groupMap, MultiSelectListener listener, Context context) {
        super(glideInterface, groupMap);
        this.mContext = context;
        mListener = listener;
    }

    /**
     * Sets list of selected item-ids.
     *
     * @param selectedItems if they should be shown as selected or not.
     */
    public void setSelectedItems(ArrayList<EntityKey> selectedItems) {
        // The caller's entries are copied in rather than kept by reference, so later changes to
        // the caller's list are not seen until this is called again. A null argument throws at
        // addAll.
        mSelectedItems.clear();
        mSelectedItems.addAll(selectedItems);
        // Every row is rebound because any row's icon may have changed.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The position resolves to either a group header or a child item. Null, or an item of any
        // other class, binds nothing, and the recycled views keep their old content.
        PresentableItem item = getItemFromPosition(position);
        if (item != null) {
            if (item instanceof RecyclerViewGroup) {
                RecyclerViewGroup group = (RecyclerViewGroup) item;
                // This cast works only if header positions were given a GroupViewHolder by
                // super.onCreateViewHolder.
                GroupedAdapter.GroupViewHolder headerHolder = (GroupedAdapter.GroupViewHolder) holder;
                headerHolder.title.setText(group.getTitle());
                headerHolder.getView().setTag(item);
            } else if (item instanceof ChatSessionItem) {
                ChatSessionItem chatItem = (ChatSessionItem) item;
                SelectableViewHolder queueHolder = (SelectableViewHolder) holder;
                // Recycled holders may still show an extension row's state, so the status dot and
                // stored extension are reset first. They are shown again only for chats with two
                // or fewer active members.
                queueHolder.statusLayout.setVisibility(View.GONE);
                // This clears the stored extension and refreshes the presence views from that
                // empty value.
                queueHolder.setExtensionDTO(null);

                final ChatSessionDTO chat = chatItem.getChatSession();
                queueHolder.profile.setVisibility(View.GONE);
                queueHolder.call.setVisibility(View.GONE);

                queueHolder.name.setText(chat.getName());
                // Chats are matched by chat key, so selecting a chat is independent of selecting
                // any of its member extensions.
                if (mSelectedItems.contains(chat.getKey())) {
                    queueHolder.add.setDrawable(ImageHelperUtils.getDrawableInColor(mContext, R.drawable.ic_done_black_24dp, ResourcesCompat.getColor(mContext.getResources(), R.color.flow_blue, mContext.getTheme())));
                } else {
                    queueHolder.add.setDrawable(ImageHelperUtils.getDrawableInColor(mContext, R.drawable.ic_add_white_24dp, ResourcesCompat.getColor(mContext.getResources(), R.color.black, mContext.getTheme())));
                }
                queueHolder.add.setVisibility(View.VISIBLE);
                // The avatar and member count are touched only when the member list exists.
                // Otherwise they keep whatever the recycled holder last showed.
                if (chat.getMembers() != null) {
                    // A chat with 2 active members, such as the logged-in user and one other, is
                    // drawn like a one-to-one conversation, with the other user's avatar and
                    // presence. A chat with 3 or more active members goes to the group icon and
                    // user-count handling.
                    if (chat.getNumberOfActiveMembers() <= 2) {
                        // Removes any color filter left on a recycled avatar before a contact
                        // photo is loaded into it.
                        queueHolder.avatar.clearColorFilter();
                        queueHolder.avatar.setVisibility(View.VISIBLE);
                        queueHolder.numUsers.setVisibility(View.GONE);
                        queueHolder.statusLayout.setVisibility(View.VISIBLE);
                        // The other participant is found relative to the logged-in user's key. If
                        // none is found, no photo is loaded and the presence views stay as cleared
                        // above.
                        ExtensionDTO other = ChatSessionUtils.getTheOtheruserFromChat(chat, ValtatixApplication.getLoggedInKey());
                        if (other != null) {
                            queueHolder.setExtensionDTO(other);
                            GlideHelper.getOvalAvatar(mContext, mGlideInterface.getRequestManager(), other.getContact(), null).into(queueHolder.avatar);
                        }
                    } else {
                        ChatSessionUtils.handleChatsessionGroupIcon(queueHolder.avatar, chat, queueHolder.numUsers);
                    }
                }
                // The lambda captures this bind's chat, so a rebound holder reports its new key
                // and not the key of the row it showed before.
                queueHolder.view.setOnClickListener(v -> mListener.itemClicked(chat.getKey()));

            } else if (item instanceof Extension) {
                SelectableViewHolder extHolder = (SelectableViewHolder) holder;
                // Extension rows always hide the user count and show the status dot, undoing what
                // a recycled chat row may have set.
                extHolder.numUsers.setVisibility(View.GONE);
                extHolder.statusLayout.setVisibility(View.VISIBLE);
                final ExtensionDTO extension = ((Extension) item).getExtensionDTO();
                extHolder.setExtensionDTO(extension);

                if (extension.getContact() != null) {
                    // If one name part is empty, the joining space is left at an end and trim
                    // removes it. Null parts would be concatenated as the text "null".
                    String name = extension.getContact().getFirstName() + " " + extension.getContact().getLastName();
                    extHolder.name.setText(name.trim());
                    extHolder.avatar.setVisibility(View.VISIBLE);
                    GlideHelper.getOvalAvatar(mContext, mGlideInterface.getRequestManager(), extension.getContact(), null).into(extHolder.avatar);
                } else {
                    extHolder.name.setText(mContext.getString(R.string.unknown));
                }

                // Same selected and unselected icons as chat rows, but matched on the extension's
                // key.
                if (mSelectedItems.contains(extension.getKey())) {
                    extHolder.add.setDrawable(ImageHelperUtils.getDrawableInColor(mContext, R.drawable.ic_done_black_24dp, ResourcesCompat.getColor(mContext.getResources(), R.color.flow_blue, mContext.getTheme())));
                } else {
                    extHolder.add.setDrawable(ImageHelperUtils.getDrawableInColor(mContext, R.drawable.ic_add_white_24dp, ResourcesCompat.getColor(mContext.getResources(), R.color.black, mContext.getTheme())));
                }
                extHolder.add.setVisibility(View.VISIBLE);
                extHolder.call.setVisibility(View.GONE);
                // Removes any avatar click handler a recycled holder may carry, so taps fall
                // through to the row handler below.
                extHolder.avatar.setOnClickListener(null);
                extHolder.view.setOnClickListener(v -> mListener.itemClicked(extension.getKey()));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // Both child view types share one layout and holder. onBindViewHolder tells them apart by
        // item class, not by view type.
        if (viewType == 1 || viewType == 15) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.chat_settings_item_member, viewGroup, false);
            holder = new SelectableViewHolder(itemView);
        } else {
            holder = super.onCreateViewHolder(viewGroup, viewType);
        }
        return holder;
    }

    /**
     * An inner, non-static class, so its constructor can read the adapter's mContext for the
     * default icon color.
     */
    public class SelectableViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public ImageView avatar;
        ImageView iconStatus;
        public TextView name;
        public TextView profile;
        public ImageView call;
        public ValtatixButtonProgress add;
        public ValtatixTextView numUsers;
        public RelativeLayout statusLayout;
        private ExtensionDTO mExtensionDTO;

        SelectableViewHolder(View v) {
            super(v);
            view = v;
            avatar = (ImageView) v.findViewById(R.id.left_icon);
            iconStatus = (ImageView) v.findViewById(R.id.iconstatus);
            name = (TextView) v.findViewById(R.id.name);
            profile = (TextView) v.findViewById(R.id.profile);
            call = (ImageView) v.findViewById(R.id.phone_icon);
            add = (ValtatixButtonProgress) v.findViewById(R.id.add_view);
            // The default add icon is set at creation, and every bind overwrites it with the icon
            // for the current selection state.
            add.setDrawable(ImageHelperUtils.getDrawableInColor(mContext, R.drawable.ic_add_white_24dp, ResourcesCompat.getColor(mContext.getResources(), R.color.black, mContext.getTheme())));
            numUsers = (ValtatixTextView) v.findViewById(R.id.number_of_users);
            statusLayout = (RelativeLayout) v.findViewById(R.id.status_dot_layout);
        }

        /**
         * Re-reads presence for whatever extension was last stored, so outside code can refresh a
         * visible row without rebinding it.
         */
        public void updateBLF() {
            ValtatixListHelper.updateBLF(mExtensionDTO, iconStatus, profile);
        }

        /**
         * The stored extension is what later updateBLF calls read, and it is refreshed
         * immediately.
         */
        public void setExtensionDTO(ExtensionDTO extensionDTO) {
            mExtensionDTO = extensionDTO;
            setLiveInfo();
        }

        private void setLiveInfo() {
            ValtatixListHelper.updateBLF(mExtensionDTO, iconStatus, profile);
        }
    }

    /**
     * Callback for row taps, receiving the tapped chat's or extension's key.
     */
    public interface MultiSelectListener {
        void itemClicked(EntityKey entityKey);
    }
}
