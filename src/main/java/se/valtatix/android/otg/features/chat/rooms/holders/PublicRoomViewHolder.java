/*
 * Fills one public chat room row from a ChatSessionDTO and sends its clicks to the adapter's
 * PublicRoomsInterface. The adapter calls setChatSessionDTO on each bind. Rows are reused, so each
 * branch sets or clears the image, visibility and click listeners it handles, and nothing carries
 * over from the previous room. The logged-in extension's chat user key decides whether the row
 * offers join, leave or only opening the room.
 */
package se.valtatix.android.otg.features.chat.rooms.holders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.RequestOptions;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.rooms.PublicRoomsAdapter;
import se.valtatix.android.otg.shared.holders.ValtatixViewHolder;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;

public class PublicRoomViewHolder extends ValtatixViewHolder
{
	@BindView(R.id.room_image)
	ImageView roomImage;
	@BindView(R.id.title)
	TextView title;
	@BindView(R.id.participants)
	TextView participants;
	@BindView(R.id.join)
	TextView join;
	@BindView(R.id.last_massage_date)
	TextView lastMessageDate;
	@BindView(R.id.last_message_row)
	View lastMessageRow;
	@BindView(R.id.description)
	TextView description;

	private ChatSessionDTO mChatSessionDTO = null;
	private PublicRoomsAdapter.PublicRoomsInterface mListener;
	private Context mContext;

	public PublicRoomViewHolder(View itemView)
	{
		super(itemView);
		mContext = itemView.getContext();
		ButterKnife.bind(this, itemView);
	}

	/**
	 * listener must be non-null, because its request manager is used for the image before any null
	 * check.
	 */
	public void setChatSessionDTO(ChatSessionDTO chatSessionDTO, PublicRoomsAdapter.PublicRoomsInterface listener)
	{
		this.mChatSessionDTO = chatSessionDTO;
		this.mListener = listener;

		// Clears any bitmap left from a reused row and sets a background colour picked from the
		// room id, which shows until an image arrives.
		this.roomImage.setImageBitmap(null);
		this.roomImage.setBackgroundResource(ImageHelperUtils.getColorFromInt(mChatSessionDTO.getKey().getId().intValue()));
		this.roomImage.setVisibility(View.VISIBLE);

		if (this.mChatSessionDTO.getRoomImageResource() != null)
		{
			this.roomImage.setVisibility(View.VISIBLE);

			GlideHelper.getRoomImage(mContext, listener.getRequestManager(), mChatSessionDTO, new RequestOptions().centerCrop(), false)
					.into(roomImage);

		}
		else
		{

			// Cancels any pending image load on this view, so a request started for a previous
			// room cannot replace the globe placeholder.
			listener.getRequestManager().clear(roomImage);
			this.roomImage.setImageResource(R.drawable.public_room_no_image_globe_200x200);
			this.roomImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		this.title.setText(mChatSessionDTO.getName());
		this.participants.setText(String.valueOf(mChatSessionDTO.getNumberOfActiveMembers()));

		if (mChatSessionDTO.getRoomDescription() != null && !mChatSessionDTO.getRoomDescription().isEmpty())
		{
			this.description.setVisibility(View.VISIBLE);
			this.description.setText(mChatSessionDTO.getRoomDescription());
		}
		else
		{
			this.description.setVisibility(View.GONE);
		}

		// The date row shows only when there is a latest message and it has a sent time; if either
		// is missing, the whole row is hidden.
		if ((this.mChatSessionDTO.getLatestMessage() != null) && (this.mChatSessionDTO.getLatestMessage().getSent() != null))
		{
			this.lastMessageRow.setVisibility(View.VISIBLE);
			this.lastMessageDate.setText(DateFormatHelper.formatBrief(mContext, this.mChatSessionDTO.getLatestMessage().getSent(), true));
		}
		else
		{
			this.lastMessageRow.setVisibility(View.GONE);
		}

		// Assumes a logged-in extension; the result is used without a null check.
		ExtensionDTO extensionDTO = ValtatixApplication.getLoggedInExtension();
		boolean isMember = ChatSessionUtils.isMember(mChatSessionDTO.getKey(), extensionDTO.getChatUserKey());
		boolean isAdmin = ChatSessionUtils.isAdmin(mChatSessionDTO.getKey(), extensionDTO.getChatUserKey());
		// A member who is not an admin gets a red leave button, and the image opens the room. Any
		// non-member gets a join button, and the image does nothing. Only a member who is also an
		// admin reaches the last branch: no button, and the image opens the room.
		if (isMember && !isAdmin)
		{
			this.join.setVisibility(View.VISIBLE);
			this.join.setTextColor(ContextCompat.getColor(mContext, R.color.app_red));
			this.join.setText(mContext.getString(R.string.chat_public_leave));
			this.join.setBackground(ContextCompat.getDrawable(mContext, R.drawable.valtatix_button_border_red));
			// The lambdas read mListener and mChatSessionDTO when clicked, so a rebound row acts
			// on its current room.
			this.join.setOnClickListener(view -> mListener.leaveRoom(mChatSessionDTO.getKey()));

			this.roomImage.setOnClickListener(view -> mListener.showRoom(mChatSessionDTO.getKey()));
		}
		else if (!isMember)
		{
			this.join.setVisibility(View.VISIBLE);
			this.join.setTextColor(ContextCompat.getColor(mContext, R.color.white));
			this.join.setText(mContext.getString(R.string.chat_public_join));
			this.join.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_button));
			this.join.setOnClickListener(view -> mListener.joinRoom(mChatSessionDTO.getKey()));
			this.roomImage.setOnClickListener(null);

		}
		else
		{
			this.join.setVisibility(View.GONE);
			this.join.setOnClickListener(null);

			this.roomImage.setOnClickListener(view -> mListener.showRoom(mChatSessionDTO.getKey()));
		}
	}

}
