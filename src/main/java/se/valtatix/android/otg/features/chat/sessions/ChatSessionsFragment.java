/*
 * Lists chat sessions in a RecyclerView and keeps them current by polling the API client on a
 * small fixed thread pool while the fragment is resumed. Results arrive on the main thread and
 * feed the adapter and the empty-state view. Tapping a session or an extension opens a chat,
 * either in a separate activity or, when the second-pane criteria are met, in a side pane with the
 * session selected in the adapter. For an extension, a cached private session is reused if one is
 * found; otherwise one is created through the API while a loading overlay is shown. The activity's
 * floating action button toggles an options panel, scrolling hides or shows that button, and
 * onDestroy disposes the polling subscriptions and shuts down the executor.
 */
package se.valtatix.android.otg.features.chat.sessions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.create.CreateChatActivity;
import se.valtatix.android.otg.features.chat.messages.ChatMessagesActivity;
import se.valtatix.android.otg.features.chat.messages.ChatMessagesFragment;
import se.valtatix.android.otg.features.chat.rooms.PublicRoomsActivity;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixEmptyView;
import se.valtatix.android.otg.shared.view.ValtatixFab;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * A fragment for chat sessions
 */
public class ChatSessionsFragment extends MainActivityFragment implements ChatSessionsAdapter.ChatExtensionOnClickListener {
    public static String FRAGMENT_TAG = "CHATSESSIONS_FRAGMENT";
    private static final Logger LOG = LoggerFactory.getLogger(ChatSessionsFragment.class);
    /**
     * Argument key for a serialized ExtensionEntityKey; when present, onCreateView selects that
     * extension in the adapter and opens or creates a chat with it.
     */
    public static final String ARG_CHAT_EXTENSION_KEY = "ARG_CHAT_EXTENSION_KEY";
    /**
     * Request code for CreateChatActivity; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int CREATE_CHAT_REQUEST_CODE = 1000;

    @BindView(R.id.chat_sessions_recycler_view) RecyclerView mRecyclerView;
    ChatSessionsAdapter mAdapter;
    private Disposable chatSessionsSubscription;
    private Disposable presenceSubscription;
    /**
     * Incremented once for every chat-session list the polling subscription delivers.
     */
    int updateCounter = 0;
    @BindView(R.id.valtatix_empty_view) ValtatixEmptyView valtatixEmptyView;
    /**
     * Belongs to the host activity's layout rather than this fragment's view, so it is looked up
     * through getActivity() and may be null.
     */
    private ValtatixFab floatingActionButton;
    @BindView(R.id.loading_chat_view) RelativeLayout loadingChatView;
    @BindView(R.id.additional_options) LinearLayout additionalOptions;
    @BindView(R.id.option_message) LinearLayout optionMessage;
    @BindView(R.id.option_join_public) LinearLayout optionMJoinPublic;
    private Disposable mNewChatSessionSubscription;
    /**
     * Created lazily by updatePeriodically and shared by both polling streams; shut down and set
     * to null in onDestroy.
     */
    private ExecutorService pollExecutor;

    private Unbinder unbinder;

