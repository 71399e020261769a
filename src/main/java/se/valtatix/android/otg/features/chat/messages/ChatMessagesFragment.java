/*
 * Shows one chat session's messages in a list anchored to the bottom, and sends new messages from
 * the embedded chat input. onResume starts a session request that repeats and retries under
 * ObservableHelper policies. Each result refreshes presence, the post button and the title, then
 * pulls newer messages into ChatCardAdapter. Pull-to-refresh fetches older history before the
 * first card. A message is shown at once as a sending card, then swapped for the server copy, or
 * marked failed and cached so the user can resend or delete it. Fields shared across lifecycle
 * callbacks, input clicks and the card listener hold the pending attachment, the draft, the scroll
 * state and the last-read message.
 */
package se.valtatix.android.otg.features.chat.messages;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.basecontracts.BaseContract;
import se.valtatix.android.otg.features.chat.create.CreatePostActivity;
import se.valtatix.android.otg.features.chat.messages.attachment.AttachmentUtil;
import se.valtatix.android.otg.features.chat.messages.attachment.KeyboardMediaEvent;
import se.valtatix.android.otg.features.chat.messages.postdetail.PostDetailActivity;
import se.valtatix.android.otg.features.chat.settings.ChatSettingsActivity;
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.features.contact.ContactCardFragment;
import se.valtatix.android.otg.gcm.NotificationUtils;
import se.valtatix.android.otg.module.chatinput.ChatInput;
import se.valtatix.android.otg.module.chatinput.ChatInputContract;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.dialog.ResendChatmessageDialog;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;
import se.valtatix.android.otg.shared.layoutmanagers.ValtatixLinearManager;
import se.valtatix.android.otg.shared.utils.CameraUtils;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.StringsUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixMentionEditText;
import se.valtatix.api.internal.dto.AttachmentDTO;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.ChatPostDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.OpenGraphDTO;
import se.valtatix.api.internal.dto.StylingDTO;
import se.valtatix.api.internal.entity.AccountClientEntityKey;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * Receives attachment results through AttachmentUtil.AttachmentListener and input taps through
 * ChatInputContract.View. The chat input component is bound in onCreateView and given this
 * fragment as its contract view, which routes its button presses to itemClicked.
 */
public class ChatMessagesFragment extends ValtatixSecondPaneFragment implements AttachmentUtil.AttachmentListener, ChatInputContract.View {
    private static final Logger LOG = LoggerFactory.getLogger(ChatMessagesFragment.class);
    private static final String ARG_CHAT_SESSION = "ARG_CHAT_SESSION";
    public static String FRAGMENT_TAG = "CHATMESSAGES_FRAGMENT";
    public static final String EXTRA_SHOW_ATTACHMENTS = "EXTRA_SHOW_ATTACHMENTS";
    public static final String EXTRA_SHOW_KEY_AS_TITLE = "EXTRA_SHOW_KEY_AS_TITLE";
    public static final String EXTRA_SHOW_SETTINGS = "EXTRA_SHOW_SETTINGS";
    public static final String EXTRA_SHOW_POSTS = "EXTRA_SHOW_POSTS";
    /**
     * Request code for PostDetailActivity; onActivityResult uses it to put the returned post back
     * into the adapter.
     */
    private static final int REQUEST_CODE_POST = 4267;

    /**
     * Read from the arguments in onCreate, then replaced by the fresh copy each time the periodic
     * session request emits.
     */
    private ChatSessionDTO mChatSessionDTO;
    private Snackbar attachmentSnackbar = null;
    private Snackbar newMessageSnackbar = null;
    private ChatCardAdapter chatCardAdapter = null;
    /**
     * Last message already reported as read; setMessageAsRead compares keys against it so the same
     * message is not reported twice.
     */
    private ChatMessageDTO lastReadChatMessage = null;
    /**
     * Attachment waiting to be sent with the next message. It is set by finishedFetchingAttachment
     * and cleared on send, cancel, failed fetch or setCachedData. It survives onPause, so onResume
     * shows its snackbar again.
     */
    private AttachmentDTO tempAttachmentDTO = null;
    /**
     * True when the last touch-up left the list short of its final item. New messages then raise a
     * snackbar instead of scrolling the list.
     */
    private boolean mScrolled = false;
    /**
     * Set on the first touch-up and never cleared here, so setCachedData stops auto-scrolling to
     * the end once the user has touched the list.
     */
    private boolean mUserInitiatedScrolling = false;
    /**
     * Set in onPause; presence-notification callbacks leave the bell button alone while it is
     * true.
     */
    private boolean mPaused = false;
    /**
     * Text to prefill the input when setPredefinedChatMessage ran before the input field existed;
     * onResume uses it when no saved draft exists.
     */
    private String mPredefinedChatMessage = null;
    /**
     * Each of these subscriptions is passed to removeSubscription before a new one is stored, so
     * repeated calls do not stack requests of the same kind.
     */
    private DisposableSingleObserver<List<ChatMessageDTO>> getChatmessageHistoryDisposable;
    private Disposable graphSubscription;
    private Disposable newMessagesSubscription;
    private Disposable chatSessionsSubscription;
    /**
     * Set by the banner's close button; once true the banner stays hidden and
     * handlePresenceForOtherUser makes no more requests.
     */
    private boolean presenseStatusDismissed = false;
    private PopupMenu mPopupMenu;
    private boolean mShowAttachments = true;
    private boolean mShowPosts = true;
    private boolean mShowKeyAsTitle = false;
    private boolean mShowSettings = true;
    public boolean showBackBtn = false;
    private RxPermissions rxPermissions;

