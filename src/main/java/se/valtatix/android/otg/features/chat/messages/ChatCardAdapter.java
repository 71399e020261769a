/*
 * Feeds a RecyclerView with chat rows built from server entities and from outgoing messages that
 * are still pending. Confirmed entities live in mData, keyed by EntityKey, and pending sends live
 * in mRawSendingMessages. The mutating methods merge the two, with pending entries winning on
 * equal keys, and pass the result through ChatCardHelper to get mChatCardItems. Date headers are
 * added unless the flat design is on, and each rebuild ends with notifyDataSetChanged.
 * getItemViewType picks one of four row kinds by item class, onCreateViewHolder inflates the
 * matching flat or card layout, and each holder's renderView fills the row, loading avatars and
 * image attachments through Glide and forwarding taps to the ChatCardListener.
 */
package se.valtatix.android.otg.features.chat.messages;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.basecontracts.BaseContract;
import se.valtatix.android.otg.features.chat.messages.attachment.AttachmentUtil;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.StringsUtils;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.AttachmentDTO;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.ChatPostDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.OpenGraphDTO;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

/**
 * Positions, view types and stable ids are all read from mChatCardItems. Each method below that
 * replaces that list calls notifyDataSetChanged afterwards, and that pairing must be kept.
 */
public class ChatCardAdapter extends RecyclerView.Adapter<ChatCardAdapter.ViewHolder> {
    private static final Logger LOG = LoggerFactory.getLogger(ChatCardAdapter.class);

    /**
     * This key is passed to ChatCardHelper.addHeaders on each rebuild in card mode. It stays null
     * until setNewMessageKey sets it.
     */
    ChatMessageEntityKey newMessageKey;

    /**
     * Once a non-null key is held, further non-null keys are ignored, and passing null clears it.
     * For example, setting A and then B keeps A, while setting A, then null, then B ends with B.
     * Nothing is rebuilt here, so the change shows only at the next rebuild.
     */
    public void setNewMessageKey(ChatMessageEntityKey key){
        if(newMessageKey == null || key == null){
            newMessageKey = key;
        }
    }

    /**
     * getItemViewType returns these values and onCreateViewHolder switches on them.
     * getItemViewType falls back to CARD for any item that is not a post or a header.
     */
    private static class ViewType {
        static final int CARD = 0;
        static final int POST = 1;
        static final int COMMENT = 2;
        static final int HEADER = 3;
        static final int NEW_HEADER = 4;
    }

    /**
     * Rows fire these callbacks on user taps. The adapter only forwards the data and keeps no
     * result.
     */
    public interface ChatCardListener {
        void resendMessage(ChatSendingMessage chatMessageSendingDTO);

        void showContactCard(ChatUserEntityKey chatUserEntityKey);

        void showPost(ChatPostDTO chatPostDTO);

        void likePost(ChatPostDTO chatPostDTO);

        void deleteLike(ChatPostDTO chatPostDTO);

        void fetchAttachment(AttachmentDTO attachmentDTO, ProgressBar progressBar, View attachmentLayout);
    }

    /**
     * Holds the rows on screen. The list is rebuilt as a whole from the merged entity map and
     * never edited in place.
     */
    private List<ChatCardItem> mChatCardItems = new ArrayList<>();

    /**
     * Confirmed entities keyed by EntityKey, so an entity with a key already present replaces the
     * earlier one instead of adding a row.
     */
    private Map<EntityKey, IdentifiableEntity> mData = new HashMap<>();

    /**
     * Outgoing messages not yet confirmed. They are kept apart from mData, so setRawMessages
     * replacing mData does not drop them, and they are laid over mData only in the merged copy
     * used for rebuilds.
     */
    private List<IdentifiableEntity> mRawSendingMessages = new ArrayList<>();

    private ChatCardListener mListener;

    private Context mContext;

    BaseContract.View mBaseView;

    private ChatSessionEntityKey mKey;

    private ColleagueContract.GlideInterface mGlideInterface;

    /**
     * True selects the flat layouts, skips date headers, shows the full post text and uses a
     * different time format.
     */
    private boolean mFlatDesign;

    public ChatCardAdapter(Context context,
                           ColleagueContract.GlideInterface glideInterface, BaseContract.View baseView, List<IdentifiableEntity> chatDTOs, ChatCardListener chatCardListener, ChatSessionEntityKey key) {
        this(context, glideInterface, baseView, chatDTOs, chatCardListener, false, key);
    }

    /**
     * Builds the first row list from chatDTOs. A null list leaves the adapter empty.
     */
    public ChatCardAdapter(Context context,
                           ColleagueContract.GlideInterface glideInterface,BaseContract.View baseView, List<IdentifiableEntity> chatDTOs, ChatCardListener chatCardListener, boolean flatDesign, ChatSessionEntityKey key) {
        mContext = context;
        mBaseView = baseView;
        mKey = key;
        mGlideInterface = glideInterface;
        // Checked up front because the row tap handlers call mListener without null checks.
        if (chatCardListener == null) throw new RuntimeException("ChatCardListener must not be null");
        mListener = chatCardListener;
        mFlatDesign = flatDesign;
        if (chatDTOs != null) {
            Iterator<IdentifiableEntity> iterator = chatDTOs.iterator();
            while (iterator.hasNext()) {
                IdentifiableEntity identifiableEntity = iterator.next();
                // Duplicate keys in chatDTOs collapse to the entity seen last.
                mData.put(identifiableEntity.getKey(), identifiableEntity);
            }
            if(!mFlatDesign) {
                // newMessageKey is always null at this point, so the first build gets no
                // new-message marker.
                mChatCardItems = ChatCardHelper.addHeaders(ChatCardHelper.transformChatDTOs(mData), newMessageKey);
            }else{
                mChatCardItems = ChatCardHelper.transformChatDTOs(mData);
            }
        }
        // getItemId supplies the stable ids, and it must be enabled before the adapter is
        // attached, which is why it is set here in the constructor.
        setHasStableIds(true);
        notifyDataSetChanged();
    }

    public ChatCardListener getmListener() {
        return mListener;
    }

