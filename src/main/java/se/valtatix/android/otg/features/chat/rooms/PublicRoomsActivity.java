/*
 * Lists public chat rooms after a leading create entry, and lets the user join, leave, open or
 * create rooms. onCreate fills the adapter from the API client cache so that rows appear at once.
 * Each onResume then fetches the rooms from the server and replaces the adapter's data. The
 * activity serves as the adapter's callback. A leave, or a join that fails, triggers a new fetch;
 * a successful join, or a show, opens ChatMessagesActivity with the cached session; create
 * launches CreatePublicRoomActivity.
 */
package se.valtatix.android.otg.features.chat.rooms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.messages.ChatMessagesActivity;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;

public class PublicRoomsActivity extends ValtatixActivity implements PublicRoomsAdapter.PublicRoomsInterface {

    private RecyclerView mRecyclerView;
    private PublicRoomsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_rooms);

        mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

		// The cache may return null before any fetch; the else branch then supplies an empty list,
		// so the adapter always gets a list.
		List<ChatSessionDTO> list = ValtatixApplication.getAPIClient().getCache().getPublicChatSessions();

        mRecyclerView.setHasFixedSize(true);
		if(list!=null)
		{
			mAdapter = new PublicRoomsAdapter(list, this);
		}
		else
		{
			mAdapter = new PublicRoomsAdapter(new ArrayList<>(), this);
		}
        mRecyclerView.setAdapter(mAdapter);

        initToolbar();
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to this screen, including after creating a room, so the list
		// reflects changes made elsewhere.
		updatePublicChatSessions();
	}

	private void initToolbar()
	{
		mActionBar = getSupportActionBar();

		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View templeView = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);

		setupBackButton(templeView);

		// These views are found on templeView itself, so they can be set before the view is
		// attached.
		ImageView imageView = templeView.findViewById(R.id.actionbar_edit_image);
		imageView.setVisibility(View.GONE);

		TextView textView = templeView.findViewById(R.id.actionbar_lvl2_text);
		textView.setText(getString(R.string.chat_public_title));

		mActionBar.setCustomView(templeView);
		mActionBar.setDisplayShowCustomEnabled(true);

		// The operator note is looked up through the activity, so this line must follow
		// setCustomView.
		findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);

		Toolbar parent =(Toolbar) mActionBar.getCustomView().getParent();
		parent.setContentInsetsAbsolute(0,0);
	}

	private void updatePublicChatSessions()
	{
		// Only a success consumer is given. Each result replaces the adapter's rows entirely and
		// sorts them again.
		handleSubscription(ValtatixApplication.getAPIClient().getPublicChatSessions()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(chatSessions -> mAdapter.setPublicRooms(chatSessions)));
	}

	@Override
	public void leaveRoom( ChatSessionEntityKey chatSessionKey )
	{
		// Uninvites the logged-in user's own chat user key from the room, then fetches again so
		// the row moves into the non-member group.
		ChatUserEntityKey me = ValtatixApplication.getLoggedInExtension().getChatUserKey();
		handleSubscription(ValtatixApplication.getAPIClient().updateChatUninvite(chatSessionKey, me)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> updatePublicChatSessions()));
	}

	@Override
	public void joinRoom( ChatSessionEntityKey chatSessionKey )
	{
		ExtensionDTO extensionDTO = ValtatixApplication.getLoggedInExtension();
		ChatUserDTO chatUserDTO = new ChatUserDTO();
		// The member is built the same way as at room creation, using the chat user key together
		// with the extension key.
		chatUserDTO.setKey(extensionDTO.getChatUserKey());
		chatUserDTO.setExtensionKey(extensionDTO.getKey());

		handleSubscription(ValtatixApplication.getAPIClient().joinPublicRoom(chatSessionKey, chatUserDTO)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(joinSuccess -> {
					// On true, the joined room opens from the cache. On false, the list is fetched
					// again so the row shows the current state.
					if (joinSuccess){
						ChatSessionDTO chatSession = ValtatixApplication.getAPIClient().getCache().getChatSession(chatSessionKey);
						Intent intent = new Intent(PublicRoomsActivity.this, ChatMessagesActivity.class);
						intent.putExtra("EXTRA_DATA", chatSession);
						startActivity(intent);
					}
					else {
						updatePublicChatSessions();
					}
				}));
	}

	@Override
	public void showRoom( ChatSessionEntityKey chatSessionKey )
	{
		// No network call is made; the extra holds whatever the cache returns for this key.
		ChatSessionDTO chatSession = ValtatixApplication.getAPIClient().getCache().getChatSession(chatSessionKey);
		Intent intent = new Intent(this, ChatMessagesActivity.class);
		intent.putExtra("EXTRA_DATA", chatSession);
		startActivity(intent);
	}

	@Override
	public void createNewPublicRoom()
	{
		Intent intent = new Intent(PublicRoomsActivity.this, CreatePublicRoomActivity.class);
		startActivity(intent);
	}
}
