/*
 * Shows and edits the settings of one chat session. onCreate reads a session key from the
 * launching intent. onStart looks up the cached session through the presenter, configures the
 * avatar, title, description, mute and public switches and the action buttons according to room
 * type and ownership, then asks the presenter to build the member list asynchronously for the
 * RecyclerView adapter. User actions are forwarded to the presenter. Its callbacks (admin changes,
 * room updates, image changes, leaving) refresh mChatSessionDTO or the key and rebuild the list.
 * The outcome is returned to the caller through setResult extras. mChatSessionDTO is null until
 * initView has run, and most setup and action methods dereference it.
 */
package se.valtatix.android.otg.features.chat.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.settings.adduser.AddUsersActivity;
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.shared.activity.ActiveCallActivity;
import se.valtatix.android.otg.shared.utils.CallHelper;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.view.ValtatixBtnListItem;
import se.valtatix.android.otg.shared.view.ValtatixCollapsingAvatar;
import se.valtatix.android.otg.shared.view.ValtatixSwitchListItem;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.android.otg.shared.view.ValtatixTitleValueView;
import se.valtatix.api.internal.dto.ChatMutedDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.RoomType;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;

/**
 * Acts as the adapter's callback for member rows, the presenter's view, the avatar's save callback
 * and the switch callback, so all of them report back into this one activity.
 */
