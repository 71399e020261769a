/*
 * Copies the two intent extras into the arguments of a new AgentChatSessionsFragment and places
 * the fragment in R.id.fragment_holder under its tag.
 */
package se.valtatix.android.otg.features.agentchat.chatlist;

import android.os.Bundle;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.Utils;

/**
 * Hosts one AgentChatSessionsFragment for the widget channel whose key is in EXTRA_DATA, showing
 * the sessions of the type in EXTRA_TYPE (AgentChatSessionsFragment.SESSIONS_TYPE_*).
 */
public class AgentChatSessionsActivity extends ValtatixActivity {

    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_chat_sessions);

        AgentChatSessionsFragment fragment = new AgentChatSessionsFragment();
        Bundle args = new Bundle();
        // The extras are passed on unchanged; a missing extra becomes a null argument that the
        // fragment receives.
        args.putSerializable(AgentChatSessionsFragment.CHANNEL_KEY_ARGUMENT, getIntent().getSerializableExtra(EXTRA_DATA));
        args.putString(AgentChatSessionsFragment.CHANNEL_SESSIONS_TYPE_ARGUMENT, getIntent().getStringExtra(EXTRA_TYPE));
        fragment.setArguments(args);

        Utils.replaceFragment(getSupportFragmentManager(), fragment, R.id.fragment_holder, AgentChatSessionsFragment.FRAGMENT_TAG, false);
    }
}
