/*
 * Looks up by id, in the source view, each view the PublicRoomViewHolder row needs and stores it
 * in the matching holder field. The lookup fails with a message naming the field if a view is
 * missing or has the wrong type. unbind clears the holder's references to those views.
 */
package se.valtatix.android.otg.features.chat.rooms.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;

public class PublicRoomViewHolder_ViewBinding implements Unbinder
{
	private PublicRoomViewHolder target;

	public PublicRoomViewHolder_ViewBinding(PublicRoomViewHolder target, View source)
	{
		this.target = target;

		target.roomImage = Utils.findRequiredViewAsType(source, R.id.room_image, "field 'roomImage'", ImageView.class);
		target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
		target.participants = Utils.findRequiredViewAsType(source, R.id.participants, "field 'participants'",
				TextView.class);
		target.join = Utils.findRequiredViewAsType(source, R.id.join, "field 'join'", TextView.class);
		target.lastMessageDate = Utils.findRequiredViewAsType(source, R.id.last_massage_date, "field 'lastMessageDate'", TextView.class);
		// lastMessageRow is looked up as a plain View, so any view type is accepted for it.
		target.lastMessageRow = Utils.findRequiredView(source, R.id.last_message_row, "field 'lastMessageRow'");
		target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
	}

	@Override
	public void unbind()
	{
		PublicRoomViewHolder target = this.target;
		// Clears the binding first so that a second unbind throws; the local copy still lets the
		// holder's fields be set to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.roomImage = null;
		target.title = null;
		target.participants = null;
		target.join = null;
		target.lastMessageDate = null;
		target.lastMessageRow = null;
		target.description = null;
	}
}