    /**
     * Attaches an empty argument bundle so that getArguments() is non-null in onCreateView.
     */
    public static ChatSessionsFragment newInstance() {
        ChatSessionsFragment fragment = new ChatSessionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ChatSessionsFragment() {
        // Required empty public constructor
    }

    /**
     * Both old subscriptions are removed before new ones are made, so repeated onResume calls do
     * not stack duplicate pollers. Each stream retries and repeats through ObservableHelper with a
     * period of 5000, runs on the shared pool, and delivers on the main thread.
     */
    private void updatePeriodically() {
        removeSubscription(chatSessionsSubscription);

        int size = 2;
        int period = 5000;
        if (pollExecutor == null) {
            // Two threads let the chat-session and presence requests run at the same time on one
            // pool.
            pollExecutor = Executors.newFixedThreadPool(size);
        }
        Scheduler scheduler = Schedulers.from(pollExecutor);

        // Each emitted list replaces the adapter data and updates the empty view through
        // addChatSessions.
        chatSessionsSubscription = ValtatixApplication.getAPIClient().getChatSessions(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT))
                .retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, period, getContext()))
                .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, period, getContext()))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(chatSessionDTOS -> {
                    addChatSessions(chatSessionDTOS);
                    updateCounter++;
                    LOG.info("GOT CHAT SESSIONS");
                });
        handleSubscription(chatSessionsSubscription);

        removeSubscription(presenceSubscription);
        // The extension list is not passed on; each emission only calls notifyDataSetChanged so
        // that every visible row is bound again.
        presenceSubscription = ValtatixApplication.getAPIClient().getExtensions(new RequestConfig(RequestConfig.RequestParam.LIVE))
                .retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, period, getContext()))
                .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, period, getContext()))
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(extensionDTOS -> {
                    mAdapter.notifyDataSetChanged();
                    LOG.info("GOT PRESENCE");
                });
        handleSubscription(presenceSubscription);
    }

    /**
     * Does nothing while mAdapter is null, that is, before onCreateView has run. The adapter
     * receives the list even when it is null. A null or empty list turns on the empty state; for
     * example, an empty list calls display(true), and a one-item list calls display(false).
     */
    private void addChatSessions(final List<ChatSessionDTO> chatSessions) {
        if (mAdapter != null) {
            mAdapter.setData(chatSessions);
            if (chatSessions == null || chatSessions.isEmpty()) {
                valtatixEmptyView.display(true);
            } else {
                valtatixEmptyView.display(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_sessions, container, false);
        this.unbinder = ButterKnife.bind(this, view);
        // Looked up before setFABToCreateChat, which skips its setup when this returns null.
        floatingActionButton = (ValtatixFab) getActivity().findViewById(R.id.valtatix_multi_fab);
        if (this.valtatixMainToolbar != null) {
            this.valtatixMainToolbar.setElementsByFragmentType(MainActivityFragment.FragmentType.CHAT);
        }
        setFABToCreateChat();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The fragment is passed as both listener arguments, and openChatSession handles a tapped
        // session.
        mAdapter = new ChatSessionsAdapter(getContext(),
                this,
                this::openChatSession,
                this,
                false);
        mRecyclerView.setAdapter(mAdapter);

        Bundle args = getArguments();
        if (args != null) {
            // Present only when a caller put the key into the arguments; newInstance leaves the
            // bundle empty.
            ExtensionEntityKey chatExtensionEntityKey = (ExtensionEntityKey) args.getSerializable(ARG_CHAT_EXTENSION_KEY);
            if (chatExtensionEntityKey != null) {
                mAdapter.setSelected(chatExtensionEntityKey);
                ExtensionDTO extension = ValtatixApplication.getAPIClient().getCache().getExtension(chatExtensionEntityKey);
                // The cache may return null here, in which case
                // createChatSessionIfNeccessaryFromExtension does nothing.
                createChatSessionIfNeccessaryFromExtension(extension);
            }
        }
        // Sets the empty view's texts before addChatSessions may make it visible.
        setupEmptyState();

        // Seeds the list from the cache so rows appear before the first poll result.
        addChatSessions(ValtatixApplication.getAPIClient().getCache().getChatSessions());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * chatSession must be non-null, because its key is read for the log line before the fragment
     * is created.
     */
    public void changeToChatSessionLandscapeMode(ChatSessionDTO chatSession) {
        LOG.debug("Session: " + chatSession.getKey().getKey());
        ChatMessagesFragment fragment = ChatMessagesFragment.newInstance(chatSession);

        Utils.showSecondPaneFragment(getActivity(), "sdfa", fragment, ChatMessagesFragment.FRAGMENT_TAG, true);
    }

    private void setupEmptyState() {
        valtatixEmptyView.setTitle(getString(R.string.chat_session_emptystate_title));
        valtatixEmptyView.setDescription(getString(R.string.chat_session_emptystate_description));
        valtatixEmptyView.setImage(R.drawable.empty_state_chat);
    }

    /**
     * Margins are recomputed on every tap before the panel's visibility is toggled. The right
     * margin is 3dp in pixels plus R.dimen.medium; at a density of 2 that is 6px plus medium. Both
     * options receive the same params object, so they share these margins.
     */
    private void showFABOptions() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) optionMJoinPublic.getLayoutParams();
        int margin1 = Utils.dpToPx(getContext(), 3);
        int marginSize = getResources().getDimensionPixelSize(R.dimen.medium);
        int rightMargin = margin1 + marginSize;
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
        params.setMargins(params.leftMargin, params.topMargin, rightMargin, margin);
        optionMJoinPublic.setLayoutParams(params);
        optionMessage.setLayoutParams(params);

        View activeCall = null;
        boolean foundActiveCallView = false;
        // If this lookup throws a NullPointerException, foundActiveCallView stays false and the
        // bottom-navigation branch sets the margin.
        try {
            activeCall = getActivity().findViewById(R.id.active_call);
            foundActiveCallView = true;
        } catch (NullPointerException e) {
            // Active call view not found
        }

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) additionalOptions.getLayoutParams();

        // A visible active-call view puts the panel above that view plus margin_large; otherwise
        // the panel sits above the bottom navigation plus margin_medium.
        if (foundActiveCallView && activeCall.getVisibility() == View.VISIBLE) {
            int marginLarge = getResources().getDimensionPixelSize(R.dimen.margin_large);
            margin = activeCall.getHeight() + marginLarge;
            params2.bottomMargin = margin;
            additionalOptions.setLayoutParams(params2);
        } else {
            int bottomNavigationHeight = getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height);
            int marginMedium = getResources().getDimensionPixelSize(R.dimen.margin_medium);
            margin = bottomNavigationHeight + marginMedium;
            params2.bottomMargin = margin;
            additionalOptions.setLayoutParams(params2);
        }
        additionalOptions.forceLayout();

        // Each tap flips the panel between GONE and VISIBLE.
        if (additionalOptions.getVisibility() == View.VISIBLE) {
            additionalOptions.setVisibility(View.GONE);
        } else {
            additionalOptions.setVisibility(View.VISIBLE);
        }

        // The listeners are set again on every tap, which replaces the earlier ones.
        optionMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewChat();
            }
        });

        optionMJoinPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinPublic();
            }
        });
    }

    private void createNewChat() {
        Intent intent = new Intent(getContext(), CreateChatActivity.class);
        // Started for a result, so the new session's key comes back to onActivityResult.
        startActivityForResult(intent, CREATE_CHAT_REQUEST_CODE);
    }

    private void joinPublic() {
        Intent intent = new Intent(getContext(), PublicRoomsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; only the request code and an EXTRA_DATA extra decide
        // whether a session opens. The returned key is resolved through the cache.
        if (requestCode == CREATE_CHAT_REQUEST_CODE) {
            if (data != null) {
                if (data.hasExtra("EXTRA_DATA")) {
                    ChatSessionEntityKey chatSessionEntityKey = (ChatSessionEntityKey) data.getSerializableExtra("EXTRA_DATA");
                    final ChatSessionDTO chatSession = ValtatixApplication.getAPIClient().getCache().getChatSession(chatSessionEntityKey);
                    openChatSession(chatSession);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields to null, which is why hideLoading and the scroll
        // listener check for null.
        this.unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // Stops both polling streams and releases the pool threads before the fragment goes away.
        removeSubscription(chatSessionsSubscription);
        removeSubscription(presenceSubscription);
        if (pollExecutor != null) {
            pollExecutor.shutdown();
            pollExecutor = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        hideLoading();

        // Polling restarts on every resume. The scroll listener is added here and removed in
        // onPause, so it is registered at most once.
        updatePeriodically();

        mRecyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRecyclerView.removeOnScrollListener(onScrollListener);
    }

    /**
     * Queries are ignored until the adapter exists; otherwise the inherited filterString is stored
     * and passed to the adapter.
     */
    @Override
    public void searchQuery(String query) {
        if (mAdapter!=null) {
            this.filterString = query;
            mAdapter.setFilter(filterString);
        }
    }

    /**
     * Scrolling down (dy > 0) hides the main button and collapses the options panel; scrolling up
     * shows the button again. A dy of zero changes nothing.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (floatingActionButton != null) {
                if (dy > 0) {
                    if (floatingActionButton.isMainShown()) {
                        floatingActionButton.hide();
                        if (additionalOptions != null)
                            additionalOptions.setVisibility(View.GONE);
                    }
                } else if (dy < 0) {
                    if (!floatingActionButton.isMainShown()) {
                        floatingActionButton.show();
                    }
                }
            }
        }
    };

    /**
     * Clears any earlier button states, then makes the main button toggle the options panel.
     */
    private void setFABToCreateChat() {
        if (floatingActionButton != null) {
            floatingActionButton.clearStates();
            floatingActionButton.getMainFAB().setOnClickListener(view12 -> {
                showFABOptions();
            });
            floatingActionButton.getMainFAB().show();
        }
    }

    @Override
    public void onClickExtension(ExtensionDTO extension) {
        createChatSessionIfNeccessaryFromExtension(extension);
    }

    /**
     * Does nothing unless the API client, both extensions, and both chat user keys are non-null.
     * Any pending create request is removed first, so only the latest tap can open a newly created
     * session.
     */
    private void createChatSessionIfNeccessaryFromExtension(final ExtensionDTO chattingToExtension) {
        if (ValtatixApplication.getAPIClient() != null) {
            final ExtensionDTO loggedInExtension = ValtatixApplication.getLoggedInExtension();

            removeSubscription(mNewChatSessionSubscription);

            if (loggedInExtension != null && loggedInExtension.getChatUserKey() != null && chattingToExtension != null &&
                    chattingToExtension.getChatUserKey() != null) {

                ChatSessionDTO cachedChatSession = ChatSessionUtils.getCachedPrivateChatSession(chattingToExtension.getChatUserKey());

                if (cachedChatSession != null) { // Chat session already exist, so just open it
                    // Hides an overlay that an earlier create request may have left visible.
                    hideLoading();
                    openChatSession(cachedChatSession);
                } else { // Create chat session
                    // Builds a session from the two chat user keys and posts it on the io
                    // scheduler; the overlay shows until a result or error arrives.
                    final ChatSessionDTO newChatSession = ChatSessionUtils.getNewChatsession(loggedInExtension.getChatUserKey(), chattingToExtension.getChatUserKey());
                    showLoading();
                    mNewChatSessionSubscription = ValtatixApplication.getAPIClient().newChatSession(newChatSession)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<ChatSessionDTO>() {
                                @Override
                                public void accept(ChatSessionDTO chatSession) throws Exception {
                                    // A null result leaves the overlay visible and hands the case
                                    // to SubscriberErrorHandler.okRequest.
                                    if (chatSession != null) {
                                        hideLoading();
                                        openChatSession(chatSession);
                                    } else {
                                        SubscriberErrorHandler.okRequest(getContext());
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // On failure the overlay is hidden, a toast is shown, and the
                                    // throwable goes to the shared handler for logging.
                                    hideLoading();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.chat_create_session_error), Toast.LENGTH_SHORT).show();
                                    SubscriberErrorHandler.handleThrowable(getContext(), LOG, throwable);
                                }
                            });

                    handleSubscription(mNewChatSessionSubscription);
                }
            }
        }
    }

    private void showLoading() {
        loadingChatView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingChatView != null) {
            loadingChatView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the fragment is detached. In single-pane mode the session is passed to
     * ChatMessagesActivity under EXTRA_DATA. In two-pane mode it is highlighted in the adapter and
     * shown beside the list.
     */
    private void openChatSession(ChatSessionDTO chatSession) {
        if (getActivity() != null) {
            if (!Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {
                Intent intent = new Intent(getActivity(), ChatMessagesActivity.class);
                intent.putExtra("EXTRA_DATA", chatSession);
                startActivity(intent);
            } else {
                mAdapter.setSelected(chatSession.getKey());
                changeToChatSessionLandscapeMode(chatSession);
            }
        }
    }
}
