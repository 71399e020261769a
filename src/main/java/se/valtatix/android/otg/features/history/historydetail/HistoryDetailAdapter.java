/*
 * Adapts grouped call-history items for a RecyclerView, on top of GroupedAdapter, which supplies
 * the items by position. onCreateViewHolder picks one of three rows by view type: group header,
 * recorded call, or plain call. onBindViewHolder fills a call row with duration, call-type icon,
 * contact name and number, time and live extension state. A recorded-call row also gets a media
 * player set up with the interface given at construction. The phone icon forwards clicks to the
 * CallInterface when one was supplied.
 */
package se.valtatix.android.otg.features.history.historydetail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.history.LoggedCall;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.GroupedAdapter;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.listeners.CallInterface;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.LoggedCallsUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.LoggedCallDTO;

public class HistoryDetailAdapter extends GroupedAdapter
{

    /**
     * May be null; the phone-icon click handler checks before calling it.
     */
    private CallInterface mCallView;
    /**
     * Passed to every recorded-call row's player in setup, so all rows share one callback target.
     */
    private ValtatixMediaplayerInterfaceRecordedCalls mValtatixMediaplayerInterface;

    /**
     * Base row for a history item; the bound item and its received date stay on the holder for
     * later use.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.text_length_of_call)
        ValtatixTextView lengthOfCall;
        @BindView(R.id.text_center_right)
        ValtatixTextView time;
        @BindView(R.id.call_type_icon)
        ImageView typeIcon;
        @BindView(R.id.text_top_left)
        ValtatixTextView name;
        @BindView(R.id.text_bottom_left)
        ValtatixTextView number;
        @BindView(R.id.status_icon)
        ImageView status;
        @BindView(R.id.phone_icon)
        ImageView phoneIcon;

        /**
         * Set by setItem; updateBLF reads it, so setItem must come first on every bind.
         */
        protected HistoryItem mHistoryItem;

        /**
         * Holds the item's received time, copied during binding when the item has one.
         */
        public Date received;

        /**
         * The status icon shows the live extension state only when both the extension DTO and its
         * state exist; otherwise it is hidden with GONE.
         */
        public void updateBLF() {
            if (mHistoryItem.getExtensionDTO() != null && mHistoryItem.getExtensionState() != null)
            {
                ValtatixListHelper.setLiveExtensionState(status, mHistoryItem.getExtensionState());
            } else {
                status.setVisibility(View.GONE);
            }
        }

