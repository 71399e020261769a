/*
 * Row holder for the create-room entry in the public rooms list. The adapter passes its listener
 * through initViewHolder, and a click forwards to createNewPublicRoom on that listener; clicks do
 * nothing until a listener has been set.
 */
package se.valtatix.android.otg.features.chat.rooms.holders;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import se.valtatix.android.otg.features.chat.rooms.PublicRoomsAdapter;
import se.valtatix.android.otg.shared.holders.ValtatixViewHolder;

public class CreateRoomViewHolder extends ValtatixViewHolder
{
	private PublicRoomsAdapter.PublicRoomsInterface mListener = null;

	public CreateRoomViewHolder(View itemView)
	{
		super(itemView);
		ButterKnife.bind(this, itemView);
	}

	public void initViewHolder(PublicRoomsAdapter.PublicRoomsInterface listener)
	{
		this.mListener = listener;
	}

	@OnClick
	void onCreateNewPublicRoom()
	{
		if (mListener != null)
		{
			mListener.createNewPublicRoom();
		}
	}
}
