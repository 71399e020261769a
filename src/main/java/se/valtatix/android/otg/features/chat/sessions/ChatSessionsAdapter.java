package se.valtatix.android.otg.features.chat.sessions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.ChatsessionsAndExtensionsAdapter;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.shared.listeners.SingleClickListener;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.view.ValtatixTypefaceSpan;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.ChatMutedDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.RoomType;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ChatSessionsAdapter extends ChatsessionsAndExtensionsAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(ChatSessionsAdapter.class);

    private ChatSessionOnClickListener onClickListener = null;
    private ChatExtensionOnClickListener mChatExtensionOnClickListener = null;
    private ColleagueContract.GlideInterface mGlideInterface;
    private EntityKey mSelectedKey = null;
    //unchanged items are used when items are filtered but want still have the unchanged list to revert back to
    private ArrayList<IdentifiableEntity> unchangedItems = new ArrayList<>();

    public ChatSessionsAdapter(final Context context, final ColleagueContract.GlideInterface glideInterface, final ChatSessionOnClickListener clickListener, ChatExtensionOnClickListener chatExtensionOnClickListener, final boolean includeExternalChats) {
        super(context);
        mContext = context;
        onClickListener = clickListener;
        mChatExtensionOnClickListener = chatExtensionOnClickListener;
        mGlideInterface = glideInterface;
        setHasStableIds(true);
        mIncludeExternalChats = includeExternalChats;
    }

    @Override
    public long getItemId(final int position) {
        long id = -1;
        synchronized (mFilteredItems) {
            final IdentifiableEntity IdentifiableEntity = mFilteredItems.get(position);
            id = getIdFromIdentifiableEntity(IdentifiableEntity);
        }
        return id;

    }

    private long getIdFromIdentifiableEntity(final IdentifiableEntity IdentifiableEntity) {
        long id = -1;
        if (IdentifiableEntity instanceof ChatSessionDTO) {
            ChatSessionDTO chatSessionDTO = (ChatSessionDTO) IdentifiableEntity;
            id = chatSessionDTO.getKey().getId().intValue();
        } else if (IdentifiableEntity instanceof ExtensionDTO) {
            id = ((ExtensionDTO) IdentifiableEntity).getKey().getId().intValue();

        }
        return id;
    }

    public void setData(final List<ChatSessionDTO> data) {
        mItems.clear();
        unchangedItems.clear();
        addChatsessionsToList(data, mItems);
        addChatsessionsToList(data, unchangedItems);
        addTitleToList(mContext.getString(R.string.start_new_chat), mItems);
        addExtensionsToList(mItems);
        filterData(getDataByFilterStatus());
    }

    private ArrayList<IdentifiableEntity> getDataByFilterStatus() {
        ArrayList<IdentifiableEntity> dataUsed = mItems;
        if (!filterIsApplied()) {
            dataUsed = unchangedItems;
        }
        return dataUsed;
    }


    @Override
    public void setFilter(String filter) {
        mFilter = filter.trim();
        filterData(getDataByFilterStatus());
    }

    private boolean filterIsApplied() {
        return mFilter != null && !mFilter.isEmpty();
    }

    //when filter add mTitle and chatsessions to list that contains filtered value.
    @Override
    protected void filterData(ArrayList<IdentifiableEntity> items) {
        super.filterData(items);
        mFilteredItems.clear();
        if (filterIsApplied()) {
            handleFilterWhenListContainsSessionsAndExtensions();
        } else {
            for (IdentifiableEntity IdentifiableEntity : unchangedItems) {
                if (checkFilter(IdentifiableEntity, mFilter)) {
                    mFilteredItems.add(IdentifiableEntity);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setSelected(final EntityKey selectedKey) {
        this.mSelectedKey = selectedKey;
        notifyDataSetChanged();
    }

    public boolean isSelected(final EntityKey compareKey) {

        boolean selected = false;
        if (mSelectedKey != null) {
            if (compareKey != null) {
                selected = mSelectedKey.getKey().equalsIgnoreCase(compareKey.getKey());
            }
        }

        return selected;
    }

    @Override
    protected ChatsessionsAndExtensionsAdapter.ViewHolder getViewHolderForExtension(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_chat_colleague_item, parent, false);
        return new ColleagueViewHolder(view);
    }

    @Override
    protected ChatsessionsAndExtensionsAdapter.ViewHolder getViewHolderForChatSession(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_session_row, parent, false);
        return new ViewHolderSession(view, viewType);
    }

    @Override
    protected ChatsessionsAndExtensionsAdapter.ViewHolder getViewHolderForAgentChatSession(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_agent_chat_session_element, parent, false);
        return new ViewHolderAgentSession(view, viewType);
    }

    @Override
    protected ChatsessionsAndExtensionsAdapter.ViewHolder getViewHolderForTitle(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.valtatix_header_left_aligned, parent, false);
        return new ChatsessionsAndExtensionsAdapter.TitleViewHolder(view);
    }

    @Override
    protected void setupViewHolderForChatSession(final ChatsessionsAndExtensionsAdapter.ViewHolder inHolder, final int position) {

        final ViewHolderSession holder = (ViewHolderSession) inHolder;

        final ChatSessionDTO chatSessionDTO = (ChatSessionDTO) mFilteredItems.get(position);

        final ChatMutedDTO chatMutedDTO = chatSessionDTO.getChatMuted();


        holder.muted.setImageDrawable(ImageHelperUtils.getDrawableInColor(mContext, R.drawable.ic_notifications_off_black_18dp, mContext.getResources().getColor(R.color.app_red)));


        // If chat is muted show muted icon in list
        if (chatMutedDTO != null && chatMutedDTO.getMutedUntil() != null) {
            if (chatMutedDTO.getMutedUntil().getTime() > System.currentTimeMillis()) {
                holder.muted.setVisibility(View.VISIBLE);
            } else {
                holder.muted.setVisibility(View.GONE);
            }
        } else {
            if (chatMutedDTO != null) {
                holder.muted.setVisibility(View.VISIBLE);
            } else {
                holder.muted.setVisibility(View.GONE);
            }
        }

        holder.rootView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(final View view) {
                onClickListener.onClick(chatSessionDTO);
            }
        });

        if (chatSessionDTO.getName() != null) {
            holder.title.setText(chatSessionDTO.getName());
        } else {
            holder.title.setText("");
        }
        holder.subTitle.setText("");
        holder.unreadMessages.setVisibility(View.GONE);
        holder.status.setVisibility(View.GONE);

        if (chatSessionDTO.getNumberOfUnreadMessages() != null && chatSessionDTO.getNumberOfUnreadMessages() > 0) {
            holder.unreadMessages.setBackground(mContext.getResources().getDrawable(R.drawable.circle_notification_red));
            holder.unreadMessages.setText(String.valueOf(chatSessionDTO.getNumberOfUnreadMessages()));
            holder.unreadMessages.setVisibility(View.VISIBLE);
        }

        if (chatSessionDTO.getMembers() != null) {
            holder.leftIcon.setVisibility(View.VISIBLE);

            if (chatSessionDTO.getNumberOfActiveMembers() <= 2) {
                final ExtensionDTO extensionOther = ChatSessionUtils.getTheOtheruserFromChat(chatSessionDTO, ValtatixApplication.getLoggedInKey());
                if (extensionOther != null && extensionOther.getContact() != null) {
                    GlideHelper.getOvalAvatar(mContext, mGlideInterface.getRequestManager(), extensionOther.getContact(), null).into(holder.leftIcon);
                    if (extensionOther.getState() != null) {
                        holder.status.setVisibility(View.VISIBLE);
                        ImageView imageView = (ImageView) holder.status.findViewById(R.id.iconstatus);
                        ValtatixListHelper.setLiveExtensionState(imageView, extensionOther.getState());
                    }
                }
            } else {
                //Handle group chats
                GlideHelper.getOvalRoomImage(mContext, mGlideInterface.getRequestManager(), chatSessionDTO, null, holder.leftIcon, true).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        //download ourselves
                        mGlideInterface.getRequestManager().downloadOnly().load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getRoomImageUrl(chatSessionDTO, String.valueOf(System.currentTimeMillis() / 86400000)))).listener(new RequestListener<File>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                notifyItemChanged(position);
                                return false;
                            }
                        }).submit();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(holder.leftIcon);
            }
        } else {
            holder.leftIcon.setVisibility(View.GONE);
        }


        if (chatSessionDTO.getLatestMessage() != null) {

            ChatMessageDTO lastMessage = chatSessionDTO.getLatestMessage();

            String lastMessageFromTitle = null;
            boolean messageFromMe = false;

            if (lastMessage.getFrom() != null) {
                lastMessageFromTitle = ContactHelper.getChatUserTitle(lastMessage.getFrom());
                messageFromMe = ChatSessionUtils.isChatUserMe(lastMessage.getFrom());
            }
            if (lastMessageFromTitle == null) {
                lastMessageFromTitle = "-";
            }

            String authorTitle = messageFromMe ? mContext.getString(R.string.chat_me) : lastMessageFromTitle + ":";
            authorTitle = authorTitle.toUpperCase();

            StringBuilder subtitleBuilder = new StringBuilder();

            if (chatSessionDTO.getRoomType() != RoomType.SESSION) {
                subtitleBuilder.append(authorTitle).append(" ");
            }

            if (lastMessage.getAttachment() != null) {
                subtitleBuilder.append("\uD83D\uDCCE").append(" ");
            }
            subtitleBuilder.append(lastMessage.getMessage());

            final Spannable spannable = new SpannableString(subtitleBuilder.toString());

            if (chatSessionDTO.getRoomType() != RoomType.SESSION) {
                if (messageFromMe) {
                    spannable.setSpan(new ValtatixTypefaceSpan(mContext, R.style.VenusSignature, false), 0, authorTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new ValtatixTypefaceSpan(mContext, R.style.VenusOne, false), 0, authorTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            holder.subTitle.setText(spannable);
            holder.time.setText(DateFormatHelper.getTimeForTodayAndShortDateForThisWeek(mContext, chatSessionDTO.getLatestMessage().getSent()));
            holder.time.setVisibility(View.VISIBLE);
            holder.subTitle.setVisibility(View.VISIBLE);
        } else {
            holder.subTitle.setText("");
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.time.setText("");
            holder.time.setVisibility(View.INVISIBLE);
        }

        if (isSelected(chatSessionDTO.getKey())) {
            holder.rootView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.item_selection_color, null));
        } else {
            holder.rootView.setBackgroundResource(R.drawable.item_click_selector);
        }

    }

    @Override
    protected void setupViewHolderForAgentChatSession(final ChatsessionsAndExtensionsAdapter.ViewHolder inHolder, final int position) {

        final ViewHolderAgentSession holder = (ViewHolderAgentSession) inHolder;

        final ChatSessionDTO chatSessionDTO = (ChatSessionDTO) mFilteredItems.get(position);

        holder.rootView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(final View view) {
                onClickListener.onClick(chatSessionDTO);
            }
        });

        String titleTextString = "#" + chatSessionDTO.getKey().getId().intValue();
        Spannable spannable = new SpannableString(titleTextString);

        if (chatSessionDTO.getNumberOfUnreadMessages() != null && chatSessionDTO.getNumberOfUnreadMessages() > 0) {
            holder.unreadMessages.setText("" + chatSessionDTO.getNumberOfUnreadMessages());
            holder.unreadMessages.setVisibility(View.VISIBLE);
            holder.title.setBackgroundResource(R.drawable.theme_rectangle_fill);
            spannable.setSpan(new ValtatixTypefaceSpan(mContext, R.style.VenusInvert, false), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.title.setTextColor(ContextCompat.getColor(holder.title.getContext(), R.color.white));
            holder.title.setText(spannable);
        } else {
            holder.title.setBackgroundResource(R.drawable.gray_rectangle_no_fill);
            holder.unreadMessages.setVisibility(View.GONE);
            spannable.setSpan(new ValtatixTypefaceSpan(mContext, R.style.VenusTwo, false), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.title.setTextColor(ContextCompat.getColor(holder.title.getContext(), R.color.app_mid_grey));
            holder.title.setText(spannable);
        }


        if (chatSessionDTO.getMembers() != null) {
            if (chatSessionDTO.getNumberOfActiveMembers() >= 2) {
                holder.leftIcon.setVisibility(View.VISIBLE);
                ExtensionDTO leftExtension = null;

                if (chatSessionDTO.getLatestMessage() != null && chatSessionDTO.getLatestMessage().getFrom() != null
                        && chatSessionDTO.getLatestMessage().getFrom().getExtensionKey() != null) {
                    leftExtension = ValtatixApplication.getAPIClient().getCache().getExtension(chatSessionDTO.getLatestMessage().getFrom().getExtensionKey());
                }

                if (leftExtension != null && leftExtension.getContact() != null) {
                    GlideHelper.getOvalAvatar(mContext, mGlideInterface.getRequestManager(), leftExtension.getContact(), null).into(holder.leftIcon);
                }
            } else {
                holder.leftIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_account_circle_white_48dp));
            }
        }


        if (chatSessionDTO.getLatestMessage() != null) {

            ChatMessageDTO lastMessage = chatSessionDTO.getLatestMessage();

            String lastMessageFromTitle = null;
            boolean messageFromMe = false;

            if (lastMessage.getFrom() != null) {
                lastMessageFromTitle = ContactHelper.getChatUserTitle(lastMessage.getFrom());
                messageFromMe = ChatSessionUtils.isChatUserMe(lastMessage.getFrom());
            }
            if (lastMessageFromTitle == null) {
                lastMessageFromTitle = "-";
            }

            String authorTitle = messageFromMe ? mContext.getString(R.string.chat_me) : lastMessageFromTitle + ":";
            authorTitle = authorTitle.toUpperCase();

            StringBuilder subtitleBuilder = new StringBuilder();

            if (chatSessionDTO.getRoomType() != RoomType.SESSION || chatSessionDTO.getRoomType() != RoomType.EXTERNAL) {
                subtitleBuilder.append(authorTitle).append(" ");
            }

            subtitleBuilder.append(lastMessage.getMessage());

            final Spannable subtitleSpannable = new SpannableString(subtitleBuilder.toString());

            if (chatSessionDTO.getRoomType() != RoomType.SESSION) {
                if (messageFromMe) {
                    subtitleSpannable.setSpan(new ValtatixTypefaceSpan(mContext, R.style.VenusSignature, false), 0, authorTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    subtitleSpannable.setSpan(new ValtatixTypefaceSpan(mContext, R.style.VenusOne, false), 0, authorTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            holder.subTitle.setText(subtitleSpannable);
            holder.time.setText(DateFormatHelper.getTimeForTodayAndShortDateForThisWeek(mContext, chatSessionDTO.getLatestMessage().getSent()));
            holder.time.setVisibility(View.VISIBLE);
            holder.subTitle.setVisibility(View.VISIBLE);
        } else {
            holder.subTitle.setText("");
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.time.setText("");
            holder.time.setVisibility(View.INVISIBLE);
        }

        if (isSelected(chatSessionDTO.getKey())) {
            holder.rootView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.item_selection_color, null));
        } else {
            holder.rootView.setBackgroundResource(R.drawable.item_click_selector);
        }
    }

    @Override
    protected void setupViewHolderForExtension(final ChatsessionsAndExtensionsAdapter.ViewHolder inHolder, final int position) {
        final ColleagueViewHolder holder = (ColleagueViewHolder) inHolder;

        final ExtensionDTO extension = (ExtensionDTO) mFilteredItems.get(position);
        holder.setExtension(extension);
    }

    public interface ChatSessionOnClickListener {
        void onClick(final ChatSessionDTO chatSessionDTO);
    }

    public interface ChatExtensionOnClickListener {
        void onClickExtension(final ExtensionDTO extensionDTO);
    }

    public class ViewHolderSession extends ChatsessionsAndExtensionsAdapter.ViewHolder {
        View rootView;
        TextView title;
        TextView subTitle;
        TextView time;
        ImageView leftIcon;
        TextView unreadMessages;
        View status;
        ImageView muted;

        public ViewHolderSession(final View itemView, final int selectionID) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.sub_title);
            time = (TextView) itemView.findViewById(R.id.time);
            leftIcon = (ImageView) itemView.findViewById(R.id.left_icon);
            unreadMessages = (TextView) itemView.findViewById(R.id.unread_messages);
            status = itemView.findViewById(R.id.status_dot_layout);
            muted = (ImageView) itemView.findViewById(R.id.muted);
        }
    }

    public class ViewHolderAgentSession extends ChatsessionsAndExtensionsAdapter.ViewHolder {
        View rootView;
        TextView title;
        TextView subTitle;
        TextView time;
        ImageView leftIcon;
        TextView unreadMessages;

        public ViewHolderAgentSession(final View itemView, final int selectionID) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.sub_title);
            time = (TextView) itemView.findViewById(R.id.time);
            leftIcon = (ImageView) itemView.findViewById(R.id.left_icon);
            unreadMessages = (TextView) itemView.findViewById(R.id.unread_messages);
        }
    }

    public class ColleagueViewHolder extends ChatsessionsAndExtensionsAdapter.ViewHolder {
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.sub_title)
        TextView mSubtitle;
        @BindView(R.id.left_icon)
        ImageView mLeftIcon;
        @BindView(R.id.iconstatus)
        ImageView mIconStatus;
        @BindView(R.id.status_dot_layout)
        View mIconDotLayout;
        @BindView(R.id.icon_add)
        ImageView addIcon;
        public View mView;

        private ExtensionDTO extensionDTO;

        public ColleagueViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mView = itemView;
        }

        public void updateBLF() {
            mIconDotLayout.setVisibility(View.VISIBLE);
            ValtatixListHelper.updateBLF(this.extensionDTO, mIconStatus, mSubtitle);
        }

        public void setExtension(final ExtensionDTO extensionDTO) {
            this.extensionDTO = extensionDTO;

            ValtatixListHelper.setupContactInfo(this.extensionDTO.getContact(), mTitle);
            GlideHelper.getOvalAvatar(mContext, mGlideInterface.getRequestManager(), this.extensionDTO.getContact(), null).into(mLeftIcon);
            updateBLF();
            mView.setOnClickListener((v) -> {
                LOG.debug("OnClick add user...");

                mChatExtensionOnClickListener.onClickExtension(extensionDTO);
            });
        }

    }
}
