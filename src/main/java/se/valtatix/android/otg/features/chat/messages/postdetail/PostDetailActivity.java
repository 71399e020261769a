/*
 * Shows one chat post with its comments and lets the user add new comments. onCreate reads the
 * session key and post DTO from the intent and builds the item list: the post first, then the
 * comments grouped by sender and time. It hands that list to PostDetailAdapter. Each onResume
 * starts a polling subscription that replaces the post's comments, rebuilds the list and passes
 * the new comment count to the adapter. When the count grows, the adapter calls newMessages, which
 * either shows a snackbar or scrolls to the end. A comment sent from this screen is appended as
 * soon as the server returns it. On back, the updated post DTO is returned as the activity result.
 */
package se.valtatix.android.otg.features.chat.messages.postdetail;

import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.messages.attachment.KeyboardMediaEvent;
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.module.chatinput.ChatInput;
import se.valtatix.android.otg.module.chatinput.ChatInputContract;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.layoutmanagers.ValtatixLinearManager;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.view.ValtatixMentionEditText;
import se.valtatix.api.internal.dto.ChatCommentDTO;
import se.valtatix.api.internal.dto.ChatPostDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;

public class PostDetailActivity extends ValtatixActivity implements PostContract.View, ChatInputContract.View {
    private static final Logger LOG = LoggerFactory.getLogger(PostDetailActivity.class);

