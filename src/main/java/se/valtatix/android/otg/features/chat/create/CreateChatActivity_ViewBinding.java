/*
 * Connects CreateChatActivity's annotated fields and handlers to the views under a given root
 * view, on top of the parent screen's binding. The constructor looks up each required view by id,
 * casts it to the field's type, keeps the views that get listeners, and routes the switch's
 * checked change to onPublic and three debounced clicks to onRemoveRoomImage, onCamera and onInfo.
 * unbind reverses this: it nulls the fields, detaches every listener it set, then lets the parent
 * unbind.
 */
package se.valtatix.android.otg.features.chat.create;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.multiselect.MultiSelectActivity_ViewBinding;
import se.valtatix.android.otg.shared.view.ValtatixSwitch;

public class CreateChatActivity_ViewBinding extends MultiSelectActivity_ViewBinding {
	private CreateChatActivity target;

	private View viewPublicSwitch;
	private View viewInfo;
	private View viewRoomImage;
	private View viewCamera;

	public CreateChatActivity_ViewBinding(CreateChatActivity target) {
		// The one-argument form binds against the activity window's whole decor view.
		this(target, target.getWindow().getDecorView());
	}

	public CreateChatActivity_ViewBinding(final CreateChatActivity target, View source) {
		super(target, source);

		this.target = target;

		View view;
		// A missing id or a view of the wrong type fails here with an error that names the field
		// given in the string.
		target.publicHolder = Utils.findRequiredViewAsType(source, R.id.public_holder, "field 'publicHolder'", LinearLayout.class);
		target.nameHolder = Utils.findRequiredViewAsType(source, R.id.name_holder, "field 'nameHolder'", LinearLayout.class);
		target.roomName = Utils.findRequiredViewAsType(source, R.id.room_name, "field 'roomName'", EditText.class);
		view = Utils.findRequiredView(source, R.id.public_switch, "field 'publicSwitch' and method 'onPublic'");
		target.publicSwitch = Utils.castView(view, R.id.public_switch, "field 'publicSwitch'", ValtatixSwitch.class);
		// Views that get listeners are kept in fields so unbind can still detach them after the
		// target's fields are nulled.
		viewPublicSwitch = view;
		((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				target.onPublic(checked);
			}
		});
		view = Utils.findRequiredView(source, R.id.room_image, "field 'roomImageView' and method 'onRemoveRoomImage'");
		target.roomImageView = Utils.castView(view, R.id.room_image, "field 'roomImageView'", ImageView.class);
		viewRoomImage = view;
		// The debouncing listener ignores repeat clicks that follow too quickly, so one quick
		// double tap calls the handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onRemoveRoomImage();
			}
		});
		target.roomImageHolder = Utils.findRequiredView(source, R.id.room_image_holder, "field 'roomImageHolder'");
		view = Utils.findRequiredView(source, R.id.camera, "method 'onCamera'");
		viewCamera = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onCamera();
			}
		});
		view = Utils.findRequiredView(source, R.id.info, "method 'onInfo'");
		viewInfo = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onInfo();
			}
		});
	}

	@Override
	public void unbind() {
		CreateChatActivity target = this.target;
		// target doubles as the bound flag: the first unbind clears it, so a second call throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.publicHolder = null;
		target.nameHolder = null;
		target.roomName = null;
		target.publicSwitch = null;
		target.roomImageView = null;
		target.roomImageHolder = null;

		((CompoundButton) viewPublicSwitch).setOnCheckedChangeListener(null);
		viewPublicSwitch = null;
		viewRoomImage.setOnClickListener(null);
		viewRoomImage = null;
		viewCamera.setOnClickListener(null);
		viewCamera = null;
		viewInfo.setOnClickListener(null);
		viewInfo = null;

		super.unbind();
	}
}
