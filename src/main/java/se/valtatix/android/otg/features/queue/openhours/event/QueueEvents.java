/*
 * Lists a queue's calendar events and sends adds, edits and removals to the server. The calendar
 * comes from the intent extra at start. A tap on an event or on the add button opens
 * QueueEventEdit for a result, and onActivityResult passes the returned event and action code to
 * syncEvent. After a successful sync, updateFromServer waits briefly and fetches the calendar
 * again, then updateCalendar stores it in the cache and refreshes the adapter. Network work runs
 * on RxJava background schedulers, and results are handled on the main thread.
 */
package se.valtatix.android.otg.features.queue.openhours.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.queue.QueueActivity;
import se.valtatix.android.otg.features.queue.openhours.CalendarUtils;
import se.valtatix.android.otg.shared.data.Optional;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.CalendarDTO;
import se.valtatix.api.internal.dto.CalendarEventDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * Extends QueueActivity, which supplies mQueueDTO, mQueueEntityKey, mActionBar, the API client and
 * the subscription helpers used here. Also serves as the adapter's click listener.
 */
public class QueueEvents extends QueueActivity implements EventAdapter.OnEventClickListener {
    private static final Logger LOG = LoggerFactory.getLogger(QueueEvents.class);

    /**
     * Intent key for the serialized CalendarDTO; onCreate reads it, and onEventClick passes it on
     * to QueueEventEdit.
     */
    public static final String EXTRA_CALENDAR = "CALENDAR";

    private Disposable calendarUpdateDisposable;

    private RecyclerView mRecyclerView;
    private EventAdapter mAdapter;

    private TextView emptyView;

    /**
     * Calendar from the launching intent. Reloads go to the adapter and cache but never reassign
     * this field, so onEventClick always passes this calendar to the editor.
     */
    CalendarDTO mCalendarDTO;

    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the intent carries no calendar; the adapter is then created on the first
        // reload and the empty view is shown until then.
        mCalendarDTO = (CalendarDTO) getIntent().getSerializableExtra(EXTRA_CALENDAR);

        setContentView(R.layout.calendar_event);

        mRecyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.empty_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        if (mCalendarDTO != null) {
            // EventAdapter gets this activity both as context and as OnEventClickListener, so row
            // taps arrive in onEventClick.
            mAdapter = new EventAdapter(this, mCalendarDTO.getEvents(), this);
            mRecyclerView.setAdapter(mAdapter);
        }