    /**
     * Both extras are required. onBackPressed also uses EXTRA_CHAT_POST_DTO as the key for the
     * result it returns.
     */
    public static final String EXTRA_CHAT_SESSION_KEY = "EXTRA_CHAT_SESSION_KEY";
    public static final String EXTRA_CHAT_POST_DTO = "EXTRA_CHAT_POST_DTO";

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.chatInputComponent)
    ChatInputContract.Component chatComponent;

    private PostDetailAdapter mAdapter;
    private ChatSessionEntityKey mChatSessionEntityKey;
    private ChatPostDTO mChatPostDTO;
    /**
     * The item list given to the adapter. setupAdapterItems clears and refills this same list
     * object on every rebuild.
     */
    private List<PresentableItem> items = new ArrayList<>();
    /**
     * Points at the post's comment list after each rebuild. sendChatComment appends
     * server-confirmed comments to it.
     */
    private List<ChatCommentDTO> commentDTOS = new ArrayList<>();
    /**
     * Set to true on the first scroll-state change and never reset. newMessages neither scrolls
     * nor shows the snackbar until it is true.
     */
    private boolean mUserHasScrolled = false;
    private Snackbar newMessageSnackbar;
    /**
     * lastHeaderDate and lastUserId hold the send time and extension id of the first comment in
     * the group being built. A sender without an extension key is stored as -1.
     */
    private Date lastHeaderDate = null;
    private Integer lastUserId = null;

    @BindColor(R.color.apptheme_base_color) int apptheme_base_color;
    @BindColor(R.color.app_mid_grey) int color_mid_grey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_comments);

        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Both extras must be present. Otherwise the activity finishes and returns early, before
        // any field that later code dereferences is set.
        if (!intent.hasExtra(EXTRA_CHAT_SESSION_KEY) || !intent.hasExtra(EXTRA_CHAT_POST_DTO)) {
            finish();
            return;
        }
        mChatSessionEntityKey = (ChatSessionEntityKey) intent.getSerializableExtra(EXTRA_CHAT_SESSION_KEY);
        mChatPostDTO = (ChatPostDTO) intent.getSerializableExtra(EXTRA_CHAT_POST_DTO);

        // The items are built first because the adapter's constructor takes both the list and the
        // post's current comment count.
        setupAdapterItems();
        // The starting count lets setList report only growth past what the server already sent.
        mAdapter = new PostDetailAdapter(this, mChatSessionEntityKey, items, mChatPostDTO.getCommentCount());
        addLifeCycleObserver(mAdapter);

        ValtatixLinearManager mLayoutManager = new ValtatixLinearManager(getViewContext(), false, true);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(mAdapter);

        // The cast relies on the bound chat input view being a ChatInput.
        getLifecycle().addObserver((ChatInput) chatComponent);
        initChatComponent();

        initActionBar();
    }

    private void initChatComponent() {
        chatComponent.setContractView(this);
        // Hides the input controls and disables both extra actions. itemClicked handles only the
        // send button.
        chatComponent.setViewVisibility(R.id.chat_input_control, View.GONE);
        chatComponent.setActionViewActive(R.id.action1, false);
        chatComponent.setActionViewActive(R.id.action2, false);
        ((ChatInput) chatComponent).setVisibility(View.VISIBLE);
    }

    /**
     * Measured from the first comment of the group, not from the previous comment, in either
     * direction. With a header at time t, a comment at t+179000 ms joins the group (179000 ≤
     * 180000), while one at t+181000 ms starts a new item.
     */
    boolean shouldGroupComment(ChatCommentDTO chatCommentDTO) {
        return lastHeaderDate != null &&
                (Math.abs(chatCommentDTO.getSent().getTime() - lastHeaderDate.getTime()) <= (3 * 60 * 1000));
    }

    /**
     * Rebuilds items from mChatPostDTO. A PostItem always comes first. Consecutive comments merge
     * into one PostCommentItem when they share the first comment's extension id and fall within
     * three minutes of it. For example, A at 0 s, A at 60 s, B at 90 s and A at 120 s give three
     * comment items: A with two messages, then B, then A.
     */
    private void setupAdapterItems() {
        items.clear();
        commentDTOS.clear();
        commentDTOS = mChatPostDTO.getChatComments();
        items.add(new PostItem(mChatPostDTO));

        PostCommentItem postCommentItem = null;
        for (ChatCommentDTO chatCommentDTO : commentDTOS) {
            // The first comment always opens a new group.
            if (postCommentItem == null) {
                lastHeaderDate = chatCommentDTO.getSent();
                if (chatCommentDTO.getFrom().getExtensionKey() != null)
                    lastUserId = chatCommentDTO.getFrom().getExtensionKey().getId();
                else
                    lastUserId = -1;
                postCommentItem = new PostCommentItem(chatCommentDTO);
                postCommentItem.addSingleMessage(chatCommentDTO.getMessage());
                items.add(postCommentItem);
                continue;
            }

            // A comment without an extension key never merges, even after another keyless comment,
            // so each such comment gets its own row.
            boolean addToLatestItem = (chatCommentDTO.getFrom().getExtensionKey() != null && chatCommentDTO.getFrom().getExtensionKey().getId().equals(lastUserId) && shouldGroupComment(chatCommentDTO));

            if (addToLatestItem) {
                postCommentItem.addSingleMessage(chatCommentDTO.getMessage());
            } else {
                lastHeaderDate = chatCommentDTO.getSent();
                if (chatCommentDTO.getFrom().getExtensionKey() != null)
                    lastUserId = chatCommentDTO.getFrom().getExtensionKey().getId();
                else
                    lastUserId = -1;
                postCommentItem = new PostCommentItem(chatCommentDTO);
                postCommentItem.addSingleMessage(chatCommentDTO.getMessage());
                items.add(postCommentItem);
            }
        }
    }

    private void hideNewMessageSnackbar() {
        // The snackbar is dismissed only once the last adapter item is fully visible, that is,
        // when the user has reached the bottom.
        if (((ValtatixLinearManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() ==
                mAdapter.getItemCount() - 1 && newMessageSnackbar != null && newMessageSnackbar.isShown()) {
            newMessageSnackbar.dismiss();
            newMessageSnackbar = null;
        }
    }

    private void initActionBar() {
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
        }

        // Custom action bar
        View v = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);
        setupBackButton(v);

        ((TextView) v.findViewById(R.id.actionbar_lvl2_text)).setText(mChatPostDTO.getTitle());
        v.findViewById(R.id.actionbar_lvl2_text).setVisibility(View.VISIBLE);
        v.findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);
        v.findViewById(R.id.actionbar_edit_image).setVisibility(View.GONE);

        mActionBar.setCustomView(v);
        mActionBar.setDisplayShowCustomEnabled(true);
        ((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
    }

    /**
     * Sends the comment on the io scheduler and handles the reply on the main thread. A successful
     * reply is added as its own PostCommentItem and is not merged with the previous group.
     * Failures are only logged.
     */
    private void sendChatComment(ChatSessionEntityKey chatSessionEntityKey, ChatMessageEntityKey postCommentsKey,
                                 String message) {

        handleSubscription(ValtatixApplication.getAPIClient().sendChatCommentObservable(chatSessionEntityKey,
                postCommentsKey, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatCommentDTO -> {
                    commentDTOS.add(chatCommentDTO);
                    mChatPostDTO.setChatComments(commentDTOS);
                    // The count is raised locally. The next poll overwrites it with the size of
                    // the server's list.
                    mChatPostDTO.setCommentCount(mChatPostDTO.getCommentCount() + 1);
                    PostCommentItem postCommentItem = new PostCommentItem(chatCommentDTO);
                    postCommentItem.addSingleMessage(chatCommentDTO.getMessage());
                    // Passing the new count keeps the next poll of the same size from being
                    // treated as new messages.
                    mAdapter.addItem(postCommentItem, mChatPostDTO.getCommentCount());
                    mAdapter.notifyDataSetChanged();
                    // Scrolls again once the confirmed comment is in the list.
                    recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                }, throwable -> LOG.error("Failed to send chat comment", throwable)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (recyclerView != null) {
            // Added here and removed in onPause, so the listener is attached only while the
            // activity is resumed.
            recyclerView.addOnScrollListener(onScrollListener);
        }
        // A new polling subscription is started on every resume.
        getChatComments();
    }

    /**
     * Errors are retried and completed requests repeated through ObservableHelper's policies, each
     * given 5000 and this activity. Every non-null result replaces the post's comments and
     * rebuilds the list.
     */
    private void getChatComments() {
        handleSubscription(ValtatixApplication.getAPIClient().getChatCommentsObservable(mChatSessionEntityKey,
                mChatPostDTO.getKey())
                .retryWhen(serverErrorMessageFlowable ->
                        ObservableHelper.getRetryWhenPolicy(serverErrorMessageFlowable, 5000, this))
                .repeatWhen(completedFlowable ->
                        ObservableHelper.getRepeatWhenPolicy(completedFlowable, 5000, this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatCommentDTOS -> {
                    if (chatCommentDTOS != null) {
                        mChatPostDTO.setChatComments(chatCommentDTOS);
                        // The count always follows the size of the server's list, not the local
                        // increments.
                        mChatPostDTO.setCommentCount(chatCommentDTOS.size());
                        setupAdapterItems();
                        // The adapter compares this count with its previous one to decide whether
                        // to call newMessages.
                        mAdapter.setList(items, mChatPostDTO.getCommentCount());
                        mAdapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(onScrollListener);
        }
    }

    /**
     * Every state change counts as user scrolling. Settling and idle states check whether the user
     * has reached the bottom, so the snackbar can go.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            mUserHasScrolled = true;
            switch (newState) {
                case RecyclerView.SCROLL_STATE_SETTLING:
                    hideNewMessageSnackbar();
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    hideNewMessageSnackbar();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Returns the post with its updated comments and count to the caller. If the post is null,
        // no result is set.
        if (mChatPostDTO != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CHAT_POST_DTO, mChatPostDTO);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void addLifeCycleObserver(LifecycleObserver lifecycleObserver) {
        getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    public void avatarClicked(ContactDTO contactDTO) {
        // The contact card opens only for a contact whose extension is in the cache. Otherwise the
        // click does nothing.
        ExtensionDTO extension = ValtatixApplication.getAPIClient().getCache().getExtension(contactDTO.getKey());
        if (extension != null) {
            Intent intent = new Intent(this, ContactCardActivity.class);
            intent.putExtra("DATA", extension);
            startActivity(intent);
        }
    }

    @Override
    public void newMessages() {
        // Only one snackbar is shown at a time. When the user is above the bottom and has
        // scrolled, the snackbar is offered; when the user is at the bottom and has scrolled, the
        // list follows the new messages. For example, with 5 items and the last visible position
        // at 2, 2 < 4, so the snackbar appears. If the user has not scrolled yet, nothing happens.
        if (newMessageSnackbar != null && newMessageSnackbar.isShown()) {
            // ignore
        } else if (recyclerView != null && recyclerView.getLayoutManager() != null
                && mAdapter != null) {
            if (((ValtatixLinearManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() <
                    recyclerView.getLayoutManager().getItemCount() - 1
                    && recyclerView.getLayoutManager().getItemCount() > 1 && mUserHasScrolled) {
                // A duration of -2 is Snackbar.LENGTH_INDEFINITE, so the snackbar stays until its
                // action runs or hideNewMessageSnackbar dismisses it.
                newMessageSnackbar = Snackbar.make(findViewById(R.id.snackbar_holder), R.string.chat_new_message, -2);
                newMessageSnackbar.setAction(R.string.chat_new_message_show, v -> {
                    if (mAdapter != null && mAdapter.getItemCount() > 0) {
                        recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                    }
                    // Clearing the field lets the next newMessages call create a fresh snackbar.
                    newMessageSnackbar.dismiss();
                    newMessageSnackbar = null;
                });
                newMessageSnackbar.show();
            } else if (mUserHasScrolled) {
                recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onKeyboardMediaEvent(KeyboardMediaEvent event) {
    }

    @Override
    public void itemClicked(int id) {
        // Only the send button is handled.
        if (id == R.id.chat_send) {
            ValtatixMentionEditText inputField = chatComponent.getInputField();
            // Empty input is ignored.
            if (inputField != null && !inputField.getText().toString().isEmpty()) {
                // The text is read before the field is cleared on the next line.
                sendChatComment(mChatSessionEntityKey, mChatPostDTO.getKey(), inputField.getText().toString());
                inputField.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                // This scrolls to the current last item, because the new comment is appended only
                // after the server replies.
                recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    }
}
