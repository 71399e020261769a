/*
 * Shows one conference and keeps it current while the fragment is visible. onCreateView reads the
 * conference key from the arguments, takes the cached conference and builds a ConferenceView, with
 * this fragment as the view's listener. onResume starts a polling request, repeated and retried
 * through ObservableHelper's policies, plus a timer that refreshes the view. onPause stops the
 * timer. Each poll pushes the cache entry for the same key into the view and the toolbar title.
 * Requests for member info and for dialing are passed up to the listener set by the hosting
 * activity.
 */
package se.valtatix.android.otg.features.conference;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.entity.ConferenceEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public class ConferenceFragment extends ValtatixSecondPaneFragment implements ConferenceView.ConferenceListener {
    private static final Logger LOG = LoggerFactory.getLogger(ConferenceActivity.class);
    public static final String EXTRA_DATA = "DATA";
    public static String FRAGMENT_TAG = "CONFERENCE_FRAGMENT";

    private ConferenceDTO mConference = null;
    private ConferenceView mConferenceView = null;
    /**
     * Replaced on each onResume; the earlier poll is removed first, so resumes do not stack
     * requests.
     */
    private Disposable mConferencePeriodicSubscription;

    /**
     * Set by the hosting activity, which registers it again after recreation because it is not
     * saved with the fragment.
     */
    private ConferenceFragmentListener mListener = null;

    /**
     * Both fields are created in onCreateView; the removeCallbacks calls in the lifecycle methods
     * rely on that having run.
     */
    private Handler mHandler;
    private Runnable mTimerRunnable;

    public ConferenceFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing callbacks that onPause already removed has no effect; this just makes sure the
        // self-reposting timer is stopped.
        mHandler.removeCallbacks(mTimerRunnable);
        LOG.debug("onPause start: " + System.currentTimeMillis());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(mTimerRunnable);
        LOG.debug("onPause start: " + System.currentTimeMillis());
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.debug("onPause start: " + System.currentTimeMillis());
        mHandler.removeCallbacks(mTimerRunnable);
        LOG.debug("onPause end: " + System.currentTimeMillis());

    }

    @Override
    public void onResume() {

        startPeriodicConferenceRequest();
        // The first refresh comes one second after resume; after that the runnable re-posts itself
        // every two seconds until removed.
        mHandler.postDelayed(mTimerRunnable, 1000);

        Thread.currentThread().setContextClassLoader(ConferenceActivity.class.getClassLoader());

        setupTitle();

        super.onResume();
    }

    private void setupTitle(){
        // The toolbar may not be bound yet, so the title is set only when the toolbar and the
        // conference both exist; a null name falls back to the generic conferences title.
        if(mConference != null && valtatixToolbarView != null){
            String title = mConference.getName();

            if(title != null) {
                valtatixToolbarView.setTitle(title);
            }else{
                valtatixToolbarView.setTitle(getString(R.string.title_conferences));
            }
        }
    }

    @Override
    public void onRightIconClicked() {
        // The conference number must be non-null here, because its E.164 form is read without a
        // check.
        if(mConference != null)
            ConferenceHelper.inviteToConference(mConference.getNumber().getE164(), mConference.getPin(), getActivity(), getChildFragmentManager());
    }

    public void startPeriodicConferenceRequest() {
        if(mConference != null) {
            removeSubscription(mConferencePeriodicSubscription);
            // Requests all fields, the live data and the contacts; the adapter uses the contacts
            // for member titles and avatars.
            RequestConfig conferencePeriodicConfig = new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.LIVE, RequestConfig.RequestParam.CONTACT);
            mConferencePeriodicSubscription = ValtatixApplication.getAPIClient().getConference(conferencePeriodicConfig, mConference.getKey())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(attempts -> ObservableHelper.getRetryWhenPolicy(attempts, 5000, getContext()))
                    .repeatWhen(completed -> ObservableHelper.getRepeatWhenPolicy(completed, 5000, getContext()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(conference -> {
                                // The emitted value itself is not used; the cache entry for the
                                // same key is read and shown instead.
                                updateConference(ValtatixApplication.getAPIClient().getCache().getConference(mConference.getKey()));
                                SubscriberErrorHandler.okRequest(getContext());
                            },
                            error -> SubscriberErrorHandler.handleThrowable(getContext(), LOG, error));
            handleSubscription(mConferencePeriodicSubscription);
        }
    }

    public View createConferenceView(LayoutInflater inflater) {
        // Built with the cached conference, which may be null when the cache has no entry yet;
        // later data arrives through updateConference.
        mConferenceView = new ConferenceView(getActivity(),mConference);
        mConferenceView.addListener(this);
        return mConferenceView.createConferenceView(getContext(), inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHandler = new Handler();
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                if(mConferenceView != null){
                    // The Handler was created on the thread running onCreateView, so this runnable
                    // already runs on that thread and runOnUiThread executes it immediately.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConferenceView.refresh();
                        }
                    });

                }
                // Re-posting gives a two-second cycle that only removeCallbacks stops.
                mHandler.postDelayed(this, 2000);
            }
        };

        // The activity stores a ConferenceEntityKey under DATA, not the DTO.
        ConferenceEntityKey conferenceKey = (ConferenceEntityKey) getArguments().getSerializable(EXTRA_DATA);
        mConference = ValtatixApplication.getAPIClient().getCache().getConference(conferenceKey);
        view = createConferenceView(getLayoutInflater());
        unbinder = ButterKnife.bind(this, view);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void updateConference(ConferenceDTO conference) {
        // A null argument keeps the previous conference, so a missing cache entry does not blank
        // the screen.
        if(conference != null)
            mConference = conference;
        if(mConferenceView != null)
            mConferenceView.setConference(getContext(),mConference);
        setupTitle();
    }

    @Override
    public void activateConference(boolean turnOn) {
        ConferenceDTO.ConferenceState state = turnOn ? ConferenceDTO.ConferenceState.open : ConferenceDTO.ConferenceState.closed;
        // A request is sent only for a real state change. When the conference is missing, has no
        // state, or is already in the requested state, the view is reset to the current conference
        // instead; for example, switching on a conference that is already open just redraws it.
        if(mConference != null && mConference.getState() != null && mConference.getState().compareTo(state) != 0) {
            // The local DTO is changed before the request is built from it.
            mConference.setState(state);
            handleSubscription(mConferenceView.requestConferenceStateChange(getContext(), ValtatixApplication.getAPIClient(), mConference));
        } else
            mConferenceView.setConference(getContext(), mConference);
    }

    @Override
    public void showInfo(int position, Serializable data) {
        if(mListener != null)
            mListener.showInfo(position, data);
    }

    @Override
    public void callConference(String conferenceTelephoneNumber, String conferencePin) {
        if(mListener != null)
            mListener.callConference(conferenceTelephoneNumber,  conferencePin);
    }

    @Override
    public void inviteToConference(String conferenceTelephoneNumber, String conferencePin) {
    }

    public void addConferenceFragmentListener(ConferenceFragmentListener listener) {
        // Replaces any earlier listener; only one is kept.
        mListener = listener;
    }

    public interface ConferenceFragmentListener {
        void showInfo(int position, Serializable data);
        void callConference(String conferenceTelephoneNumber, String conferencePin);
    }
}
