/*
 * Shows a queue's weekly opening hours as a list and lets the user edit them. onCreate draws the
 * calendar from the API client's cache, and onResume starts a polling subscription that writes
 * each fetched calendar into the cache and redraws through updateCalendar and setCalendar. Tapping
 * a row opens an editor for a result, and the returned calendar is redrawn. A switch moves between
 * a three-row layout (Mon–Fri, Saturday, Sunday) and a seven-row layout. After a local change the
 * shared counter waiter makes the next two polled results be dropped, so they do not replace the
 * local calendar.
 */
package se.valtatix.android.otg.features.queue.openhours;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.features.queue.QueueActivity;
import se.valtatix.android.otg.features.queue.openhours.event.QueueEditCalenderEvent;
import se.valtatix.android.otg.features.queue.openhours.event.QueueEvents;
import se.valtatix.android.otg.shared.adapter.KeyValueAdapter;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.view.ValtatixSwitch;
import se.valtatix.api.internal.dto.CalendarDTO;
import se.valtatix.api.internal.dto.OpenHoursDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.util.RequestConfig;

public class QueueOpenHoursActivity extends QueueActivity {

    private static final Logger LOG = LoggerFactory
            .getLogger(QueueOpenHoursActivity.class);
    /**
     * Holds the adapter created in onCreate; setCalendar reads it to replace the list rows.
     */
    private AtomicReference<KeyValueAdapter> mAdapter = new AtomicReference<>();
    /**
     * The calendar currently shown. The editor and the events screen receive it, and setCalendar
     * replaces it.
     */
    CalendarDTO mCalendarDTO;
    ListView mHourList;
    ValtatixSwitch irregularSwitch;
    /**
     * True when the user has turned the switch on, so the seven-row layout is shown even for a
     * calendar whose weekdays match.
     */
    private boolean irregularEnabled = false;
    private Disposable mPeriodicSubscription;
    /**
     * Number of upcoming polled results that the filter in startPeriodicRefresh still has to
     * discard. It is set to 2 after a local change and decremented once per dropped result.
     */
    int waiter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_opening_hours);
        mHourList = (ListView) findViewById(R.id.listView);

        final KeyValueAdapter settingsContentAdapter = new KeyValueAdapter(this, null);
        mHourList.setAdapter(settingsContentAdapter);
        mAdapter.set(settingsContentAdapter);
        mHourList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // setCalendar builds either 3 rows or 7 rows, so more than 3 means each weekday
                // has its own row. The row id is then used as an index into WeekDay.values(); for
                // example, id 5 picks values()[5].
                if (settingsContentAdapter.getCount() > 3) {//irregular week
                    CalendarDTO.WeekDay clickedWeekDay = CalendarDTO.WeekDay.values()[(int) id];
                    editCalendarEventDTO(mCalendarDTO
                            .getOpeningHours()
                            .get(clickedWeekDay), clickedWeekDay, false);
                } else {
                    // In the three-row layout, row 0 stands for Monday to Friday. Monday's hours
                    // are passed as the template, with day UNKNOWN and editMonToFri true, which
                    // also makes the editor header the Mon–Fri string.
                    if ((int) id == 0) { //monTofri
                        editCalendarEventDTO(mCalendarDTO
                                .getOpeningHours()
                                .get(CalendarDTO.WeekDay.MONDAY), CalendarDTO.WeekDay.UNKNOWN, true);
                    } else if ((int) id == 1) { //saturday
                        editCalendarEventDTO(mCalendarDTO
                                .getOpeningHours()
                                .get(CalendarDTO.WeekDay.SATURDAY), CalendarDTO.WeekDay.SATURDAY, false);
                    } else if ((int) id == 2) { //sunday
                        editCalendarEventDTO(mCalendarDTO
                                .getOpeningHours()
                                .get(CalendarDTO.WeekDay.SUNDAY), CalendarDTO.WeekDay.SUNDAY, false);
                    }
                }
            }
        });

        LinearLayout irregular = (LinearLayout) findViewById(R.id.irregularButton);
        TextView irregularText = (TextView) irregular.findViewById(R.id.key);
        irregularText.setText(R.string.queue_opening_hours_irregular_week);

        irregularSwitch = (ValtatixSwitch) irregular.findViewById(R.id.toggle);
        // Stays disabled until setCalendar enables it from the calendar's editable flag.
        irregularSwitch.setEnabled(false);
        irregularSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Toggles made before any calendar is loaded are ignored.
            if (mCalendarDTO != null) {
                if (isChecked) {
                    setWeekToIrregular();
                } else {
                    setWeekToRegular();
                }
            }
        });

        LinearLayout irregularEvents = (LinearLayout) findViewById(R.id.irregularEvents);
        TextView irregularEventsKey = (TextView) irregularEvents.findViewById(R.id.key);
        View irregularEventsValue = irregularEvents.findViewById(R.id.value);
        // Only the key text is used on this row; the value view is hidden.
        irregularEventsValue.setVisibility(View.GONE);

        irregularEventsKey.setText(getString(R.string.other_events));
        irregularEvents.setOnClickListener(v -> {
            handleEvents();
        });

        APIClient client = ValtatixApplication.getAPIClient();

        // Draws the cached calendar, if there is one, right away. Fresh data only arrives once
        // onResume starts polling.
        if (client != null) {
            mCalendarDTO = client.getCache().getCalendar(mQueueDTO.getKey());
            if (mCalendarDTO != null) {
                setCalendar(mCalendarDTO);
            }
        }
    }

    /**
     * Turning the switch off makes the weekdays regular again. It sets each of the first five
     * WeekDay values to open all day, uploads the calendar and then redraws.
     */
    private void setWeekToRegular() {
        if (mCalendarDTO != null) {
            irregularEnabled = false;
            for (int i = 0; i < 5; i++) {
                CalendarDTO.WeekDay weekday = CalendarDTO.WeekDay.values()[i];
                // Checked on every pass; if the map is null, no day is changed but the upload and
                // redraw still run.
                if (mCalendarDTO.getOpeningHours() != null) {
                    OpenHoursUtils.setOpenAllDay(mCalendarDTO.getOpeningHours().get(weekday));
                }
            }
            if(mCalendarDTO != null && ValtatixApplication.getAPIClient() != null) {
                // The upload runs on the io scheduler and reports back on the main thread. Success
                // and failure only go to SubscriberErrorHandler; the calendar is redrawn below
                // without waiting for the reply.
                ValtatixApplication.getAPIClient().doUpdateOpeningHours(mQueueDTO.getKey(), mCalendarDTO)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableSingleObserver<Boolean>() {
                            @Override
                            public void onSuccess(Boolean value) {
                                SubscriberErrorHandler.okRequest(QueueOpenHoursActivity.this);
                            }

                            @Override
                            public void onError(Throwable e) {
                                SubscriberErrorHandler.handleThrowable(QueueOpenHoursActivity.this, LOG, e);
                            }
                        });
            }
            // Set before the redraw, so the next two polled calendars are dropped and cannot
            // overwrite the local change while the upload is under way.
            waiter = 2;
            setCalendar(mCalendarDTO);
        }
    }

    /**
     * Only sets the flag and redraws, so all seven rows appear; nothing is sent to the server.
     */
    private void setWeekToIrregular() {
        irregularEnabled = true;
        setCalendar(mCalendarDTO);
    }


    /**
     * Called with each polled calendar. It always stores the calendar in the cache, but redraws
     * only when irregular mode has not been forced, so a forced seven-row view is left as it is.
     */
    protected void updateCalendar(final CalendarDTO mCalendarDTO) {
        if (mCalendarDTO != null) {
            ValtatixApplication.getAPIClient().
                    getCache().
                    updateCalendarDTO(mQueueDTO.getKey(), mCalendarDTO);

            if (!irregularEnabled) {
                // The Thread object only serves as a Runnable here: runOnUiThread calls its run
                // method on the UI thread and never starts it as a thread.
                runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCalendarDTO != null) {
                            setCalendar(mCalendarDTO);
                        }
                    }
                }));
            }
        }
    }

    /**
     * Also stores the argument, which shadows the field, as the current calendar. Other handlers
     * then act on whatever was last drawn.
     */
    private void setCalendar(final CalendarDTO mCalendarDTO) {
        boolean irregularWeek = OpenHoursUtils.isIrregularWeek(mCalendarDTO);
        this.mCalendarDTO = mCalendarDTO;
        irregularSwitch.setEnabled(mCalendarDTO.getEditable());

        List<Pair<String, String>> data = new LinkedList<>();
        if (mCalendarDTO != null && mCalendarDTO.getOpeningHours() != null) {
            // The irregular branch gives Monday–Friday plus Saturday and Sunday, which is 7 rows.
            // The regular branch gives one Mon–Fri row plus the two weekend rows, which is 3 rows.
            // onItemClick relies on these counts.
            if (irregularWeek || irregularEnabled) {
                data.add(new Pair<>(CalendarUtils.weekDayToString(CalendarDTO.WeekDay.MONDAY),
                        getDayString(mCalendarDTO, CalendarDTO.WeekDay.MONDAY)));
                data.add(new Pair<>(CalendarUtils.weekDayToString(CalendarDTO.WeekDay.TUESDAY),
                        getDayString(mCalendarDTO, CalendarDTO.WeekDay.TUESDAY)));
                data.add(new Pair<>(CalendarUtils.weekDayToString(CalendarDTO.WeekDay.WEDNESDAY),
                        getDayString(mCalendarDTO, CalendarDTO.WeekDay.WEDNESDAY)));
                data.add(new Pair<>(CalendarUtils.weekDayToString(CalendarDTO.WeekDay.THURSDAY),
                        getDayString(mCalendarDTO, CalendarDTO.WeekDay.THURSDAY)));
                data.add(new Pair<>(CalendarUtils.weekDayToString(CalendarDTO.WeekDay.FRIDAY),
                        getDayString(mCalendarDTO, CalendarDTO.WeekDay.FRIDAY)));

            } else {
                // In the regular layout Monday's hours stand for all five weekdays.
                data.add(new Pair<>(CalendarUtils.monToFriString(),
                        getDayString(mCalendarDTO, CalendarDTO.WeekDay.MONDAY)));
            }

            data.add(new Pair<>(CalendarUtils.weekDayToString(CalendarDTO.WeekDay.SATURDAY),
                    getDayString(mCalendarDTO, CalendarDTO.WeekDay.SATURDAY)));
            data.add(new Pair<>(CalendarUtils.weekDayToString(CalendarDTO.WeekDay.SUNDAY),
                    getDayString(mCalendarDTO, CalendarDTO.WeekDay.SUNDAY)));
        }

        // When the calendar has no opening-hours map, an empty list is set and the list is
        // cleared.
        mAdapter.get().setData(data);

        // Shows the switch as on when the calendar holds an irregular week or the user forced
        // irregular mode, matching the layout shown.
        irregularSwitch.setCheckedSilent(irregularWeek || irregularEnabled);
    }

    /**
     * The label is chosen in this order: closed all day gives the closed string, open all day
     * gives the open string alone, and anything else gives the open string followed by the start
     * and end times from DateFormatHelper joined by " - ".
     */
    private String getDayString(CalendarDTO calendar, CalendarDTO.WeekDay weekDay) {

        if (OpenHoursUtils.isClosedAllDay(calendar.getOpeningHours().get(weekDay))) {
            return getString(R.string.closed);
        } else if (OpenHoursUtils.isOpenAllDay(calendar.getOpeningHours().get(weekDay))) {
            return getString(R.string.open_as_closed_opposite);
        }

        return getString(R.string.open_as_closed_opposite) + " " +
                DateFormatHelper.formatDateToHHMM(calendar.getOpeningHours().get(weekDay).getStart())
                + " - " +
                DateFormatHelper.formatDateToHHMM(calendar.getOpeningHours().get(weekDay).getEnd());
    }


    @Override
    protected void setQueueInfo(QueueDTO mQueueDTO) {
    }

    @Override
    protected void initActionBar(QueueDTO mQueueDTO) {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        // Inflated without a parent; it is attached below through setCustomView.
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);

        View backButtonArea = actionBarView.findViewById(
                R.id.toolbar_back_button_area);
        ImageView backButton = (ImageView) actionBarView.findViewById(R.id.toolbar_back_button);
        backButton.setVisibility(View.VISIBLE);

        // A single listener serves both the back icon and its surrounding area, so a tap on either
        // one goes back.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        backButton.setOnClickListener(listener);
        backButtonArea.setOnClickListener(listener);


        TextView actionBarLvl2Text = (TextView) actionBarView.findViewById(
                R.id.actionbar_lvl2_text);

        actionBarLvl2Text.setText(R.string.queue_open_hours);

        // GONE removes the operator note from the layout, while INVISIBLE on the edit area below
        // keeps its space but hides it.
        actionBarView.findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);

        actionBarView.findViewById(R.id.edit_press_area).setVisibility(View.INVISIBLE);

        mActionBar.setCustomView(actionBarView);
        mActionBar.setDisplayShowCustomEnabled(true);
        ((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        updateOfflineStatus(!SubscriberErrorHandler.isOnline());

    }

    public void startPeriodicRefresh() {
        // Drops any earlier polling subscription first, so repeated onResume calls do not leave
        // parallel pollers running.
        removeSubscription(mPeriodicSubscription);

        // Fetches the queue's calendar with the ALL request parameter. The retry and repeat
        // policies are given 3000 and this activity, and they re-subscribe after an error or after
        // completion.
        mPeriodicSubscription = ValtatixApplication.getAPIClient()
                .getCalendar(new RequestConfig(RequestConfig.RequestParam.ALL), mQueueDTO.getKey(), false)
                .filter(optional -> {
                    // Swallows results while waiter is positive. With waiter 2, the first two
                    // results are discarded and the third passes through.
                    if (waiter > 0) {
                        waiter--;
                        return false;
                    }
                    return true;
                })
                .retryWhen(flowable -> ObservableHelper.
                        getRetryWhenPolicy(flowable, 3000, QueueOpenHoursActivity.this))
                .repeatWhen(flowable -> ObservableHelper.
                        getRepeatWhenPolicy(flowable, 3000, QueueOpenHoursActivity.this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userCountOptional -> {
                    SubscriberErrorHandler.okRequest(this);
                    // Only a present value triggers a redraw, and the calendar is read back from
                    // the cache under mQueueEntityKey rather than taken from the result.
                    if (userCountOptional.getValue() != null) {
                        updateCalendar(ValtatixApplication.getAPIClient().getCache().getCalendar(mQueueEntityKey));
                    }
                }, throwable -> {
                    SubscriberErrorHandler.handleThrowable(
                            QueueOpenHoursActivity.this, LOG, throwable);
                });

        // Handed to the base class together with the other subscriptions it manages.
        handleSubscription(mPeriodicSubscription);
    }

    /**
     * Opens the events screen with the current calendar under "CALENDAR" and the queue key under
     * "DATA".
     */
    private void handleEvents() {
        Intent intent = new Intent(this, QueueEvents.class);
        intent.putExtra("CALENDAR", mCalendarDTO);
        intent.putExtra("DATA", mQueueDTO.getKey());
        startActivity(intent);
    }


    /**
     * calendarEvent holds the hours the editor starts from, and day names the day being edited, or
     * UNKNOWN for Mon–Fri. Request code 1 is the one onActivityResult checks.
     */
    private void editCalendarEventDTO(OpenHoursDTO calendarEvent, CalendarDTO.WeekDay day, boolean editMonToFri) {
        Intent intent = new Intent(this, QueueEditCalenderEvent.class);
        intent.putExtra("EXTRA_CALENDAREVENT", calendarEvent);
        intent.putExtra("EXTRA_CALENDAR", mCalendarDTO);
        intent.putExtra("EXTRA_QUEUE", mQueueDTO);
        intent.putExtra("EXTRA_WEEKDAY", day);
        intent.putExtra("EXTRA_MON_TO_FRI", editMonToFri);
        intent.putExtra("EXTRA_HEADER", day.equals(CalendarDTO.WeekDay.UNKNOWN) ?
                CalendarUtils.monToFriString() : CalendarUtils.weekDayToString(day));
        startActivityForResult(intent, 1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts or restarts each time the activity comes to the foreground.
        startPeriodicRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only results for request code 1 with RESULT_OK are handled. Forced irregular mode is
     * cleared, so the layout again follows the returned data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                CalendarDTO updatedDTo = (CalendarDTO) data.getSerializableExtra("EXTRA_CALENDAR");
                irregularEnabled = false;
                // Skips the next two polled calendars so that the edited calendar stays on screen
                // instead of being replaced at once.
                waiter = 2;
                if (updatedDTo != null) {
                    setCalendar(updatedDTo);
                }
            }
        }
    }
}
