/*
 * Feeds a grouped RecyclerView with group headers and voice message rows, reading each position's
 * object through GroupedAdapter's getItemFromPosition. Header holders come from the base class and
 * message holders from a dedicated row layout. Binding a message fills name, number and time,
 * wires its player and call button, then stores the message on the holder so updateBLF and
 * setPhoneIcon can refresh presence. SharedVoiceMessageFragment sets the items, calls updateBLF
 * and setPhoneIcon on visible rows when status changes, and finds a playing message by the tag
 * that setItem puts on its player.
 */
package se.valtatix.android.otg.features.sharedvoicemessage;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.history.mediaplayer.ValtatixMediaplayerInterfaceHistory;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.GroupedAdapter;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.module.voicemessage.VoiceMessage;
import se.valtatix.android.otg.module.voicemessage.VoicemessageView;
import se.valtatix.android.otg.shared.holders.LiveCallViewHolder;
import se.valtatix.android.otg.shared.listeners.CallInterface;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.NumberDTO;

/**
 * A grouped list in which group headers use view type GROUP and voice messages use VOICEMESSAGE.
 */
public class SharedVoicemessageAdapter extends GroupedAdapter{
    /**
     * Passed to each row's VoicemessageView.setup for playback.
     */
    private ValtatixMediaplayerInterfaceHistory mMediaPlayerInterface;
    /**
     * Receives callAction when a row's phone icon is tapped. When it is null, taps do nothing.
     */
    private CallInterface mCallView;


    public SharedVoicemessageAdapter(ColleagueContract.GlideInterface glideInterface, CallInterface callView, ValtatixMediaplayerInterfaceHistory mediaplayerInterface){
        super(glideInterface, null);
        mCallView = callView;
        mMediaPlayerInterface = mediaplayerInterface;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType){
        switch (viewType) {
            case PresentableItem.Types.GROUP:
                return super.onCreateViewHolder(parent, viewType);
            case PresentableItem.Types.VOICEMESSAGE:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.callhistory_listitem_voicemessage, parent, false);
                return new SharedVoicemessageAdapter.ViewHolder(itemView);
            default:
                // Unknown view types get no holder, and onBindViewHolder returns early for a null
                // holder.
                return null;
        }
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder,int position){
        if(holder == null)
            return;

        if (holder instanceof SharedVoicemessageAdapter.ViewHolder) {
            // The item is cast to VoiceMessage, so every item behind a message row must be one.
            final VoiceMessage voiceMessage = (VoiceMessage) getItemFromPosition(position);
            ContactDTO contact = voiceMessage.getContact();
            SharedVoicemessageAdapter.ViewHolder viewHolder = (SharedVoicemessageAdapter.ViewHolder) holder;
            String contactTitle = "";
            // Cleared first because holders are reused; a row without a contact must not keep the
            // previous row's number.
            viewHolder.number.setText("");

            // With a contact, the title comes from the contact and the number goes on the second
            // line. Without one but with a number, the number becomes the title and the second
            // line stays empty. With neither, the title stays empty and becomes the
            // unknown-contact string below.
            if (contact != null) {
                if (contact.getType() != null && contact.getType().equals(ContactDTO.ContactDTOType.global)) {
                    viewHolder.contacttypeIcon.setVisibility(View.VISIBLE);
                    Drawable iconDrawable = ImageHelperUtils.getDrawableInColor(viewHolder.contacttypeIcon.getContext(), R.drawable.ic_public_white_48dp, viewHolder.contacttypeIcon.getResources().getColor(R.color.app_light_grey));
                    viewHolder.contacttypeIcon.setImageDrawable(iconDrawable);
                } else {
                    viewHolder.contacttypeIcon.setVisibility(View.GONE);
                }
                contactTitle = ContactHelper.getContactTitleFromContact(contact, false);

                NumberDTO numberDTO = voiceMessage.getNumber();
                if (numberDTO != null) {
                    viewHolder.number.setText(ContactHelper.getDisplayNumberFromNumberDTO(numberDTO));
                }
            } else if (voiceMessage.getNumber() != null && voiceMessage.getNumber().getNumber() != null) {
                contactTitle = ContactHelper.getDisplayNumberFromNumberDTO(voiceMessage.getNumber());
            }

            // A null title from ContactHelper leaves the name text as it was.
            if (contactTitle != null) {
                String name;
                if (contactTitle.isEmpty())
                    name = viewHolder.name.getContext().getResources().getString(R.string.call_unknown_contact);
                else
                    name = contactTitle;
                viewHolder.name.setText(name);
            }

            Date date = voiceMessage.getReceivedTime();
            // A missing received time leaves the time text unchanged.
            if (date != null) {
                String formattedString =  DateFormatHelper.formatDateToHHMM(date);
                viewHolder.time.setText(formattedString.toString());
            }

            if (voiceMessage.getType().equals(HistoryItem.HistoryItemType.VOICEMESSAGE)) {
                viewHolder.voicemessageView.setup(mMediaPlayerInterface, voiceMessage);
            }

            // The listener captures this row's message, and each rebind replaces it with one for
            // the new message.
            viewHolder.phoneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallView != null) {
                        mCallView.callAction(voiceMessage);
                    }
                }
            });
            // setItem must come before updateBLF, which reads the stored message.
            viewHolder.setItem(voiceMessage);
            viewHolder.updateBLF();
            viewHolder.setPhoneIcon();
        } else if (holder instanceof GroupedAdapter.GroupViewHolder) {
            RecyclerViewGroup item = (RecyclerViewGroup) getItemFromPosition(position);
            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            groupViewHolder.title.setText(item.getTitle());
            groupViewHolder.getView().setTag(item);
        }
    }

    /**
     * Row holder for one voice message; phoneIcon and setPhoneIcon come from LiveCallViewHolder.
     */
    public static class ViewHolder extends LiveCallViewHolder {

        @BindView(R.id.text_top_left)
        ValtatixTextView name;
        @BindView(R.id.text_bottom_left)
        ValtatixTextView number;
        @BindView(R.id.text_center_right)
        ValtatixTextView time;
        @BindView(R.id.status_icon)
        ImageView status;
        @BindView(R.id.call_type_icon)
        ImageView typeIcon;
        @BindView(R.id.contacttype_icon)
        ImageView contacttypeIcon;
        @BindView(R.id.voicemessage_view)
        public VoicemessageView voicemessageView;


        /**
         * Null until setItem runs during binding, and updateBLF reads it.
         */
        private VoiceMessage mVoiceMessage;

        @Override
        public void updateBLF(){
            // Live state is shown only when the message has both an extension and an extension
            // state; otherwise the status icon is hidden.
            if (mVoiceMessage.getExtensionDTO() != null && mVoiceMessage.getExtensionState() != null) {

                ValtatixListHelper.setLiveExtensionState(status, mVoiceMessage.getExtensionState());

            } else {
                status.setVisibility(View.GONE);
            }
        }

        public void setItem(VoiceMessage voiceMessage) {
            mVoiceMessage = voiceMessage;
            // The tag is the message's unique id, which the fragment's
            // voicemessagePlayingIsVisible searches for with findViewWithTag.
            voicemessageView.mMediaplayer.setTag(mVoiceMessage.getVoiceMessageUniqueId());
        }

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // phoneIcon has no binding annotation here, so it is looked up by hand after the
            // annotated fields are bound.
            phoneIcon = (ImageView) itemView.findViewById(R.id.phone_icon);
            setPhoneIcon();
        }
    }


}