    @BindColor(R.color.app_mid_grey)
    int color_mid_grey;
    @BindColor(R.color.apptheme_base_color)
    int apptheme_base_color;
    @BindView(R.id.snackbar_holder)
    CoordinatorLayout mSnackbarHolder;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.progressbar_new_message_container)
    FrameLayout progressBarNewMessage;
    @BindView(R.id.chatInputComponent)
    ChatInputContract.Component chatInputComponent;

    /**
     * Request code for the gallery picker started by getImageFromPhotoSelector.
     */
    private static final int ATTACHMENT_IMAGE_SELECT_ACTIVITY_REQUEST_CODE = 300;

    /**
     * Synchronized and keyed on the message key, so repeated polls that end on the same message
     * send only one request. For example, two polls both ending in message 7 send one request for
     * 7, and a later poll ending in 8 sends one more. The DTO is flagged read before the request.
     * On success the main view, if present, reloads sessions to update the unread badge.
     */
    public synchronized void setMessageAsRead(ChatMessageDTO chatMessageDTO){

        if(mChatSessionDTO != null &&  mChatSessionDTO.getKey() != null && chatMessageDTO != null &&
                (lastReadChatMessage == null || !lastReadChatMessage.getKey().equals(chatMessageDTO.getKey())) ){
            lastReadChatMessage = chatMessageDTO;
            lastReadChatMessage.setRead(true);
            ValtatixApplication.getAPIClient().setMessageAsRead(mChatSessionDTO.getKey(), lastReadChatMessage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                    result -> {
                        SubscriberErrorHandler.okRequest(getContext());
                        if (hasMainView()) {
                            getMainView().getChatSessionsAndUpdateBadge();
                        }
                    },
                    e -> SubscriberErrorHandler.handleThrowable(getContext(), LOG, e)
            );
        }
    }

    /**
     * Stores the session as a serializable argument that onCreate reads back. The EXTRA_ display
     * flags are not set here, so they take their defaults unless the caller adds them to the
     * arguments.
     */
    public static ChatMessagesFragment newInstance(ChatSessionDTO chatSession) {
        ChatMessagesFragment fragment = new ChatMessagesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CHAT_SESSION, chatSession);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the session and display flags from the arguments. Missing flags default to showing
     * attachments, posts and settings, and to using the session name as the title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mChatSessionDTO = (ChatSessionDTO) getArguments().getSerializable(ARG_CHAT_SESSION);

            // Cancel any pending notification for this chat session
            NotificationManager notificationManager = (NotificationManager) getActivity()
                    .getSystemService(getActivity().NOTIFICATION_SERVICE);
            // The notification ID is the chat base ID offset by the session's numeric ID, so only
            // this session's notification is cancelled.
            notificationManager.cancel(NotificationUtils.NOTIFICATION_CHAT_ID + mChatSessionDTO.getKey().getId().intValue());

            mShowAttachments = getArguments().getBoolean(EXTRA_SHOW_ATTACHMENTS, true);
            mShowKeyAsTitle = getArguments().getBoolean(EXTRA_SHOW_KEY_AS_TITLE, false);
            mShowSettings = getArguments().getBoolean(EXTRA_SHOW_SETTINGS, true);
            mShowPosts = getArguments().getBoolean(EXTRA_SHOW_POSTS, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the inherited field and the ButterKnife unbinder in the
        // superclass; super.onCreateView returns the view to the framework.
        view = inflater.inflate(R.layout.fragment_chat_messages, container, false);
        super.unbinder = ButterKnife.bind(this, view);

        this.rxPermissions = new RxPermissions(getActivity());

        // The adapter is built before the list is set up and is given chatCardListener, which
        // routes card actions back to this fragment, plus the session key.
        chatCardAdapter = new ChatCardAdapter(getContext(), this, (BaseContract.View) getActivity(), null, chatCardListener, mChatSessionDTO.getKey());
        LinearLayoutManager linearLayoutManager = new ValtatixLinearManager(getActivity(), false, false);
        // Stacking from the end keeps a short conversation against the input field, as chat lists
        // usually are.
        linearLayoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(linearLayoutManager);

        // On each finger lift, the last visible position decides mScrolled. With 20 items, a last
        // visible position of 17 is below 19, so mScrolled becomes true. A last visible position
        // of 19 sets it false and hides the new-message snackbar. Returning false leaves normal
        // scrolling untouched.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            if(motionEvent.getAction() == MotionEvent.ACTION_UP){

                mUserInitiatedScrolling = true;

                if(recyclerView != null && recyclerView.getLayoutManager() != null && chatCardAdapter != null &&
                        ((ValtatixLinearManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() < recyclerView.getLayoutManager().getItemCount()-1){
                    mScrolled = true;
                }else{
                    mScrolled = false;
                    hideNewMessageSnackbar();
                }
            }
            return false;
        });

        if (chatCardAdapter != null) {
            recyclerView.setAdapter(chatCardAdapter);
        }

        // Pulling down loads older history through onRefresh.
        swipeRefreshLayout.setOnRefreshListener( () -> { onRefresh(); });
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        //setup attachment button
        mPopupMenu = new PopupMenu(getActivity(), ((ChatInput) chatInputComponent).findViewById(R.id.action2));
        // Menu item IDs 1 and 2 are matched in the click listener below: 1 opens the gallery
        // picker, 2 starts the camera. The popup is anchored to the input's action2 view and shown
        // from itemClicked after the storage permission is granted.
        mPopupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.chat_attachment_popup_gallery));
        mPopupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, getString(R.string.chat_attachment_popup_camera));
        mPopupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    getImageFromPhotoSelector();
                    return true;
                case 2:
                    CameraUtils.getImageFromCamera(ChatMessagesFragment.this);
                    return true;
            }

            return false;
        });

        // Closing the banner also stops later presence lookups through presenseStatusDismissed.
        view.findViewById(R.id.chat_session_unavailable_banner_close_button).setOnClickListener(closeView -> {
            presenseStatusDismissed = true;
            view.findViewById(R.id.banner_container).setVisibility(View.GONE);
        });

        // Makes the input visible and sets the post button before the first session data arrives.
        dataLoaded();

        if(!mShowSettings){
            valtatixToolbarView.rightIcon.setVisibility(View.INVISIBLE);
        }
        // The component reports taps through itemClicked. It observes this fragment's lifecycle
        // until onDestroyView removes it.
        chatInputComponent.setContractView(this);
        getLifecycle().addObserver((ChatInput) chatInputComponent);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLifecycle().removeObserver((ChatInput) chatInputComponent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the adapter and list already exist when cached messages are
        // loaded.
        setCachedData();
    }

    @Override
    protected void setupToolbar() {
        valtatixToolbarView.setUp(this, showBackBtn);
    }

    /**
     * Opens the post editor for this session. The current input text is passed along only when it
     * is not blank after trimming, so input of only spaces is not copied.
     */
    private void onCreatePost() {
        Intent postActivityIntent = new Intent(getActivity(), CreatePostActivity.class);

        if(chatInputComponent != null && chatInputComponent.getInputField() != null &&
                !chatInputComponent.getInputField().getText().toString().trim().isEmpty()){
            postActivityIntent.putExtra("EXTRA_MESSAGE", chatInputComponent.getInputField().getText().toString());
        }

        postActivityIntent.putExtra("EXTRA_CHAT_SESSION_KEY", mChatSessionDTO.getKey());

        startActivity(postActivityIntent);
    }

    /**
     * Called from every onResume. The previous chain is removed first so only one session poll
     * runs. Each emission replaces mChatSessionDTO and then runs the presence check, post button,
     * title and requestLastMessages, so new-message polling depends on this chain. The 5000
     * argument goes to the ObservableHelper retry and repeat policies.
     */
    private void updateChatSessionPeriodically() {
        removeSubscription(chatSessionsSubscription);

        chatSessionsSubscription =
                ValtatixApplication.getAPIClient().getChatSession(
                        new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT),
                        mChatSessionDTO.getKey())
                        .retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, 5000, getActivity()))
                        .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, 5000, getActivity()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(chatSessionDTO -> {
                                    mChatSessionDTO = chatSessionDTO;
                                    handlePresenceForOtherUser(ChatSessionUtils.getOtherUsersExtensionKey(mChatSessionDTO));
                                    setPostButtonState();
                                    setChatTitle();
                                    requestLastMessages();
                                    SubscriberErrorHandler.okRequest(getActivity());
                                },
                                e -> SubscriberErrorHandler.handleThrowable(getActivity(), LOG, e)
                        );
        handleSubscription(chatSessionsSubscription);
    }

    /**
     * Uses either the session name or "#" plus the numeric key; a key ID of 42 gives "#42". Both
     * cases need a non-null name and toolbar. Failures are printed and otherwise ignored.
     */
    private void setChatTitle() {
        LOG.debug("SET CHAT TITLE!");
        if(mChatSessionDTO != null && mChatSessionDTO.getName() != null && valtatixToolbarView != null) {
            try {
                if(!mShowKeyAsTitle){
                    setToolbarTitle(mChatSessionDTO.getName());
                }else{
                    setToolbarTitle("#"+mChatSessionDTO.getKey().getId().intValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends optimistically. A ChatSendingMessage from the logged-in user is added to the adapter
     * and scrolled into view before the request is made. The client key comes from the
     * "GCM_PROPERTY_CLIENT_KEY" preference and is passed as null when absent. The position
     * returned by addSendingChatMessage is kept to swap in the server copy on success.
     */
    public void sendChatMessage(ChatSessionEntityKey chatSessionEntityKey, String messageString, AttachmentDTO attachmentDTO, List<StylingDTO> stylings) {
        ChatSendingMessage chatMessageDTO = new ChatSendingMessage();
        chatMessageDTO.setMessage(messageString);
        chatMessageDTO.setAttachment(attachmentDTO);
        chatMessageDTO.setStylings(stylings);
        chatMessageDTO.setSent(new Date());

        ChatUserDTO chatUserDTO = new ChatUserDTO();
        chatUserDTO.setExtensionKey(ValtatixApplication.getLoggedInKey());
        chatUserDTO.setKey(ValtatixApplication.getLoggedInExtension().getChatUserKey());

        chatMessageDTO.setFrom(chatUserDTO);

        StatisticsHelper.logSendChatMessage(attachmentDTO != null);

        AccountClientEntityKey accountClientEntityKey = null;
        String accountClientKey = Utils.getPreferenceString(getActivity().getApplicationContext(), "GCM_PROPERTY_CLIENT_KEY", null);

        if(accountClientKey != null){
            accountClientEntityKey = AccountClientEntityKey.fromString(accountClientKey);
        } else {
            LOG.debug("Could't find client key when sending chat message");
        }

        int position = chatCardAdapter.addSendingChatMessage(chatMessageDTO);
        recyclerView.smoothScrollToPosition(chatCardAdapter.getItemCount() - 1);
        handleSubscription(
                ValtatixApplication.getAPIClient().newChatMessage(chatSessionEntityKey, accountClientEntityKey, chatMessageDTO)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(chatMessageDTO2 -> {
                                    if(chatMessageDTO2 != null){
                                        if (chatCardAdapter != null) {
                                            // reuse the local preview data for the sent attachment
                                            if(chatMessageDTO2.getAttachment() != null && attachmentDTO != null){
                                                // Carries the locally held preview data over to the
                                                // attachment returned by the server.
                                                chatMessageDTO2.getAttachment().setPreviewData(attachmentDTO.getPreviewData());
                                            }
                                            // Replaces the sending card at the remembered position
                                            // with the stored message.
                                            chatCardAdapter.moveSendingToSent(position, chatMessageDTO2);
                                            SubscriberErrorHandler.okRequest(getActivity());
                                        }
                                    }
                                },
                                e -> {
                                    // On failure the card is marked failed and the failed message
                                    // is written to the session cache. Tapping it later reaches
                                    // resendMessage in chatCardListener.
                                    LOG.error("Failed to send chat message");
                                    Toast.makeText(getActivity(), R.string.failed_sending_chat_message, Toast.LENGTH_LONG).show();
                                    ChatSendingMessage failedMessage = chatCardAdapter.updateSendingFailedMessage(chatMessageDTO);
                                    List<ChatMessageDTO> messagesToUpdate = new LinkedList<>();
                                    messagesToUpdate.add(failedMessage);
                                    ValtatixApplication.getAPIClient().getCache().updateChatMessages(mChatSessionDTO.getKey(), messagesToUpdate);
                                    SubscriberErrorHandler.handleThrowable(getActivity(), LOG, e);
                                }
                        )
        );

    }

    /**
     * Fetches messages newer than the position worked out by getLastMessageObservable and merges
     * them into the adapter. Any result stops the pull-to-refresh indicator and hides the waiting
     * bar. A merge that changed the list either raises the new-message snackbar when the user has
     * scrolled up, or scrolls to the end.
     */
    public void requestLastMessages() {
        removeSubscription(newMessagesSubscription);
        newMessagesSubscription = getLastMessageObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        chatMessages -> {
                            LOG.debug("GOT MESSAGES on requestLastMessages");
                            swipeRefreshLayout.setRefreshing(false);
                            hideWaitingProgressBar();
                            if (chatMessages != null && !chatMessages.isEmpty()) {

                                try {
                                    // Each unread message from another extension becomes the
                                    // new-message marker in turn, so the last one in the list
                                    // wins. IDs are compared by intValue. Any exception here is
                                    // only logged, so marking read and merging still go ahead.
                                    for (int i = 0; i < chatMessages.size(); i++) {
                                        if (!chatMessages.get(i).getRead() &&
                                                chatMessages.get(i).getFrom().getExtensionKey() != null &&
                                                chatMessages.get(i).getFrom().getExtensionKey().getId().intValue() != ValtatixApplication.getLoggedInKey().getId().intValue()) {
                                            chatCardAdapter.setNewMessageKey(chatMessages.get(i).getKey());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LOG.debug("New messages failed...");
                                }

                                // The newest message in the batch is reported as read;
                                // setMessageAsRead skips it if it matches the previous one.
                                setMessageAsRead(chatMessages.get(chatMessages.size()-1));

                                List<IdentifiableEntity> messageEntities = new ArrayList<>();
                                for (ChatMessageDTO chatMessageDTO : chatMessages) {
                                    messageEntities.add(chatMessageDTO);
                                }
                                boolean updated = chatCardAdapter.addOrUpdateRawMessages(messageEntities);

                                if (updated) {
                                    if (mScrolled) {
                                        newMessages();
                                    } else {
                                        recyclerView.smoothScrollToPosition(chatCardAdapter.getItemCount() - 1);
                                    }
                                }
                                // Starts OpenGraph lookups for any links in the batch that are not
                                // yet cached.
                                checkForLinksWithoutOpenGraphInCache(chatMessages);
                            }

                            // An unread last message still pulls a user who has not scrolled away
                            // down to the end and clears the snackbar.
                            if(!mScrolled && chatCardAdapter != null && chatCardAdapter.getItemCount() > 0 &&
                                    chatMessages != null && !chatMessages.isEmpty() && chatMessages.get(chatMessages.size()-1).getRead() != null &&
                                    !chatMessages.get(chatMessages.size()-1).getRead()){
                                recyclerView.smoothScrollToPosition(chatCardAdapter.getItemCount() - 1);
                                hideNewMessageSnackbar();
                            }
                            SubscriberErrorHandler.okRequest(getContext());

                        },  //onSuccess
                        e -> {
                            hideWaitingProgressBar();
                            SubscriberErrorHandler.handleThrowable(getContext(), LOG, e);
                        }


                );
        handleSubscription(newMessagesSubscription);

    }

    /**
     * Chooses the key the server request starts from. The first visible position is moved one up
     * unless it is already 0; for example, 5 becomes 4 and 0 stays 0. If that card has a
     * ChatMessageEntityKey and the adapter holds a last message, its key is used. Otherwise the
     * adapter's last message key is used, or null when the adapter has none.
     */
    private Maybe<List<ChatMessageDTO>>  getLastMessageObservable() {
        // base the request on the message just above the first visible one
        int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (firstVisiblePosition != 0) {
            firstVisiblePosition -= 1;
        }
        EntityKey firstVisibleMsgKey = chatCardAdapter.getKeyForPosition(firstVisiblePosition);

        ChatMessageEntityKey messageKey = null;
        if (firstVisibleMsgKey != null && firstVisibleMsgKey instanceof ChatMessageEntityKey) {
            return ValtatixApplication.getAPIClient().getChatMessages(mChatSessionDTO.getKey(),
                    chatCardAdapter.getLastMessage() != null ? (ChatMessageEntityKey) firstVisibleMsgKey : messageKey, false);
        }

        return ValtatixApplication.getAPIClient().getChatMessages(mChatSessionDTO.getKey(), chatCardAdapter.getLastMessage() != null ? chatCardAdapter.getLastMessage().getKey() :
                messageKey, false);
    }

    /**
     * Shows at most one indefinite new-message snackbar. Its action jumps to the last item and
     * drops the reference so the next call can create a new one.
     */
    public void newMessages() {
        if (newMessageSnackbar == null || !newMessageSnackbar.isShown()) {
            newMessageSnackbar = Snackbar.make(mSnackbarHolder, R.string.chat_new_message, Snackbar.LENGTH_INDEFINITE);
            newMessageSnackbar.setAction(R.string.chat_new_message_show, view -> {
                //show most recent messages, jump to last position from adapter
                if (chatCardAdapter != null && chatCardAdapter.getItemCount() > 0) {
                    recyclerView.smoothScrollToPosition(chatCardAdapter.getItemCount() - 1);
                }
                newMessageSnackbar.dismiss();
                newMessageSnackbar = null;
            });
            newMessageSnackbar.show();
        }
    }

    /**
     * Dismisses and forgets the new-message snackbar, if shown, so newMessages can raise a fresh
     * one.
     */
    public void hideNewMessageSnackbar() {
        if (newMessageSnackbar != null && newMessageSnackbar.isShown()) {
            newMessageSnackbar.dismiss();
            newMessageSnackbar = null;
        }
    }

    /**
     * Shown by setCachedData and hidden by the first result or error of requestLastMessages.
     */
    public void showWaitingProgressBar() {
        progressBarNewMessage.setVisibility(View.VISIBLE);
    }

    public void hideWaitingProgressBar() {
        if(progressBarNewMessage != null){
            progressBarNewMessage.setVisibility(View.GONE);
        }
    }


    /**
     * Enables sending even with empty text and replaces any earlier attachment snackbar. The
     * built-in text is used only when no activity is attached to resolve the string resource. The
     * snackbar's cancel action drops the attachment.
     */
    public void addedAttachment() {
        chatInputComponent.setSendButtonActive(true);
        String message = "Image attached";
        if (getActivity() != null) {
            message = getActivity().getResources().getString(R.string.added_image);
        }
        hideAttachmentSnackbar();
        attachmentSnackbar = Snackbar.make(mSnackbarHolder, message, Snackbar.LENGTH_INDEFINITE);
        attachmentSnackbar.setAction(R.string.cancel, view -> {
            removeAttachment();
        });
        attachmentSnackbar.show();
    }

    /**
     * Reverses addedAttachment: hides the snackbar, disables the send button and forgets the
     * pending attachment.
     */
    private void removeAttachment(){
        hideAttachmentSnackbar();
        chatInputComponent.setSendButtonActive(false);
        tempAttachmentDTO = null;
    }

    public void hideAttachmentSnackbar() {
        if (attachmentSnackbar != null && attachmentSnackbar.isShown()) {
            attachmentSnackbar.dismiss();
            attachmentSnackbar = null;
        }
    }


    /**
     * Loads history older than the first message. The key at position 0 is remembered, and after
     * the merge the list scrolls to that message's new position, so the user stays where they were
     * instead of jumping. Nothing is requested when the adapter is empty or the session is
     * missing. A null result shows a toast instead of merging.
     */
    public void onRefresh() {
        if (chatCardAdapter != null && chatCardAdapter.getFirstMessage() != null && mChatSessionDTO != null) {
            ChatMessageDTO first = chatCardAdapter.getFirstMessage();
            final ChatMessageEntityKey keepPositionKey = chatCardAdapter.getChatMessageKeyFromPosition(0);
            removeSubscription(getChatmessageHistoryDisposable);
            getChatmessageHistoryDisposable = new DisposableSingleObserver<List<ChatMessageDTO>>() {

                @Override
                public void onSuccess(List<ChatMessageDTO> chatMessages) {
                    if (chatMessages != null) {
                        checkForLinksWithoutOpenGraphInCache(chatMessages);

                        List<IdentifiableEntity> messageEntities = new ArrayList<>();
                        for (ChatMessageDTO chatMessageDTO : chatMessages) {
                            messageEntities.add(chatMessageDTO);
                        }
                        chatCardAdapter.addOrUpdateRawMessages(messageEntities);
                        if (keepPositionKey != null) {
                            // A position of -1 means the remembered message is no longer in the
                            // adapter, so no scroll is made.
                            int position = chatCardAdapter.getPositionFromChatMessageKey(keepPositionKey);
                            if (position != -1) {
                                recyclerView.smoothScrollToPosition(position);
                            }
                        }

                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        Toast.makeText(getActivity(), R.string.failed_to_fetch_chat_history, Toast.LENGTH_SHORT).show();
                    }
                    SubscriberErrorHandler.okRequest(getContext());
                }

                @Override
                public void onError(Throwable e) {
                    SubscriberErrorHandler.handleThrowable(getContext(), LOG, e);
                }
            };

            ValtatixApplication.getAPIClient().getChatMessageHistory(mChatSessionDTO.getKey(), first.getKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getChatmessageHistoryDisposable);

            handleSubscription(getChatmessageHistoryDisposable);
        }
    }

    /**
     * Checks each message for URLs without a cached OpenGraph entry. Each message with missing
     * links starts its own request and hands the previous graphSubscription to removeSubscription
     * first. The adapter is redrawn in full only when a returned entry has a title, description or
     * image.
     */
    private void checkForLinksWithoutOpenGraphInCache(List<ChatMessageDTO> chatMessages) {
        for (ChatMessageDTO chatMessage : chatMessages) {
            List<String> links = StringsUtils.findURLsInString(chatMessage.getMessage());
            List<String> missingLinks = new ArrayList<>();
            if(links != null) {
                for (String link : links) {
                    if (ValtatixApplication.getAPIClient().getCache().getOpenGraphDTO(link) == null) {
                        missingLinks.add(link);
                    }
                }
            }
            if (!missingLinks.isEmpty()) {
                if (graphSubscription != null) {
                    removeSubscription(graphSubscription);
                }
                graphSubscription =
                        ValtatixApplication.getAPIClient().getOpenGraph(missingLinks)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        openGraphDTOList -> {
                                            boolean update = false;
                                            for (OpenGraphDTO openGraphDTO : openGraphDTOList) {
                                                if (openGraphDTO.getTitle() != null) {
                                                    update = true;
                                                }
                                                if (openGraphDTO.getDescription() != null) {
                                                    update = true;
                                                }
                                                if (openGraphDTO.getImage() != null) {
                                                    update = true;
                                                }
                                            }
                                            if (update) {
                                                chatCardAdapter.notifyDataSetChanged();
                                            }
                                            SubscriberErrorHandler.okRequest(getContext());

                                        },  //onSuccess
                                        e -> SubscriberErrorHandler.handleThrowable(getContext(), LOG, e)
                                );
                handleSubscription(graphSubscription);
            }
        }
    }

    /**
     * Reapplies the hide flags for the attachment and post actions, resets mScrolled, restores the
     * draft, shows any kept attachment again, redraws the cards and restarts session polling.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!mShowAttachments){
            if(chatInputComponent != null){
                chatInputComponent.setActionViewActive(R.id.action1, false);
            }
        }

        if(!mShowPosts) {
            if(chatInputComponent != null){
                chatInputComponent.setActionViewActive(R.id.action2, false);
            }
        }

        mScrolled = false;

        if(chatInputComponent != null && mChatSessionDTO != null && chatInputComponent.getInputField() != null){
            // A saved draft takes priority. The predefined message is used only when the stored
            // text is empty; it is also passed to the retrieval call.
            SpannableString savedMessage = Utils.retrieveNotSentChatMessage(getActivity(), mChatSessionDTO.getKey(), mPredefinedChatMessage);
            if(!savedMessage.toString().equals("")){
                chatInputComponent.getInputField().setText(savedMessage);
            }else if(mPredefinedChatMessage != null){
                chatInputComponent.getInputField().setText(mPredefinedChatMessage);
            }
            // setupView is given this fragment and the rootView ID each time the fragment resumes.
            chatInputComponent.getInputField().setupView(getActivity(), this, R.id.rootView);
        }

        if(tempAttachmentDTO != null){
            addedAttachment();
        }

        if(chatCardAdapter != null){
            chatCardAdapter.notifyDataSetChanged();
        }
        updateChatSessionPeriodically();
    }

    /**
     * Marks the fragment paused, saves the current input as the session's draft and hides the
     * attachment snackbar. tempAttachmentDTO is kept so onResume can show the snackbar again.
     */
    @Override
    public void onPause() {
        super.onPause();

        mPaused = true;
        if(mChatSessionDTO != null){
            ValtatixMentionEditText mentionEditText = chatInputComponent.getInputField();
            if (mentionEditText != null) {
                Utils.saveNotSentChatMessage(getActivity(), mChatSessionDTO.getKey(), mentionEditText.getText());
            }
        }

        hideAttachmentSnackbar();
        if (chatCardAdapter == null) {
            return;
        }
    }


    /**
     * Fills the list from the API client's cache before any network result. It clears the
     * new-message marker and any pending attachment, sets the title and shows the waiting bar.
     * setRawMessages replaces the adapter's contents, and the list scrolls to the end unless the
     * user has already touched it.
     */
    private void setCachedData() {
        chatCardAdapter.setNewMessageKey(null);
        tempAttachmentDTO = null;

        setChatTitle();


        showWaitingProgressBar();

        List<ChatMessageDTO> chatMessages =
                ValtatixApplication.getAPIClient().getCache().getChatMessages(mChatSessionDTO.getKey(), true);

        if (chatMessages != null) {
            List<IdentifiableEntity> messageEntities = new ArrayList<>();
            for (ChatMessageDTO chatMessageDTO : chatMessages) {
                messageEntities.add(chatMessageDTO);
            }
            chatCardAdapter.setRawMessages(messageEntities);
        }

        if(!mUserInitiatedScrolling && chatCardAdapter != null && chatCardAdapter.getItemCount() > 0 && recyclerView != null){
            recyclerView.smoothScrollToPosition(chatCardAdapter.getItemCount() - 1);
        }
    }

    /**
     * Card callbacks from ChatCardAdapter: contact cards, likes, attachment downloads, post
     * details and failed-message handling.
     */
    private ChatCardAdapter.ChatCardListener chatCardListener  = new ChatCardAdapter.ChatCardListener() {
        @Override
        public void showContactCard(ChatUserEntityKey chatUserEntityKey) {
            // Only extensions already in the cache open a contact card. Utils decides between a
            // separate activity and a fragment added as a second pane with a back button.
            ExtensionDTO extensionDTO = ValtatixApplication.getAPIClient().getCache().getExtension(chatUserEntityKey);
            if(extensionDTO != null) {
                if(!Utils.criteriaMetForAddingSecondPaneFragment(getActivity())){
                    Intent intent = new Intent(getActivity(), ContactCardActivity.class);
                    intent.putExtra("DATA", extensionDTO);
                    startActivity(intent);
                }else{
                    Bundle contactCardFragmentBundle = new Bundle();
                    contactCardFragmentBundle.putSerializable("DATA", extensionDTO);
                    contactCardFragmentBundle.putSerializable("SHOW_BACKBUTTON", true);
                    ContactCardFragment contactCardFragment = new ContactCardFragment();
                    contactCardFragment.setArguments(contactCardFragmentBundle);
                    Utils.addSecondPaneFragment(getActivity(), "contactcardfromchatmessagefragment", contactCardFragment, ContactCardFragment.FRAGMENT_TAG, 1);
                }
            }
        }

        @Override
        public void likePost(ChatPostDTO chatPostDTO) {
            // The like and unlike results are only logged; the subscriptions are not passed to
            // handleSubscription.
            ValtatixApplication.getAPIClient().updateLikePost(
                    (ChatSessionEntityKey)mChatSessionDTO.getKey(),
                    chatPostDTO.getKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new DisposableSingleObserver<List<ChatUserDTO>>() {
                                @Override
                                public void onSuccess(List<ChatUserDTO> chatUserDTOS) {
                                    LOG.info("Post liked");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LOG.error("Post like error");
                                }
                            }
                    );
        }

        @Override
        public void deleteLike(ChatPostDTO chatPostDTO) {
            ValtatixApplication.getAPIClient().updateUnlikePost(
                    (ChatSessionEntityKey)mChatSessionDTO.getKey(),
                    chatPostDTO.getKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new DisposableSingleObserver<List<ChatUserDTO>>() {
                                @Override
                                public void onSuccess(List<ChatUserDTO> chatUserDTOS) {
                                    LOG.info("Post unliked");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LOG.error("Post unlike error");
                                }
                            }
                    );
        }

        @Override
        public void fetchAttachment(AttachmentDTO attachmentDTO, ProgressBar progressBar, View view) {
            // requestEach emits one result per permission. Only the write-storage result acts:
            // granted starts the download and view, tracked through handleSubscription; denied
            // hides the progress bar and shows the card's download button. If the body throws, the
            // catch starts the download for whichever granted result was being handled.
            rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(permission -> {
                        try{
                            if(permission.name.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                if(permission.granted){
                                    Disposable fetchAndViewAttachment =  ChatCardViewHelper.fetchAndViewAttachment(
                                            ChatMessagesFragment.this.getContext(),
                                            mChatSessionDTO.getKey(),
                                            attachmentDTO,
                                            progressBar,
                                            view,
                                            chatCardAdapter);
                                    ChatMessagesFragment.this.handleSubscription(fetchAndViewAttachment);
                                }else{
                                    progressBar.setVisibility(View.GONE);
                                    View downloadButton = view.findViewById(R.id.download_button);
                                    downloadButton.setVisibility(View.VISIBLE);
                                    // Let user manually initiate the download
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            if(permission.granted){
                                Disposable fetchAndViewAttachment =  ChatCardViewHelper.fetchAndViewAttachment(
                                        ChatMessagesFragment.this.getContext(),
                                        mChatSessionDTO.getKey(),
                                        attachmentDTO,
                                        progressBar,
                                        view,
                                        chatCardAdapter);
                                ChatMessagesFragment.this.handleSubscription(fetchAndViewAttachment);
                            }
                        }
                    });
        }

        // Opens the post detail for a result; onActivityResult puts the returned post into the
        // adapter.
        @Override
        public void showPost(ChatPostDTO chatPostDTO) {
            Intent intent = new Intent(getActivity(), PostDetailActivity.class);

            intent.putExtra("EXTRA_CHAT_POST_DTO", chatPostDTO);
            intent.putExtra("EXTRA_CHAT_SESSION_KEY", mChatSessionDTO.getKey());

            startActivityForResult(intent, REQUEST_CODE_POST);
        }

        // Offers resend or delete for a failed message. Both remove the failed copy from the cache
        // and the adapter, with the flag false for resend and true for delete. Resend then calls
        // sendChatMessage with the same text, attachment and stylings, which adds a new sending
        // card.
        @Override
        public void resendMessage(ChatSendingMessage chatSendingMessage) {
            ResendChatmessageDialog resendChatmessageDialog = new ResendChatmessageDialog();

            resendChatmessageDialog.setOnSendClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resendChatmessageDialog.dismissByState();
                    ValtatixApplication.getAPIClient().getCache().removeChatMessage(
                            (ChatSessionEntityKey)mChatSessionDTO.getKey(),
                            (ChatMessageEntityKey)chatSendingMessage.getKey(),
                            false
                    );
                    chatCardAdapter.removeMessage(chatSendingMessage);
                    sendChatMessage(
                            (ChatSessionEntityKey)mChatSessionDTO.getKey(),
                            chatSendingMessage.getMessage(),
                            chatSendingMessage.getAttachment(),
                            chatSendingMessage.getStylings()
                    );
                }
            });

            resendChatmessageDialog.setOnDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resendChatmessageDialog.dismissByState();
                    // remove from cache
                    ValtatixApplication.getAPIClient().getCache().removeChatMessage(
                            (ChatSessionEntityKey)mChatSessionDTO.getKey(),
                            (ChatMessageEntityKey)chatSendingMessage.getKey(),
                            true
                    );
                    chatCardAdapter.removeMessage(chatSendingMessage);
                }
            });

            resendChatmessageDialog.show(getActivity().getSupportFragmentManager(), "resendChatmessageDialog");
        }
    };

    /**
     * Zips a live extension lookup with the presence-notification flag, so the banner and bell
     * update only when both results arrive. IN_CALL shows a fixed text, UNAVAILABLE shows the
     * profile status, and any other state hides the banner. All of this needs an active profile
     * and state and a banner that has not been dismissed. The bell button is set up whenever the
     * pair arrives.
     */
    private void handlePresenceForOtherUser(ExtensionEntityKey extensionEntityKey) {
        if(!presenseStatusDismissed && extensionEntityKey != null){
            handleSubscription(
                    ValtatixApplication.getAPIClient().getExtension(
                                    new RequestConfig(RequestConfig.RequestParam.LIVE),
                                    extensionEntityKey)
                            .zipWith(
                                    ValtatixApplication.getAPIClient().getHasPresenseNotification(extensionEntityKey),
                                    Pair::new
                            )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe( tuple -> {
                                ExtensionDTO extensionDTO = tuple.first;
                                Boolean hasPresenceNotification = tuple.second;

                                if(extensionDTO.getActiveProfile() != null && extensionDTO.getState() != null && !presenseStatusDismissed){
                                    if (extensionDTO.getState() == ExtensionDTO.ExtensionState.IN_CALL) {
                                        getView().findViewById(R.id.banner_container).setVisibility(View.VISIBLE);
                                        ((TextView) getView().findViewById(R.id.chat_session_unavailable_banner_text)).
                                                setText(getString(R.string.chat_session_unavailable_banner_in_call_text));
                                    } else if (extensionDTO.getState() == ExtensionDTO.ExtensionState.UNAVAILABLE) {
                                        getView().findViewById(R.id.banner_container).setVisibility(View.VISIBLE);
                                        ValtatixListHelper.setProfileStatusText(getActivity(),
                                                extensionDTO.getActiveProfile(),
                                                ((TextView) getView().findViewById(R.id.chat_session_unavailable_banner_text)));
                                    } else {
                                        getView().findViewById(R.id.banner_container).setVisibility(View.GONE);
                                    }
                                }

                                setupNotifyWhenAvailableButton(hasPresenceNotification, extensionDTO.getKey());
                            })
            );
        }
    }

    /**
     * Latest known presence-notification state and the other user's key, written each time the
     * bell button is set up.
     */
    Boolean mNotifyWhenAvailable = false;
    ExtensionEntityKey mOtherExtensionEntityKey = null;
    /**
     * Shows the bell and sets its icon: active with the theme color when a notification exists,
     * plain white otherwise. The click reads mNotifyWhenAvailable when it happens, so it uses the
     * latest state stored by later calls.
     */
    private void setupNotifyWhenAvailableButton(Boolean hasPresenceNotification, ExtensionEntityKey extensionEntityKey) {
        mNotifyWhenAvailable = hasPresenceNotification;
        mOtherExtensionEntityKey = extensionEntityKey;

        getView().findViewById(R.id.chat_session_unavailable_banner_notification_button).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.chat_session_unavailable_banner_notification_button).setOnClickListener(view -> {
            handlePresenseClick(mNotifyWhenAvailable, extensionEntityKey);
        });

        ImageView imageView = (ImageView) getView().findViewById(R.id.chat_session_unavailable_banner_notification_icon);
        if (mNotifyWhenAvailable) {
            imageView.setImageResource(R.drawable.ic_notifications_active_white_18dp);
            imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.apptheme_base_color));
        } else {
            imageView.setImageResource(R.drawable.ic_notifications_white_18dp);
            imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.white));
        }
    }

    /**
     * Turns the bell off at once with a removal request. Turning it on first asks for
     * confirmation, naming the other user from the cached extension. The button only changes when
     * the server reports true and the fragment is not paused.
     */
    private void handlePresenseClick(Boolean hasPresenceNotification, ExtensionEntityKey extensionEntityKey) {
        if(hasPresenceNotification != null && hasPresenceNotification){
            handleSubscription(
                    ValtatixApplication.getAPIClient().removePresenceNotification(extensionEntityKey)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe( removed -> {
                                if(!mPaused && removed){
                                    setupNotifyWhenAvailableButton(false, extensionEntityKey);
                                }
                            })
            );
        }else{
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(
                    getString(R.string.receive_push_when_available,
                            ContactHelper.getExtensionTitle(ValtatixApplication.getAPIClient().getCache().getExtension(extensionEntityKey)))
            )
                    .setTitle(R.string.notify_me_when_available);
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                handleSubscription(
                        ValtatixApplication.getAPIClient().makePresenceNotification(extensionEntityKey)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe( created -> {
                                    if(!mPaused && created){
                                        setupNotifyWhenAvailableButton(true, extensionEntityKey);
                                    }
                                })
                );
                dialog.dismiss();
            });
            builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());

            builder.create().show();
        }
    }

    /**
     * Handles three results. A gallery pick needs RESULT_OK and a data URI. A camera capture needs
     * only RESULT_OK, and its data is passed on as given. A post result needs RESULT_OK and the
     * EXTRA_CHAT_POST_DTO extra to update the adapter. super is always called afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ATTACHMENT_IMAGE_SELECT_ACTIVITY_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                AttachmentUtil.addAttachment((ValtatixActivity) getActivity(), data.getData(), this);
            }
        } else if (requestCode == CameraUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // camera capture result
            if (resultCode == Activity.RESULT_OK) {
                CameraUtils.attachSuccessfulCameraResult(data, (ValtatixActivity) getActivity(), this);
            }
        }else if(requestCode == REQUEST_CODE_POST) {
            if(resultCode == Activity.RESULT_OK && data.hasExtra("EXTRA_CHAT_POST_DTO")){
                ChatPostDTO chatPostDTO = (ChatPostDTO) data.getSerializableExtra("EXTRA_CHAT_POST_DTO");
                chatCardAdapter.updateMessage(chatPostDTO);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks any app that handles the pick action for an image; the result returns under
     * ATTACHMENT_IMAGE_SELECT_ACTIVITY_REQUEST_CODE.
     */
    private void getImageFromPhotoSelector(){
        Intent intent = new Intent("android.intent.action.PICK");

        intent.setType("image/*");
        startActivityForResult(intent, ATTACHMENT_IMAGE_SELECT_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Shows the chat input and sets the post action for the current session.
     */
    private void dataLoaded() {
        if(chatInputComponent != null) {
            ((ChatInput) chatInputComponent).setVisibility(View.VISIBLE);
        }

        setPostButtonState();
    }

    /**
     * The post action is enabled only when posts are allowed, the session is a chat room or
     * public, and an activity is attached. It runs on every session poll, so it follows changes to
     * the session.
     */
    private void setPostButtonState() {
        if (mShowPosts && ChatSessionUtils.isChatRoomOrPublic(mChatSessionDTO) && getActivity() != null) {
            chatInputComponent.setActionViewActive(R.id.action2, true);
        } else{
            chatInputComponent.setActionViewActive(R.id.action2, false);
        }
    }

    @Override
    public void startFetchingAttachment() {

    }

    /**
     * On success the attachment is held for the next send and its snackbar shown; on failure it is
     * cleared and any attachment snackbar dismissed.
     */
    @Override
    public void finishedFetchingAttachment(boolean success, AttachmentDTO attachmentDTO){
        if(success){
            tempAttachmentDTO = attachmentDTO;
            addedAttachment();
        }else {
            tempAttachmentDTO = null;
            if (attachmentSnackbar != null && attachmentSnackbar.isShown()) {
                attachmentSnackbar.dismiss();
                attachmentSnackbar = null;
            }
        }
    }

    /**
     * Sets the text at once when the input field exists. Otherwise the text is stored for
     * onResume; a null argument always takes that path and clears any earlier stored text.
     */
    public void setPredefinedChatMessage(String predefinedChatMessage) {
        ValtatixMentionEditText valtatixMentionEditText = chatInputComponent.getInputField();
        if (valtatixMentionEditText != null && predefinedChatMessage != null) {
            valtatixMentionEditText.setText(predefinedChatMessage);
        } else {
            mPredefinedChatMessage = predefinedChatMessage;
        }

    }

    @Override
    public void onRightIconClicked() {
        if(getActivity() != null && mChatSessionDTO != null && mChatSessionDTO.getKey() != null) {
            Intent intent = new Intent(getActivity(), ChatSettingsActivity.class);
            intent.putExtra("EXTRA_DATA", mChatSessionDTO.getKey());
            // Started from the activity, so the settings result goes to the activity under
            // EDIT_CHAT_REQUEST_CODE and not to this fragment.
            getActivity().startActivityForResult(intent, ChatMessagesActivity.EDIT_CHAT_REQUEST_CODE);
        }

    }

    @Override
    public void itemClicked(int id) {
        switch (id) {
            case R.id.action1:
                // A second tap while an attachment is held only clears it, along with its snackbar
                // and the send button state.
                if (tempAttachmentDTO != null) {
                    // Cancel the attachment
                    removeAttachment();
                } else {
                    // The attachment menu opens only when the read-storage result is granted; the
                    // write-storage result is ignored here.
                    rxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(permission -> {
                                if(permission.name.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)){
                                    if(permission.granted){
                                        mPopupMenu.show();
                                    }
                                }
                            });
                }
                break;
            case R.id.action2:
                onCreatePost();
                break;
            case R.id.chat_send:
                // Sending needs text or a pending attachment. The text, its stylings and the
                // attachment go to sendChatMessage, then the input, attachment and snackbar are
                // cleared.
                ValtatixMentionEditText valtatixMentionEditText = chatInputComponent.getInputField();
                if(valtatixMentionEditText != null && (!valtatixMentionEditText.getText().toString().isEmpty() || tempAttachmentDTO != null)) {
                    sendChatMessage(mChatSessionDTO.getKey(), valtatixMentionEditText.getText().toString(),
                            tempAttachmentDTO, valtatixMentionEditText.getStylingDTOs());

                    valtatixMentionEditText.setText("");
                    tempAttachmentDTO = null;
                    hideAttachmentSnackbar();
                }
                break;
            }
    }

    /**
     * Keyboard media needs a content URI. It is marked to keep the original file and passed to
     * AttachmentUtil with this fragment as listener, which later gets finishedFetchingAttachment.
     * Without a URI only a toast is shown.
     */
    @Override
    public void onKeyboardMediaEvent(KeyboardMediaEvent attachment) {
        if (getActivity() != null) {
            if (attachment.getContentUri() != null) {
                // the media comes with a content URI
                attachment.setStoreOriginalFile(true);
                AttachmentUtil.addAttachment((ValtatixActivity)getActivity(), attachment, this);
            } else {
                Toast.makeText(getContext(), "Could not load keyboard attachment", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
