/*
 * Drives a conference screen from an inflated layout. createConferenceView finds the views,
 * connects the switch, the call button and the member list to the ConferenceListener, and then
 * fills them through setConference. setConference is the one place where the shown conference, the
 * adapter's members and the labels change, both at creation and after the server answers
 * requestConferenceStateChange. createConferenceView must run before setConference, refresh or
 * requestConferenceStateChange, because those use the views and adapter it creates. A listener
 * must be added before the user can touch the switch, the call button or a member.
 */
package se.valtatix.android.otg.features.conference;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.view.ValtatixSwitch;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * The content of a conference screen: name, number and PIN, a switch that opens or closes the
 * conference, a call button and the members, whose contact cards open on a tap. The activity must
 * be a ValtatixActivity, which loads the members' avatars. A null conference shows an empty screen.
 */
public class ConferenceView {
    private static final Logger LOG = LoggerFactory.getLogger(ConferenceView.class);

    public interface ConferenceListener {
        void activateConference(boolean turnOn);

        void showInfo(int position, Serializable data);

        void callConference(String conferenceTelephoneNumber, String conferencePin);

        void inviteToConference(String conferenceTelephoneNumber, String conferencePin);
    }

    public interface ConferenceAdapterListener {
        void onItemClicked(ContactDTO contact);
    }

    private final Activity mActivity;
    private ConferenceDTO mConference;
    private ConferenceListener mListener;
    private ConferenceAdapter mAdapter;

    private TextView mName;
    private TextView mNumber;
    private TextView mPin;
    private ValtatixSwitch mStateSwitch;
    private View mEmptyView;

    public ConferenceView(Activity activity, ConferenceDTO conference) {
        mActivity = activity;
        mConference = conference;
    }

    public void addListener(ConferenceListener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        mListener = listener;
    }

    public View createConferenceView(Context context, LayoutInflater inflater) {
        // Inflated with no parent, so the caller is the one that attaches the returned view.
        View view = inflater.inflate(R.layout.conference_view, null);
        mName = view.findViewById(R.id.conference_name);
        mNumber = view.findViewById(R.id.conference_number);
        mPin = view.findViewById(R.id.conference_pin);
        mEmptyView = view.findViewById(R.id.conference_members_empty);

        mStateSwitch = view.findViewById(R.id.conference_state_switch);
        // Each change of the switch is passed to the listener as the wanted state; no request is
        // made here.
        mStateSwitch.setOnCheckedChangeListener((button, checked) -> mListener.activateConference(checked));

        view.findViewById(R.id.conference_call).setOnClickListener(v -> {
            // With no conference or no number the tap does nothing. The raw E.164 number is sent,
            // not the formatted text shown on screen.
            if (mConference != null && mConference.getNumber() != null) {
                mListener.callConference(mConference.getNumber().getE164(), mConference.getPin());
            }
        });

        // The activity must implement ColleagueContract.GlideInterface, or this cast throws.
        mAdapter = new ConferenceAdapter((ColleagueContract.GlideInterface) mActivity, mActivity, mConference);
        // The receivers only use the contact, so no position is passed.
        mAdapter.addConferenceMemberListener(contact -> mListener.showInfo(0, contact));
        RecyclerView members = view.findViewById(R.id.conference_members);
        members.setLayoutManager(new LinearLayoutManager(context));
        members.setAdapter(mAdapter);

        // Fills the screen with the conference given to the constructor, which may be null.
        setConference(context, mConference);
        return view;
    }

    /**
     * Redraws the members, which moves their time in the conference on.
     */
    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    public void setConference(Context context, ConferenceDTO conference) {
        mConference = conference;
        // The adapter gets the conference even when it is null, and the empty view follows its
        // item count.
        mAdapter.setConferenceMembers(conference);
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // With no conference, the labels and the switch keep whatever they showed before.
        if (conference == null) {
            return;
        }
        mName.setText(conference.getName());
        // A conference without a number clears the number text.
        mNumber.setText(conference.getNumber() != null ? ContactHelper.getDisplayNumberFromString(conference.getNumber().getE164()) : null);
        mPin.setText(conference.getPin());
        // Any state other than open shows the switch as off.
        mStateSwitch.setCheckedSilent(conference.getState() == ConferenceDTO.ConferenceState.open);
    }

    /**
     * Sends the conference with its new state and shows what the server keeps.
     */
    public Disposable requestConferenceStateChange(Context context, APIClient apiClient, ConferenceDTO conference) {
        // The screen is redrawn from the server's reply. On an error nothing on screen changes, so
        // the switch stays where the user put it. The returned Disposable is the caller's to
        // dispose.
        return apiClient.updateConference(RequestConfig.EVERYTHING, conference)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            setConference(context, result);
                            SubscriberErrorHandler.okRequest(context);
                        },
                        throwable -> SubscriberErrorHandler.handleThrowable(context, LOG, throwable));
    }
}
