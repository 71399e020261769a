/*
 * Shows a searchable list of extensions and adds the selected ones to an existing chat session,
 * then returns the resulting session key to the caller. The session key arrives in the intent
 * under EXTRA_DATA, and the session is read from the API client's cache to build an
 * AddUsersAdapter. Search text is kept in filterString and pushed to the adapter. Pressing the
 * toolbar's add area sends the adapter's selected extensions to addChatUsers. That method either
 * sends a multi-chat invite and re-fetches the session, or appends members and posts a new chat
 * session. On success the key goes back in the result intent and the screen finishes, while a
 * separate live extensions query keeps refreshing the BLF state of the visible rows.
 */
package se.valtatix.android.otg.features.chat.settings.adduser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public class AddUsersActivity extends ValtatixActivity {
    private static final Logger LOG = LoggerFactory.getLogger(AddUsersActivity.class);

    /**
     * The same key is read for the incoming ChatSessionEntityKey and written for the result key in
     * setResultOkAndFinish.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";

    @BindView(R.id.text1)
    EditText searchInput;
    @BindView(R.id.left_button)
    ImageView leftButton;
    @BindView(R.id.right_button)
    ImageView rightButton;
    @BindView(R.id.search_holder)
    View searchHolder;
    @BindView(R.id.addProgress)
    ProgressBar addProgress;
    /**
     * Starts empty and mirrors the search field's text; every change is forwarded to the adapter
     * as its filter.
     */
    private String filterString = "";
    /**
     * Filled from the cache in initView and looked up again in addChatUsers, so each add works on
     * the cache's current state.
     */
    private ChatSessionDTO mChatSessionDTO;
    private AddUsersAdapter addUsersAdapter;

    /**
     * One disposable per kind of request, so repeating an action only replaces its own earlier
     * subscription.
     */
    private Disposable createNewChatSubscription;
    private Disposable createNewMultiChatSubscription;
    private Disposable presenceSubscription;

    private RecyclerView recyclerView;
    /**
     * Comes from the intent and is replaced by the key of the returned session after a successful
     * add.
     */
    private ChatSessionEntityKey chatSessionEntityKey;

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.addusers);

        // Binding has to come before initToolbar and setupSearch, which use the bound
        // searchHolder, leftButton, rightButton and searchInput fields.
        ButterKnife.bind(AddUsersActivity.this);

        chatSessionEntityKey = (ChatSessionEntityKey) getIntent().getSerializableExtra(EXTRA_DATA);

        initToolbar();
        setupSearch();
        initView();
        updateBLFPeriodically();
    }

    /**
     * Looks up the session by the intent key and calls finish() when either the key or the cached
     * session is null.
     */
    private void initView() {
        mChatSessionDTO = null;

        if (chatSessionEntityKey != null) {
            mChatSessionDTO = ValtatixApplication.getAPIClient().getCache().getChatSession(chatSessionEntityKey);

            if (mChatSessionDTO == null) {
                LOG.trace("ERROR", "Missing ChatSessionDTO at a place where it should not happen");

                finish();
            }
        } else {
            LOG.trace("ERROR", "Missing ChatSessionDTO at a place where it should not happen");

            finish();
        }

        // A second call only hands the new session to the existing adapter, so the RecyclerView is
        // set up only once.
        if (addUsersAdapter != null) {
            addUsersAdapter.update(mChatSessionDTO);
        } else {
            addUsersAdapter = new AddUsersAdapter(this, mChatSessionDTO);
            recyclerView = findViewById(R.id.recycler_view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(addUsersAdapter);
        }
    }

    /**
     * Replaces the default title and home icon with a custom action bar layout that holds the
     * title text and the "add" press area. With no action bar the method returns early, so the
     * search holder is not made visible here and no add listener is attached.
     */
    private void initToolbar() {
        mActionBar = getSupportActionBar();

        if (mActionBar == null) {
            return;
        }

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        final LayoutInflater inflator = getLayoutInflater();
        View customView = inflator.inflate(R.layout.actionbar_custom_layout, null);
        setupBackButton(customView);

        View editIcon = customView.findViewById(R.id.actionbar_edit_image);
        editIcon.setVisibility(View.GONE);
        mActionBar.setCustomView(customView);
        mActionBar.setDisplayShowCustomEnabled(true);
        final View operatorNote = findViewById(R.id.actionbar_operator_note);
        operatorNote.setVisibility(View.GONE);
        ((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        View editButton = findViewById(R.id.edit_press_area);
        final TextView actionbarlvl2text = findViewById(R.id.actionbar_lvl2_text);
        actionbarlvl2text.setText(getString(R.string.add_users));
        TextView actionbarEditText = findViewById(R.id.actionbar_edit_text);
        actionbarEditText.setVisibility(View.VISIBLE);
        actionbarEditText.setText(getString(R.string.add));
        searchHolder.setVisibility(View.VISIBLE);

        // Only the adapter's selected extensions are sent; with no adapter the press does nothing.
        editButton.setOnClickListener((View v) -> {
                    if (addUsersAdapter != null) {
                        addChatUsers(addUsersAdapter.getSelectedExtensions());
                    }
                }
        );

        editButton.setVisibility(View.VISIBLE);
    }

    /**
     * The left icon is a tinted search glyph, and the right icon acts as a clear button that is
     * visible only while the text is non-empty.
     */
    private void setupSearch() {
        leftButton.setImageDrawable(ImageHelperUtils.getDrawableInColor(this, R.drawable.ic_search_white_24dp, ContextCompat.getColor(this, R.color.flow_grey_light_50)));
        searchInput.setHint(getResources().getString(R.string.list_search_item_hint));
        rightButton.setVisibility(View.GONE);

        // Setting the text to empty also fires onTextChanged below, which hides this button and
        // passes the empty filter on again.
        rightButton.setOnClickListener((View v) -> {
            filterString = "";
            searchInput.setText(filterString);
            if (addUsersAdapter != null) {
                addUsersAdapter.setFilter(filterString);
            }
        });

        // Set before the watcher is attached, so this initial text does not trigger a filter
        // update.
        searchInput.setText(filterString);

        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterString = s.toString();

                // Typing "a" shows the clear button and filters on "a"; deleting back to "" hides
                // it and clears the filter.
                if (filterString.length() > 0) {
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.GONE);
                }

                if (addUsersAdapter != null) {
                    addUsersAdapter.setFilter(filterString);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * A null or empty selection sends nothing, and only the search text is reset. Otherwise the
     * progress bar is shown and one of two requests is chosen, depending on whether the logged-in
     * user owns a room or public chat.
     */
    private void addChatUsers(List<ExtensionDTO> addedUser) {
        if (addedUser != null && addedUser.size() > 0) {
            // update from cache to latest
            mChatSessionDTO = ValtatixApplication.getAPIClient().getCache().getChatSession(chatSessionEntityKey);

            // If the cache no longer has the session, an empty ChatSessionDTO is used for the
            // checks below.
            if (mChatSessionDTO == null) {
                mChatSessionDTO = new ChatSessionDTO();
            }

            boolean isRoomOrPublicChat = ChatSessionUtils.isChatRoomOrPublic(mChatSessionDTO);
            boolean isOwnerofChatSession = ChatSessionUtils.isOwnerOfChatSession(ValtatixApplication.getLoggedInExtension().getChatUserKey(), mChatSessionDTO);
            addProgress.setVisibility(View.VISIBLE);

            // An owner of a room or public chat invites users through newMultiChatInvite; every
            // other case goes through the member list below.
            if (isOwnerofChatSession && isRoomOrPublicChat) {
                List<ChatUserDTO> chatUsers = new ArrayList<>();

                for (ExtensionDTO addedExtension : addedUser) {
                    // Null extensions and extensions without a chat user key are left out of the
                    // invite.
                    if (addedExtension != null && addedExtension.getChatUserKey() != null) {
                        ChatUserDTO dto = new ChatUserDTO();
                        dto.setKey(addedExtension.getChatUserKey());
                        dto.setExtensionKey(addedExtension.getKey());
                        chatUsers.add(dto);
                    }
                }

                Single<List<ChatUserDTO>> inviteObservable = ValtatixApplication.getAPIClient().newMultiChatInvite(mChatSessionDTO.getKey(), chatUsers);
                //don't duplicate this subscription
                removeSubscription(createNewMultiChatSubscription);
                // Once the invite succeeds, the session is fetched again with ALL and CONTACT
                // using the original key, and the fetched session's key is what gets returned.
                createNewMultiChatSubscription = inviteObservable.flatMap((Function<List<ChatUserDTO>, SingleSource<? extends ChatSessionDTO>>) chatUserDTOS ->
                        ValtatixApplication.getAPIClient().getChatSession(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT), chatSessionEntityKey)
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(updatedChatSessionDTO -> {
                            chatSessionEntityKey = updatedChatSessionDTO.getKey();
                            SubscriberErrorHandler.okRequest(this);
                            setResultOkAndFinish(chatSessionEntityKey);
                        }, throwable -> {
                            SubscriberErrorHandler.handleThrowable(this, LOG, throwable);
                        });
                handleSubscription(createNewMultiChatSubscription);
            } else {
                // This path only sends a request when the session already has at least one member;
                // otherwise nothing is posted.
                if (mChatSessionDTO.getMembers() != null && mChatSessionDTO.getMembers().size() > 0) {
                    List<ChatUserDTO> addedMembers = new ArrayList<>();
                    // Each new member goes both into the session's own member list and into
                    // addedMembers, so a failed request can undo exactly these additions.
                    for (ExtensionDTO extensionDTO : addedUser) {
                        // Extensions without a chat user key cannot be members and are dropped.
                        if (extensionDTO.getChatUserKey() == null) {
                            continue;
                        }
                        ChatUserDTO chatUserDTO = new ChatUserDTO();
                        chatUserDTO.setKey(extensionDTO.getChatUserKey());
                        chatUserDTO.setExtensionKey(extensionDTO.getKey());
                        mChatSessionDTO.getMembers().add(chatUserDTO);
                        addedMembers.add(chatUserDTO);
                    }

                    // Adds the logged-in user as a member unless a member with the same inner key
                    // value is already present.
                    ChatUserDTO myChatUserDTO = new ChatUserDTO();
                    ExtensionDTO extensionDTO = ValtatixApplication.getLoggedInExtension();
                    myChatUserDTO.setExtensionKey(extensionDTO.getKey());
                    myChatUserDTO.setKey(extensionDTO.getChatUserKey());
                    boolean needToAddMySelf = true;

                    for (ChatUserDTO chatUserDTO : mChatSessionDTO.getMembers()) {
                        // Matches on getKey().getKey() with equals: a member whose inner key
                        // equals the logged-in user's inner key clears the flag.
                        if (chatUserDTO.getKey().getKey().equals(myChatUserDTO.getKey().getKey())) {
                            needToAddMySelf = false;
                        }
                    }

                    if (needToAddMySelf) {
                        mChatSessionDTO.getMembers().add(myChatUserDTO);
                        addedMembers.add(myChatUserDTO);
                    }
                    // Captured so the error handler rolls back the same session object that was
                    // sent, even if mChatSessionDTO is reassigned before the response.
                    final ChatSessionDTO sentSession = mChatSessionDTO;

                    // send api call create chat session
                    Single<ChatSessionDTO> newChatsessionObservable = ValtatixApplication.getAPIClient().newChatSession(mChatSessionDTO);
                    removeSubscription(createNewChatSubscription);
                    createNewChatSubscription = newChatsessionObservable
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((dto) -> {
                                chatSessionEntityKey = dto.getKey();
                                SubscriberErrorHandler.okRequest(this);
                                setResultOkAndFinish(chatSessionEntityKey);
                            }, throwable -> {
                                // Removes only the objects added above, including the logged-in
                                // user if it was appended, so the member list is back to its prior
                                // state.
                                removeMembers(sentSession.getMembers(), addedMembers);
                                SubscriberErrorHandler.handleThrowable(this, LOG, throwable);
                            });
                    handleSubscription(createNewChatSubscription);
                }
            }
        }

        // Runs after every add attempt, even an empty one; setText fires the watcher, which hides
        // the clear button and clears the adapter filter.
        if (!searchInput.getText().toString().isEmpty()) {
            filterString = "";
            searchInput.setText(filterString);
        }
    }

    /**
     * Compares with ==, not equals, so only the exact objects in added are removed and an equal
     * but separate member object stays. Each member is removed at most once, because the inner
     * loop stops at the first match.
     */
    private static void removeMembers(Collection<ChatUserDTO> members, List<ChatUserDTO> added) {
        Iterator<ChatUserDTO> it = members.iterator();
        while (it.hasNext()) {
            ChatUserDTO member = it.next();
            for (ChatUserDTO a : added) {
                if (a == member) {
                    it.remove();
                    break;
                }
            }
        }
    }

    private void setResultOkAndFinish(ChatSessionEntityKey resultData) {
        // Hides the progress bar, then returns the key under EXTRA_DATA with RESULT_OK and closes
        // the screen.
        if (addProgress.isShown()) {
            addProgress.setVisibility(View.GONE);
        }

        final Intent result = new Intent();
        result.putExtra(AddUsersActivity.EXTRA_DATA, resultData);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Refreshes BLF only on rows currently laid out between the first and last visible positions;
     * off-screen rows are left alone.
     */
    private void publishNewBLFStatus() {
        if (null != recyclerView) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            // With an empty list both positions are -1, so the loop checks position -1, gets no
            // holder, and does nothing.
            for (int j = firstVisibleItem; j <= lastVisibleItem; j++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(j);
                if (holder instanceof AddUsersAdapter.ChatMemberViewHolder) {
                    AddUsersAdapter.ChatMemberViewHolder memberViewHolder = (AddUsersAdapter.ChatMemberViewHolder) holder;
                    memberViewHolder.updateBLF();
                }
            }
        }
    }

    /**
     * Starts a live extensions query whose retry and repeat behaviour comes from
     * ObservableHelper's policies, given 5000 and this activity. Any previous presence
     * subscription is passed to removeSubscription first.
     */
    private void updateBLFPeriodically() {
        removeSubscription(presenceSubscription);
        Flowable<List<ExtensionDTO>> extensionObservable = ValtatixApplication.getAPIClient().getExtensions(new RequestConfig(RequestConfig.RequestParam.LIVE)).toFlowable();

        presenceSubscription = extensionObservable.retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, 5000, AddUsersActivity.this))
                .repeatWhen(objectFlowable -> ObservableHelper.getRepeatWhenPolicy(objectFlowable, 5000, AddUsersActivity.this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(presenceResult -> {
                    // The emitted list itself is not used; each emission only triggers a refresh
                    // of the visible rows.
                    publishNewBLFStatus();
                    SubscriberErrorHandler.okRequest(this);
                });
        handleSubscription(presenceSubscription);
    }
}
