/*
 * Shows the chat sessions of one customer widget channel, limited to one session type (open, new
 * or archived), and opens a session's messages when an item is tapped. onCreateView binds the
 * views, reads the channel key and type from the arguments, and fills the list from the cached
 * channel if the cache has it. Each onResume starts a repeating fetch of the channel's sessions,
 * and every result replaces the adapter's items. Both paths filter by type, sort, and then switch
 * between the list and the empty view.
 */
package se.valtatix.android.otg.features.agentchat.chatlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.messages.ChatMessagesActivity;
import se.valtatix.android.otg.module.share.AgentChatSessionItem;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.view.ValtatixEmptyView;
import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.entity.ChannelEntityKey;

public class AgentChatSessionsFragment extends ValtatixSecondPaneFragment implements PresentableItem.DetailView {

    /**
     * Passed to SubscriberErrorHandler so that fetch failures are logged under this class.
     */
    private final Logger LOG = LoggerFactory.getLogger(AgentChatSessionsFragment.class);

    /**
     * Argument values are matched case-insensitively in onCreateView. Any value other than OPEN or
     * NEW, including ARCHIVED, selects the ARCHIVE type.
     */
    public static final String SESSIONS_TYPE_OPEN = "OPEN";
    public static final String SESSIONS_TYPE_NEW = "NEW";
    public static final String SESSIONS_TYPE_ARCHIVED = "ARCHIVED";
    /**
     * Both argument keys must be set: onCreateView calls equalsIgnoreCase on the type string and
     * uses the key for the cache lookup.
     */
    public static final String CHANNEL_SESSIONS_TYPE_ARGUMENT = "SessionType";
    public static final String CHANNEL_KEY_ARGUMENT = "ChannelKey";

    public static final String FRAGMENT_TAG = "AgentChatSession";

    @BindView(R.id.valtatix_empty_view)
    ValtatixEmptyView valtatixEmptyView;
    @BindView(R.id.loading_chat_view)
    RelativeLayout loadingChatView;
    @BindView(R.id.chat_sessions_recycler_view)
    RecyclerView mRecyclerView;
    AgentChatSessionsAdapter mAdapter;

    /**
     * Both are read from the arguments in onCreateView, before the first fetch uses them.
     */
    private ChannelEntityKey mChannelEntityKey = null;
    private String mSessionsType = null;

    private Unbinder unbinder;

    /**
     * Holds the cached channel, or a channel holding only the key that startPeriodicChannelUpdate
     * creates when the cache had none.
     */
    private ChannelDTO mChannelDTO = null;

    /**
     * Set once in onCreateView so that each periodic result is filtered the same way as the cached
     * sessions.
     */
    private ChatSessionUtils.AgentChatSessionType mAgentSessionType = null;

    /**
     * Replaced on every onResume.
     */
    private Disposable mCustomerWidgetChannelSessionsSubscription;

    @Override
    protected void setupToolbar() {
        valtatixToolbarView.setUp(this, true);
    }

    @Override
    public void showDetailView(final PresentableItem presentableItem) {
        Intent intent = new Intent(getActivity(), ChatMessagesActivity.class);
        // The cast holds because addAgentItemsToAdapter builds only AgentChatSessionItem entries.
        intent.putExtra("EXTRA_DATA", ((AgentChatSessionItem) presentableItem).getChatSession());
        intent.putExtra("EXTRA_SHOW_KEY_AS_TITLE", true);
        intent.putExtra("EXTRA_SHOW_SETTINGS", false);
        intent.putExtra("EXTRA_SHOW_POSTS", false);
        intent.putExtra("EXTRA_SHOW_ATTACHMENTS", false);
        startActivity(intent);
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so it must stay.
     */
    public AgentChatSessionsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_agent_chat_sessions, container, false);
        view = rootView;

        // Must run before any @BindView field is used below.
        unbinder = ButterKnife.bind(this, rootView);

        mRecyclerView.setHasFixedSize(true);

        mAdapter = new AgentChatSessionsAdapter(this, null, this, getActivity());
        mChannelEntityKey = (ChannelEntityKey) getArguments().getSerializable(CHANNEL_KEY_ARGUMENT);
        mSessionsType = getArguments().getString(CHANNEL_SESSIONS_TYPE_ARGUMENT);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        setupEmptyState();

        // For example, "new" gives NEW and "Archived" or "xyz" gives ARCHIVE.
        ChatSessionUtils.AgentChatSessionType type = mSessionsType.equalsIgnoreCase(SESSIONS_TYPE_OPEN) ?
                ChatSessionUtils.AgentChatSessionType.OPEN : mSessionsType.equalsIgnoreCase(SESSIONS_TYPE_NEW) ?
                ChatSessionUtils.AgentChatSessionType.NEW : ChatSessionUtils.AgentChatSessionType.ARCHIVE;
        mAgentSessionType = type;

