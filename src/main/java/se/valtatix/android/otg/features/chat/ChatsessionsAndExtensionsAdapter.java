/*
 * A base RecyclerView adapter for a mixed list of extensions, chat sessions and heading rows. It
 * picks a row type from each item's class and, for sessions, from its room type. Creating and
 * filling holders is left to hook methods that return null or do nothing unless a subclass
 * overrides them. mItems keeps the full list and mFilteredItems holds the rows on screen.
 * setFilter trims the text and calls filterData, which here only copies everything when the filter
 * is empty. handleFilterWhenListContainsSessionsAndExtensions builds filtered rows in the order
 * sessions, a start-new-chat heading, then extensions, and leaves out extensions already covered
 * by a two-member session.
 */
package se.valtatix.android.otg.features.chat;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.android.otg.shared.utils.ExtensionUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.RoomType;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ChatsessionsAndExtensionsAdapter extends RecyclerView.Adapter<ChatsessionsAndExtensionsAdapter.ViewHolder> {
    private static final Logger LOG = LoggerFactory.getLogger(ChatsessionsAndExtensionsAdapter.class);

    /**
     * mItems is the unfiltered source. mFilteredItems is what getItemCount and binding read.
     */
    protected ArrayList<IdentifiableEntity> mItems = new ArrayList<>();
    protected ArrayList<IdentifiableEntity> mFilteredItems = new ArrayList<>();

    protected boolean mIncludeExternalChats = false; //Parameter for deciding whether or not to display chatsessions of RoomType.EXTERNAL as list items.

    /**
     * Stored trimmed by setFilter. An empty value means every item is shown.
     */
    protected String mFilter = "";

    public Context mContext;

    /**
     * Ordinals serve as the int view types, so reordering constants changes the numbers handed to
     * RecyclerView.
     */
    protected enum ItemViewType {
        EXTENSION,
        CHAT_SESSION,
        EXTERNAL_CHAT_SESSION,
        TITLE
    }

    protected ChatsessionsAndExtensionsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Sorts the given list in place and appends to items without clearing it. EXTERNAL sessions
     * are skipped unless mIncludeExternalChats is set.
     */
    protected void addChatsessionsToList(List<ChatSessionDTO> chatSessionDTOS, ArrayList<IdentifiableEntity> items) {
        if (chatSessionDTOS != null) {
            Collections.sort(chatSessionDTOS, Comparators.SortMode.CHAT_SESSIONS.getComparator());
            for (ChatSessionDTO chatSessionDTO : chatSessionDTOS) {
                if (mIncludeExternalChats || (!mIncludeExternalChats && chatSessionDTO.getRoomType() != RoomType.EXTERNAL)) {
                    items.add(chatSessionDTO);
                }
            }
        }
    }

    /**
     * Only extensions with a chat user key are added, because the others cannot start a chat.
     */
    protected void addExtensionsToList(ArrayList<IdentifiableEntity> items) {
        Collection<ExtensionDTO> extensionDTOs = ExtensionUtils.getAllChatUsers(ValtatixApplication.getAPIClient().getCache().getExtensions());
        for (final ExtensionDTO extensionDTO : extensionDTOs) {
            if (extensionDTO.getChatUserKey() != null) {
                items.add(extensionDTO);
            }
        }
    }

    protected void addTitleToList(String title, ArrayList<IdentifiableEntity> items){
        Title titleItem = new Title();
        titleItem.title = title;
        items.add(titleItem);
    }

    @Override
    public int getItemViewType(final int position) {
        // EXTERNAL sessions must be tested before the general ChatSessionDTO case, or they would
        // get CHAT_SESSION.
        if (mFilteredItems.get(position) instanceof ExtensionDTO) {
            return ItemViewType.EXTENSION.ordinal();
        }

        if (mFilteredItems.get(position) instanceof ChatSessionDTO && ((ChatSessionDTO) mFilteredItems.get(position)).getRoomType() == RoomType.EXTERNAL) {
            return ItemViewType.EXTERNAL_CHAT_SESSION.ordinal();
        }

        if (mFilteredItems.get(position) instanceof ChatSessionDTO) {
            return ItemViewType.CHAT_SESSION.ordinal();
        }

        if (mFilteredItems.get(position) instanceof Title) {
            return ItemViewType.TITLE.ordinal();
        }

        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        if (viewType == ItemViewType.EXTENSION.ordinal()) {
            return getViewHolderForExtension(parent, viewType);
        } else if (viewType == ItemViewType.EXTERNAL_CHAT_SESSION.ordinal()) {
            return getViewHolderForAgentChatSession(parent, viewType);
        } else if (viewType == ItemViewType.CHAT_SESSION.ordinal()) {
            return getViewHolderForChatSession(parent, viewType);
        } else if (viewType == ItemViewType.TITLE.ordinal()) {
            return getViewHolderForTitle(parent, viewType);
        }

        // Returns null for a view type outside the four constants.
        return null;
    }

    protected void setupViewHolderForTitle(ViewHolder holder, int position){
        TitleViewHolder titleViewHolder = ((TitleViewHolder) holder);

        Title title = ((Title) mFilteredItems.get(position));

        titleViewHolder.title.setText(title.title);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Uses the same test order as getItemViewType, so each row's holder matches its setup
        // call.
        if (mFilteredItems.get(position) instanceof ExtensionDTO) {
            setupViewHolderForExtension(holder, position);
        } else if (mFilteredItems.get(position) instanceof ChatSessionDTO && ((ChatSessionDTO) mFilteredItems.get(position)).getRoomType() == RoomType.EXTERNAL) {
            setupViewHolderForAgentChatSession(holder, position);
        } else if (mFilteredItems.get(position) instanceof ChatSessionDTO) {
            setupViewHolderForChatSession(holder, position);
        } else if (mFilteredItems.get(position) instanceof Title) {
            setupViewHolderForTitle(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredItems.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the Glide requests a subclass recorded on this holder, so no image loads into a
        // reused view. mContext must be an Activity for the cast.
        for (Target target : holder.glideTargets) {
            GlideApp.with((Activity) mContext).clear(target);
        }
    }

    public void setFilter(String filter) {
        // filter must not be null, since it is trimmed. Filtering always runs over the full
        // mItems.
        mFilter = filter.trim();
        filterData(mItems);
    }

    protected void handleEmptyFilter(ArrayList<IdentifiableEntity> items){
        // With a non-empty filter this returns without touching mFilteredItems. Subclasses handle
        // that case in filterData.
        if (mFilter == null || mFilter.isEmpty()) {
            mFilteredItems.clear();
            mFilteredItems.addAll(items);
            notifyDataSetChanged();
            return;
        }
    }

    /**
     * Extension point: the base version handles only the empty filter.
     */
    protected void filterData(ArrayList<IdentifiableEntity> items) {
        handleEmptyFilter(items);
    }

    /**
     * Appends rows to mFilteredItems: matching sessions, the heading, then matching extensions,
     * skipping duplicates by user.
     */
    protected void handleFilterWhenListContainsSessionsAndExtensions(){
        List<IdentifiableEntity> items = new ArrayList<>();
        List<ChatSessionDTO> chatSessions;
        // The flag selects whether agent chat sessions come from the cache.
        if (mIncludeExternalChats){
            chatSessions = ValtatixApplication.getAPIClient().getCache().getChatSessions();
        }else{
            chatSessions = ValtatixApplication.getAPIClient().getCache().getChatSessionsWithoutAgentChatSessions();
        }

        if (chatSessions != null) {
            // Sorts the list returned by the cache in place.
            Collections.sort(chatSessions, Comparators.SortMode.CHAT_SESSIONS.getComparator());
            items.addAll(chatSessions);
        }

        // The heading is placed between sessions and extensions, so it heads the extension rows.
        Title title = new Title();
        title.title = mContext.getString(R.string.start_new_chat);
        items.add(title);

        items.addAll(ExtensionUtils.getAllChatUsers(ValtatixApplication.getAPIClient().getCache().getExtensions()));

        boolean hasAddedExtension = false;

        // Headings skip the filter and are always added, and may be taken out again after the
        // loop.
        for (IdentifiableEntity entity : items) {
            if (entity instanceof Title) {
                mFilteredItems.add(entity);
                continue;
            }

            if (checkFilter(entity, mFilter)) {

                boolean addItemToList = true;

                // Skip items whose one-to-one chat session and extension refer to the same user
                for (IdentifiableEntity identifiableEntity : mFilteredItems) {
                    // Compares the candidate with every row already accepted. Since sessions come
                    // first, an extension is dropped when an accepted two-member session has a
                    // member matching it.
                    if (entity != null && identifiableEntity != null) {
                        ExtensionDTO extensionDTO = null;
                        ChatSessionDTO chatSessionDTO = null;

                        if (entity instanceof ExtensionDTO && identifiableEntity instanceof ChatSessionDTO) {
                            extensionDTO = (ExtensionDTO) entity;
                            chatSessionDTO = (ChatSessionDTO) identifiableEntity;
                        } else if (entity instanceof ChatSessionDTO && identifiableEntity instanceof ExtensionDTO) {
                            extensionDTO = (ExtensionDTO) identifiableEntity;
                            chatSessionDTO = (ChatSessionDTO) entity;
                        }

                        if (extensionDTO != null && chatSessionDTO != null && chatSessionDTO.getMembers() != null && chatSessionDTO.getMembers().size() == 2) {
                            for (ChatUserDTO chatUserDTO : chatSessionDTO.getMembers()) {
                                // When both extension keys are set, they decide the match.
                                // Otherwise the chat user key is compared with the extension's
                                // chat user key, and a null on either side means no match.
                                if ((chatUserDTO.getExtensionKey() != null && extensionDTO.getKey() != null) ? chatUserDTO.getExtensionKey().equals(extensionDTO.getKey()) : (chatUserDTO.getKey() != null && extensionDTO.getChatUserKey() != null) && chatUserDTO.getKey().equals(extensionDTO.getChatUserKey())) {
                                    addItemToList = false;
                                    break;
                                }
                            }
                            if (!addItemToList) {
                                break;
                            }
                        }
                    }
                }

                if (addItemToList) {
                    // Records whether any extension survives, which decides whether the heading
                    // stays.
                    if (!hasAddedExtension && entity instanceof ExtensionDTO) {
                        hasAddedExtension = true;
                    }
                    mFilteredItems.add(entity);
                }

            }
        }
        // For example, a filter matching only session names leaves no extension, so the heading is
        // removed.
        if (!hasAddedExtension) {
            mFilteredItems.remove(title);
        }
    }

    /**
     * Case-insensitive substring match on display text. A blank filter matches every item, and a
     * null or other type, such as Title, gives false for any non-blank filter.
     */
    protected boolean checkFilter(IdentifiableEntity identifiableEntity, String filter) {
        boolean isFound = false;

        if (filter.trim().isEmpty()) {
            // Do not filter
            isFound = true;
        } else if (identifiableEntity != null && identifiableEntity instanceof ExtensionDTO) {
            ExtensionDTO extensionDTO = (ExtensionDTO) identifiableEntity;
            String name = "";
            String number = "";

            if (extensionDTO.getContact() != null) {
                ContactDTO contactDTO = extensionDTO.getContact();
                if (contactDTO.getFirstName() != null) {
                    // Builds "First Last" and "mobile fixed". A lone last name leaves a leading
                    // space, which the trim removes.
                    name += contactDTO.getFirstName();
                }
                if (contactDTO.getLastName() != null) {
                    name += " " + contactDTO.getLastName();
                }
                if (contactDTO.getMobile() != null && contactDTO.getMobile().getNumber() != null) {
                    number += contactDTO.getMobile().getNumber();
                }
                if (contactDTO.getFixed() != null && contactDTO.getFixed().getNumber() != null) {
                    number += " " + contactDTO.getFixed().getNumber();
                }
            }

            name = name.trim();

            // The name is tried first, then the numbers. For example, filter "ann" matches first
            // name "Anna", and "0701" matches a mobile number that contains it.
            if (name.toLowerCase().contains(filter.toLowerCase())) {
                isFound = true;
            } else if (number.trim().toLowerCase().contains(filter.toLowerCase())) {
                isFound = true;
            }
        } else if (identifiableEntity != null && identifiableEntity instanceof ChatSessionDTO) {
            ChatSessionDTO chatSessionDTO = (ChatSessionDTO) identifiableEntity;
            // SESSION rooms match on the other members' names. Other room types match on the
            // session's own name.
            if (chatSessionDTO.getRoomType() != null && chatSessionDTO.getRoomType() == RoomType.SESSION && chatSessionDTO.getMembers() != null) {
                for (final ChatUserDTO chatUserDTO : chatSessionDTO.getMembers()) {
                    // Skips members without a contact and the logged-in user, found by extension
                    // key. Any one matching member is enough.
                    if (chatUserDTO.getContact() != null && !ValtatixApplication.getLoggedInKey().equals(chatUserDTO.getExtensionKey())) {
                        String firstName = chatUserDTO.getContact().getFirstName();
                        String lastName = chatUserDTO.getContact().getLastName();
                        firstName = firstName != null ? firstName : "";
                        // Gives "First Last", or just the first name (possibly "") when the last
                        // name is null.
                        firstName = lastName != null ? firstName + " " + lastName : firstName;

                        if (ValtatixListHelper.checkIfStringContainsFilter(firstName, filter)) {
                            isFound = true;
                        }
                    }
                }
            } else {
                isFound = ValtatixListHelper.checkIfStringContainsFilter(chatSessionDTO.getName(), filter);
            }
        }

        return isFound;
    }

    /**
     * Default hooks: a subclass must override the ones for the row types it shows, since null
     * holders cannot be displayed.
     */
    protected ViewHolder getViewHolderForExtension(final ViewGroup parent, final int viewType) { return null; };
    protected ViewHolder getViewHolderForChatSession(final ViewGroup parent, final int viewType) { return null; };
    protected ViewHolder getViewHolderForAgentChatSession(final ViewGroup parent, final int viewType) { return null; };
    protected ViewHolder getViewHolderForTitle(ViewGroup parent, int viewType){ return null; }

    protected void setupViewHolderForExtension(ViewHolder holder, int position){}
    protected void setupViewHolderForChatSession(ViewHolder holder, int position){}
    protected void setupViewHolderForAgentChatSession(ViewHolder holder, int position){}

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled by subclass binding code and cleared in onViewRecycled.
         */
        public List<Target> glideTargets = new ArrayList<>();

        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * A non-data list entry carrying heading text, told apart from DTOs by instanceof.
     */
    public class Title extends IdentifiableEntity{
        public String title;
    }

    /**
     * Expects a TextView with id title in the heading layout.
     */
    public class TitleViewHolder extends ViewHolder{
        TextView title;

        public TitleViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
        }
    }
}