public class ChatSettingsActivity extends ActiveCallActivity implements ChatSettingsAdapter.Interface,
		ChatSettingsContract.View, ValtatixCollapsingAvatar.AvatarInterface, ValtatixSwitchListItem.SwitchInterface {

	private static final Logger LOG = LoggerFactory.getLogger(ChatSettingsActivity.class);
	/**
	 * Local copy of the session. It is re-read from the presenter's cache in initView,
	 * changeTitle, changeDescription and onActivityResult, and replaced by the presenter's result
	 * in removeContact.
	 */
	private ChatSessionDTO mChatSessionDTO;
	/**
	 * Key of the session being shown. It can be replaced by a key returned from AddUsersActivity
	 * or by chatRoomUpdated, and it is handed back to the caller on back press.
	 */
	private ChatSessionEntityKey chatSessionEntityKey;
	/**
	 * Request code for AddUsersActivity; onActivityResult forwards results with any other request
	 * code to the avatar view.
	 */
	public static int ADD_USERS_REQUEST_CODE = 200;
	/**
	 * The same key names the incoming session key, the key passed to AddUsersActivity, the key it
	 * returns and the key returned to this activity's caller.
	 */
	public static final String EXTRA_DATA = "EXTRA_DATA";
	public static final String EXTRA_LEAVED_ROOM = "EXTRA_LEAVED_ROOM";
	public static final String EXTRA_GROUP_DELETED = "EXTRA_GROUP_DELETED";

	private ChatSettingsAdapter chatSettingsAdapter;
	/**
	 * Enforced through an InputFilter on the name field in changeTitle, so typing stops at 30
	 * characters rather than being rejected on OK.
	 */
	private static final int GROUP_NAME_MAX_LENGTH = 30;
	private ChatSettingsContract.Presenter mPresenter;
	private ValtatixBtnListItem btnAddMember, btnCreateAsRoom, btnLeaveRoom, btnDeleteRoom;
	@BindView(R.id.chat_settings_avatar)
    ChatSettingsAvatar chatSettingsAvatar;
	private ValtatixTitleValueView chatTitle, descriptionAdminView;
	private ValtatixTextView descriptionField;
	private View descriptionFieldSeparator;

	private ValtatixSwitchListItem muteSwitch, publicSwitch;
	/**
	 * Identifiers given to each switch's setUp; switchAction routes on them and ignores any other
	 * string.
	 */
	private final static String SWITCH_MUTE_ID = "SWITCH_MUTE_ID", SWITCH_PUBLIC_ID = "SWITCH_PUBLIC_ID";
	private RecyclerView recyclerView;

    /**
     * Creates an instance of this activity
     *
     * @param savedInstanceState the saved instance
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_settings_new);
		ButterKnife.bind(this);
		// The presenter is created before the key is read, but no session is loaded here; loading
		// waits for initView in onStart.
		mPresenter = new ChatSettingsPresenter(this);
		this.chatSessionEntityKey = (ChatSessionEntityKey) getIntent().getSerializableExtra(EXTRA_DATA);
		// Lets the avatar view receive this activity's lifecycle events; the observer is removed
		// again in onDestroy.
		getLifecycle().addObserver(chatSettingsAvatar);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getLifecycle().removeObserver(chatSettingsAvatar);
	}

    /**
     * Prepares the activity for showing
     */
	@Override
	protected void onStart() {
		super.onStart();
		initToolbar();
		initView();
		// An empty list makes sure the adapter and RecyclerView are wired before the asynchronous
		// items arrive, because only the first updateAdapter call creates them.
		updateAdapter(new ArrayList<ChatSettingsItem>());
		if (mPresenter != null) {
			// Passes whatever initView loaded, which is null when the lookup failed and finish()
			// has already been requested.
			mPresenter.createListItemsAsync(mChatSessionDTO);
		}
	}

    /**
     * Called when the activity is resumed
     */
	@Override
    protected void onResume() {
        super.onResume();
		if (mPresenter != null) {
			// Started again on every resume, so member presence is refreshed while the screen is
			// in front.
			mPresenter.updateBLFPeriodically();
		}
    }

	/**
	 * get the cached ChatSessionDTO for the key sent with the intent
	 * @return the chatsession
     */
	private ChatSessionDTO getChatSessionDTO() {
		// Both failure cases (no key, or no cached session for the key) request finish() and
		// return null, so every caller has to check the result before using it.
		ChatSessionDTO chatSessionDTO = null;
		if (this.chatSessionEntityKey != null) {
			chatSessionDTO = mPresenter.getCachedChatSession(chatSessionEntityKey);
			if (chatSessionDTO == null) {
				LOG.trace("ERROR", "Missing ChatSessionDTO at a place where it should not happen");
				this.finish();
			}
		} else {
			LOG.trace("ERROR", "Missing ChatSessionDTO at a place where it should not happen");
			this.finish();
		}
		return chatSessionDTO;
	}

	private void updateAvatar() {
		if(chatSettingsAvatar!=null){
			// Relies on mChatSessionDTO having been loaded; the avatar is refreshed by the
			// session's key.
			chatSettingsAvatar.update(mChatSessionDTO.getKey());
		}
	}

    public void addAdmin(ChatUserEntityKey chatUserEntityKey) {
		// Only the key is set on a fresh ChatUserDTO before it goes to the presenter together with
		// the session key.
		ChatUserDTO chatUserDTO = new ChatUserDTO();
		chatUserDTO.setKey(chatUserEntityKey);
		mPresenter.addAdmin(mChatSessionDTO.getKey(), chatUserDTO);
    }

	public void removeAdmin(ChatUserEntityKey chatUserEntityKey) {
		mPresenter.removeAdmin(mChatSessionDTO.getKey(),chatUserEntityKey);
	}

	public void adminAdded(ChatUserEntityKey chatUserEntityKey) {
        // Updates the local admin set directly and rebuilds the list from it instead of reloading
        // the session; the change is skipped when no session is loaded.
        if(mChatSessionDTO!=null) {
            mChatSessionDTO.getAdmins().add(chatUserEntityKey);
            mPresenter.createListItemsAsync(mChatSessionDTO);
        }
    }

    @Override
    public void adminRemoved(ChatUserEntityKey chatUserEntityKey) {
        if(mChatSessionDTO!=null) {
            // Mirror of adminAdded: the key is removed from the local admin set and the list is
            // rebuilt.
            mChatSessionDTO.getAdmins().remove(chatUserEntityKey);
            mPresenter.createListItemsAsync(mChatSessionDTO);
        }
    }

	@Override
	public void updateAdapter(List<ChatSettingsItem> items) {
		// The first call builds the adapter and attaches it with a vertical LinearLayoutManager;
		// later calls only refresh items and the current session on the existing adapter.
		if (chatSettingsAdapter != null) {
			this.chatSettingsAdapter.updateAndRefresh(items, mChatSessionDTO);
		} else {
			chatSettingsAdapter = new ChatSettingsAdapter(this, items, this, mChatSessionDTO);
			recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setNestedScrollingEnabled(false); //fix scrolling in a scrollview
			recyclerView.setAdapter(chatSettingsAdapter);
		}
	}

	private void initView() {
		// Re-read on every call, so onStart and a Name update from chatRoomUpdated both rebuild
		// the views from the latest cached session.
		mChatSessionDTO = getChatSessionDTO();
		if (mChatSessionDTO != null) {
			this.chatSettingsAvatar.setUp(this, this.chatSessionEntityKey);
			// The avatar becomes editable only for the owner of a room or public session.
			if (ChatSessionUtils.isOwnerOfChatsessionAndIsRoomOrPublic(mChatSessionDTO)) {
				chatSettingsAvatar.changeEditState(true);
			}

			btnAddMember = (ValtatixBtnListItem) findViewById(R.id.btn_add_member);
			btnCreateAsRoom = (ValtatixBtnListItem) findViewById(R.id.btn_create_as_room);
			btnLeaveRoom = (ValtatixBtnListItem) findViewById(R.id.btn_leave_room);
			btnDeleteRoom = (ValtatixBtnListItem) findViewById(R.id.btn_delete_room);
			chatTitle = (ValtatixTitleValueView) findViewById(R.id.chatsettings_title_view);
			descriptionField = (ValtatixTextView) findViewById(R.id.description_field);
			descriptionFieldSeparator = findViewById(R.id.description_field_separator);
			descriptionAdminView = (ValtatixTitleValueView) findViewById(R.id.chatsettings_description_view_admin);
			muteSwitch = (ValtatixSwitchListItem) findViewById(R.id.chat_setting_mute_switch);
			publicSwitch = (ValtatixSwitchListItem) findViewById(R.id.chat_setting_public_switch);

			// Each setup method reads mChatSessionDTO, so these calls must stay inside the
			// non-null branch.
			setupMuteSwitch();
			setupMakePublicSwitch();
			setupAddMemberBtn();
			setupCreateAsRoomBtn();
			setupLeaveRoomBtn();
			setupDeleteRoomBtn();
			setupTitle();
			setupDescription();

		} else {
			// Reached when getChatSessionDTO returned null; it has already called finish(), so the
			// second finish() only repeats that request.
			Toast.makeText(this, "Sorry, unable to show chat settings :(", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	/**
	 * called when a child activity has finished
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == ADD_USERS_REQUEST_CODE){
			// Only a successful result carrying a session key triggers a reload; a canceled or
			// empty result leaves the current session as it was.
			if(resultCode == RESULT_OK && data != null && data.hasExtra(EXTRA_DATA)){
				// The key returned by AddUsersActivity replaces the current one before the cache
				// is read again, then the list and avatar are refreshed from it.
				this.chatSessionEntityKey = (ChatSessionEntityKey) data.getSerializableExtra(EXTRA_DATA);
				mChatSessionDTO = getChatSessionDTO();
				if (mChatSessionDTO != null) {
					mPresenter.createListItemsAsync(mChatSessionDTO);
					updateAvatar();
				}


			}

		}
		else{
			chatSettingsAvatar.onActivityResult(requestCode, resultCode, data); //important to do this
		}

	}

    @Override
    public void switchAction(boolean isOn, String id) {
        if (mPresenter != null) {
            // Routes on the id string given in setUp; an unknown id does nothing, and nothing is
            // sent when there is no presenter.
            switch (id) {
                case SWITCH_MUTE_ID:
                    mPresenter.changeMuteSetting(chatSessionEntityKey, isOn);
                    break;
                case SWITCH_PUBLIC_ID:
                    mPresenter.changeRoomType(chatSessionEntityKey, isOn);
                    break;
            }
        }
    }

    private void setupMakePublicSwitch() {
        // The public switch is only configured for the owner of a room or public session with a
        // known room type; otherwise it keeps its layout defaults.
        if (this.mChatSessionDTO.getRoomType() != null && ChatSessionUtils.isOwnerOfChatsessionAndIsRoomOrPublic(mChatSessionDTO)) {
            //show a switch for making the room public
            publicSwitch.switchBtn.setOnCheckedChangeListener(null);
            if (mChatSessionDTO.getRoomType() != null && mChatSessionDTO.getRoomType().equals(RoomType.PUBLIC)) {
                publicSwitch.switchBtn.setChecked(true);
            } else {
                publicSwitch.switchBtn.setChecked(false);
            }
            publicSwitch.setUp(false, this, SWITCH_PUBLIC_ID);

        }
    }

    private void setupMuteSwitch() {
        // Detached for the same reason as the public switch, so the initial checked state does not
        // call changeMuteSetting.
        muteSwitch.switchBtn.setOnCheckedChangeListener(null);

        ChatMutedDTO chatMutedDTO = mChatSessionDTO.getChatMuted();
        // With a muted-until time the switch is on only while that time is in the future; for
        // example, muted until one hour from now gives on, and muted until yesterday gives off.
        if (chatMutedDTO != null && chatMutedDTO.getMutedUntil() != null) {
            if (chatMutedDTO.getMutedUntil().getTime() > System.currentTimeMillis()) {
                muteSwitch.switchBtn.setChecked(true);

            } else {
                muteSwitch.switchBtn.setChecked(false);
            }
        } else {
            // A mute record without an end time counts as muted, and no record counts as unmuted.
            if (chatMutedDTO != null) {
                muteSwitch.switchBtn.setChecked(true);
            } else {
                muteSwitch.switchBtn.setChecked(false);
            }
        }

        muteSwitch.setUp(false, this, SWITCH_MUTE_ID);

    }

	private void setupTitle() {
		// The toolbar always shows the session name; the editable title row with its arrow is
		// shown only to the owner of a room or public session.
		String finalTitle = mChatSessionDTO.getName();
		if (ChatSessionUtils.isChatRoomOrPublic(this.mChatSessionDTO)) {
			if (ChatSessionUtils.isOwnerOfChatSession(ValtatixApplication.getLoggedInExtension().getChatUserKey(), mChatSessionDTO)) {
				chatTitle.setup(false, true);
				chatTitle.setVisible(true);
				chatTitle.setValue(finalTitle);
				chatTitle.showArrow(true);
				chatTitle.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click opens the rename dialog prefilled with the name as it was when
						// the view was last set up.
						ChatSettingsActivity.this.changeTitle(finalTitle);
					}
				});
			} else {
				chatTitle.setVisible(false);
			}
		} else {
			chatTitle.setVisible(false);
		}
		this.setToolbarTitle(finalTitle);
	}

	private void setupDescription() {
		// A null description is turned into an empty string so setDescriptionField can check its
		// length.
		String description = "";
		if (mChatSessionDTO.getRoomDescription() == null) {
			description = "";
		} else {
			description = mChatSessionDTO.getRoomDescription();
		}

		// Owners of non-SESSION rooms get an editable description row and the read-only field is
		// hidden; everyone else sees the read-only field.
		if (ChatSessionUtils.isChatRoomOrPublic(this.mChatSessionDTO) && mChatSessionDTO.getRoomType() != RoomType.SESSION) {
			if (ChatSessionUtils.isOwnerOfChatSession(ValtatixApplication.getLoggedInExtension().getChatUserKey(), mChatSessionDTO)) {
				descriptionField.setVisibility(View.GONE);
				descriptionFieldSeparator.setVisibility(View.GONE);
				descriptionAdminView.setup(false, true);
				descriptionAdminView.setVisible(true);
				descriptionAdminView.setValue(description);
				descriptionAdminView.showArrow(true);
				final String finalDescription = description;
				descriptionAdminView.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatSettingsActivity.this.changeDescription(finalDescription);
					}
				});
			} else {
				descriptionAdminView.setVisible(false);
				setDescriptionField(description);
			}
		} else {
			descriptionAdminView.setVisible(false);
			setDescriptionField(description);
		}
	}

	private void setDescriptionField(String description) {
		// An empty description hides both the text and its separator instead of showing a blank
		// row.
		if (description.length() > 0) {
			descriptionField.setText(description);
			descriptionField.setVisibility(View.VISIBLE);
			descriptionFieldSeparator.setVisibility(View.VISIBLE);
		} else {
			descriptionField.setVisibility(View.GONE);
			descriptionFieldSeparator.setVisibility(View.GONE);
		}
	}

	private void setupLeaveRoomBtn() {
		// Leaving is offered only for public rooms, and only to users who are not the owner.
		if (this.mChatSessionDTO.getRoomType() == RoomType.PUBLIC && !ChatSessionUtils.isOwnerOfChatsessionAndIsRoomOrPublic(mChatSessionDTO)) {
			btnLeaveRoom.setUp(v -> {
				if (mPresenter != null) {
					// Sends the logged-in user's chat key; on success the presenter is expected to
					// call chatRoomLeft, which finishes with EXTRA_LEAVED_ROOM.
					mPresenter.leaveChatRoom(chatSessionEntityKey, ValtatixApplication.getLoggedInExtension().getChatUserKey());
				}
			}, false, true);
			btnLeaveRoom.setWarningColors();
		}
	}

	private void setupCreateAsRoomBtn() {
		// Only a plain session can be turned into a room; the button opens the name dialog with an
		// empty name.
		if (this.mChatSessionDTO.getRoomType() == RoomType.SESSION) {
			//show a button for converting this to a room
			btnCreateAsRoom.setUp(view -> {
				this.createAsRoom();
			}, false, true);

		}
	}

	private void setupAddMemberBtn() {
		if (ChatSessionUtils.isOwnerOfChatsessionAndIsRoomOrPublic(mChatSessionDTO)) {
			// Adding members is offered only to the owner of a room or public session.
			btnAddMember.setUp(v -> {
				this.addMember();
			}, false, true);
		}
	}

	private void setupDeleteRoomBtn() {
		// The delete button is hidden unconditionally, whatever the room type or ownership.
		btnDeleteRoom.setPermanentlyGone();
	}

	private void initToolbar() {
		mActionBar = getSupportActionBar();
		// Without an action bar no custom toolbar is inflated, and setToolbarTitle then depends on
		// the layout still containing the title view.
		if (mActionBar == null) {
			return;
		}
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);
		setupBackButton(mCustomView);

		ImageView editImageView = (ImageView) mCustomView.findViewById(R.id.actionbar_edit_image);
		editImageView.setVisibility(View.GONE);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);
		((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0); //fix margins on toolbar where there is a custom view
		findViewById(R.id.edit_press_area).setVisibility(View.GONE);
		TextView editText = (TextView) findViewById(R.id.actionbar_edit_text);
		editText.setVisibility(View.GONE);
	}

	private void setToolbarTitle(String title) {
		TextView textView = (TextView) findViewById(R.id.actionbar_lvl2_text);
		textView.setText(title);
	}

	@Override
	public void callContact(ExtensionDTO extension) {
		CallHelper.call(this, extension.getContact());
	}

	@Override
	public void removeContact(ChatUserEntityKey chatUserKey) {
		if (mPresenter != null) {
			// The presenter returns the updated session, which replaces the local copy.
			mChatSessionDTO = mPresenter.removeContact(chatSessionEntityKey, chatUserKey);
		}
	}

	@Override
	public void showContact(ExtensionDTO extension) {
		//if owner of room, display member options
		if (ChatSessionUtils.isOwnerOfChatsessionAndIsRoomOrPublic(mChatSessionDTO)) {
			ChatSettingsMemberOptionDialogue dialogFragment = new ChatSettingsMemberOptionDialogue();
			Bundle args = new Bundle();
			args.putSerializable("EXTRA_DATA", extension);
			// Tells the dialogue whether the tapped member is the session owner, so it can adjust
			// the options for that member.
			args.putBoolean("EXTRA_DATA_IS_OWNER", ChatSessionUtils.isOwnerOfChatSession(extension.getChatUserKey(), mChatSessionDTO));
			dialogFragment.setArguments(args);
			dialogFragment.show(this.getSupportFragmentManager(), "chatmemberdialogue");
		} else {
			//show contact card activity
			Intent intent = new Intent(getActivity(), ContactCardActivity.class);
			intent.putExtra("DATA", extension);
			startActivity(intent);
		}
	}

	private void addMember() {
		//launch add members activity
		Intent intent = new Intent(this, AddUsersActivity.class);
		intent.putExtra(EXTRA_DATA, this.chatSessionEntityKey);
		// The outcome comes back through onActivityResult under ADD_USERS_REQUEST_CODE.
		startActivityForResult(intent, ADD_USERS_REQUEST_CODE);
	}

	private void deleteChatRoom() {
		// The removal call runs on the IO scheduler and the result is delivered on the main
		// thread. Only a true result finishes with EXTRA_GROUP_DELETED; false leaves the screen
		// open and errors go to SubscriberErrorHandler.
		ValtatixApplication.getAPIClient().removeChatRoom(chatSessionEntityKey)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DisposableSingleObserver<Boolean>() {
					@Override
					public void onSuccess(Boolean isDeleted) {
						if (isDeleted) {
							Intent returnIntent = new Intent();
							returnIntent.putExtra(EXTRA_GROUP_DELETED, true);
							setResult(RESULT_OK, returnIntent);
							finish();
						}
					}

					@Override
					public void onError(Throwable e) {
						SubscriberErrorHandler.handleThrowable(ChatSettingsActivity.this, LOG, e);
					}
				});

	}

	private void createAsRoom() {
		// Reuses the rename dialog with an empty name; changeTitle then picks the create-group
		// texts because the room type is SESSION.
		this.changeTitle("");
	}

	private void changeTitle(String initialTitle){
		// The session is re-read first, so the dialog texts and the update work on the cached
		// state; if the lookup fails the activity finishes and no dialog is shown.
		mChatSessionDTO = getChatSessionDTO();
		if (mChatSessionDTO != null) {
			// Create the EditText view inside container
			final EditText editText = new EditText(this);
			LinearLayout container = new LinearLayout(this);

			int margin = (int) getResources().getDimension(R.dimen.medium);
			// The EditText is wrapped in a padded LinearLayout so it gets side margins inside the
			// dialog.
			container.setPadding(margin, 0, margin, 0);
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GROUP_NAME_MAX_LENGTH)});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			editText.setLayoutParams(params);
			container.addView(editText);
			if (initialTitle != null) {
				//prepopulate
				editText.setText(initialTitle);
				// The prefilled name is fully selected, so typing replaces it instead of appending
				// to it.
				editText.selectAll();
			}

			String title = "";
			String msg = "";
			//creating as group?
			if (mChatSessionDTO.getRoomType() == RoomType.SESSION) {
				title = getString(R.string.chat_create_group);
				msg = getString(R.string.chat_create_group_info);
			} else {
				title = getString(R.string.chat_update_group_name);
				msg = getString(R.string.chat_update_group_name_info);
			}

			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(msg)
					.setView(container)
					.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
						Editable grpNameEditable = (Editable) editText.getText();
						// An empty name sends nothing and shows an error toast; a non-empty name
						// is sent with a null description argument.
						if (grpNameEditable != null && !grpNameEditable.toString().isEmpty()) {
							if (mChatSessionDTO != null) {
								mPresenter.changeChatRoomTitleAndDescription(ValtatixApplication.getLoggedInExtension().getChatUserKey(), mChatSessionDTO, grpNameEditable.toString(), null);
							}
							dialog.dismiss();
						}
						else{
							Toast.makeText(getAppContext(), getString(R.string.chat_no_group_name_error), Toast.LENGTH_SHORT).show();
						}
					})
					.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
					.show();
		}
	}

	private void changeDescription(String initialDescription){
		mChatSessionDTO = getChatSessionDTO();
		if (mChatSessionDTO != null) {
			// Create the EditText view inside container
			final EditText editText = new EditText(this);
			LinearLayout containerView = new LinearLayout(this);
			// Descriptions are limited to 200 characters by the same InputFilter approach as the
			// title.
			final int descriptionMaxLength = 200;
			int margin = (int) getResources().getDimension(R.dimen.medium);
			containerView.setPadding(margin, 0, margin, 0);
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(descriptionMaxLength)});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			editText.setLayoutParams(params);
			containerView.addView(editText);
			if (initialDescription != null) {
				//prepopulate
				editText.setText(initialDescription);
				editText.selectAll();
			}
			String title = getString(R.string.description);

			new AlertDialog.Builder(this)
					.setTitle(title)
					.setView(containerView)
					.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
						Editable descriptionEditable = editText.getText();
						// Unlike the title, an empty description is accepted and sent as an empty
						// string, together with the current name, so the name stays unchanged.
						String description = "";
						if (descriptionEditable != null) {
							description = descriptionEditable.toString();
						}
						if (mChatSessionDTO != null) {
							mPresenter.changeChatRoomTitleAndDescription(ValtatixApplication.getLoggedInExtension().getChatUserKey(), mChatSessionDTO, mChatSessionDTO.getName(), description);
						}
							dialog.dismiss();

					})
					.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
					.show();
		}


	}

	/**
	 * Go through all visible items and and tell them to update their BLF looks
	 */
	public void publishNewBLFStatus() {
		if (recyclerView != null) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			// Only currently laid-out rows are refreshed. For example, visible positions 2 to 5
			// give four lookups. An empty list reports -1 for both ends, and that single lookup
			// returns no holder, so nothing is updated.
			int startPos = layoutManager.findFirstVisibleItemPosition();
			int endPos = layoutManager.findLastVisibleItemPosition();
			for (int i = startPos; i <= endPos; i++) {
				RecyclerView.ViewHolder vh = recyclerView.findViewHolderForLayoutPosition(i);
				// Rows that are not member rows are skipped, because only member holders can
				// update their presence look.
				if(vh instanceof ChatSettingsAdapter.ChatMemberViewHolder) {
					((ChatSettingsAdapter.ChatMemberViewHolder) vh).updateBLF();
				}
			}
		}
	}

	public void onBackPressed() {
		// When a key is known, the back press returns it to the caller as a result; otherwise the
		// activity simply closes.
		if (this.chatSessionEntityKey != null) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra(EXTRA_DATA, this.chatSessionEntityKey);
			setResult(RESULT_OK, returnIntent);
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void saveAvatar(byte[] data) {
		// Passes the avatar bytes from the avatar view to the presenter together with the current
		// session.
		mPresenter.saveOrDeleteRoomImage(data, mChatSessionDTO);
	}

	/**
	 * Gets the application context.
	 *
	 * @return the application context
	 */
	@Override
	public Context getAppContext() {
		// Application context, used here for toasts that should not depend on this activity.
		return this.getApplicationContext();
	}

	/**
	 * Handle an rx subscription.
	 *
	 * @param disposable to handle and dispose when we dont need it anymore
	 */
	@Override
	public void handleSubscription(Disposable disposable) {
		super.handleSubscription(disposable);
	}

	/**
	 * Removes the rx subscription.
	 *
	 * @param disposable to target for disposal
	 */
	@Override
	public void removeSubscription(Disposable disposable) {
		super.removeSubscription(disposable);
	}

	@Override
	public void chatRoomLeft() {
		// Reports to the caller that the user left the room, then closes this screen.
		Intent returnIntent = new Intent();
		returnIntent.putExtra(EXTRA_LEAVED_ROOM, true);
		setResult(RESULT_OK, returnIntent);
		this.finish();
	}

	@Override
	public void requestFailed(String errMsg) {
		Toast.makeText(getAppContext(), errMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void chatRoomUpdated(ChatSessionDTO updatedChatSession, ChatSettingsContract.Interactor.UPDATE_TYPE UPDATE_TYPE) {
		if (updatedChatSession != null) {
			// The key is replaced before any rebuild, so later reads of the cache use the updated
			// session's key.
			chatSessionEntityKey = updatedChatSession.getKey(); //just to be sure, set the new key
			switch (UPDATE_TYPE) {
				// A Name update rebuilds all views and then the list. A Members update rebuilds
				// only the list. Any other type returns early, so no list rebuild happens for it.
				case Name:
					initView();
					break;
				case Members:
					break;
				default:
					return;
			}

			mPresenter.createListItemsAsync(updatedChatSession);
		}
	}

	@Override
	public void roomImageDeleted(boolean hasImage) {
		// The cached bitmap is cleared only when the room had an image; the avatar view is cleared
		// in every case.
		if (hasImage) {
			ImageHelperUtils.clearChatSessionBitmap(mChatSessionDTO.getKey(), this);
		}
		chatSettingsAvatar.clearAvatar();
	}

	@Override
	public void roomImageUpdated(ChatSessionDTO newChatSessionDTO) {
		// clear Glide's disk cache so the new avatar image is fetched from the server
		if (newChatSessionDTO != null) {
			// Clears the bitmap stored under the current session's key, and only when an updated
			// session was delivered.
			ImageHelperUtils.clearChatSessionBitmap(mChatSessionDTO.getKey(), this);
		}

		// Glide's disk cache must be cleared off the main thread, so this runs on IO. The memory
		// cache is cleared back on the main thread in onSuccess. The disposable is registered
		// through handleSubscription.
		handleSubscription(
				Single.<Boolean>create(s -> {
					GlideApp.get(this).clearDiskCache();
					s.onSuccess(true);
				})
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribeWith(new DisposableSingleObserver<Boolean>() {
							@Override
							public void onSuccess(Boolean aBoolean) {
								GlideApp.get(ChatSettingsActivity.this).clearMemory();

								// Prefetches the new image with a day-based version string:
								// milliseconds since the epoch divided by one day, so 172800000 ms
								// becomes "2". The URL therefore changes once per day.
								getRequestManager()
								.downloadOnly().load(
										GlideHelper.getGlideURLWithAuthorization(
											ValtatixApplication.getAPIClient().getRoomImageUrl(
													newChatSessionDTO, String.valueOf(System.currentTimeMillis()/DateUtils.DAY_IN_MILLIS)
											)))
								.submit();
								SubscriberErrorHandler.okRequest(ChatSettingsActivity.this);
							}

							@Override
							public void onError(Throwable e) {

							}
						})
		);
	}

	@Override
	public void memberUnInvited() {
		// Rebuilds the list from a freshly read cached session and refreshes the avatar for the
		// current key.
		mPresenter.createListItemsAsync(getChatSessionDTO());
		chatSettingsAvatar.update(chatSessionEntityKey);
	}


    @Override
    public void activeCallFABVisibility(boolean isActiveCallCollapsedWithIncall, int inActiveCallVisibility) {
        //nothing, we dont have any FAB here
    }

    @Override
    public void finishedVOIPCall() {
        //nothing, dont update anything
    }

    @Override
    public Context getViewContext() {
        // Returns the activity itself rather than the application context, as views and dialogs
        // need an activity context.
        return this;
    }

    @Override
    public void publishLiveExtension(ExtensionDTO extension) {
        //nothing, dont update anything
    }

    @Override
    public void switchAction(boolean isOn, Object id) {
        //nothing, only string ids are handled
    }
}