    /**
     * Resolves an entity key for a row. A post row gives its post key, a header row borrows the
     * key of the row above it, and any other row gives the key of its first message child that has
     * a message or comment DTO.
     */
    public EntityKey getKeyForPosition(int position) {
        // An out-of-range position, and a post row with no DTO, fall through to null.
        if (position >= 0 && position < mChatCardItems.size()) {
            ChatCardItem chatCardItem = mChatCardItems.get(position);
            if (chatCardItem instanceof ChatCardPostItem) {
                ChatCardPostItem cardPostItem = (ChatCardPostItem) chatCardItem;
                if (cardPostItem.getChatPostDTO() != null) {
                    return cardPostItem.getChatPostDTO().getKey();
                }
            } else if (chatCardItem instanceof ChatCardNewHeader) {
                // Recurses upward past header rows. For rows [card A, header, new header],
                // position 2 goes to 1, then to 0, and returns A's key. A header at position 0
                // recurses to -1 and yields null.
                return getKeyForPosition(position - 1);
            } else if (chatCardItem instanceof ChatCardHeader) {
                return getKeyForPosition(position - 1);
            } else {
                // Non-message children such as attachments are skipped, and a card with no usable
                // message child falls through to null.
                List<ChatCardChildItem> chatCardChildItems = chatCardItem.getChildItems();
                Iterator<ChatCardChildItem> iterator = chatCardChildItems.iterator();
                while (iterator.hasNext()) {
                    ChatCardChildItem chatCardChildItem = iterator.next();
                    if (chatCardChildItem instanceof ChatCardMessage) {
                        ChatCardMessage cardMessage = (ChatCardMessage) chatCardChildItem;
                        if (cardMessage.getChatMessageDTO() != null) {
                            return cardMessage.getChatMessageDTO().getKey();
                        } else if (cardMessage.getChatCommentDTO() != null) {
                            return cardMessage.getChatCommentDTO().getKey();
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the item's hashCode, so an equal item after a rebuild keeps its id and
        // RecyclerView can reuse its view.
        return mChatCardItems.get(position).hashCode();
    }

    /**
     * Merges a batch into mData and rebuilds rows only when something visibly new arrived: a key
     * not seen before, or a known post whose comment count or like list grew. Other updates, such
     * as a lower count, are stored but not drawn until a later rebuild. Returns whether a rebuild
     * happened. The list must not be null.
     */
    public boolean addOrUpdateRawMessages(final List<IdentifiableEntity> identifiableEntities) {
        boolean hasChangedData = false;
        Iterator<IdentifiableEntity> iterator = identifiableEntities.iterator();
        while (iterator.hasNext()) {
            IdentifiableEntity identifiableEntity = iterator.next();
            if (!mData.containsKey(identifiableEntity.getKey())) {
                LOG.debug("Has added new data: " + identifiableEntity.getKey());
                hasChangedData = true;
            }
            // For a known post, the new values are compared with the stored ones. A null old value
            // with a non-null new one counts as growth.
            if (identifiableEntity instanceof ChatPostDTO && mData.containsKey(((ChatPostDTO) identifiableEntity).getKey())) {
                ChatPostDTO chatPostDTO = (ChatPostDTO) identifiableEntity;
                Integer newCount = ((ChatPostDTO) identifiableEntity).getCommentCount();
                List<ChatUserDTO> newLikeCount = ((ChatPostDTO) identifiableEntity).getLikedBy();
                Integer oldCount = ((ChatPostDTO) mData.get(chatPostDTO.getKey())).getCommentCount();
                List<ChatUserDTO> oldLikeCount = ((ChatPostDTO) mData.get(chatPostDTO.getKey())).getLikedBy();
                // For example, a comment count going from 3 to 4 triggers a rebuild, while 4 to 3
                // does not.
                if ((newCount != null && oldCount == null) || (newCount != null && oldCount != null && newCount > oldCount)) {
                    hasChangedData = true;
                }
                // Only the likedBy sizes are compared. For example, 2 likes becoming 3 triggers a
                // rebuild, while 3 becoming 2 does not.
                if ((newLikeCount != null && oldLikeCount == null) || (newLikeCount != null && oldLikeCount != null && newLikeCount.size() > oldLikeCount.size())) {
                    hasChangedData = true;
                }
            }
            // Stored whether or not it changed anything, so the newest copy is used at the next
            // rebuild.
            mData.put(identifiableEntity.getKey(), identifiableEntity);
        }
        // The merge goes into a copy so that pending messages never enter mData. A pending message
        // with the same key as a stored one hides the stored one in the rows.
        Map<EntityKey,IdentifiableEntity> mergedData = new HashMap<>();
        mergedData.putAll(mData);
        for (IdentifiableEntity sendingMessage : mRawSendingMessages) {
            mergedData.put(sendingMessage.getKey(),sendingMessage);
        }

        if (hasChangedData) {
            if(!mFlatDesign) {
                mChatCardItems = ChatCardHelper.addHeaders(ChatCardHelper.transformChatDTOs(mergedData), newMessageKey);
            }else{
                mChatCardItems = ChatCardHelper.transformChatDTOs(mergedData);
            }
            notifyDataSetChanged();
        }
        // Lets the caller tell whether the list was redrawn.
        return hasChangedData;
    }

    /**
     * Replaces an entity that is already known and always rebuilds. An entity whose key is not in
     * mData is ignored, and nothing is redrawn.
     */
    public void updateMessage(IdentifiableEntity entity){
        if (mData.containsKey(entity.getKey())) {
            mData.put(entity.getKey(), entity);
            Map<EntityKey, IdentifiableEntity> mergedData = new HashMap<>();
            mergedData.putAll(mData);
            for (IdentifiableEntity sendingMessage : mRawSendingMessages) {
                mergedData.put(sendingMessage.getKey(), sendingMessage);
            }
            if(!mFlatDesign) {
                mChatCardItems = ChatCardHelper.addHeaders(ChatCardHelper.transformChatDTOs(mergedData), newMessageKey);
            }else{
                mChatCardItems = ChatCardHelper.transformChatDTOs(mergedData);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Registers an outgoing message under a temporary key and shows it at once. moveSendingToSent
     * later matches the returned id.
     */
    public int addSendingChatMessage(ChatSendingMessage chatMessageSendingDTO) {
        // The cast keeps the low 32 bits of the current epoch milliseconds, so the id may be
        // negative.
        int id = (int) new Date().getTime();
        chatMessageSendingDTO.setKey(new ChatMessageEntityKey(id));
        // The caller's own object is stored after setKey, so the caller's reference now carries
        // the temporary key.
        mRawSendingMessages.add(chatMessageSendingDTO);
        Map<EntityKey,IdentifiableEntity> mergedData = new HashMap<>();
        mergedData.putAll(mData);
        for (IdentifiableEntity sendingMessage : mRawSendingMessages) {
            mergedData.put(sendingMessage.getKey(),sendingMessage);
        }
        if(!mFlatDesign) {
            mChatCardItems = ChatCardHelper.addHeaders(ChatCardHelper.transformChatDTOs(mergedData), newMessageKey);
        }else{
            mChatCardItems = ChatCardHelper.transformChatDTOs(mergedData);
        }
        notifyDataSetChanged();
        return id;
    }

    /**
     * Drops a message from both the pending list and mData, then rebuilds, even if the message was
     * in neither.
     */
    public void removeMessage(ChatSendingMessage message){
        // The pending list is searched by the message's equals, while mData is cleared separately
        // by the message's key.
        if(mRawSendingMessages.contains(message)){
            mRawSendingMessages.remove(message);
        }
        if(mData.containsKey(message.getKey())){
            mData.remove(message.getKey());
        }
        Map<EntityKey,IdentifiableEntity> mergedData = new HashMap<>();
        mergedData.putAll(mData);
        for (IdentifiableEntity sendingMessage : mRawSendingMessages) {
            mergedData.put(sendingMessage.getKey(),sendingMessage);
        }
        if(!mFlatDesign) {
            mChatCardItems = ChatCardHelper.addHeaders(ChatCardHelper.transformChatDTOs(mergedData), newMessageKey);
        }else{
            mChatCardItems = ChatCardHelper.transformChatDTOs(mergedData);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears pending messages only when exactly one is pending, and keeps the list when two or
     * more are pending. In both cases the rows are rebuilt from mData alone, without the pending
     * list merged in.
     */
    public void clearSendingMessages() {
        if (mRawSendingMessages.size() == 1) {
            mRawSendingMessages.clear();
        }
        Map<EntityKey,IdentifiableEntity> mergedData = new HashMap<>();
        mergedData.putAll(mData);
        if(!mFlatDesign) {
            mChatCardItems = ChatCardHelper.addHeaders(ChatCardHelper.transformChatDTOs(mergedData), newMessageKey);
        }else{
            mChatCardItems = ChatCardHelper.transformChatDTOs(mergedData);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks a pending message as failed. It is removed, given a fresh time-based key and appended
     * at the end of the pending list. A message not in the list is left untouched, but the rows
     * are still rebuilt. Returns the same object.
     */
    public ChatSendingMessage updateSendingFailedMessage(ChatSendingMessage chatSendingMessage) {
        if (mRawSendingMessages.contains(chatSendingMessage)) {
            mRawSendingMessages.remove(chatSendingMessage);
            int id = (int) new Date().getTime();
            chatSendingMessage.setKey(new ChatMessageEntityKey(id));
            chatSendingMessage.setSendingState(ChatSendingMessage.SendingState.Failed);
            // The object is re-added after its key changes, so the merged map holds it only under
            // the new key.
            mRawSendingMessages.add(chatSendingMessage);
        }
        Map<EntityKey,IdentifiableEntity> mergedData = new HashMap<>();
        mergedData.putAll(mData);
        for (IdentifiableEntity sendingMessage : mRawSendingMessages) {
            mergedData.put(sendingMessage.getKey(),sendingMessage);
        }

        if(!mFlatDesign) {
            mChatCardItems = ChatCardHelper.addHeaders(ChatCardHelper.transformChatDTOs(mergedData), newMessageKey);
        }else{
            mChatCardItems = ChatCardHelper.transformChatDTOs(mergedData);
        }
        notifyDataSetChanged();
        return chatSendingMessage;
    }

    /**
     * Swaps a confirmed server message in for its pending copy. With exactly one pending message,
     * that message is dropped without checking sendingId, and the confirmed DTO is stored,
     * replacing any entry under its key.
     */
    public void moveSendingToSent(int sendingId, ChatMessageDTO chatMessageDTO) {
        if (mRawSendingMessages.size() == 1) {
            mRawSendingMessages.clear();
            mData.put(chatMessageDTO.getKey(), chatMessageDTO);
            Map<EntityKey,IdentifiableEntity> mergedData = new HashMap<>();
            mergedData.putAll(mData);
            if(!mFlatDesign) {
                mChatCardItems = ChatCardHelper.addHeaders(ChatCardHelper.transformChatDTOs(mergedData), newMessageKey);
            }else{
                mChatCardItems = ChatCardHelper.transformChatDTOs(mergedData);
            }
            notifyDataSetChanged();
        } else {
            // Otherwise each pending ChatMessageDTO whose key id equals sendingId is filtered out.
            // For example, pending ids 101 and 202 with sendingId 101 leave only 202.
            List<IdentifiableEntity> identifiableEntities = new ArrayList<>();
            Iterator<IdentifiableEntity> iterator = mRawSendingMessages.iterator();
            while (iterator.hasNext()) {
                IdentifiableEntity testedEntity = iterator.next();
                // intValue compares in the same 32-bit range as the id produced by
                // addSendingChatMessage.
                if (testedEntity instanceof ChatMessageDTO && ((ChatMessageDTO) testedEntity).getKey().getId().intValue() == sendingId) {
                    continue;
                }
                identifiableEntities.add(testedEntity);
            }
            mRawSendingMessages = identifiableEntities;
            // This branch keeps an existing entry under the confirmed key, unlike the
            // single-pending branch, which overwrites it.
            if (mData.get(chatMessageDTO.getKey()) == null) {
                mData.put(chatMessageDTO.getKey(), chatMessageDTO);
            }
            Map<EntityKey,IdentifiableEntity> mergedData = new HashMap<>();
            mergedData.putAll(mData);
            for (IdentifiableEntity sendingMessage : mRawSendingMessages) {
                mergedData.put(sendingMessage.getKey(),sendingMessage);
            }
            if(!mFlatDesign) {
                mChatCardItems = ChatCardHelper.addHeaders(ChatCardHelper.transformChatDTOs(mergedData), newMessageKey);
            }else{
                mChatCardItems = ChatCardHelper.transformChatDTOs(mergedData);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all confirmed entities with the given list and keeps the pending messages. A null
     * list is ignored, and nothing is redrawn.
     */
    public void setRawMessages(final List<IdentifiableEntity> identifiableEntities) {
        if (identifiableEntities != null) {
            // Entities absent from the new list disappear from the rows. This is a full
            // replacement, not a merge like addOrUpdateRawMessages.
            mData.clear();
            Iterator<IdentifiableEntity> iterator = identifiableEntities.iterator();
            while (iterator.hasNext()) {
                IdentifiableEntity identifiableEntity = iterator.next();
                mData.put(identifiableEntity.getKey(), identifiableEntity);
            }
            Map<EntityKey,IdentifiableEntity> mergedData = new HashMap<>();
            mergedData.putAll(mData);
            for (IdentifiableEntity sendingMessage : mRawSendingMessages) {
                mergedData.put(sendingMessage.getKey(),sendingMessage);
            }
            if(!mFlatDesign) {
                mChatCardItems = ChatCardHelper.addHeaders(ChatCardHelper.transformChatDTOs(mergedData), newMessageKey);
            }else{
                mChatCardItems = ChatCardHelper.transformChatDTOs(mergedData);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the last confirmed entity in CHAT_MESSAGES order, looking only at mData, so pending
     * messages are never returned. Returns null when mData is empty or the last sorted entity is
     * not a ChatMessageDTO.
     */
    public ChatMessageDTO getLastMessage() {
        List<IdentifiableEntity> identifiableEntities = new ArrayList<>();
        identifiableEntities.addAll(mData.values());
        // The values are copied into a new list so that sorting does not touch the map.
        Collections.sort(identifiableEntities, Comparators.SortMode.CHAT_MESSAGES.getComparator());
        if (identifiableEntities.size() != 0
                && (identifiableEntities.get(identifiableEntities.size() - 1) instanceof ChatMessageDTO)) {
            return (ChatMessageDTO) identifiableEntities.get(identifiableEntities.size() - 1);
        }
        return null;
    }

    /**
     * Walks the rows from the top and returns the first message found. A post row gives its post
     * DTO, and any other row gives its first message child that has a ChatMessageDTO; children
     * that carry only a comment are passed over. Returns null if no row yields one.
     */
    public ChatMessageDTO getFirstMessage(){
        ChatMessageDTO chatMessageDTO = null;
        if(!mChatCardItems.isEmpty()){
            for(int x = 0; x < mChatCardItems.size(); x++){
                ChatCardItem chatCardItem = mChatCardItems.get(x);
                if (!(chatCardItem instanceof ChatCardPostItem)) {
                    List<ChatCardChildItem> chatCardChildItems = chatCardItem.getChildItems();
                    Iterator<ChatCardChildItem> iterator = chatCardChildItems.iterator();
                    while (iterator.hasNext()) {
                        ChatCardChildItem chatCardChildItem = iterator.next();
                        if (chatCardChildItem instanceof ChatCardMessage) {
                            ChatCardMessage cardMessage = (ChatCardMessage) chatCardChildItem;
                            if (cardMessage.getChatMessageDTO() != null) {
                                chatMessageDTO = cardMessage.getChatMessageDTO();
                                // The break only leaves the child loop; the check below then stops
                                // the row loop.
                                break;
                            }
                        }
                    }
                }else{
                    // This assignment compiles because ChatPostDTO is a ChatMessageDTO. A post
                    // with a null DTO lets the search go on.
                    chatMessageDTO = ((ChatCardPostItem)chatCardItem).getChatPostDTO();
                }
                if(chatMessageDTO != null){
                    break;
                }
            }
        }
        return chatMessageDTO;
    }

    /**
     * The order of the instanceof tests decides the type when an item matches more than one class.
     */
    @Override
    public int getItemViewType(int position) {
        ChatCardItem chatCardItem = mChatCardItems.get(position);
        if (chatCardItem instanceof ChatCardPostItem) {
            return ViewType.POST;
        } else if (chatCardItem instanceof ChatCardNewHeader) {
            return ViewType.NEW_HEADER;
        } else if (chatCardItem instanceof ChatCardHeader) {
            return ViewType.HEADER;
        }
        return ViewType.CARD;
    }

    /**
     * Header rows use the same layouts in both designs, while cards and posts switch between the
     * flat and card layouts. COMMENT is inflated like CARD. Any other view type leaves viewHolder
     * null.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        View v1;
        if (mFlatDesign) {
            if (viewType == ViewType.CARD) {
                v1 = LayoutInflater.from(mContext).inflate(R.layout.chat_session_card_flat, parent, false);
                viewHolder = new CardViewHolder(v1);
            } else if (viewType == ChatCardAdapter.ViewType.NEW_HEADER) {
                v1 = LayoutInflater.from(mContext).inflate(R.layout.chat_session_new_title, parent, false);
                viewHolder = new NewHeaderViewHolder(v1);
            } else if (viewType == ChatCardAdapter.ViewType.HEADER) {
                v1 = LayoutInflater.from(mContext).inflate(R.layout.chat_session_title, parent, false);
                viewHolder = new HeaderViewHolder(v1);
            } else if (viewType == ViewType.POST) {
                v1 = LayoutInflater.from(mContext).inflate(R.layout.chat_session_post_flat, parent, false);
                viewHolder = new PostCardViewHolder(v1);
            } else if (viewType == ViewType.COMMENT) {
                v1 = LayoutInflater.from(mContext).inflate(R.layout.chat_session_card_flat, parent, false);
                viewHolder = new CardViewHolder(v1);
            }
        } else {
            if (viewType == ViewType.CARD) {
                v1 = LayoutInflater.from(mContext).inflate(R.layout.chat_session_card, parent, false);
                viewHolder = new CardViewHolder(v1);
            } else if (viewType == ChatCardAdapter.ViewType.NEW_HEADER) {
                v1 = LayoutInflater.from(mContext).inflate(R.layout.chat_session_new_title, parent, false);
                viewHolder = new NewHeaderViewHolder(v1);
            } else if (viewType == ChatCardAdapter.ViewType.HEADER) {
                v1 = LayoutInflater.from(mContext).inflate(R.layout.chat_session_title, parent, false);
                viewHolder = new HeaderViewHolder(v1);
            } else if (viewType == ViewType.POST) {
                v1 = LayoutInflater.from(mContext).inflate(R.layout.chat_session_post, parent, false);
                viewHolder = new PostCardViewHolder(v1);
            } else if (viewType == ViewType.COMMENT) {
                v1 = LayoutInflater.from(mContext).inflate(R.layout.chat_session_card, parent, false);
                viewHolder = new CardViewHolder(v1);
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Dispatches to the holder subclass's renderView.
        holder.renderView(mChatCardItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mChatCardItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(final View itemView) {
            super(itemView);
        }

        /**
         * The default render is empty, so a subclass that does not override it shows only what its
         * layout holds.
         */
        public void renderView(final ChatCardItem chatCardItem) {

        }
    }

    /**
     * New-message header row. It binds its views but renders nothing from the item.
     */
    class NewHeaderViewHolder extends ViewHolder {

        @BindView(R.id.line_1)
        View line1;

        @BindView(R.id.line_2)
        View line2;

        @BindView(R.id.title)
        TextView title;

        public NewHeaderViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void renderView(final ChatCardItem chatCardItem) {
            super.renderView(chatCardItem);
        }
    }

    class HeaderViewHolder extends ViewHolder {

        @BindView(R.id.line_1)
        View line1;

        @BindView(R.id.line_2)
        View line2;

        @BindView(R.id.title)
        TextView title;

        public HeaderViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void renderView(final ChatCardItem chatCardItem) {
            super.renderView(chatCardItem);
            // The header title is the item's sent time, formatted by
            // DateFormatHelper.getShortDateForThisWeek.
            title.setText(DateFormatHelper.getShortDateForThisWeek(mContext, chatCardItem.getSent()));
        }
    }

    /**
     * Renders a card holding one sender's children, attachments and text messages, stacked in the
     * messages container, together with avatar, author and time.
     */
    class CardViewHolder extends ViewHolder {

        @BindView(R.id.avatar)
        ImageView avatar;

        @BindView(R.id.author)
        TextView author;

        @BindView(R.id.messages)
        LinearLayout messages;

        @BindView(R.id.time)
        TextView time;

        CardViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public synchronized void renderView(final ChatCardItem chatCardItem) {
            // The contact is read from the API client cache. A missing extension leaves contactDTO
            // null, and that null is passed on to the avatar loader.
            ExtensionDTO extensionDTO = ValtatixApplication.getAPIClient().getCache().getExtension(chatCardItem.getFrom().getExtensionKey());
            ContactDTO contactDTO = null;
            if(extensionDTO != null){
                contactDTO = extensionDTO.getContact();
            }
            // The container's tag holds the item last fully rendered. When an equal item is bound
            // again, the existing views are kept and only OpenGraph previews that have since
            // reached the cache are added.
            if (messages.getTag() != null && messages.getTag().equals(chatCardItem)) {
                //It is same item continue with refreshing link views
                int position = 0;
                // position counts every child item, attachments included. It matches the index i
                // tagged onto message views below, so getOpenGraphInsertIndex can place a preview
                // right after its message.
                for (ChatCardChildItem chatCardChildItem : chatCardItem.getChildItems()) {
                    if (chatCardChildItem instanceof ChatCardMessage) {
                        List<String> urls = StringsUtils.findURLsInString(((ChatCardMessage) chatCardChildItem).getMessage());
                        if (!urls.isEmpty()) {
                            Iterator<String> iterator = urls.iterator();
                            while (iterator.hasNext()) {
                                String url = iterator.next();
                                OpenGraphDTO openGraphDTO = ValtatixApplication.getAPIClient().getCache().getOpenGraphDTO(url);
                                // A URL whose preview view is already present, found by its URL
                                // tag, is skipped, so a refresh does not add duplicates.
                                if (ChatCardViewHelper.openGraphDataMeetsRequirementForDisplay(openGraphDTO) && messages.findViewWithTag(openGraphDTO.getUrlString()) == null) {
                                    View openGraphView = ChatCardViewHelper.getOpenGraphViewFromMessage(messages, ((ChatCardMessage) chatCardChildItem).getMessage());
                                    if (openGraphView != null) {
                                        openGraphView.setTag(openGraphDTO.getUrlString());
                                        messages.addView(openGraphView, getOpenGraphInsertIndex(messages, position));
                                    }
                                    // At most one preview is added per call, and later URLs wait
                                    // for the next bind.
                                    return;
                                }
                            }
                        }
                    }
                    position++;
                }
                return;
            }
            // The tag is set before the views are built, so a later bind of an equal item takes
            // the refresh path.
            messages.setTag(chatCardItem);
            // A recycled holder may still show another item's views, so they are removed before
            // rebuilding.
            if (messages.getChildCount() > 0) {
                messages.removeAllViews();
            }

            for (int i = 0; i < chatCardItem.getChildItems().size(); i++) {
                ChatCardChildItem chatCardChildItem = chatCardItem.getChildItems().get(i);
                if (chatCardChildItem instanceof ChatCardAttachment) {
                    AttachmentDTO attachmentDTO = ((ChatCardAttachment)chatCardChildItem).getAttachment();
                    if (attachmentDTO != null) {
                        View v;
                        v = ChatCardViewHelper.getAttachmentView(attachmentDTO, messages, mListener);
                        messages.addView(v);
                        // GIFs and still images load into the attachment's image_view. Each shows
                        // a spinner and hides the download button until the listener swaps them
                        // when the load ends.
                        if (AttachmentUtil.isGifImage(attachmentDTO.getFileName())) {
                            v.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.download_button).setVisibility(View.GONE);
                            // onlyRetrieveFromCache is true when not on Wi-Fi, so on other
                            // networks only an already cached file loads. A cache miss ends in the
                            // failure callback, which offers a manual download.
                            mGlideInterface.getRequestManager().asGif()
                                    .apply(GlideHelper.getScaledPlaceHolder(mContext, attachmentDTO)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .onlyRetrieveFromCache(!(Utils.isOnWifi(mContext)))
                                            .fitCenter())
                                    .listener(getGifRequestListener(attachmentDTO, v, this))
                                    .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAttachmentURL(mKey, attachmentDTO)))
                                    .into((ImageView) v.findViewById(R.id.image_view));
                        } else if (AttachmentUtil.isImage(attachmentDTO.getFileName())) {
                            v.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.download_button).setVisibility(View.GONE);
                            // Options are applied twice in this chain. Glide merges a later apply
                            // over an earlier one, so the placeholder and disk caching from the
                            // second call join the first call's settings.
                            mGlideInterface.getRequestManager().asDrawable()
                                    .apply(new RequestOptions()
                                                    .onlyRetrieveFromCache(!(Utils.isOnWifi(mContext)))
                                                    .dontAnimate()
                                                    .fitCenter()
                                    )
                                    .listener(getDrawableRequestListener(attachmentDTO, v, this))
                                    .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAttachmentURL(mKey, attachmentDTO)))
                                    .apply(GlideHelper.getScaledPlaceHolder(mContext, attachmentDTO)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into((ImageView) v.findViewById(R.id.image_view));
                        }
                    }
                } else if (chatCardChildItem instanceof ChatCardMessage) {
                    // A divider goes before each message unless the container is still empty, so a
                    // message is also separated from an attachment above it.
                    if (messages.getChildCount() != 0) {
                        View dividerView = LayoutInflater.from(messages.getContext()).inflate(R.layout.chat_session_card_divider, messages, false);
                        messages.addView(dividerView);
                    }
                    final ChatCardMessage chatCardMessage = (ChatCardMessage) chatCardChildItem;
                    View messageView = LayoutInflater.from(messages.getContext()).inflate(R.layout.chat_session_card_message, messages, false);
                    // Tagged with the child index i so that the refresh path can find this view
                    // and insert a preview after it.
                    messageView.setTag(R.id.message, i);
                    TextView messageTextView = messageView.findViewById(R.id.message);
                    ImageView sendingErrorImage = messageView.findViewById(R.id.sending_error_image);
                    ProgressBar sendingProgress = messageView.findViewById(R.id.sending_progress);
                    LinearLayout resendLayout = messageView.findViewById(R.id.resend_layout);
                    if (chatCardMessage.getMessage() != null) {
                        // The text is trimmed before styling, and the mention callback given here
                        // does nothing.
                        messageTextView.setText(ChatCardViewHelper.createSpannableForMessage(mContext,
                                chatCardMessage.getMessage().trim(),
                                chatCardMessage.getStylings(),
                                new ChatCardViewHelper.StylingListener() {
                                    @Override
                                    public void onClickMention(ChatUserEntityKey chatUserEntityKey) {
                                    }
                                }));
                        messageTextView.setVisibility(View.VISIBLE);
                    } else {
                        messageTextView.setText("");
                        messageTextView.setVisibility(View.GONE);
                    }
                    // A pending message shows a status area: a spinner while in the Sending state,
                    // and for any other state an error icon whose tap asks the listener to resend.
                    if (chatCardMessage.getChatMessageDTO() instanceof ChatSendingMessage) {
                        resendLayout.setVisibility(View.VISIBLE);
                        final ChatSendingMessage chatSendingMessage = (ChatSendingMessage) chatCardMessage.getChatMessageDTO();
                        if (chatSendingMessage.getSendingState() == ChatSendingMessage.SendingState.Sending) {
                            sendingProgress.setVisibility(View.VISIBLE);
                            sendingErrorImage.setVisibility(View.GONE);
                            resendLayout.setOnClickListener(null);
                        } else {
                            resendLayout.setVisibility(View.VISIBLE);
                            sendingProgress.setVisibility(View.GONE);
                            sendingErrorImage.setVisibility(View.VISIBLE);
                            resendLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    mListener.resendMessage(chatSendingMessage);
                                }
                            });
                        }
                    } else {
                        resendLayout.setVisibility(View.GONE);
                        sendingProgress.setVisibility(View.GONE);
                        sendingErrorImage.setVisibility(View.GONE);
                        resendLayout.setOnClickListener(null);
                    }
                    // LinkMovementMethod makes link spans clickable, and a highlight colour of 0
                    // keeps a tapped link from being tinted.
                    messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    messageTextView.setHighlightColor(0);
                    messages.addView(messageView);
                    // A preview view from ChatCardViewHelper, if any, is appended directly after
                    // its message.
                    View openGraphView = ChatCardViewHelper.getOpenGraphViewFromMessage(messages, ((ChatCardMessage) chatCardChildItem).getMessage());
                    if (openGraphView != null) {
                        messages.addView(openGraphView);
                    }
                }
            }
            // contactDTO may be null here when the extension is not cached.
            GlideHelper.getOvalAvatar(mContext, mGlideInterface.getRequestManager(), contactDTO, null)
                    .into(avatar);
            ChatCardViewHelper.setAuthor(mContext, author, chatCardItem.getFrom());
            // Both the avatar and the author name open the sender's contact card.
            avatar.setOnClickListener(view -> mListener.showContactCard(chatCardItem.getFrom().getKey()));
            author.setOnClickListener(view -> mListener.showContactCard(chatCardItem.getFrom().getKey()));

            if(mFlatDesign) {
                ChatCardViewHelper.setTimeForTodayAndShortDateForThisWeek(mContext, time, chatCardItem.getSent(), chatCardItem.getFrom().getExtensionKey());
            }else{
                ChatCardViewHelper.setTime(mContext, time, chatCardItem.getSent(), chatCardItem.getFrom().getExtensionKey());
            }
        }
    }

    /**
     * Renders a post row: author, time, optional title, text, like and comment counts, a like
     * toggle and an optional image attachment.
     */
    class PostCardViewHolder extends ViewHolder {

        @BindView(R.id.image_holder)
        RelativeLayout imageHolder;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.avatar)
        ImageView avatar;

        @BindView(R.id.author)
        TextView author;

        @BindView(R.id.time)
        TextView time;

        @BindView(R.id.message)
        TextView message;

        @BindView(R.id.likes)
        TextView likes;

        @BindView(R.id.messages)
        TextView messages;

        @BindView(R.id.read_more)
        TextView readMore;

        @BindView(R.id.image_thumb)
        ImageView imageThumb;

        @BindView(R.id.image_messages)
        ImageView imageMessages;

        @BindView(R.id.content)
        LinearLayout content;

        @BindView(R.id.show_messages)
        LinearLayout showMessages;

        /**
         * Reset from imageHolder's image_view on each render and used as the Glide target.
         */
        ImageView attachmentImage;

        public PostCardViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Strips the image holder's margins and padding. The cast requires the holder's parent
            // in both post layouts to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageHolder.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            imageHolder.setLayoutParams(layoutParams);
            imageHolder.setPadding(0, 0, 0, 0);
        }

        @Override
        public void renderView(final ChatCardItem chatCardItem) {
            ExtensionDTO extensionDTO = ValtatixApplication.getAPIClient().getCache().getExtension(chatCardItem.getFrom().getExtensionKey());
            ContactDTO contactDTO = null;
            if(extensionDTO != null){
                contactDTO = extensionDTO.getContact();
            }

            ChatCardPostItem chatCardPostItem = (ChatCardPostItem) chatCardItem;
            // Looked up on each bind because the same holder may be rebound to another post.
            attachmentImage = imageHolder.findViewById(R.id.image_view);

            ChatCardViewHelper.setAuthor(mContext, author, chatCardPostItem.getFrom());
            ChatCardViewHelper.setTime(mContext, time, chatCardItem.getSent(), chatCardPostItem.getFrom().getExtensionKey());
            // A blank or whitespace-only title hides the title view instead of showing an empty
            // line.
            if (chatCardPostItem.getTitle() != null && !chatCardPostItem.getTitle().trim().isEmpty()) {
                title.setVisibility(View.VISIBLE);
                title.setText(chatCardPostItem.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }
            // Both counts come straight from the item's lists, which must not be null.
            likes.setText(String.valueOf(chatCardPostItem.getLikedBy().size()));
            messages.setText(String.valueOf(chatCardPostItem.getChatComments().size()));
            // The flat design shows the whole text with clickable links. The card design lets
            // ChatCardViewHelper shorten the text and manage readMore.
            if(mFlatDesign){
                message.setText(chatCardPostItem.getMessage());
                message.setMovementMethod(LinkMovementMethod.getInstance());
                message.setVisibility(View.VISIBLE);
                readMore.setVisibility(View.GONE);
            }else {
                ChatCardViewHelper.setPostMessageAndFixLines(message, readMore, chatCardPostItem.getMessage());
            }

            // Listeners are set or cleared on each bind because a recycled holder keeps the
            // previous row's listeners.
            if(!mFlatDesign) {
                setPostReadMoreListener(this, chatCardPostItem.getChatPostDTO());
            }else{
                removePostReadMoreListener(this);
            }

            // The post counts as liked when a liker's extension key equals the logged-in key. A
            // null on either side never matches.
            boolean isLiked = false;
            for(ChatUserDTO chatUserDTO : chatCardPostItem.getLikedBy()){
                if(chatUserDTO.getExtensionKey()!= null && ValtatixApplication.getLoggedInKey() != null
                        && chatUserDTO.getExtensionKey().equals(ValtatixApplication.getLoggedInKey())){
                    isLiked = true;
                    break;
                }
            }
            // The thumb colour and its click action are chosen together, so a tap always does the
            // opposite of the state shown.
            if(isLiked){
                imageThumb.setImageDrawable(ImageHelperUtils.getDrawableInColor(mContext,
                        R.drawable.ic_thumb_up_black_24dp,
                        ContextCompat.getColor(mContext, R.color.apptheme_base_color)));
                setPostUnlikeClickListener(this, chatCardPostItem.getChatPostDTO());
            }else{
                imageThumb.setImageDrawable(ImageHelperUtils.getDrawableInColor(mContext,
                        R.drawable.ic_thumb_up_black_24dp,
                        ContextCompat.getColor(mContext, R.color.app_mid_grey)));
                setPostLikeClickListener(this, chatCardPostItem.getChatPostDTO());
            }

            // An attachment that is neither a GIF nor an image hides the holder. The listeners get
            // imageHolder because it contains the progress bar and the download button.
            if (chatCardPostItem.getAttachment() != null) {
                imageHolder.setVisibility(View.VISIBLE);
                AttachmentDTO attachmentDTO = chatCardPostItem.getAttachment();
                attachmentImage = imageHolder.findViewById(R.id.image_view);
                if (AttachmentUtil.isGifImage(chatCardPostItem.getAttachment().getFileName())) {
                    imageHolder.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    imageHolder.findViewById(R.id.download_button).setVisibility(View.GONE);
                    // Unlike the GIF path in the card, this chain sets disk caching in the second
                    // apply call, which Glide merges over the first.
                    mGlideInterface.getRequestManager().asGif()
                            .apply(new RequestOptions()
                                    .onlyRetrieveFromCache(!(Utils.isOnWifi(mContext)))
                                    .fitCenter())
                            .listener(getGifRequestListener(attachmentDTO, imageHolder, this))
                            .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAttachmentURL(mKey, attachmentDTO)))
                            .apply(GlideHelper.getScaledPlaceHolder(mContext, attachmentDTO)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(attachmentImage);
                } else if (AttachmentUtil.isImage(attachmentDTO.getFileName())) {
                    imageHolder.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    imageHolder.findViewById(R.id.download_button).setVisibility(View.GONE);
                    mGlideInterface.getRequestManager().asDrawable()
                            .apply(new RequestOptions()
                                            .onlyRetrieveFromCache(!(Utils.isOnWifi(mContext)))
                                            .dontAnimate()
                                            .fitCenter()
                            )
                            .listener(getDrawableRequestListener(attachmentDTO, imageHolder, this))
                            .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAttachmentURL(mKey, attachmentDTO)))
                            .apply(GlideHelper.getScaledPlaceHolder(mContext, attachmentDTO)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(attachmentImage);
                } else {
                    imageHolder.setVisibility(View.GONE);
                }
            } else {
                imageHolder.setVisibility(View.GONE);
            }
            // The avatar is loaded last, with a contactDTO that may be null.
            GlideHelper.getOvalAvatar(mContext, mGlideInterface.getRequestManager(), contactDTO, null)
                    .into(avatar);
        }
    }

    /**
     * Returns the child index just after the message view tagged with childItemIndex, or the end
     * of the container if no view has that tag. For example, children [attachment, divider,
     * message tagged 1] with childItemIndex 1 give 3.
     */
    private int getOpenGraphInsertIndex(LinearLayout messages, int childItemIndex) {
        for (int c = 0; c < messages.getChildCount(); c++) {
            // equals is false for views without this tag, so dividers, attachments and previews
            // are passed over.
            if (Integer.valueOf(childItemIndex).equals(messages.getChildAt(c).getTag(R.id.message))) {
                return c + 1;
            }
        }
        return messages.getChildCount();
    }

    /**
     * Used in the flat design so a recycled holder keeps no post-opening listener.
     */
    private void removePostReadMoreListener(final PostCardViewHolder postViewHolder) {
        postViewHolder.content.setOnClickListener(null);
        postViewHolder.showMessages.setOnClickListener(null);
    }

    /**
     * Tapping the text area or the comment counter opens the full post.
     */
    private void setPostReadMoreListener(final PostCardViewHolder postViewHolder, final ChatPostDTO chatPostDTO) {
        View.OnClickListener listener = view -> mListener.showPost(chatPostDTO);
        postViewHolder.content.setOnClickListener(listener);
        postViewHolder.showMessages.setOnClickListener(listener);
    }

    /**
     * Optimistic unlike: tells the listener, greys the thumb, lowers the shown count, removes the
     * logged-in user from likedBy by chat user key and rearms the thumb for liking. For example, 3
     * likes including the user show 2.
     */
    private void setPostUnlikeClickListener(final PostCardViewHolder postViewHolder, final ChatPostDTO chatPostDTO) {
        postViewHolder.imageThumb.setOnClickListener(view -> {
            mListener.deleteLike(chatPostDTO);
            postViewHolder.imageThumb.setImageDrawable(ImageHelperUtils.getDrawableInColor(mContext,
                    R.drawable.ic_thumb_up_black_24dp,
                    ContextCompat.getColor(mContext, R.color.app_mid_grey)));
            // The count is computed from the list before it is changed, hence the minus one.
            postViewHolder.likes.setText(String.valueOf(chatPostDTO.getLikedBy().size() - 1));
            // A new list is built instead of removing from the old one, so each entry with the
            // user's key is dropped.
            List<ChatUserDTO> newLikedByList = new ArrayList<>();
            for (ChatUserDTO likedUser : chatPostDTO.getLikedBy()) {
                if (!likedUser.getKey().getKey().equals(ValtatixApplication.getLoggedInExtension().getChatUserKey().getKey())) {
                    newLikedByList.add(likedUser);
                }
            }
            // The post object itself is changed, so a later bind of the same object shows the new
            // state.
            chatPostDTO.setLikedBy(newLikedByList);
            setPostLikeClickListener(postViewHolder, chatPostDTO);
        });
    }

    /**
     * Optimistic like that mirrors the unlike handler. The count is computed before the user is
     * appended, hence size plus one; for example, 2 likes become 3.
     */
    private void setPostLikeClickListener(final PostCardViewHolder postViewHolder, final ChatPostDTO chatPostDTO) {
        postViewHolder.imageThumb.setOnClickListener(view -> {
            mListener.likePost(chatPostDTO);
            postViewHolder.imageThumb.setImageDrawable(ImageHelperUtils.getDrawableInColor(mContext,
                    R.drawable.ic_thumb_up_black_24dp,
                    ContextCompat.getColor(mContext, R.color.apptheme_base_color)));
            postViewHolder.likes.setText(String.valueOf(chatPostDTO.getLikedBy().size() + 1));
            // Appends to the list that getLikedBy returns and sets it back. The added ChatUserDTO
            // carries only the logged-in extension's chat user key and extension key.
            List<ChatUserDTO> newLikedByList = chatPostDTO.getLikedBy();
            ChatUserDTO chatUserDTO = new ChatUserDTO();
            chatUserDTO.setKey(ValtatixApplication.getLoggedInExtension().getChatUserKey());
            chatUserDTO.setExtensionKey(ValtatixApplication.getLoggedInExtension().getKey());
            newLikedByList.add(chatUserDTO);
            chatPostDTO.setLikedBy(newLikedByList);
            // Swapping the listener lets each tap toggle between like and unlike without a rebind.
            setPostUnlikeClickListener(postViewHolder, chatPostDTO);
        });
    }

    /**
     * Builds the Glide listener for a GIF attachment view. The view must contain download_button,
     * progress_bar and image_view.
     */
    private RequestListener<GifDrawable> getGifRequestListener(final AttachmentDTO attachmentDTO, final View attachmentView, final ViewHolder holder){
        final ImageView downloadButton =attachmentView.findViewById(R.id.download_button);
        final ProgressBar progressBar = attachmentView.findViewById(R.id.progress_bar);
        final ImageView imageView = attachmentView.findViewById(R.id.image_view);

        return new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // On failure the attachment's preview bytes are decoded into the image view, so
                // the stored preview shows in place of the GIF.
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(attachmentDTO.getPreviewData(), 0, attachmentDTO.getPreviewData().length));
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                // The download button retries without onlyRetrieveFromCache, so the file may come
                // from the network. It uses a fresh listener, so a second failure shows the button
                // again.
                downloadButton.setOnClickListener((view)->{
                    progressBar.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                    mGlideInterface.getRequestManager().asGif()
                            .apply(new RequestOptions().fitCenter())
                            .listener(getGifRequestListener(attachmentDTO, attachmentView, holder))
                            .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAttachmentURL(mKey, attachmentDTO)))
                            .apply(GlideHelper.getScaledPlaceHolder(mContext, attachmentDTO))
                            .into((ImageView) attachmentView.findViewById(R.id.image_view));
                });
                // Returning true tells Glide that the failure is handled, so Glide does not pass
                // it on to the target and the decoded preview stays.
                return true;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                // Once the GIF has loaded, tapping the attachment opens it through
                // ChatCardViewHelper.
                attachmentView.setOnClickListener(view -> ChatCardViewHelper.openImageAttachment(view.getContext(), attachmentDTO, mKey));
                // Returning false lets Glide set the GIF into the target as usual.
                return false;
            }
        };
    }

    /**
     * Same flow as the GIF listener, but for still images. A failure here does not decode the
     * preview bytes, and it leaves the image view to Glide.
     */
    private RequestListener<Drawable> getDrawableRequestListener(final AttachmentDTO attachmentDTO, final View attachmentView, final ViewHolder holder){
        final ImageView downloadButton =attachmentView.findViewById(R.id.download_button);
        final ProgressBar progressBar = attachmentView.findViewById(R.id.progress_bar);

        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                // The retry drops onlyRetrieveFromCache, so the image may be fetched over any
                // network.
                downloadButton.setOnClickListener((view)->{
                    progressBar.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                    mGlideInterface.getRequestManager().asDrawable()
                            .apply(new RequestOptions()
                                    .dontAnimate()
                                    .fitCenter())
                            .listener(getDrawableRequestListener(attachmentDTO, attachmentView, holder))
                            .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAttachmentURL(mKey, attachmentDTO)))
                            .apply(GlideHelper.getScaledPlaceHolder(mContext, attachmentDTO))
                            .into((ImageView) attachmentView.findViewById(R.id.image_view));
                });
                // Returning false lets Glide run its normal failure handling on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                // Once the image has loaded, tapping it opens the attachment through
                // ChatCardViewHelper.
                attachmentView.setOnClickListener(view -> ChatCardViewHelper.openImageAttachment(view.getContext(), attachmentDTO, mKey));
                return false;
            }
        };
    }

    /**
     * Scans forward from position for the first row whose getFirstChild is non-null and returns
     * that key. Returns null if no such row is found from position onward.
     */
    public ChatMessageEntityKey getChatMessageKeyFromPosition(int position){
        if(mChatCardItems != null){
            for(int i = position; i < mChatCardItems.size(); i++){
                if(mChatCardItems.get(i).getFirstChild() != null){
                    return mChatCardItems.get(i).getFirstChild();
                }
            }
        }
        return null;
    }

    /**
     * Returns the index of the first row whose contains accepts the key. Returns -1 for a null key
     * or when no row matches.
     */
    public int getPositionFromChatMessageKey(ChatMessageEntityKey key){
        if(key != null){
            for(int i = 0; i < mChatCardItems.size(); i++){
                if(mChatCardItems.get(i).contains(key)){
                    return i;
                }
            }
        }
        return -1;
    }
}
