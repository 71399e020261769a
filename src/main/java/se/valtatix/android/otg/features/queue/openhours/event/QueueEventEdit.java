/*
 * Keeps one CalendarEventDTO, mEvent, as the single state that every row edits. onCreate takes it
 * from the intent or builds a default, then wires each row. The profile row goes through
 * StringPickerActivity and onActivityResult. The start and end rows go through a date dialog, a
 * time picker and setTime. Each accepted change is written into mEvent and then shown by
 * updateTexts, which reads all three values again. Both the save and delete buttons end in
 * finishWithAction, which hands back mEvent as it stands with the chosen action code.
 */
package se.valtatix.android.otg.features.queue.openhours.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.stringpicker.StringPickerActivity;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.view.ValtatixTitleValueView;
import se.valtatix.api.internal.dto.CalendarEventDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;

/**
 * Edits one calendar event of a queue, or a new one when "EVENT" is null: the profile that applies
 * and when it starts and ends. A start that is not before the end is refused. Nothing is sent from
 * here: the result hands the "EVENT" back to QueueEvents with the "ACTION" to send, 1 to remove,
 * 2 to create and 3 to update it. Back returns no result.
 */
public class QueueEventEdit extends ValtatixActivity {

    /**
     * Extra keys shared with the calling screen. EXTRA_QUEUE must hold a QueueDTO: for a new event
     * its list of profiles needs at least one entry, since the first one is taken as the default.
     */
    public static final String EXTRA_EVENT = "EVENT";
    public static final String EXTRA_QUEUE = "QUEUE";
    public static final String EXTRA_ACTION = "ACTION";
    private static final int ACTION_REMOVE = 1;
    private static final int ACTION_CREATE = 2;
    private static final int ACTION_UPDATE = 3;
    /**
     * Only tells the profile picker's result apart in onActivityResult.
     */
    private static final int REQUEST_PROFILE = 1;

