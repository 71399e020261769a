/*
 * Connects CreatePublicRoomActivity's four view fields and two click handlers to its layout. The
 * constructors look up each required view in the source view, which defaults to the window's decor
 * view. They assign the fields and attach debouncing click listeners to the image and create
 * views, which call onSelectRoomImage and onCreateRoom. unbind undoes this by nulling the fields
 * and removing the listeners.
 */
package se.valtatix.android.otg.features.chat.rooms;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class CreatePublicRoomActivity_ViewBinding implements Unbinder
{
	private CreatePublicRoomActivity target;

	/**
	 * These two views are kept so that unbind can remove the listeners attached to them.
	 */
	private View roomImageView;
	private View createView;

	public CreatePublicRoomActivity_ViewBinding( CreatePublicRoomActivity target )
	{
		this(target, target.getWindow().getDecorView());
	}

	public CreatePublicRoomActivity_ViewBinding( final CreatePublicRoomActivity target, View source )
	{
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.room_image, "field 'roomImage' and method 'onSelectRoomImage'");
		target.roomImage = Utils.castView(view, R.id.room_image, "field 'roomImage'", ImageView.class);
		roomImageView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clicked )
			{
				target.onSelectRoomImage();
			}
		});
		target.roomName = Utils.findRequiredViewAsType(source, R.id.room_name, "field 'roomName'", EditText.class);
		target.roomDescription = Utils.findRequiredViewAsType(source, R.id.room_description, "field 'roomDescription'", EditText.class);
		view = Utils.findRequiredView(source, R.id.create, "field 'createRoom' and method 'onCreateRoom'");
		target.createRoom = Utils.castView(view, R.id.create, "field 'createRoom'", Button.class);
		createView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick( View clicked )
			{
				target.onCreateRoom();
			}
		});
	}

	@Override
	public void unbind()
	{
		CreatePublicRoomActivity target = this.target;
		// A second call throws, because the first call cleared target.
		if(target==null)
			throw new IllegalStateException("Bindings already cleared.");

		this.target = null;

		target.roomImage = null;
		target.roomName = null;
		target.roomDescription = null;
		target.createRoom = null;

		roomImageView.setOnClickListener(null);
		roomImageView = null;
		createView.setOnClickListener(null);
		createView = null;
	}
}
