/*
 * Composes a post for an existing chat session passed in as EXTRA_CHAT_SESSION_KEY, with a title,
 * a styled message that EXTRA_MESSAGE may prefill and an optional image attachment. The image
 * button asks for storage permissions, then offers gallery or camera; the result returns in
 * onActivityResult, which shows a preview and hands the picture to AttachmentUtil or CameraUtils,
 * and the attachment arrives later through finishedFetchingAttachment. The Create button in the
 * custom toolbar is enabled only while the message has non-blank text. sendPost sends title, text,
 * stylings and the latest attachment, and closes the screen on success or after reporting an
 * error.
 */
package se.valtatix.android.otg.features.chat.create;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.messages.attachment.AttachmentUtil;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.CameraUtils;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixMentionEditText;
import se.valtatix.api.internal.dto.AttachmentDTO;
import se.valtatix.api.internal.dto.ChatPostDTO;
import se.valtatix.api.internal.dto.StylingDTO;
import se.valtatix.api.internal.entity.AccountClientEntityKey;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;

public class CreatePostActivity extends ValtatixActivity implements AttachmentUtil.AttachmentListener {

	@BindView(R.id.message)
	ValtatixMentionEditText message;
	@BindView(R.id.title)
	EditText title;
	@BindView(R.id.image)
	ImageView image;

	public static final String EXTRA_CHAT_SESSION_KEY = "EXTRA_CHAT_SESSION_KEY";
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

