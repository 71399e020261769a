/*
 * Binds a conference's members into RecyclerView rows, each showing a title, a brief join time and
 * an oval avatar. Each row resolves its contact at bind time. A contact attached to the member is
 * swapped for the cached copy when one exists; otherwise a known caller id is looked up in the
 * cache by number. The resolved contact is stored as the row view's tag, and a tap forwards it to
 * the single registered listener. Rows without a contact ignore taps. setConferenceMembers only
 * swaps the data, so the caller must notify the adapter for rows to redraw.
 */
package se.valtatix.android.otg.features.conference;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.ConferenceMemberDTO;
import se.valtatix.api.internal.dto.ContactDTO;

public class ConferenceAdapter extends RecyclerView.Adapter<ConferenceAdapter.ViewHolder> {
    private static final Logger LOG = LoggerFactory.getLogger(ConferenceAdapter.class);
    private ConferenceDTO mConference;
    private Activity mActivity;
    private ColleagueContract.GlideInterface mGlideInterface;
    /**
     * Holds one listener at most; each addConferenceMemberListener call replaces the previous one.
     */
    ConferenceView.ConferenceAdapterListener mListener = null;

    public ConferenceAdapter(ColleagueContract.GlideInterface glideInterface, Activity activity, ConferenceDTO conference) {
        mConference = conference;
        mActivity = activity;
        mGlideInterface = glideInterface;
    }

    /**
     * Does not notify the adapter; the caller has to trigger the redraw.
     */
    public void setConferenceMembers(ConferenceDTO conference) {
        mConference = conference;
    }

    @Override
    public int getItemCount() {
        // A null conference and a null member list both count as zero rows, so the adapter can be
        // attached before data arrives.
        if (mConference == null)
            return 0;

        return mConference.getConferenceMembers() != null ? mConference.getConferenceMembers().size() : 0;
    }

    @Override
    public ConferenceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.conference_member_list_item, parent, false);

        return new ConferenceAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ConferenceAdapter.ViewHolder holder, int position) {
        // Reads the current member list on every bind, so that list must not shrink below
        // getItemCount without a notify.
        ContactDTO contact = mConference.getConferenceMembers().get(position).getContact();

        //If we have contact from live conference, use more up to date contact from cache
        if(contact != null && ValtatixApplication.getAPIClient().getCache().getContact(contact.getKey()) != null){
            contact = ValtatixApplication.getAPIClient().getCache().getContact(contact.getKey());
        }
        else if(contact == null && mConference.getConferenceMembers().get(position).getCallerId() != null && !mConference.getConferenceMembers().get(position).getCallerId().getUnknown()){
            // A missing caller id, or one flagged unknown, skips the lookup and leaves the contact
            // null. The number is looked up without a country code.
            contact = ValtatixApplication.getAPIClient().getCache().getContact(Utils.createNumberDTO(mConference.getConferenceMembers().get(position).getCallerId().getE164(),null));
        }
        // Storing the contact on the row lets onClick find it without tracking positions; a null
        // tag makes the click do nothing.
        holder.mainView.setTag(contact);

        ValtatixTextView title = holder.conferenceMemberTitle;
        ImageView icon = holder.conferenceMemberIcon;
        ValtatixTextView joinTime = holder.conferenceMemberConnectionTime;

        String memberTitle = getTitle(title.getContext(), contact, mConference.getConferenceMembers().get(position));
        String time = DateFormatHelper.formatBrief(title.getContext(), mConference.getConferenceMembers().get(position).getJoinTime(), true);

        title.setText(memberTitle);
        joinTime.setText(time);

        // Without a contact the icon is cleared, so a recycled row does not show the previous
        // member's avatar.
        if(contact != null){
            GlideHelper.getOvalAvatar(mActivity, mGlideInterface.getRequestManager(), contact, null).into(icon);
        } else {
            mGlideInterface.getRequestManager().clear(icon);
            icon.setImageDrawable(null);
        }
    }

    /**
     * Falls back from the contact title to the E.164 caller id and then to the "unknown" string; a
     * null caller id with no contact gives the "unknown" string.
     */
    private String getTitle(Context appContext, ContactDTO contactDTO, ConferenceMemberDTO item) {
        if (contactDTO != null) {
            return ContactHelper.getContactTitleFromContact(contactDTO, false);

        } else if (item.getCallerId() != null && !item.getCallerId().getUnknown()) {
            return item.getCallerId().getE164();
        } else {
            return appContext.getString(R.string.unknown);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mainView;
        public ValtatixTextView conferenceMemberTitle;
        public ImageView conferenceMemberIcon;
        public ValtatixTextView conferenceMemberConnectionTime;

        /**
         * Looks up the three child views once per row, so binding does not repeat findViewById;
         * the whole row is the click target.
         */
        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            mainView = view;
            conferenceMemberTitle = (ValtatixTextView) view.findViewById(R.id.conference_member_title);
            conferenceMemberIcon = (ImageView) view.findViewById(R.id.conference_member_icon);
            conferenceMemberConnectionTime = (ValtatixTextView) view.findViewById(R.id.conference_member_join);
        }

        @Override
        public void onClick(View v) {
            // The tag is written in onBindViewHolder, so it belongs to the member most recently
            // bound to this row.
            dispatchClick((ContactDTO) v.getTag());
        }

    }

    public void addConferenceMemberListener(ConferenceView.ConferenceAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Drops the click when no listener is registered or when the row has no resolved contact.
     */
    public void dispatchClick(ContactDTO item) {
        if (mListener != null) {
            if (item != null)
                mListener.onItemClicked(item);
        }
    }

}
