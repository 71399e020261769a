/*
 * Connects the view with id create inside a CreateRoomViewHolder row to its onCreateNewPublicRoom
 * handler through a debouncing click listener. unbind detaches that listener and drops both
 * references.
 */
package se.valtatix.android.otg.features.chat.rooms.holders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class CreateRoomViewHolder_ViewBinding implements Unbinder
{
	private CreateRoomViewHolder target;
	private View viewCreate;

	public CreateRoomViewHolder_ViewBinding(final CreateRoomViewHolder target, View source)
	{
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.create, "method 'onCreateNewPublicRoom'");
		viewCreate = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onCreateNewPublicRoom();
			}
		});
	}

	@Override
	public void unbind()
	{
		// unbind may run only once; a second call finds target null and throws rather than
		// clearing again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		viewCreate.setOnClickListener(null);
		viewCreate = null;
	}
}