        View floatingAddButton = findViewById(R.id.floating_add_button);
        floatingAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no event to the editor, the same path a row tap takes with its event.
                onEventClick(null);
            }
        });

        floatingAddButton.setVisibility(View.VISIBLE);
        // The add button stays visible when mQueueDTO is null and is hidden only when a known
        // queue has no profiles. INVISIBLE keeps its layout space.
        if (mQueueDTO != null && mQueueDTO.getProfiles() == null) {
            floatingAddButton.setVisibility(View.INVISIBLE);
        }

        // With no calendar in the intent mAdapter is still null, so the empty view shows; an empty
        // event list shows it too.
        if (mAdapter == null || mAdapter.getItemCount() <= 0) {

            emptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }


    }

    /**
     * Writes the calendar to the cache before showing it, so the cache read in updateFromServer
     * and this list agree. Creates mAdapter here when the intent held no calendar.
     */
    protected void updateCalendar(CalendarDTO calendarDTO) {
        // Needs mQueueDTO to be non-null, since its key is the cache key.
        getAPIClient().getCache().updateCalendarDTO(mQueueDTO.getKey(), calendarDTO);
        if (mAdapter == null) {
            mAdapter = new EventAdapter(this, calendarDTO.getEvents(), this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.updateAll(calendarDTO.getEvents());
        }

        // Same visibility rule as onCreate, re-run after every reload, so removing the last event
        // switches to the empty view.
        if (mAdapter.getItemCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initActionBar(QueueDTO queueDTO) {

        // The stock title and home icon are turned off so only the custom layout below shows.
        mActionBar = getSupportActionBar();

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        // Set custom toolbar layout
        LayoutInflater inflater = getLayoutInflater();
        View abCustomView = inflater.inflate(R.layout.actionbar_custom_layout, null);
        View backButtonArea = abCustomView.findViewById(R.id.toolbar_back_button_area);
        ImageView backButton = abCustomView.findViewById(R.id.toolbar_back_button);

        backButton.setVisibility(View.VISIBLE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        };
        backButton.setOnClickListener(onClickListener);
        // The icon and its surrounding area share one listener, so a tap on either goes back.
        backButtonArea.setOnClickListener(onClickListener);

        // set title
        TextView tv = abCustomView.findViewById(R.id.actionbar_lvl2_text);
        tv.setText(R.string.other_events);

        // hide operatorNote
        abCustomView.findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);

        // Hide edit
        abCustomView.findViewById(R.id.edit_press_area).setVisibility(View.GONE);
        abCustomView.findViewById(R.id.actionbar_edit_image).setBackgroundResource(R.drawable.common_google_signin_btn_icon_light);

        // finish setting custom view
        mActionBar.setCustomView(abCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
        // Clears the toolbar's default content insets so the custom view starts at the toolbar's
        // edge.
        parent.setContentInsetsAbsolute(0, 0);

        // Sets the offline indicator from the connectivity at the time the bar is built.
        updateOfflineStatus(!SubscriberErrorHandler.isOnline());
    }

    /**
     * Action codes come from the editor's result: 1 removes the event by key, 2 creates it and 3
     * updates it. Any other value returns before a request is made. The request runs on the io
     * scheduler, and its result is handled on the main thread.
     */
    private void syncEvent(CalendarEventDTO calendarEventDTO, int action) {

        Single<CalendarEventDTO> callback = null;
        if (action == 1) {
            callback = ValtatixApplication.getAPIClient().removeEvent(mQueueDTO.getKey(), calendarEventDTO.getKey());
        } else if (action == 2) {
            callback = ValtatixApplication.getAPIClient().createEvent(mQueueDTO.getKey(), calendarEventDTO);
        } else if (action == 3) {
            callback = ValtatixApplication.getAPIClient().updateEvent(mQueueDTO.getKey(), calendarEventDTO.getKey(), calendarEventDTO);
        }

        if (callback == null) {
            return;
        }
        callback.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<CalendarEventDTO>() {

                    @Override
                    public void onSuccess(CalendarEventDTO e) {
                        // A non-null returned event triggers a full reload for every action, not a
                        // local patch of the list. A null reply is reported as an unknown error
                        // but still goes to okRequest.
                        if (e != null) {
                            if (action == 3 || action == 1) {
                                updateFromServer();
                            } else if (action == 2) {
                                updateFromServer();
                            }
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.service_unknown_error_msg), Snackbar.LENGTH_LONG).show();
                        }
                        SubscriberErrorHandler.okRequest(QueueEvents.this);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Failures show the same generic message and then pass the throwable to
                        // the shared error handler.
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.service_unknown_error_msg), Snackbar.LENGTH_LONG).show();
                        SubscriberErrorHandler.handleThrowable(QueueEvents.this, LOG, t);
                    }

                });
    }

    @Override
    protected void setQueueInfo(QueueDTO queueDTO) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // The editor must return both "ACTION" and "EVENT" extras; for action 1 only the
                // event's key is used.
                int action = data.getExtras().getInt("ACTION");
                CalendarEventDTO calendarEventDTO = (CalendarEventDTO) data.getExtras().getSerializable("EVENT");

                LOG.debug("RESULT :::: " + CalendarUtils.calendarEventToString(calendarEventDTO) + " Action " + action);
                syncEvent(calendarEventDTO, action);
            }
        }
    }

    @Override
    public void onEventClick(CalendarEventDTO calendarEventDTO) {
        // Sends the current calendar, the tapped event (null from the add button) and the queue.
        // The result comes back through onActivityResult with request code 1.
        Intent intent = new Intent(this, QueueEventEdit.class);
        intent.putExtra(QueueEvents.EXTRA_CALENDAR, mCalendarDTO);
        intent.putExtra("EVENT", calendarEventDTO);
        intent.putExtra("QUEUE", mQueueDTO);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns at once when no API client exists. Maybe.concat subscribes to the calendar request
     * only after the delay Maybe completes, and both run on the single scheduler, so the fetch
     * starts about 500 ms after the change. An interrupted sleep only prints the stack trace, and
     * the empty element is still emitted.
     */
    private void updateFromServer() {

        if (ValtatixApplication.getAPIClient() == null) {
            return;
        }

        Maybe updateStatusMaybe = Maybe.fromCallable(new Callable<Optional<CalendarDTO>>() {
            @Override
            public Optional<CalendarDTO> call() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Emits an empty Optional after a short delay
                return new Optional<CalendarDTO>(null);
            }
        });

        removeSubscription(calendarUpdateDisposable);

        Maybe calendarMaybe = ValtatixApplication.getAPIClient().getCalendar(new RequestConfig(RequestConfig.RequestParam.ALL), mQueueDTO.getKey(), false);
        // The delayed empty element gives the server time to apply the change
        // before the calendar is fetched.
        Disposable calendarDisposable = (Disposable) Maybe.concat(updateStatusMaybe, calendarMaybe)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        new DisposableSubscriber<Optional<CalendarDTO>>() {
                            @Override
                            public void onNext(Optional<CalendarDTO> calendarDTOOptional) {
                                // The first element, from the delay, holds null and is skipped
                                // here, but okRequest still runs for it. Only a real calendar
                                // leads to updateCalendar.
                                CalendarDTO dto = calendarDTOOptional.getValue();
                                if (dto != null) {
                                    // Show the calendar as stored in the cache
                                    CalendarDTO calendarDTO = ValtatixApplication.getAPIClient().getCache().getCalendar(mQueueEntityKey);
                                    updateCalendar(calendarDTO);
                                }
                                SubscriberErrorHandler.okRequest(QueueEvents.this);
                            }

                            @Override
                            public void onError(Throwable t) {
                                SubscriberErrorHandler.handleThrowable(QueueEvents.this, LOG, t);
                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                );
        handleSubscription(calendarDisposable);
    }

}
