/*
 * Shows a dialog in which the user sets one date and time, held in a single Calendar that every
 * picker change writes into. Two collapsible sections, a date picker and a 24-hour time picker,
 * open from header buttons, and opening one closes the other. Arrow icons show which section is
 * open. Each change rewrites the two summary labels from the Calendar. OK passes the Calendar's
 * time to the callback, and both OK and Cancel close the dialog.
 */
package se.valtatix.android.otg.shared.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;

public class TimeDateSelectorDialog extends Dialog implements View.OnClickListener, DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {

    /**
     * The constructor stores the caller's Calendar reference, so picker changes are written into
     * that same object; it may be null until onCreate fills it.
     */
    private Calendar mCalendar;
    /**
     * Set only by the four-argument constructor, and applied only to the date picker, not to the
     * time picker.
     */
    private Date minDate = null;

    private final OnTimeDateSelectedInterface onTimeDateSelectedInterface;

    private TimePicker mTimePicker = null;
    private View selectDateButton = null;
    private View selectTimeButton = null;

    private TextView selectedDate = null;
    private TextView selectedTime = null;

    private ImageView dateArrow = null;
    private ImageView timeArrow = null;

    public TimeDateSelectorDialog(Context context, Calendar cal, OnTimeDateSelectedInterface onTimeDateSelectedInterface) {
        super(context);
        this.mCalendar = cal;
        this.onTimeDateSelectedInterface = onTimeDateSelectedInterface;
    }

    public TimeDateSelectorDialog(Context context, Calendar cal, Date minDate, OnTimeDateSelectedInterface onTimeDateSelectedInterface) {
        this(context, cal, onTimeDateSelectedInterface);
        this.minDate = minDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A null calendar becomes the current time before any picker or label reads from it.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timedatepicker);

        selectedDate = (TextView) findViewById(R.id.selected_date);
        selectedTime = (TextView) findViewById(R.id.selected_time);

        dateArrow = (ImageView) findViewById(R.id.date_arrow);
        timeArrow = (ImageView) findViewById(R.id.time_arrow);
        // The starting arrows mark the time section as open and the date section as closed.
        updateButtonArrow(dateArrow, false);
        updateButtonArrow(timeArrow, true);

        selectDateButton = findViewById(R.id.select_date_button);
        selectTimeButton = findViewById(R.id.select_time_button);

        mTimePicker = (TimePicker) findViewById(R.id.timepicker);
        // The hour and minute are set before the listener is registered, so seeding the picker
        // does not call back into onTimeChanged.
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));

        mTimePicker.setOnTimeChangedListener(this);

        final DatePicker mDatePicker = (DatePicker) findViewById(R.id.calendarview);
        // Passing this as listener routes every later date change to onDateChanged.
        mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), this);

        if(minDate != null) {
            mDatePicker.setMinDate(minDate.getTime());
        }

        // Below Lollipop the first weekday must be set on the embedded CalendarView; from Lollipop
        // DatePicker has its own setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mDatePicker.getCalendarView().setFirstDayOfWeek(Calendar.MONDAY);
        } else {
            mDatePicker.setFirstDayOfWeek(Calendar.MONDAY);
        }

        // Seeds both labels from the starting Calendar before the user changes anything.
        updateButtonText();

        // Tapping an open section closes it, leaving both closed; tapping a closed one opens it
        // and closes the other, so at most one picker is shown.
        selectDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDatePicker.getVisibility() == View.VISIBLE) {
                    updateButtonArrow(dateArrow, false);
                    mDatePicker.setVisibility(View.GONE);
                } else {
                    updateButtonArrow(dateArrow, true);
                    updateButtonArrow(timeArrow, false);
                    mTimePicker.setVisibility(View.GONE);
                    mDatePicker.setVisibility(View.VISIBLE);
                }
            }
        });

        selectTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mTimePicker.getVisibility() == View.VISIBLE) {
                    updateButtonArrow(timeArrow, false);
                    mTimePicker.setVisibility(View.GONE);
                } else {
                    updateButtonArrow(timeArrow, true);
                    updateButtonArrow(dateArrow, false);
                    mDatePicker.setVisibility(View.GONE);
                    mTimePicker.setVisibility(View.VISIBLE);
                }
            }
        });

        // The tags let the shared onClick tell the two buttons apart.
        Button okButton = (Button) findViewById(R.id.button_ok);
        okButton.setTag("OK");
        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setTag("Cancel");

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only a view tagged "OK" (any case) delivers a result; Cancel, or OK with no callback,
        // just dismisses.
        if (v.getTag() != null) {
            if (((String) v.getTag()).equalsIgnoreCase("OK")) {
                Date date = mCalendar.getTime();
                if (onTimeDateSelectedInterface != null) {
                    onTimeDateSelectedInterface.onTimeDateSelected(date);
                }
            }
        }
        this.dismiss();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // This set keeps the existing hour and minute, and monthOfYear uses the same zero-based
        // months as Calendar.
        mCalendar.set(year, monthOfYear, dayOfMonth);
        mCalendar.set(Calendar.SECOND, 0);
        updateButtonText();
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        // A calendar at 09:30:45 given hour 14 and minute 5 becomes 14:05:00 on the same day.
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, 0);
        updateButtonText();
    }

    /**
     * The icon points up for an open section and down for a closed one, tinted the same grey
     * either way.
     */
    private void updateButtonArrow(ImageView arrow, boolean up) {
        if(up) {
            arrow.setImageDrawable(ImageHelperUtils.getDrawableInColor(getContext(), R.drawable.ic_arrow_drop_up_white_24dp, getContext().getResources().getColor(R.color.flow_mid_grey)));
        } else {
            arrow.setImageDrawable(ImageHelperUtils.getDrawableInColor(getContext(), R.drawable.ic_arrow_drop_down_white_24dp, getContext().getResources().getColor(R.color.flow_mid_grey)));
        }

    }

    /**
     * Both labels are re-read from mCalendar, so they always reflect the last picker change.
     */
    private void updateButtonText() {
        selectedDate.setText(DateFormatHelper.formatDateToyyyyMMdd(mCalendar.getTime()));
        selectedTime.setText(DateFormatHelper.formatDateToHHMM(mCalendar.getTime()));
    }

    /**
     * Receives the Date from Calendar.getTime, a new object, so later edits to the Calendar do not
     * change it.
     */
    public interface OnTimeDateSelectedInterface {
        void onTimeDateSelected(Date date);
    }
}