        // Can be null. The list then stays empty until the first periodic result arrives.
        mChannelDTO = ValtatixApplication.getAPIClient().getCache().getCustomerWidgetChannel(mChannelEntityKey);
        if (mChannelDTO != null) {
            addChatSessions(mChannelDTO.getChatSessionDTOs(), type);
            if (mChannelDTO.getChannelName() != null) {
                setToolbarTitle(mChannelDTO.getChannelName());
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Does nothing if the adapter or the input is null. Otherwise it keeps only sessions of the
     * given type, then shows the empty view or the sorted items.
     */
    private void addChatSessions(Collection<ChatSessionDTO> chatSessionDTOS, ChatSessionUtils.AgentChatSessionType type) {
        if (mAdapter != null && chatSessionDTOS != null) {
            List<ChatSessionDTO> list = ChatSessionUtils.createListFromType(chatSessionDTOS, type);

            if (list != null && !list.isEmpty()) {
                valtatixEmptyView.display(false);
                addAgentItemsToAdapter(list);
            }else {
                valtatixEmptyView.display(true);
            }
        }
    }

    /**
     * Maps a session type to its string resource and gives "" for an unrecognised value.
     */
    private String getTitleFromSessionsType(String sessionsType) {

        if (sessionsType.equalsIgnoreCase(SESSIONS_TYPE_OPEN)) {
            return getString(R.string.open_chats);
        } else if (sessionsType.equalsIgnoreCase(SESSIONS_TYPE_NEW)) {
            return getString(R.string.new_chats);
        } else if (sessionsType.equalsIgnoreCase(SESSIONS_TYPE_ARCHIVED)) {
            return getString(R.string.archived_chats);
        } else {
            return "";
        }

    }

    /**
     * Only the title and image carry content, because the description is set blank.
     */
    private void setupEmptyState(){

        valtatixEmptyView.setTitle(getString(R.string.chat_session_emptystate_title));
        valtatixEmptyView.setDescription("");
        valtatixEmptyView.setImage(R.drawable.empty_state_chat);

    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields before the superclass tears down the view.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh polling stream.
        startPeriodicChannelUpdate();
    }

    private void startPeriodicChannelUpdate(){
        // The previous stream is passed to removeSubscription before the field is overwritten, so
        // resumes do not leave an older reference behind.
        removeSubscription(mCustomerWidgetChannelSessionsSubscription);

        // When the cache had no channel, the sessions are fetched by the channel's key alone.
        if (mChannelDTO == null) {
            mChannelDTO = new ChannelDTO();
            mChannelDTO.setKey(mChannelEntityKey);
        }
        // Failures are retried and successes repeated, each with a 10 * 1000 ms (10 s) policy.
        // Network work runs on io and results are delivered on the main thread, because they
        // update views.
        mCustomerWidgetChannelSessionsSubscription =
                ValtatixApplication.getAPIClient()
                        .getCustomerWidgetChannelSessions(mChannelDTO)
                        .retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, 10 * 1000, getContext()))
                        .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, 10 * 1000, getContext()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                                    // Reported on every successful fetch, before the list is
                                    // rebuilt.
                                    SubscriberErrorHandler.okRequest(getContext());

                                    publishNewCustomerWidgetChannelUpdate(result);
                                }, throwable -> SubscriberErrorHandler.handleThrowable(getContext(), LOG, throwable)
                        );

        // Registers the new stream with the superclass's subscription handling.
        handleSubscription(mCustomerWidgetChannelSessionsSubscription);
    }

    /**
     * The update replaces the whole list. Like addChatSessions, the sessions are filtered by the
     * fragment's session type here.
     */
    private void publishNewCustomerWidgetChannelUpdate(List<ChatSessionDTO> chatSessionDTOs) {
        // A null result is ignored and the current list stays on screen.
        if (mAdapter != null && chatSessionDTOs != null) {
            List<ChatSessionDTO> list = ChatSessionUtils.createListFromType(chatSessionDTOs, mAgentSessionType);
            if (list == null || list.isEmpty()){
                valtatixEmptyView.display(true);
            }else{
                valtatixEmptyView.display(false);
                addAgentItemsToAdapter(list);
            }
        }
    }

    private void addAgentItemsToAdapter(final List<ChatSessionDTO> chatSessionDTOs){
        // Sorts the caller's list in place before items are built from it.
        Collections.sort(chatSessionDTOs, Comparators.SortMode.CHAT_SESSIONS.getComparator());

        List<PresentableItem> list = new ArrayList<>();
        for (ChatSessionDTO chatSessionDTO : chatSessionDTOs) {
            list.add(new AgentChatSessionItem(chatSessionDTO));
        }
        // Replaces all items, so a full notifyDataSetChanged follows instead of per-item updates.
        mAdapter.setItems(list);
        mAdapter.notifyDataSetChanged();
    }

}