	private Logger LOG = LoggerFactory.getLogger(CreatePostActivity.class);
	private TextView createPost;
	private PopupMenu popupMenu;
	/**
	 * Target session of the post; stays null when the extra is absent.
	 */
	private ChatSessionEntityKey chatSessionEntityKey;
	private Disposable rxPermissionDisposable;
	/**
	 * Latest attachment from finishedFetchingAttachment; null when none was picked or the last
	 * fetch failed.
	 */
	private AttachmentDTO attachmentDTO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_post);

		ButterKnife.bind(this);

		if(getIntent().hasExtra(EXTRA_CHAT_SESSION_KEY)) {
			try {
				// A key of another type makes the cast throw and the screen is closed; finish()
				// does not return from onCreate, so the setup below still runs.
				chatSessionEntityKey = (ChatSessionEntityKey)getIntent().getSerializableExtra(EXTRA_CHAT_SESSION_KEY);
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}

		if(getIntent().hasExtra(EXTRA_MESSAGE)) {
			try {
				message.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		message.setupView(this, this, R.id.message);

		// Menu item ids: 1 = gallery, 2 = camera
		popupMenu = new PopupMenu(this, image);
		popupMenu.getMenu().add(Menu.NONE, 1, 0, getString(R.string.chat_attachment_popup_gallery));
		popupMenu.getMenu().add(Menu.NONE, 2, 0, getString(R.string.chat_attachment_popup_camera));
		popupMenu.setOnMenuItemClickListener(item -> {
			switch (item.getItemId()) {
				case 1:
					getImageFromPhotoSelector();
					return true;
				case 2:
					CameraUtils.getImageFromCamera(CreatePostActivity.this);
					return true;
			}
			// Any other item id is left unconsumed.
			return false;
		});

		setupToolbar();

		message.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.toString().trim().length() > 0) {
					createPost.setEnabled(true);
				} else {
					createPost.setEnabled(false);
				}
			}
		});
	}

	@OnClick(R.id.image)
	void onImage() {
		RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance
		// The disposable of the previous request is passed to removeSubscription before being
		// replaced by the new one.
		removeSubscription(rxPermissionDisposable);
		rxPermissionDisposable = rxPermissions
				.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(permission -> {
					// The menu opens only on the read-storage result and only when it was granted;
					// a denial does nothing.
					if (permission.name.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						if (permission.granted) {
							popupMenu.show();
						}
					}
				});
		handleSubscription(rxPermissionDisposable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The same result is used twice: here for the preview bitmap, then below for the
		// attachment. A null or undecodable result leaves the previous preview in place.
		byte[] createImage = ImageHelperUtils.handleImageSourceActivityResult(this, requestCode, resultCode, 1000, data);
		if (createImage != null) {
			Bitmap bm = BitmapFactory.decodeByteArray(createImage, 0, createImage.length);

			if (bm != null) {
				image.setImageBitmap(bm);
			}
		}

		// Attachments: from the gallery or the camera
		if (requestCode == ImageHelperUtils.IMAGE_SELECT_ACTIVITY_REQUEST_CODE) {
			// The picker returns the chosen image as a content Uri in data.getData(); without one
			// nothing is attached.
			if (resultCode == Activity.RESULT_OK ) {
				if (data != null && data.getData() != null) {
					AttachmentUtil.addAttachment(this, data.getData(), this);
				}
			}
		} else if (requestCode == CameraUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// A camera result is handed to CameraUtils together with this activity.
				CameraUtils.attachSuccessfulCameraResult(data, this, CreatePostActivity.this);
			}
		}
	}

	@Override
	public void startFetchingAttachment() {
		// Implementations does not need to do anything here.
	}

	@Override
	public void finishedFetchingAttachment(boolean success, AttachmentDTO attachmentDTO) {
		// A failed fetch clears any earlier attachment, so a failed second pick does not leave the
		// first one to be sent.
		if (success) {
			this.attachmentDTO = attachmentDTO;
		} else {
			this.attachmentDTO = null;
		}
	}

	private void setupToolbar() {
		//Setup custom actionbar
		ActionBar ab = getSupportActionBar();
		// Without a support action bar the custom toolbar and createPost are not set up.
		if (ab == null) {
			return;
		}
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);


		LayoutInflater inflater = getLayoutInflater();
		View abCustomLayout = inflater.inflate(R.layout.actionbar_custom_layout, null);

		ImageView imgEdit = (ImageView)abCustomLayout.findViewById(R.id.actionbar_edit_image);
		imgEdit.setVisibility(View.GONE);

		ab.setCustomView(abCustomLayout);
		ab.setDisplayShowCustomEnabled(true);

		findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);

		TextView titleTv = (TextView) findViewById(R.id.actionbar_lvl2_text);

		titleTv.setText(getString(R.string.create_post));

		createPost = (TextView) findViewById(R.id.actionbar_edit_text);
		createPost.setText(getString(R.string.create));
		// Sets the start state for text set before the watcher existed, such as a prefilled
		// EXTRA_MESSAGE.
		createPost.setEnabled(message.getText().toString().trim().length() > 0);
		findViewById(R.id.actionbar_edit_text).setVisibility(View.VISIBLE);


		findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
		findViewById(R.id.toolbar_back_button).setOnClickListener(v -> CreatePostActivity.this.finish());

		// Zero content insets let the custom layout span the whole toolbar width.
		Toolbar parent =(Toolbar) ab.getCustomView().getParent();
		parent.setContentInsetsAbsolute(0,0);

		// Title, text and stylings are read when the button is tapped, not when it is set up.
		createPost.setOnClickListener(v -> {
			sendPost(title.getText().toString(), message.getText().toString(), message.getStylingDTOs());
		});
	}

	private void getImageFromPhotoSelector() {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK);
		pickPhoto.setType("image/*");
		startActivityForResult(
				pickPhoto,
				ImageHelperUtils.IMAGE_SELECT_ACTIVITY_REQUEST_CODE);
	}

	public void sendPost(String title, String text, List<StylingDTO> stylingDTOs) {
		// The button is disabled first so a second tap cannot send the same post while the request
		// runs; it is not enabled again in this method.
		createPost.setEnabled(false);
		ChatPostDTO chatPostDTO = new ChatPostDTO();
		chatPostDTO.setTitle(title);
		chatPostDTO.setMessage(text);
		chatPostDTO.setAttachment(attachmentDTO);
		chatPostDTO.setStylings(stylingDTOs);
		StatisticsHelper.logSendChatMessage(attachmentDTO != null);

		AccountClientEntityKey accountClientEntityKey = null;
		// A stored client key, when present, is parsed and sent with the post; without it the post
		// goes out with a null client key and only a debug line is logged.
		String clientKey = Utils.getPreferenceString(getApplicationContext(), "GCM_PROPERTY_CLIENT_KEY", null);
		if (clientKey != null) {
			accountClientEntityKey = AccountClientEntityKey.fromString(clientKey);
		} else {
			LOG.debug("Could't find client key when sending chat message");
		}
		handleSubscription(ValtatixApplication.getAPIClient().newChatPost(chatSessionEntityKey, accountClientEntityKey, chatPostDTO)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(chatPost -> {
							if (chatPost != null) {
								// The local preview data of the picked attachment is copied onto
								// the returned post's attachment when both exist.
								if (chatPost.getAttachment() != null && attachmentDTO != null) {
									chatPost.getAttachment().setPreviewData(attachmentDTO.getPreviewData());
								}
								SubscriberErrorHandler.okRequest(CreatePostActivity.this);
								CreatePostActivity.this.finish();
							}

						},
						throwable -> {
							LOG.error("Failed to create post");
							SubscriberErrorHandler.handleThrowable(this, LOG, throwable);
							// After a failure the error is reported and the screen closes, so the
							// typed text is not kept here.
							this.finish();
						}));

	}

}
