/*
 * Lets the logged-in extension create a public chat room with a name, a description and an
 * optional image, then opens the new room. Tapping the image first asks for permission to read
 * external storage and then shows an image source dialog. The picked bytes come back through
 * onActivityResult and are kept only if they decode to a bitmap. Tapping create checks that the
 * trimmed name is not empty and posts a new session with the caller as its only member. It then
 * uploads the image if one was kept, opens the session from the API client cache and finishes;
 * network calls run on the io scheduler and deliver their results on the main thread.
 */
package se.valtatix.android.otg.features.chat.rooms;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.messages.ChatMessagesActivity;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.RoomType;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;

public class CreatePublicRoomActivity extends ValtatixActivity
{

	private Logger LOG = LoggerFactory.getLogger(CreatePublicRoomActivity.class);
	@BindView(R.id.room_image) ImageView roomImage;
	@BindView(R.id.room_name) EditText roomName;
	@BindView(R.id.room_description) EditText roomDescription;
	@BindView(R.id.create) Button createRoom;
	private RxPermissions rxPermissions;
	private Disposable rxPermissionRequest;
	/**
	 * Stays null until a picked image decodes; createChat checks it to decide whether an upload
	 * must happen before the room is opened.
	 */
	private byte[] imageData = null;

	@Override
    protected void onCreate( Bundle savedInstanceState )
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_public_room);
        ButterKnife.bind(this);
        rxPermissions = new RxPermissions(this);
        setupToolbar();
    }

    @OnClick(R.id.room_image) void onSelectRoomImage(){
        // Drops any earlier permission request so that repeated taps on the image do not stack
        // subscriptions.
        removeSubscription(rxPermissionRequest);
		handleSubscription(rxPermissionRequest = rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    // A denied permission ends here without any message, and no source dialog is
                    // shown.
                    if(!granted)
						return;

                    ImageHelperUtils.showImageSourceDialog(CreatePublicRoomActivity.this, getString(R.string.create_chat_upload_room_image));
                }));
    }

	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
        // This local shadows the field, and the field is assigned only after decoding succeeds.
        // Bytes that cannot be decoded therefore leave the earlier preview and selection
        // unchanged.
        byte[] imageData = ImageHelperUtils.handleImageSourceActivityResult(this, requestCode, resultCode, data);
        if(imageData!=null)
		{
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			if(bitmap!=null)
			{
				roomImage.setImageBitmap(bitmap);
				roomImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				this.imageData = imageData;
			}
		}

        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.create) void onCreateRoom(){
		// A name made only of whitespace counts as empty, so "   " shows the toast and nothing is
		// sent. The description may be empty.
		if(roomName.getText().toString().trim().isEmpty())
		{
			Toast.makeText(this, R.string.create_public_room_need_name, Toast.LENGTH_LONG).show();
			return;
		}
        createChat(roomName.getText().toString().trim(), roomDescription.getText().toString().trim());
    }

    private void setupToolbar()
	{
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar, all toolbar customisation is skipped.
        if (actionBar == null)
		{
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View layoutView = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);

        ImageView editImage = (ImageView) layoutView.findViewById(R.id.actionbar_edit_image);
		editImage.setVisibility(View.GONE);

        actionBar.setCustomView(layoutView);
        actionBar.setDisplayShowCustomEnabled(true);

		// These views are found through the activity rather than through layoutView, so this
		// lookup depends on the custom view having been attached just above.
		findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);

        TextView textView = (TextView) findViewById(R.id.actionbar_lvl2_text);
        textView.setText(getString(R.string.create_new_public_room));

		findViewById(R.id.actionbar_edit_text).setVisibility(View.GONE);

		findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
		findViewById(R.id.toolbar_back_button).setOnClickListener(v -> finish());

        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        // Clears the toolbar's default content insets so the custom layout can span its full
        // width.
        parent.setContentInsetsAbsolute(0, 0);
    }

	private void createChat( String chatName, String chatDescription )
	{
		// Builds a PUBLIC session whose member list holds only the logged-in user, identified by
		// both its extension key and its chat user key.
		ChatSessionDTO chatSessionDTO = new ChatSessionDTO();
		chatSessionDTO.setName(chatName);
		chatSessionDTO.setRoomType(RoomType.PUBLIC);
		chatSessionDTO.setRoomDescription(chatDescription);

		List<ChatUserDTO> members = new ArrayList<>();
		ChatUserDTO chatUserDTO = new ChatUserDTO();
		ExtensionDTO extDTO = ValtatixApplication.getLoggedInExtension();
		chatUserDTO.setExtensionKey(extDTO.getKey());
		chatUserDTO.setKey(extDTO.getChatUserKey());
		members.add(chatUserDTO);
		chatSessionDTO.setMembers(members);

		handleSubscription(ValtatixApplication.getAPIClient().newChatSession(chatSessionDTO)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(chatSession -> {
					// When an image was picked, opening the room waits until the upload finishes;
					// otherwise the room opens at once. okRequest runs in both branches.
					if(imageData!=null)
					{
						uploadImage(chatSession.getKey());
					}
					else
					{
						showChatAndFinish(chatSession.getKey());
					}
					SubscriberErrorHandler.okRequest(CreatePublicRoomActivity.this);
				}, e -> SubscriberErrorHandler.handleThrowable(CreatePublicRoomActivity.this, LOG, e)));
	}

	private void uploadImage(ChatSessionEntityKey chatSessionKey)
	{
		// Sends the kept bytes for the session key just returned, and opens the room using the key
		// from the upload's response.
		handleSubscription(ValtatixApplication.getAPIClient().updateRoomImage(chatSessionKey, imageData)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(chatSession -> {
					showChatAndFinish(chatSession.getKey());
					SubscriberErrorHandler.okRequest(CreatePublicRoomActivity.this);
				}, e->SubscriberErrorHandler.handleThrowable(CreatePublicRoomActivity.this, LOG, e)));
	}

	private void showChatAndFinish(ChatSessionEntityKey chatSessionKey)
	{
		// The session is read from the API client cache, not from the response. If the cache lacks
		// it, no chat opens, but the activity still finishes.
		ChatSessionDTO chatSession = ValtatixApplication.getAPIClient().getCache().getChatSession(chatSessionKey);
		if(chatSession!=null)
		{
			Intent intent = new Intent(this, ChatMessagesActivity.class);
			intent.putExtra("EXTRA_DATA", chatSession);
			startActivity(intent);
		}
		finish();
	}
}