    private CalendarEventDTO mEvent;
    private QueueDTO mQueueDTO;
    /**
     * Set in onCreate before mEvent is replaced by a default, so it still tells a new event from
     * an edited one. It chooses the title, hides delete and decides between create and update on
     * save.
     */
    private boolean mNewEvent;
    private ValtatixTitleValueView mProfileItem;
    private ValtatixTitleValueView mStartItem;
    private ValtatixTitleValueView mEndItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_event_edit);

        mQueueDTO = (QueueDTO) getIntent().getSerializableExtra(EXTRA_QUEUE);
        mEvent = (CalendarEventDTO) getIntent().getSerializableExtra(EXTRA_EVENT);
        mNewEvent = mEvent == null;
        if (mNewEvent) {
            // A new event covers the next whole hour with the queue's first profile.
            Calendar calendar = Calendar.getInstance();
            // Adding the hour before zeroing minutes, seconds and milliseconds rounds up to the
            // next full hour. At 14:37 this gives a start of 15:00 and, after the second add, an
            // end of 16:00. At exactly 14:00 it also gives 15:00, and at 23:30 the start rolls
            // over to 00:00 the next day.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            mEvent = new CalendarEventDTO();
            mEvent.setStart(calendar.getTime());
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            mEvent.setEnd(calendar.getTime());
            mEvent.setProfile(mQueueDTO.getProfiles().get(0));
        }

        mProfileItem = findViewById(R.id.event_profile_item);
        mStartItem = findViewById(R.id.event_start_item);
        mEndItem = findViewById(R.id.event_end_item);
        mProfileItem.setup(true, true);
        mStartItem.setup(true, true);
        mEndItem.setup(false, true);
        mProfileItem.setClickListener(v -> pickProfile());
        mStartItem.setClickListener(v -> pickTime(true));
        mEndItem.setClickListener(v -> pickTime(false));

        View deleteButton = findViewById(R.id.event_delete_button);
        deleteButton.setVisibility(mNewEvent ? View.GONE : View.VISIBLE);
        // Delete returns the event with any changes made on this screen so far, not only the one
        // that was passed in.
        deleteButton.setOnClickListener(v -> finishWithAction(ACTION_REMOVE));

        initActionBar();
        updateTexts();
    }

    private void initActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);

        setupBackButton(view);

        ((TextView) view.findViewById(R.id.actionbar_lvl2_text)).setText(mNewEvent ? R.string.queue_event_new : R.string.queue_event);
        view.findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);
        view.findViewById(R.id.actionbar_edit_image).setVisibility(View.GONE);
        TextView saveText = view.findViewById(R.id.actionbar_edit_text);
        saveText.setText(R.string.save);
        saveText.setVisibility(View.VISIBLE);
        // Save checks nothing itself; start before end is kept only by setTime on each edit.
        view.findViewById(R.id.edit_press_area).setOnClickListener(v -> finishWithAction(mNewEvent ? ACTION_CREATE : ACTION_UPDATE));

        mActionBar.setCustomView(view);
        mActionBar.setDisplayShowCustomEnabled(true);
        ((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);

        updateOfflineStatus(!SubscriberErrorHandler.isOnline());
    }

    /**
     * Redraws all three rows from mEvent, so it must run after each change to it. The event's
     * profile must not be null, since its description is read.
     */
    private void updateTexts() {
        mProfileItem.setValue(mEvent.getProfile().getDescription());
        mStartItem.setValue(DateFormatHelper.formatDateToyyMMdd_HHmm(mEvent.getStart()));
        mEndItem.setValue(DateFormatHelper.formatDateToyyMMdd_HHmm(mEvent.getEnd()));
    }

    /**
     * Sends the descriptions in the queue's profile order. onActivityResult maps the returned
     * index back into the same list, so the two must keep that order. The current description is
     * passed as the one already selected.
     */
    private void pickProfile() {
        ArrayList<String> names = new ArrayList<>();
        for (ProfileDTO profile : mQueueDTO.getProfiles()) {
            names.add(profile.getDescription());
        }
        Intent intent = new Intent(this, StringPickerActivity.class);
        intent.putExtra(StringPickerActivity.SELECTABLE_STRINGS, names);
        intent.putExtra(StringPickerActivity.SELECTED_STRING, mEvent.getProfile().getDescription());
        intent.putExtra(StringPickerActivity.TITLE, getString(R.string.queue_event_profile));
        startActivityForResult(intent, REQUEST_PROFILE);
    }

    /**
     * Asks for the date and then the time of the start or the end.
     */
    private void pickTime(boolean start) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start ? mEvent.getStart() : mEvent.getEnd());
        // The date dialog writes the picked date into calendar before the time is asked for.
        new DateSelectorDialog(this, calendar, null, date -> TimePickerFragment
                .newInstance(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only hour and minute are replaced; the seconds and milliseconds of the
                        // old start or end stay as they were.
                        calendar.set(Calendar.HOUR_OF_DAY, msg.getData().getInt("hour"));
                        calendar.set(Calendar.MINUTE, msg.getData().getInt("minute"));
                        // setTime may still refuse this value; in that case only this local
                        // calendar has changed and mEvent keeps its old times.
                        setTime(start, calendar.getTime());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
                .show(getFragmentManager(), "eventTime")).show();
    }

    /**
     * Keeps the event only if it still starts before it ends; otherwise it is left as it was and a
     * warning is shown.
     */
    private void setTime(boolean start, Date time) {
        // Only the picked side is replaced and then compared with the other. For an event from
        // 15:00 to 16:00, picking an end of 15:00 is refused, because equal times fail the check.
        // Picking a start of 15:30 passes.
        Date newStart = start ? time : mEvent.getStart();
        Date newEnd = start ? mEvent.getEnd() : time;
        if (!newStart.before(newEnd)) {
            Snackbar.make(findViewById(android.R.id.content), R.string.queue_opening_hours_invalid_time, Snackbar.LENGTH_LONG).show();
            return;
        }
        mEvent.setStart(newStart);
        mEvent.setEnd(newEnd);
        updateTexts();
    }

    /**
     * RESULT_OK is used for all three actions, so the action code alone tells them apart.
     */
    private void finishWithAction(int action) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_EVENT, mEvent);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PROFILE && resultCode == RESULT_OK) {
            // The index is used directly on the queue's list of profiles. If the result carries no
            // index, it falls back to 0, the first profile.
            mEvent.setProfile(mQueueDTO.getProfiles().get(data.getIntExtra(StringPickerActivity.SELECTED_INDEX, 0)));
            updateTexts();
        }
    }
}
