/*
 * Shows one call queue's live screen: a header with three swipeable statistics pages (today, week,
 * month), a setup guide, and views for logged-in agents, calls and queue info. The queue key comes
 * from the fragment arguments in onCreateView. onResume starts four API subscriptions: a one-shot
 * full queue request, a repeating queue poll, a self-restarting logged-calls poll, and a repeating
 * statistics summary poll. Queue results are not read from what the subscriptions emit;
 * setQueueInfo rebuilds the views from the API client's cache entry for the key. Statistics go
 * into three fields that the pager pages read whenever they are created, selected or reconfigured.
 */
package se.valtatix.android.otg.features.queue.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.history.LoggedCall;
import se.valtatix.android.otg.features.queue.QueueGuideView;
import se.valtatix.android.otg.features.queue.overview.info.QueueInfoActivity;
import se.valtatix.android.otg.features.queue.widget.QueueStatisticsWidgetFragment;
import se.valtatix.android.otg.features.queue.widget.WidgetConfiguration;
import se.valtatix.android.otg.module.profile.ProfileSettingsFragment;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.QueueUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueStatDTO;
import se.valtatix.api.internal.dto.QueueStatisticsSummaryDTO;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public class QueueMainFragment extends ValtatixSecondPaneFragment implements QueueGuideView.GuideListener {
    /**
     * Used by SubscriberErrorHandler to log request failures from every subscription below.
     */
    private static final Logger LOG = LoggerFactory.getLogger(QueueMainFragment.class);
    public static String FRAGMENT_TAG = "MAIN_QUEUE_FRAGMENT";
    /**
     * Set either through setMainQueueFragmentListener or, in onCreateView, from the hosting
     * activity when it implements the interface. Most callbacks check it for null before use.
     */
    private QueueMainFragmentListener mListener;
    /**
     * Identifies the queue for every cache lookup and API request here. It stays null when the
     * arguments held no QueueEntityKey.
     */
    private QueueEntityKey mQueueEntityKey = null;

    private Disposable mPeriodicQueueSubscription = null;
    private Disposable mFullQueueSubscription = null;
    private Disposable mPeriodicLoggedCallsSubscription = null;
    private Disposable mPeriodicQueueCallSubscription = null;
    /**
     * Indexes into pages, widgetLeft and widgetRight, and pager positions; they match the order of
     * the three statistics pages.
     */
    private final int DAY = 0, WEEK = 1, MONTH = 2;
    /**
     * Filled lazily by the pager adapter's getItem, so an entry stays null until that page is
     * first requested. Later getItem calls return the stored instance.
     */
    private QueueStatisticsWidgetFragment[] pages = new QueueStatisticsWidgetFragment[3];
    private WidgetConfiguration[] widgetLeft = new WidgetConfiguration[3];
    private WidgetConfiguration[] widgetRight = new WidgetConfiguration[3];
    private FragmentPagerAdapter mPagerAdapter;
    @BindView(R.id.parallax_scrollview) protected ScrollView mParallaxScrollView;
    private ScrollView parallaxScrollView;
    @BindView(R.id.top_and_stats_container) protected View mTopAndStatsContainer;
    @BindView(R.id.content_scrollview) protected NestedScrollView mContentScrollView;
    public static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * Time of the last successful logged-calls response, passed to QueueUtils to work out the
     * from-date of the next request.
     */
    private Date previousLoggedCallRequest= null;
    /**
     * Milliseconds to wait before each logged-calls response is delivered: 100 at first, raised to
     * 3000 once a from-date exists, and never lowered again.
     */
    private long delay = 100;

    @BindView(R.id.pager) protected ViewPager mPager;
    @BindView(R.id.dots_container) protected LinearLayout mDotsContainer;
    @BindView(R.id.guide_view) protected QueueGuideView mGuideView;

    @BindView(R.id.calls_view) protected MainQueueCallsView mCallsView;
    @BindView(R.id.info_view) protected MainQueueInfoView mInfoView;
    @BindView(R.id.logged_in_view) protected MainQueueLoggedInView mLoggedInView;

    /**
     * Latest statistics per period, null until the first summary arrives; read by the pages and
     * passed to the statistics overview callback.
     */
    QueueStatDTO mQueueStatsDTODay;
    QueueStatDTO mQueueStatsDTOWeek;
    QueueStatDTO mQueueStatsDTOMonth;

    public interface QueueMainFragmentListener {
        void startQueueOverview(QueueEntityKey queueEntityKey);
        void openDetailsView(QueueDTO queueDTO, HistoryItem result);
        void onStartQueueStatisticsOverView(String type, QueueStatDTO day, QueueStatDTO week, QueueStatDTO month);
        void makeCall(NumberDTO number);
        void makeQueueGuideCall(NumberDTO number);
        void showProfileSelector(QueueDTO queueDTO, List<ProfileDTO> mSelectedProfiles);
    }

    /**
     * Replaces any listener; onCreateView may overwrite it with the activity if the activity
     * implements the interface.
     */
    public void setMainQueueFragmentListener(QueueMainFragmentListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onRightIconClicked() {
        // Does nothing until a queue key is known. The key is passed under "DATA", not EXTRA_DATA.
        if(mQueueEntityKey != null) {
            Intent intent = new Intent(getActivity(), QueueInfoActivity.class);
            intent.putExtra("DATA", mQueueEntityKey);
            startActivity(intent);
        }
    }

    public void setQueueEntityKey(QueueEntityKey callerListKey) {
        this.mQueueEntityKey = callerListKey;
    }

    /**
     * Arguments are attached only when object is a QueueEntityKey. Any other value leaves the
     * fragment with no arguments, and onCreateView then calls getSerializable on a null Bundle.
     */
    public static QueueMainFragment newInstance(Object object) {
        QueueMainFragment fragment = new QueueMainFragment();
        if (object instanceof QueueEntityKey) {
            Bundle args = new Bundle();
            args.putSerializable(EXTRA_DATA, (Serializable) object);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must run before setupScrollListener and setupQueueWidget, because both use
        // bound views.
        view = inflater.inflate(R.layout.fragment_main_queue, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupToolbar();
        parallaxScrollView = (ScrollView) view.findViewById(R.id.parallax_scrollview);

        // The parallax view's height is taken from the stats container measured here, before the
        // queue data is set.
        setupScrollListener();
        setParallaxViewHeightEqualToContentView(view.findViewById(R.id.top_and_stats_container));

        if (getActivity() != null) {
            if (getActivity() instanceof QueueMainFragmentListener) {
                mListener = (QueueMainFragmentListener) getActivity();
            }
        }

        // A missing or non-key value leaves mQueueEntityKey null for all later requests and
        // lookups.
        Object object = getArguments().getSerializable(EXTRA_DATA);

        if (object instanceof QueueEntityKey) {
            mQueueEntityKey = (QueueEntityKey) object;
        }

        // Fills the views from whatever the cache holds now; the subscriptions started in onResume
        // refresh them later.
        setQueueInfo();

        // Builds the pager and its adapter once per view; onResume only re-reads the widget
        // configuration.
        setupQueueWidget();

        setupTitle();

        return view;
    }

    private void setupTitle() {
        // The cached queue is dereferenced without a check, so the cache must already hold an
        // entry for the key when the view is created.
        QueueDTO queueDTO = ValtatixApplication.getAPIClient().getCache().getQueue(mQueueEntityKey);

        String title = null;
        // The description is preferred. The formatted number is used only when there is no
        // description; with neither, the toolbar title is left unchanged.
        if(queueDTO.getDescription() != null) {
            title = queueDTO.getDescription();
        } else if(queueDTO.getNumber() != null) {
            title = ContactHelper.getDisplayNumberFromNumberDTO(queueDTO.getNumber());
        }

        if(title != null && valtatixToolbarView != null) {
            valtatixToolbarView.setTitle(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the per-user widget types first, so changes made while the fragment was paused
        // show on the existing pages before new data arrives.
        setupQueueWidgetConfiguration();

        // Each start method first calls removeSubscription on its old Disposable, so resuming
        // again replaces the running requests instead of adding to them.
        requestFullQueue();
        startPeriodicLoggedcallsSubscription();
        startPeriodicQueueSubscription();

        startPeriodicQueueCallSubscription();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupScrollListener() {
        // The header scrolls at half the content's speed: a content scrollY of 300 moves the
        // parallax view to 150, and 301 also gives 150 because the int cast truncates.
        mContentScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> parallaxScrollView.scrollTo(0, (int) (scrollY / 2.0f)));
    }

    /**
     * Sizes the parallax scroll view to the stats container's measured height, so the background
     * behind the header is exactly as tall as the header. The layout params cast needs the
     * parallax view to sit in a FrameLayout.
     */
    private void setParallaxViewHeightEqualToContentView(View contentView) {
        contentView.measure(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parallaxScrollView.getLayoutParams();
        params.height = contentView.getMeasuredHeight();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        parallaxScrollView.setLayoutParams(params);
    }

    /**
     * One-shot request with ALL, CONTACT and LIVE parameters. It asks for more than the periodic
     * poll, which sends only CONTACT and LIVE. The emitted queue is ignored and setQueueInfo reads
     * the cache instead.
     */
    private void requestFullQueue() {
        removeSubscription(mFullQueueSubscription);

        mFullQueueSubscription = ValtatixApplication.getAPIClient().getQueue(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE), mQueueEntityKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(queueDTO -> {

                    setQueueInfo();
                    SubscriberErrorHandler.okRequest(getContext());

                },  error -> {
                    SubscriberErrorHandler.handleThrowable(getContext(), LOG, error);
                });
        handleSubscription(mFullQueueSubscription);
    }

    public void startPeriodicQueueSubscription() {
        removeSubscription(mPeriodicQueueSubscription);

        // Each emission is held back 3000 ms. Retry and repeat follow ObservableHelper's policies
        // with 3000 and 5000 ms arguments, so this keeps polling for as long as the subscription
        // lives.
        mPeriodicQueueSubscription = ValtatixApplication.getAPIClient().getQueue(new RequestConfig(RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE), mQueueEntityKey)
                .delay(3000, TimeUnit.MILLISECONDS)
                .retryWhen(completed -> ObservableHelper.getRetryWhenPolicy(completed, 3000, getContext()))
                .repeatWhen(completed -> ObservableHelper.getRepeatWhenPolicy(completed, 5000, getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(queueDTO -> {

                    setQueueInfo();
                    SubscriberErrorHandler.okRequest(getContext());

                },  error -> {
                    SubscriberErrorHandler.handleThrowable(getContext(), LOG, error);
                });
        handleSubscription(mPeriodicQueueSubscription);
    }

    /**
     * Polls logged calls as a chain: each successful response disposes the current subscription
     * and starts a new one, rather than using repeatWhen. An error goes to the error handler and
     * does not restart the chain, so polling stops until the next onResume.
     */
    private void startPeriodicLoggedcallsSubscription() {
        removeSubscription(mPeriodicLoggedCallsSubscription);

        // The from-date comes from QueueUtils, based on the key and the time of the last response.
        // While it is null, the request runs with the 100 ms delay.
        Date retrievFromDate = QueueUtils.getFromTimestampForLoggedCallRequest(mQueueEntityKey, previousLoggedCallRequest);;
        if(retrievFromDate != null) {
            delay = 3000;
        }

        mPeriodicLoggedCallsSubscription = ValtatixApplication.getAPIClient().getLoggedCallsQueues(mQueueEntityKey, new RequestConfig(RequestConfig.RequestParam.CONTACT), retrievFromDate)
                .delay(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callList -> {
                    // Recorded before the restart, so the next request's from-date is based on
                    // this response's time.
                    previousLoggedCallRequest = new Date();
                    SubscriberErrorHandler.okRequest(getContext());
                    setQueueInfo();
                   mPeriodicLoggedCallsSubscription.dispose();
                   startPeriodicLoggedcallsSubscription();
                },  error -> {
                    SubscriberErrorHandler.handleThrowable(getContext(), LOG, error);
                });
        handleSubscription(mPeriodicLoggedCallsSubscription);
    }

    /**
     * Start a periodic request for queue call statistics.
     *
     */
    public void startPeriodicQueueCallSubscription() {
        removeSubscription(mPeriodicQueueCallSubscription);

        // Retry and repeat follow ObservableHelper's policies with 3000 and 5000 ms arguments.
        // Each summary is spread over the three pages by updateQueueStatisticsWidget.
        mPeriodicQueueCallSubscription = ValtatixApplication.getAPIClient().fetchQueueStatisticsSummary(mQueueEntityKey, Arrays.asList(60, 120))
                .retryWhen(completed -> ObservableHelper.getRetryWhenPolicy(completed, 3000, getContext()))
                .repeatWhen(completed -> ObservableHelper.getRepeatWhenPolicy(completed, 5000, getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(queueStatisticsSummaryDTO -> {
                            updateQueueStatisticsWidget(queueStatisticsSummaryDTO);
                            SubscriberErrorHandler.okRequest(getContext());
                        },  error -> {
                            SubscriberErrorHandler.handleThrowable(getContext(), LOG, error);
                        });
        handleSubscription(mPeriodicQueueCallSubscription);
    }

    private void updateQueueStatisticsWidget(QueueStatisticsSummaryDTO queueStatisticsSummary) {

        // When the summary has no stats map, the previous period values and pages are left as they
        // were.
        if(queueStatisticsSummary.getQueueStats() != null) {
            // Each observation point feeds one field. TODAY fills mQueueStatsDTODay, which page 0
            // shows; WEEK and MONTH fill pages 1 and 2.
            mQueueStatsDTOMonth = queueStatisticsSummary.getQueueStats().get(QueueStatisticsSummaryDTO.ObservationPoint.MONTH);
            mQueueStatsDTOWeek = queueStatisticsSummary.getQueueStats().get(QueueStatisticsSummaryDTO.ObservationPoint.WEEK);
            mQueueStatsDTODay = queueStatisticsSummary.getQueueStats().get(QueueStatisticsSummaryDTO.ObservationPoint.TODAY);
            if (mPagerAdapter != null) {

                 // getItem on this adapter creates and stores a page that does not yet exist, so
                 // this call can build pages the pager has not shown yet.
                 QueueStatisticsWidgetFragment page = (QueueStatisticsWidgetFragment) mPagerAdapter.getItem(0);
                if (page != null) {
                    page.updateStatistics(mQueueStatsDTODay);
                }

                 page = (QueueStatisticsWidgetFragment) mPagerAdapter.getItem(1);
                if (page != null) {
                    page.updateStatistics(mQueueStatsDTOWeek);
                }
                 page = (QueueStatisticsWidgetFragment) mPagerAdapter.getItem(2);
                if (page != null) {
                    page.updateStatistics(mQueueStatsDTOMonth);
                }
            }
        }
    }

    /**
     * Three flags decide the starting step, and the later one wins. With call-queue-done and
     * voice-mail-done both true, the step is SETTINGS. The guide is shown only after sign-up, when
     * it is not already visible, and while settings-done is false.
     */
    private void handleGuideView(QueueDTO queueDTO) {
        if(Utils.getSharedPreferences(getContext()).getBoolean("tvx-queue-guide-did-sign-up", false) && mGuideView.getVisibility() != View.VISIBLE) {

            QueueGuideView.GuideStep step = QueueGuideView.GuideStep.CALL_QUEUE;
            if(Utils.getSharedPreferences(getContext()).getBoolean("tvx-queue-guide-call-queue-done", false)) {
                step = QueueGuideView.GuideStep.VOICE_MAIL;
            }
            if(Utils.getSharedPreferences(getContext()).getBoolean("tvx-queue-guide-voice-mail-done", false)) {
                step = QueueGuideView.GuideStep.SETTINGS;
            }
            if(!Utils.getSharedPreferences(getContext()).getBoolean("tvx-queue-guide-settings-done", false)) {
                mGuideView.setGuideListener(this);
                mGuideView.setQueueDTO(queueDTO);
                mGuideView.showGuide(step);
            }
        }

        // When the guide is not GONE and the cache holds at least one logged call for the queue, a
        // guide sitting on CALL_QUEUE moves on and the step is saved as done. The queue call
        // counts as completed once a logged call appears.
        if(mGuideView.getVisibility() != View.GONE) {
            List<LoggedCallDTO> loggedCallDTOList = ValtatixApplication.getAPIClient().getCache().getLoggedCalls(queueDTO.getKey());
            if (loggedCallDTOList != null && loggedCallDTOList.size() > 0) {
                if(mGuideView.getCurrentStep() == QueueGuideView.GuideStep.CALL_QUEUE) {
                    mGuideView.nextStep();

                    Utils.getSharedPreferencesEditor(getContext())
                            .putBoolean("tvx-queue-guide-call-queue-done", true)
                            .commit();
                }
            }
        }
    }

    private void setQueueInfo() {
        // Called after every queue or logged-calls response and at view creation. It rebuilds all
        // three content views from the cache, and the same queueDTO is captured by the listeners
        // below.
        QueueDTO queueDTO = ValtatixApplication.getAPIClient().getCache().getQueue(mQueueEntityKey);

        handleGuideView(queueDTO);

        mLoggedInView.setup(queueDTO);

        mCallsView.setup(queueDTO, new MainQueueCallsView.QueueCallsListener() {
            @Override
            public void makeCall(NumberDTO number) {
                if (mListener != null) {
                    mListener.makeCall(number);
                }
            }

            @Override
            public void startQueueOverview(QueueEntityKey queueEntityKey) {
                if (mListener != null) {
                    mListener.startQueueOverview(queueEntityKey);
                }
            }

            @Override
            public void openDetailView(LoggedCallDTO loggedCallDTO) {
                if (mListener != null) {
                    // The second constructor argument is passed as false when the detail view is
                    // opened from this screen.
                    HistoryItem historyItem = new LoggedCall(loggedCallDTO, false);
                    mListener.openDetailsView(queueDTO, historyItem);
                }
            }
        });

        mInfoView.setup(queueDTO, new MainQueueInfoView.MainQueueInfoViewListener() {
            @Override
            public void showProfileSelector(QueueDTO queueDTO, List<ProfileDTO> selectedProfiles) {
                // When the second-pane layout is not available, the host listener handles the
                // selector. Otherwise ProfileSettingsFragment is shown directly in the second
                // pane, with the queue and EXTRA_DATA_SHOW_QUEUE set to false.
                if (!Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {
                    if (mListener != null) {
                        mListener.showProfileSelector(queueDTO, selectedProfiles);
                    }
                } else {
                    Fragment fragment = new ProfileSettingsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_DATA", queueDTO);
                    bundle.putSerializable("EXTRA_DATA_SHOW_QUEUE", false);

                    fragment.setArguments(bundle);

                    Utils.showSecondPaneFragment(getActivity(), "profilesetingsfragmentfromqueuemainfragment", fragment, "PROFILESETTINGSFRAGMENT", false);
                }
            }

            @Override
            public void makeCall(NumberDTO number) {
                if (mListener != null) {
                    mListener.makeCall(number);
                }
            }
        });
    }

    int mCurrentSelection = 0;

    /**
     * Reads the widget types from the logged-in user's preferences; an absent key leaves that
     * side's type null. valueOf throws IllegalArgumentException for a stored string that is not a
     * TYPE constant name.
     */
    private void setupQueueWidgetConfiguration(){
        SharedPreferences sp = Utils.getSharedPreferencesForUser(getContext(), ValtatixApplication.getLoggedInKey());

        WidgetConfiguration.TYPE left = null;
        String leftText = sp.getString("WIDGET_LEFT", null);
        if (leftText != null) {
            left = WidgetConfiguration.TYPE.valueOf(leftText);
        }
        WidgetConfiguration.TYPE right = null;
        String rightText = sp.getString("WIDGET_RIGH", null);
        if (rightText != null) {
            right = WidgetConfiguration.TYPE.valueOf(rightText);
        }

        // Each page gets its own WidgetConfiguration objects, but all three pages share the same
        // left type and the same right type.
        widgetLeft[0] = new WidgetConfiguration();
        widgetLeft[0].setTypeOfWidget(left);
        widgetLeft[1] = new WidgetConfiguration();
        widgetLeft[1].setTypeOfWidget(left);
        widgetLeft[2] = new WidgetConfiguration();
        widgetLeft[2].setTypeOfWidget(left);

        widgetRight[0] = new WidgetConfiguration();
        widgetRight[0].setTypeOfWidget(right);
        widgetRight[1] = new WidgetConfiguration();
        widgetRight[1].setTypeOfWidget(right);
        widgetRight[2] = new WidgetConfiguration();
        widgetRight[2].setTypeOfWidget(right);

        // Only pages already created by the adapter are reconfigured here; pages built later pick
        // up the arrays in getItem.
        if(pages != null) {
            for (int i = 0; i < 3; i++) {
                if (i == DAY && pages[i] != null) {
                    pages[i].setWidgetConfigurationForBoth(widgetLeft[0], widgetRight[0]);
                    pages[i].updateStatistics(mQueueStatsDTODay);
                } else if (i == WEEK && pages[i] != null) {
                    pages[i].setWidgetConfigurationForBoth(widgetLeft[1], widgetRight[1]);
                    pages[i].updateStatistics(mQueueStatsDTOWeek);
                } else if (i == MONTH && pages[i] != null) {
                    pages[i].setWidgetConfigurationForBoth(widgetLeft[2], widgetRight[2]);
                    pages[i].updateStatistics(mQueueStatsDTOMonth);
                }
            }
        }
    }

    private void setupQueueWidget() {
        setupQueueWidgetConfiguration();

        // Uses the child fragment manager, so the statistics pages belong to this fragment.
        mPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A stored page is returned as is. This keeps the instance in pages the same one
                // the pager shows and that the update methods change.
                if (pages[position] != null) {
                    return pages[position];
                }

                QueueStatisticsWidgetFragment fragment = new QueueStatisticsWidgetFragment();
                fragment.setLaunchIconListener(new QueueStatisticsWidgetFragment.LaunchIconListener() {
                    @Override
                    public void onStartQuestatisticsOverview(String title) {
                        // Passes all three periods, whichever page's icon was tapped. The title
                        // argument tells the overview which page it came from.
                        mListener.onStartQueueStatisticsOverView(title,mQueueStatsDTODay, mQueueStatsDTOWeek ,mQueueStatsDTOMonth);
                    }
                });

                fragment.setWidgetConfigurationForBoth(widgetLeft[position], widgetRight[position]);

                pages[position] = fragment;
                // Values animate on first display; onPageSelected turns animation back on each
                // time a page is chosen.
                pages[position].shouldAnimateValues(true, true);

                if(position == DAY){
                    pages[position].updateStatistics(mQueueStatsDTODay);
                    fragment.setTitle(getString(R.string.today));
                } else if (position == WEEK) {
                    pages[position].updateStatistics(mQueueStatsDTOWeek);
                    fragment.setTitle(getString(R.string.week));
                } else if (position == MONTH) {
                    pages[position].updateStatistics(mQueueStatsDTOMonth);
                    fragment.setTitle(getString(R.string.month));
                }

                return fragment;
            }

            @Override
            public int getCount() {
                // Always 3, the size of the pages array, whether or not the pages exist yet.
                return pages.length;
            }
        };
        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Re-applies the stored statistics with animation each time a page is selected, so
                // values animate again when the user swipes back.
                if(pages[position] != null){
                    pages[position].shouldAnimateValues(true, true);

                    if(position == DAY){
                        pages[position].updateStatistics(mQueueStatsDTODay);
                    } else if (position == WEEK) {
                        pages[position].updateStatistics(mQueueStatsDTOWeek);
                    } else if (position == MONTH) {
                        pages[position].updateStatistics(mQueueStatsDTOMonth);
                    }
                }

                // Each child of the dots container is cast to ImageView. Only the dot at the
                // selected index gets the active image.
                for (int i = 0; i < mDotsContainer.getChildCount(); i++) {
                    if (i != position) {
                        ((ImageView) mDotsContainer.getChildAt(i)).setImageResource(R.drawable.viewpager_dot_inactive_white);
                    } else {
                        ((ImageView) mDotsContainer.getChildAt(i)).setImageResource(R.drawable.viewpager_dot_active);
                    }
                }

                mCurrentSelection = position;
            }

            @Override
            public void onPageScrolled(int position, float v, int i1) {
                // Do nothing
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Do nothing
            }
        });

    }

    @Override
    public void onButtonClick(QueueGuideView.GuideStep guideStep) {
        // Read fresh from the cache on every click. The CALL_QUEUE case dereferences it, so the
        // cache must hold the queue.
        QueueDTO queueDTO = ValtatixApplication.getAPIClient().getCache().getQueue(mQueueEntityKey);
        switch (guideStep) {
            case CALL_QUEUE:
                // The guide is not advanced here. The step moves on in handleGuideView once a
                // logged call shows up in the cache, although the done flag is saved right away.
                if(mListener != null) {
                    mListener.makeQueueGuideCall(queueDTO.getNumber());
                }
                Utils.getSharedPreferencesEditor(getContext())
                        .putBoolean("tvx-queue-guide-call-queue-done", true)
                        .commit();
                break;
            case VOICE_MAIL:
                // Voice mail advances the guide straight away and saves its flag.
                mGuideView.nextStep();

                Utils.getSharedPreferencesEditor(getContext())
                        .putBoolean("tvx-queue-guide-voice-mail-done", true)
                        .commit();
                break;
            case SETTINGS:
                // Hides the guide and sets settings-done, which stops handleGuideView from ever
                // showing the guide again.
                Intent intent = new Intent(getContext(), QueueInfoActivity.class);
                intent.putExtra("DATA", mQueueEntityKey);
                startActivity(intent);

                mGuideView.setVisibility(View.GONE);
                Utils.getSharedPreferencesEditor(getContext())
                        .putBoolean("tvx-queue-guide-settings-done", true)
                        .commit();
                break;
            case OPEN_HOURS:
                // Hides the guide without saving a flag, so handleGuideView can show it again on a
                // later refresh.
                mGuideView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
