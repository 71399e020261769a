/*
 * Lets the user pick colleagues from the cached extension list and start a chat with them,
 * optionally naming it, making it public and attaching a room image. The parent multi-select
 * screen fills its list from createDataForAdapter and calls fixSelectedState to sync the screen
 * with the picks, which reveals the name field and wires the OK button to createChat. Name, public
 * flag and image are tied together: a blank name clears the switch and the image, and both the
 * switch and the camera refuse to act until a name is typed. createChat posts a new session; when
 * an image is held and the session is a room or public one, uploadImage follows, and either path
 * ends in setResultAndFinish, which hands the session key back to the caller.
 */
package se.valtatix.android.otg.features.chat.create;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.Extension;
import se.valtatix.android.otg.module.multiselect.MultiSelectActivity;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.view.ValtatixSwitch;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.RoomType;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class CreateChatActivity extends MultiSelectActivity {
	private Logger LOG = LoggerFactory.getLogger(CreateChatActivity.class);

	@BindView(R.id.name_holder)
	LinearLayout nameHolder;
	@BindView(R.id.public_holder)
	LinearLayout publicHolder;
	@BindView(R.id.public_switch)
	ValtatixSwitch publicSwitch;
	@BindView(R.id.room_name)
	EditText roomName;
	@BindView(R.id.room_image)
	ImageView roomImageView;
	@BindView(R.id.room_image_holder)
	View roomImageHolder;
	/**
	 * Encoded image bytes kept from onActivityResult until the chat is created; null means no
	 * image. They are dropped whenever the name becomes blank, the selection becomes empty or the
	 * user confirms removal.
	 */
	private byte[] roomImage = null;

	private RxPermissions rxPermissions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once here and reused by every onCamera tap.
		rxPermissions = new RxPermissions(this); // where this is an Activity instance
	}

	@Override
	protected void onResume() {
		// When hasResumedBefore is true the screen is left as it is; otherwise the optional
		// sections are hidden and the name watcher is attached in the branch below.
		if (hasResumedBefore) {
			super.onResume();
		} else {
			super.onResume();

			// Hide some stuff that is not needed until we create the chat
			publicHolder.setVisibility(View.GONE);
			nameHolder.setVisibility(View.GONE);
			roomImageHolder.setVisibility(View.GONE);

			roomName.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void afterTextChanged(Editable editable) {
					// A name that is blank after trimming, for example three spaces, cannot keep
					// the public setting or an image, so the switch is unchecked through
					// setCheckedSilent and any chosen image is dropped and its preview hidden.
					if(editable.toString().trim().isEmpty()) {
						publicSwitch.setCheckedSilent(false);
						roomImage = null;
						roomImageHolder.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	protected void createDataForAdapter() {
		// An empty cache adds no group, so the list stays empty. Otherwise the returned list is
		// sorted in place by first name and each entry is wrapped as an Extension row under one
		// non-expandable group.
		List<ExtensionDTO> extensions = ValtatixApplication.getAPIClient().getCache().getExtensions();
		if (extensions.size() > 0) {
			Collections.sort(extensions, Comparators.SortMode.EXTENSION_FIRSTNAME.getComparator());

			RecyclerViewGroup group = new RecyclerViewGroup(getString(R.string.chat_create_session));
			group.setExpandable(false);
			// mGroupOrder holds the order of the groups and mItems maps each group to its rows;
			// both are filled here for the parent to render.
			mGroupOrder.add(group);

			List<PresentableItem> groupItems = new ArrayList<>();
			for (ExtensionDTO e : extensions) {
				groupItems.add(new Extension(e));
			}

			mItems.put(group, groupItems);
		}
	}

	@Override
	protected void setToolbarTitle() {
		TextView titleTv = (TextView) findViewById(R.id.actionbar_lvl2_text);
		titleTv.setText(getString(R.string.chat_create_session));
	}

	/**
	 * Tapping the preview asks first; only OK removes the image, and Cancel leaves roomImage as it
	 * is.
	 */
	@OnClick(R.id.room_image)
	void onRemoveRoomImage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CreateChatActivity.this);
		builder.setMessage(R.string.create_chat_remove_room_image)
				.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
					removeRoomImage();
					dialog.dismiss();
				});
		builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
		builder.create().show();
	}

	/**
	 * With the bytes gone, createChat skips uploadImage and finishes straight after the session is
	 * created.
	 */
	private void removeRoomImage() {
		roomImageHolder.setVisibility(View.GONE);
		roomImage = null;
	}

	@OnClick(R.id.camera)
	void onCamera() {
		// An image is only offered for a named room; with a blank name a toast is shown and no
		// permission is requested.
		if(roomName.getText().toString().trim().isEmpty()) {
			Toast.makeText(this, R.string.create_chat_must_name_room_to_choose_image, Toast.LENGTH_LONG).show();
		} else {
			// requestEach emits one result per permission, so this subscriber runs once for each.
			// The source dialog is opened only for the write-storage result, and only when it was
			// granted and the activity is not finishing.
			rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
					.subscribe(permission -> {
						try {
							if (permission.name.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								if (permission.granted && !isFinishing()) {
									ImageHelperUtils.showImageSourceDialog(this, getString(R.string.create_chat_upload_room_image));
								}
							}
						} catch (ActivityNotFoundException e) {
							// When no activity can handle the image source, this emission ends
							// here without showing anything more.
							e.printStackTrace();
							return;
						} catch (Exception e) {
							// For any other failure the dialog is opened again, under the same
							// granted and not-finishing condition.
							e.printStackTrace();
							if (permission.granted && !isFinishing()) {
								ImageHelperUtils.showImageSourceDialog(this, getString(R.string.create_chat_upload_room_image));
							}
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper turns the returned result into image bytes, or null when no image was
		// obtained. The bytes are decoded here only to check that they form a displayable bitmap;
		// only then are they shown and kept for upload. super.onActivityResult still runs for
		// every result, image or not.
		byte[] createImage = ImageHelperUtils.handleImageSourceActivityResult(this, requestCode, resultCode, data);
		if (createImage != null) {
			Bitmap bm = BitmapFactory.decodeByteArray(createImage, 0, createImage.length);

			if (bm != null) {
				roomImageView.setImageBitmap(bm);
				roomImageHolder.setVisibility(View.VISIBLE);

				roomImage = createImage;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick(R.id.info)
	void onInfo() {
		// The info button toggles the public-room section between shown and hidden.
		if (publicHolder.getVisibility() == View.VISIBLE) {
			publicHolder.setVisibility(View.GONE);
		} else {
			publicHolder.setVisibility(View.VISIBLE);
		}
	}

	@OnCheckedChanged(R.id.public_switch)
	void onPublic(boolean checked) {
		// Checking the switch while the name is blank is undone at once and explained with a
		// toast; unchecking needs no check.
		if (checked) {
			if (roomName.getText().toString().trim().isEmpty()) {
				publicSwitch.setCheckedSilent(false);
				Toast.makeText(this, R.string.create_chat_must_name_room_to_make_public, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void fixSelectedState() {
		// Syncs the screen with selected, the parent's list of picked keys, and checks abOK for
		// null at each use. With at least one pick, OK is enabled and the name field shown; the
		// click listener reads the name and switch when tapped, not now. With none, every optional
		// section is hidden, the image is dropped and OK is greyed out and disabled.
		if (!selected.isEmpty()) {
			if (abOK != null) {
				abOK.setTextColor(ContextCompat.getColor(this, R.color.white));
				abOK.setEnabled(true);
			}
			nameHolder.setVisibility(View.VISIBLE);
			if (abOK != null) {
				abOK.setOnClickListener(v -> createChat(selected, roomName.getText().toString(), publicSwitch.isChecked()));
			}
		} else {
			roomImageHolder.setVisibility(View.GONE);
			roomImage = null;
			nameHolder.setVisibility(View.GONE);
			publicHolder.setVisibility(View.GONE);
			if (abOK != null) {
				abOK.setTextColor(ContextCompat.getColor(this, R.color.white_50));
				abOK.setEnabled(false);
			}
		}
	}

	/**
	 * The room type follows from name and switch: a blank name gives SESSION with no name, a name
	 * with the switch on gives PUBLIC, and any other name gives ROOM. Example: name "  " with
	 * public checked still yields SESSION, because the name test comes first.
	 */
	private void createChat(List<EntityKey> selected, String roomName, boolean isPublic) {
		ChatSessionDTO chatSessionDTO = new ChatSessionDTO();

		if (roomName == null || roomName.trim().isEmpty()) {
			chatSessionDTO.setRoomType(RoomType.SESSION);
		} else {
			chatSessionDTO.setName(roomName);
			if (isPublic) {
				chatSessionDTO.setRoomType(RoomType.PUBLIC);
			} else {
				chatSessionDTO.setRoomType(RoomType.ROOM);
			}
		}

		List<ChatUserDTO> currentChatUsers = new LinkedList<>();
		// Only ExtensionEntityKey entries become members; other key types in selected are skipped.
		// Each member carries both the chat-user key and the extension key, looked up from the
		// cache.
		for (EntityKey e : selected) {
			if (e instanceof ExtensionEntityKey) {
				ExtensionEntityKey ek = (ExtensionEntityKey) e;
				ExtensionDTO ex = ValtatixApplication.getAPIClient().getCache().getExtension(ek);
				ChatUserDTO chatUser = new ChatUserDTO();
				chatUser.setKey(ex.getChatUserKey());
				chatUser.setExtensionKey(ex.getKey());
				currentChatUsers.add(chatUser);
			}
		}
		// Add current user
		ChatUserDTO myChatUser = new ChatUserDTO();
		// The logged-in user is appended after the picks so the creator is also a member of the
		// new session.
		ExtensionDTO myEx = ValtatixApplication.getLoggedInExtension();
		myChatUser.setExtensionKey(myEx.getKey());
		myChatUser.setKey(myEx.getChatUserKey());
		currentChatUsers.add(myChatUser);

		chatSessionDTO.setMembers(currentChatUsers);

		if (chatSessionDTO.getMembers() != null && !chatSessionDTO.getMembers().isEmpty()) {
			// The request runs on the io scheduler and its result is handled on the main thread,
			// which the view work that follows needs.
			handleSubscription(ValtatixApplication.getAPIClient().newChatSession(chatSessionDTO)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(session -> {
								// Whether to upload is judged from the returned session, so a
								// SESSION made from a blank name never uploads. okRequest runs
								// right after the upload request is started, before the upload
								// completes.
								if (roomImage != null && ChatSessionUtils.isChatRoomOrPublic(session)) {
									uploadImage(session.getKey());
								} else {
									setResultAndFinish(session.getKey());
								}
								SubscriberErrorHandler.okRequest(this);
							},
							throwable -> {
								SubscriberErrorHandler.handleThrowable(CreateChatActivity.this, LOG, throwable);
							}));
		}
	}

	/**
	 * Second request of the chain: sends roomImage for the new session and finishes with the key
	 * of the session it returns. On failure the error handler runs and the activity stays open.
	 */
	private void uploadImage(ChatSessionEntityKey key) {
		handleSubscription(ValtatixApplication.getAPIClient().updateRoomImage(key, roomImage)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(session -> {
							setResultAndFinish(session.getKey());
							SubscriberErrorHandler.okRequest(this);
						},
						throwable -> {
							SubscriberErrorHandler.handleThrowable(CreateChatActivity.this, LOG, throwable);
						}));
	}

	/**
	 * Returns the new session key under "EXTRA_DATA" with RESULT_OK to the screen that started
	 * this one, then closes it.
	 */
	private void setResultAndFinish(ChatSessionEntityKey key) {
		Intent result = new Intent();
		result.putExtra("EXTRA_DATA", key);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_create_chat;
	}
}
