/*
 * Feeds a RecyclerView with a fixed create-room row at position 0, followed by public rooms, so
 * the room at list index i sits at adapter position i + 1. setPublicRooms, which the constructor
 * also uses, rebuilds the list through sortItems and refreshes every row. onBindViewHolder hands
 * the listener to each holder so that user actions reach the activity. Stable ids are 0 for the
 * create row and each session key's id for the room rows.
 */
package se.valtatix.android.otg.features.chat.rooms;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.rooms.holders.CreateRoomViewHolder;
import se.valtatix.android.otg.features.chat.rooms.holders.PublicRoomViewHolder;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.android.otg.shared.holders.ValtatixViewHolder;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;

public class PublicRoomsAdapter extends RecyclerView.Adapter<ValtatixViewHolder>
{

	private static final Logger LOG = LoggerFactory.getLogger(PublicRoomsAdapter.class);

	/**
	 * After construction this is a list returned by sortItems, never null, and it is indexed as
	 * position - 1.
	 */
	private List<ChatSessionDTO> publicChatSessions;
	private PublicRoomsInterface mListener;

	private enum ViewType
	{
		CREATE_PUBLIC_ROOM, PUBLIC_ROOM
	}

	public interface PublicRoomsInterface extends ColleagueContract.GlideInterface
	{
		void leaveRoom( ChatSessionEntityKey chatSessionKey );

		void joinRoom( ChatSessionEntityKey chatSessionKey );

		void showRoom( ChatSessionEntityKey chatSessionKey );

		void createNewPublicRoom();
	}

	PublicRoomsAdapter(List<ChatSessionDTO> groupChatSessions, PublicRoomsInterface listener)
	{
		mListener = listener;
		setHasStableIds(true);
		setPublicRooms(groupChatSessions);
	}

	@Override
	public long getItemId( int position )
	{
		if(position==0)
			return 0;

		// Room rows use the session key's id after intValue. For example, position 3 gives the id
		// of the third session in sorted order.
		return publicChatSessions.get(position - 1).getKey().getId().intValue();
	}

	@Override
	public ValtatixViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		ValtatixViewHolder valtatixViewHolder;
		// View types are enum ordinals: 0 for the create row and 1 for room rows.
		if(viewType==ViewType.CREATE_PUBLIC_ROOM.ordinal())
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_room_create_item, parent, false);
			valtatixViewHolder = new CreateRoomViewHolder(v);
		}
		else
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_room_item, parent, false);
			valtatixViewHolder = new PublicRoomViewHolder(v);
		}
		return valtatixViewHolder;
	}

	@Override
	public int getItemViewType( int position )
	{
		if(position==0)
		{
			return ViewType.CREATE_PUBLIC_ROOM.ordinal();
		}

		return ViewType.PUBLIC_ROOM.ordinal();
	}

	@Override
	public void onBindViewHolder( ValtatixViewHolder holder, int position )
	{
		if(position==0)
		{
			CreateRoomViewHolder viewHolder = (CreateRoomViewHolder) holder;
			viewHolder.initViewHolder(mListener);
		}
		else
		{
			PublicRoomViewHolder viewHolder = (PublicRoomViewHolder) holder;
			ChatSessionDTO chatSessionDTO = publicChatSessions.get(position - 1);
			viewHolder.setChatSessionDTO(chatSessionDTO, mListener);
		}
	}

	@Override
	public int getItemCount()
	{
		// For example, two rooms give a count of 3.
		return publicChatSessions.size() + 1; //add 1 for create button
	}

	void setPublicRooms( List<ChatSessionDTO> providedPublicChatSessions )
	{
		publicChatSessions = sortItems(providedPublicChatSessions);
		notifyDataSetChanged();
	}

	private List<ChatSessionDTO> sortItems( List<ChatSessionDTO> providedPublicChatSessions )
	{
		List<ChatSessionDTO> items = new ArrayList<>();
		// Null or empty input yields an empty list, which leaves only the create row on screen.
		if(providedPublicChatSessions!=null&&!providedPublicChatSessions.isEmpty())
		{
			List<ChatSessionDTO> membershipSessions = new ArrayList<>();
			List<ChatSessionDTO> noMembershipSessions = new ArrayList<>();
			ExtensionDTO me = ValtatixApplication.getLoggedInExtension();

			for(ChatSessionDTO chatSession : providedPublicChatSessions)
			{
				// Membership is checked from the session key and the logged-in user's chat user
				// key.
				boolean isMember = ChatSessionUtils.isMember(chatSession.getKey(), me.getChatUserKey());

				if(isMember)
				{
					membershipSessions.add(chatSession);
				}
				else
				{
					noMembershipSessions.add(chatSession);
				}
			}

			Collections.sort(membershipSessions, Comparators.SortMode.CHAT_SESSIONS.getComparator());
			Collections.sort(noMembershipSessions, Comparators.SortMode.CHAT_SESSIONS.getComparator());

			// Rooms the user has not joined come first, then joined rooms, and each group is
			// sorted by the CHAT_SESSIONS comparator. For example, joined A with unjoined B and C
			// gives B, C, A, assuming B sorts before C.
			items.addAll(noMembershipSessions);
			items.addAll(membershipSessions);
		}
		return items;
	}
}