        public ViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        public void setItem(final HistoryItem historyItem)
        {
            mHistoryItem =  historyItem;
        }

    }

    /**
     * Recorded-call row with an embedded player view; as a non-static inner class it belongs to an
     * adapter instance.
     */
    public class ViewHolderRecordedCall extends ViewHolder
    {
        @BindView(R.id.text_center_right)
        ValtatixTextView time;

        @BindView(R.id.contacttype_icon)
        ImageView contacttypeIcon;

        @BindView(R.id.the_separator)
        View theSeparator;

        @BindView(R.id.recordedcall_view)
        public RecordedcallsView valtatixMediaplayerView;


        public ViewHolderRecordedCall(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Casts the bound item to LoggedCall and tags the player with its recording's playback
         * URL, so the item must be a LoggedCall with a recording.
         */
        public void setTag() {
            valtatixMediaplayerView.mMediaplayer.setTag(((LoggedCall)mHistoryItem).getRecording().getPlaybackURL());
        }
    }


    public HistoryDetailAdapter(ColleagueContract.GlideInterface glideInterface, CallInterface callView, ValtatixMediaplayerInterfaceRecordedCalls valtatixMediaplayerInterfaceRecordedCalls)
    {
        // The second superclass argument is passed as null.
        super(glideInterface, null);
        mCallView = callView;
        mValtatixMediaplayerInterface = valtatixMediaplayerInterfaceRecordedCalls;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Groups and recorded calls get their own rows; anything else gets a call row
        switch (viewType){
            case PresentableItem.Types.GROUP:
                View vgroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.valtatix_recyclerview_header_grey_center, parent, false);
                return new GroupViewHolder(vgroup);
            case PresentableItem.Types.RECORDED_CALL:
                View vrecordedcall = LayoutInflater.from(parent.getContext()).inflate(R.layout.callhistorydetail_listitem_recordedcall, parent, false);
                return new ViewHolderRecordedCall(vrecordedcall);
        }

        // Any view type other than GROUP or RECORDED_CALL, including unknown values, gets the
        // plain call layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.callhistory_listitem, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {

        // ViewHolderRecordedCall is a subclass of ViewHolder, so both call row kinds enter this
        // branch and share the binding below.
        if (holder instanceof ViewHolder || holder instanceof ViewHolderRecordedCall)
        {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Call rows map to HistoryItem entries; group rows are handled in the else branch.
            final HistoryItem historyItem = (HistoryItem) getItemFromPosition(position);
            viewHolder.setItem(historyItem);
            viewHolder.updateBLF();

            // The listener captures this bind's item, and each rebind replaces it, so a recycled
            // row always calls the item it now shows.
            viewHolder.phoneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallView != null) {
                        mCallView.callAction(historyItem);
                    }
                }
            });

            /* Duration */
            if (historyItem.getType() == HistoryItem.HistoryItemType.RECORDED_CALL && holder instanceof ViewHolderRecordedCall)
            {
                // Recorded rows hide the duration text and set up the player with the shared
                // interface before tagging it with the recording URL.
                viewHolder.lengthOfCall.setVisibility(View.GONE);

                ViewHolderRecordedCall viewHolderRecordedCall = (ViewHolderRecordedCall)holder;
                viewHolderRecordedCall.valtatixMediaplayerView.setup(mValtatixMediaplayerInterface, historyItem);
                viewHolderRecordedCall.setTag();
            } else {
                // The duration is shown only for non-missed calls longer than zero seconds.
                // Otherwise the view is hidden. The cast assumes every non-recorded item is a
                // LoggedCall.
                if (((LoggedCall)historyItem).getLoggedCallType() != LoggedCallDTO.LoggedCallType.missed && historyItem.getDurationInSeconds() > 0)
                {
                    viewHolder.lengthOfCall.setVisibility(View.VISIBLE);
                    DateFormatHelper.Duration durationString = new DateFormatHelper.Duration(historyItem.getDurationInSeconds());
                    viewHolder.lengthOfCall.setText(durationString.getOneUnitString());
                } else {
                    viewHolder.lengthOfCall.setVisibility(View.GONE);
                }
            }

            /* Call type */
            if (((LoggedCall)historyItem).getLoggedCallType() == LoggedCallDTO.LoggedCallType.unknown) {
                // INVISIBLE keeps the icon's space so unknown calls line up with the others; other
                // types get an icon chosen from the LoggedCall's data.
                viewHolder.typeIcon.setVisibility(View.INVISIBLE);
            } else {

                LoggedCallsUtils.setIconByLoggedCall(((LoggedCall)historyItem).getData(), viewHolder.typeIcon);
            }

            /* Contact */
            String title = null;
            // Cleared first, so a recycled row does not keep the previous number when the branch
            // below leaves it unset, for example for a contact with no number.
            viewHolder.number.setText("");


            // Three cases: with a contact, the name is its title and the second line its number if
            // any. With no contact but a non-empty number, the name is the number and the second
            // line reads unknown contact. Otherwise, for example with a number of "", the name is
            // the unknown-number string.
            if (historyItem.getContact() != null)
            {
                title = ContactHelper.getContactTitleFromContact(historyItem.getContact(), false);

                if (historyItem.getNumber() != null){

                    viewHolder.number.setText(ContactHelper.getDisplayNumberFromNumberDTO(historyItem.getNumber()));
                }

            }
            else if (historyItem.getNumber() != null && historyItem.getNumber().getNumber() != null && !historyItem.getNumber().getNumber().isEmpty() )
            {
                title = ContactHelper.getDisplayNumberFromNumberDTO(historyItem.getNumber());


                viewHolder.number.setText(
                        ValtatixApplication.getAppContext().getResources().getString(
                                R.string.call_unknown_contact));

            }
            else
            {
                title = ValtatixApplication.getAppContext().getResources().getString(R.string.call_unknown_number);

                viewHolder.number.setText(
                        ValtatixApplication.getAppContext().getResources().getString(
                                R.string.call_unknown_contact));
            }

            // The name is only overwritten when a title was produced.
            if (title != null) {
                viewHolder.name.setText(title);
            }


            /* Time */
            Date date = historyItem.getReceivedTime();
            // Shown as hours and minutes; without a date, both the time text and received keep
            // their current values.
            if (date != null)
            {
                String timeFormatted = DateFormatHelper.formatDateToHHMM(date);
                viewHolder.time.setText(timeFormatted.toString());
                viewHolder.received = date;
            }

        } else if (holder instanceof GroupViewHolder ){

            // The group object itself is stored as the view's tag, next to its title.
            final RecyclerViewGroup group = (RecyclerViewGroup) getItemFromPosition(position);
            final GroupViewHolder viewHolder = (GroupViewHolder) holder;

            viewHolder.title.setText(group.getTitle());
            //set some tag to identify group
            viewHolder.getView().setTag(group);

        }

    }
}
