/*
 * Hosts one chat conversation screen. onCreate works out a chat session from the launching intent
 * in one of three ways: a push message with a key string, a push message with a serialized session
 * and an optional agent channel, or a plain EXTRA_DATA session. Where the cache holds a session,
 * that copy is used. onCreate then sets the visibility flags and passes the session to
 * changeToChatSession, which wraps it in a ChatMessagesFragment carrying those flags and a
 * one-time predefined message. onNewIntent, onActivityResult and onResume send later sessions
 * through the same method, so the flags and message must be set before it runs.
 */
package se.valtatix.android.otg.features.chat.messages;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.features.agentchat.chatlist.AgentChatSessionsActivity;
import se.valtatix.android.otg.shared.activity.ActiveCallActivity;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.RoomType;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public class ChatMessagesActivity extends ActiveCallActivity {
    private final static Logger LOG = LoggerFactory.getLogger(ChatMessagesActivity.class);

    public static final String EXTRA_SHOW_KEY_AS_TITLE = "EXTRA_SHOW_KEY_AS_TITLE";
    public static final String EXTRA_SHOW_SETTINGS = "EXTRA_SHOW_SETTINGS";
    public static final String EXTRA_SHOW_POSTS = "EXTRA_SHOW_POSTS";
    public static final String EXTRA_SHOW_ATTACHMENTS = "EXTRA_SHOW_ATTACHMENTS";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * Request code matched in onActivityResult; results with any other code only reach super.
     */
    public static final int EDIT_CHAT_REQUEST_CODE = 1000;
    private ChatSessionDTO mChatSessionDTO;
    /**
     * Session picked in the edit screen; onResume applies it again and then clears it.
     */
    private ChatSessionDTO newChatSessionDTO;
    /**
     * Text for the next fragment that changeToChatSession creates; it is cleared there, so each
     * message is applied once.
     */
    private String mPredefinedChatMessage;
    /**
     * These four defaults suit non-external rooms. An EXTERNAL room flips all four, and explicit
     * intent extras read later override both.
     */
    private boolean mShowSettings = true;
    private boolean mShowKeyAsTitleSettings = false;
    private boolean mShowCreatePosts = true;
    private boolean mShowAddAttachments = true;
    /**
     * Set only from a push message carrying AGENT_CHANNEL; when non-null, back navigation from the
     * task root opens the agent chat list instead of the main screen.
     */
    private ChannelDTO mChannelDTO = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mChannelDTO = null;
        ChatSessionDTO chatSessionDTO = null;
        setContentView(R.layout.activity_chat_session);
        ButterKnife.bind(this);

        Intent callerIntent = getIntent();
        // Push message carrying a key string: getChatSessionFromIntent builds the session, using
        // the cached copy when there is one.
        if (callerIntent.hasExtra("GCM") && callerIntent.hasExtra("EntityKey")) {
            chatSessionDTO = getChatSessionFromIntent(callerIntent);
        } else if (callerIntent.hasExtra("GCM") && callerIntent.hasExtra("CHAT_SESSION")) {
            chatSessionDTO = (ChatSessionDTO) callerIntent.getSerializableExtra("CHAT_SESSION");
            // Uses the cached copy when present; otherwise the serialized session is stored in the
            // cache with RequestConfig.EVERYTHING, and the result of that update is used.
            chatSessionDTO = ValtatixApplication.getAPIClient().getCache().getChatSession(chatSessionDTO.getKey()) != null ?
                    ValtatixApplication.getAPIClient().getCache().getChatSession(chatSessionDTO.getKey()) :
                    ValtatixApplication.getAPIClient().getCache().updateChatSession(RequestConfig.EVERYTHING, chatSessionDTO);

            if (callerIntent.hasExtra("AGENT_CHANNEL")) {
                mChannelDTO = (ChannelDTO) callerIntent.getSerializableExtra("AGENT_CHANNEL");
                // A cached channel replaces the one from the intent. Otherwise the intent's
                // channel is added to the cache, as a new one-element list when the cached list is
                // null or empty, or appended to the existing list.
                if (ValtatixApplication.getAPIClient().getCache().getCustomerWidgetChannel(mChannelDTO.getKey()) != null) {
                    mChannelDTO = ValtatixApplication.getAPIClient().getCache().getCustomerWidgetChannel(mChannelDTO.getKey());
                } else {
                    if (ValtatixApplication.getAPIClient().getCache().getCustomerWidgetChannels() == null ||
                            ValtatixApplication.getAPIClient().getCache().getCustomerWidgetChannels().isEmpty()) {
                        LinkedList<ChannelDTO> channelDTOs = new LinkedList<>();
                        channelDTOs.add(mChannelDTO);
                        ValtatixApplication.getAPIClient().getCache().updateCustomerWidgetChannels(channelDTOs);
                    } else {
                        ValtatixApplication.getAPIClient().getCache().getCustomerWidgetChannels().add(mChannelDTO);
                    }
                }
            }
        } else if (callerIntent.hasExtra(EXTRA_DATA)) {
            chatSessionDTO = (ChatSessionDTO) callerIntent.getSerializableExtra(EXTRA_DATA);
            // EXTERNAL rooms keep the session exactly as passed; any other room type, including
            // null, is swapped for the cached copy when the cache has one.
            if (chatSessionDTO.getRoomType() == null || chatSessionDTO.getRoomType() != RoomType.EXTERNAL) {
                chatSessionDTO = ValtatixApplication.getAPIClient().getCache().getChatSession(chatSessionDTO.getKey()) != null ?
                        ValtatixApplication.getAPIClient().getCache().getChatSession(chatSessionDTO.getKey()) : chatSessionDTO;
            }
        }

        // EXTERNAL rooms hide settings, post creation and attachments, and show the key as the
        // title.
        if (chatSessionDTO != null && chatSessionDTO.getRoomType() == RoomType.EXTERNAL) {
            mShowSettings = false;
            mShowKeyAsTitleSettings = true;
            mShowCreatePosts = false;
            mShowAddAttachments = false;
        }

        // These extras are read after the room-type defaults, so they win. For example, an
        // EXTERNAL room launched with EXTRA_SHOW_POSTS=true ends with mShowCreatePosts true.
        if (callerIntent.hasExtra(EXTRA_SHOW_KEY_AS_TITLE)) {
            mShowKeyAsTitleSettings = callerIntent.getBooleanExtra(EXTRA_SHOW_KEY_AS_TITLE, false);
        }
        if (callerIntent.hasExtra(EXTRA_SHOW_SETTINGS)) {
            mShowSettings = callerIntent.getBooleanExtra(EXTRA_SHOW_SETTINGS, true);
        }
        if (callerIntent.hasExtra(EXTRA_SHOW_POSTS)) {
            mShowCreatePosts = callerIntent.getBooleanExtra(EXTRA_SHOW_POSTS, true);
        }
        if (callerIntent.hasExtra(EXTRA_SHOW_ATTACHMENTS)) {
            mShowAddAttachments = callerIntent.getBooleanExtra(EXTRA_SHOW_ATTACHMENTS, true);
        }
        // Must run before changeToChatSession so the message reaches the fragment created there.
        getPredefinedChatMessage(callerIntent);
        // When no session could be found, no fragment is added and the holder stays empty.
        if (chatSessionDTO != null) {
            changeToChatSession(chatSessionDTO);
        }
    }

    /**
     * Called when the activity has been launched from notifications.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents with both GCM and EntityKey give a session here. For any other intent, the
        // current fragment stays, but its EXTRA_MESSAGE is still stored for the next session
        // change.
        ChatSessionDTO chatSessionDTO = getChatSessionFromIntent(intent);
        getPredefinedChatMessage(intent);
        if (chatSessionDTO != null) {
            changeToChatSession(chatSessionDTO);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the edited session again after returning. This is a no-op when onActivityResult
        // already displayed it, because alreadyOnCorrectChatsessionFragment returns true.
        if (newChatSessionDTO != null) {
            changeToChatSession(newChatSessionDTO);
            newChatSessionDTO = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An edit result leads to one of three outcomes: a returned key reloads that session from
        // the cache and shows it, and a deleted group or a left room closes this screen.
        if (requestCode == EDIT_CHAT_REQUEST_CODE && data != null && data.hasExtra(EXTRA_DATA)) {
            ChatSessionEntityKey key = (ChatSessionEntityKey) data.getSerializableExtra(EXTRA_DATA);
            newChatSessionDTO = ValtatixApplication.getAPIClient().getCache().getChatSession(key);
            changeToChatSession(newChatSessionDTO);
        } else if (requestCode == EDIT_CHAT_REQUEST_CODE && data != null && data.hasExtra("EXTRA_GROUP_DELETED") &&
                data.getBooleanExtra("EXTRA_GROUP_DELETED", false)) {
            finish();
        } else if (requestCode == EDIT_CHAT_REQUEST_CODE && data != null && data.hasExtra("EXTRA_LEAVED_ROOM") &&
                data.getBooleanExtra("EXTRA_LEAVED_ROOM", false)) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaves the previous message in place when the intent has no EXTRA_MESSAGE.
     */
    private void getPredefinedChatMessage(Intent data) {
        if (data != null && data.hasExtra(EXTRA_MESSAGE)) {
            mPredefinedChatMessage = data.getStringExtra(EXTRA_MESSAGE);
        }
    }

    /**
     * Returns null unless both GCM and EntityKey extras are present. When the cache lacks the
     * session, a DTO holding only the parsed key is returned instead.
     */
    private ChatSessionDTO getChatSessionFromIntent(Intent intent) {
        ChatSessionDTO chatSessionDTO = null;
        if (intent != null && intent.hasExtra("GCM") && intent.hasExtra("EntityKey")) {
            String entityKeyString = intent.getStringExtra("EntityKey");
            ChatSessionEntityKey key = ChatSessionEntityKey.fromString(entityKeyString);
            LOG.info("Started chat view from push message entitykey: " + entityKeyString);
            chatSessionDTO = new ChatSessionDTO();
            chatSessionDTO.setKey(key);
            chatSessionDTO = ValtatixApplication.getAPIClient().getCache().getChatSession(key) != null ?
                    ValtatixApplication.getAPIClient().getCache().getChatSession(key) :
                    chatSessionDTO;
        }
        return chatSessionDTO;
    }

    /**
     * True when the tagged fragment exists and either no session was shown yet or the inner keys
     * match. Example: showing "A" with the fragment present, new "A" gives true and new "B" gives
     * false.
     */
    private boolean alreadyOnCorrectChatsessionFragment(ChatSessionDTO newChatSessionDTO) {
        boolean isOnWrongChatSessionDTO = mChatSessionDTO != null && !newChatSessionDTO.getKey().getKey().equals(mChatSessionDTO.getKey().getKey());
        boolean containChatSessionFragment = getSupportFragmentManager().findFragmentByTag(ChatMessagesFragment.FRAGMENT_TAG) != null;
        return !isOnWrongChatSessionDTO && containChatSessionFragment;
    }

    public void changeToChatSession(ChatSessionDTO chatSessionDTO) {
        LOG.debug("changeToChatSession: " + chatSessionDTO.getKey().getKey());
        if (alreadyOnCorrectChatsessionFragment(chatSessionDTO)) {
            return;
        }
        // The current session is replaced only after the duplicate check, so an early return keeps
        // the old value.
        this.mChatSessionDTO = chatSessionDTO;
        ChatMessagesFragment fragment = ChatMessagesFragment.newInstance(mChatSessionDTO);
        fragment.getArguments().putBoolean(EXTRA_SHOW_POSTS, mShowCreatePosts);
        fragment.getArguments().putBoolean(EXTRA_SHOW_ATTACHMENTS, mShowAddAttachments);
        fragment.getArguments().putBoolean(EXTRA_SHOW_KEY_AS_TITLE, mShowKeyAsTitleSettings);
        fragment.getArguments().putBoolean(EXTRA_SHOW_SETTINGS, mShowSettings);
        fragment.showBackBtn = true;
        Utils.replaceFragment(getSupportFragmentManager(), fragment, R.id.fragment_holder, ChatMessagesFragment.FRAGMENT_TAG, false);

        // The message is passed to the new fragment after the replace call and cleared, so later
        // changes don't repeat it.
        if (mPredefinedChatMessage != null) {
            fragment.setPredefinedChatMessage(mPredefinedChatMessage);
            mPredefinedChatMessage = null;
        }
    }

    /**
     * Call-related callbacks from ActiveCallActivity have nothing to do on this screen.
     */
    @Override
    public void finishedVOIPCall() {

    }

    @Override
    public void activeCallFABVisibility(boolean shouldBeVisible, int delayMS) {

    }

    @Override
    public void publishLiveExtension(ExtensionDTO extensionDTO) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When this activity was the only one in its task, pressing back opens another screen in
        // its place: the main screen, or the agent chat list for the remembered channel.
        if (isTaskRoot()) {
            if (mChannelDTO == null) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                Intent mainActivityIntent = new Intent(this, AgentChatSessionsActivity.class);
                // The agent chat list receives the channel key as EXTRA_DATA and the type "OPEN".
                mainActivityIntent.putExtra("EXTRA_DATA", mChannelDTO.getKey());
                mainActivityIntent.putExtra("EXTRA_TYPE", "OPEN");
                startActivity(mainActivityIntent);
            }
        }
    }
}
