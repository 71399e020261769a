/*
 * Shows a date picker in a title-less dialog and reports the chosen date once. The Calendar given
 * to the constructor is held in mCalendar; a new one for the current date and time is used if it
 * is null. onDateChanged writes each picked year, month and day into mCalendar, and onClick hands
 * mCalendar.getTime() to the callback when OK is pressed. Any button press dismisses the dialog,
 * so Cancel closes it without calling back.
 */
package se.valtatix.android.otg.features.queue.openhours.event;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.dialog.TimeDateSelectorDialog;

public class DateSelectorDialog extends Dialog implements View.OnClickListener, DatePicker.OnDateChangedListener {
    /**
     * This is the same object the caller passed in, so picking a date changes the caller's
     * Calendar in place, and its time-of-day fields are kept.
     */
    private Calendar mCalendar = null;
    private Date minDate;
    private final TimeDateSelectorDialog.OnTimeDateSelectedInterface onTimeDateSelectedInterface;

    public DateSelectorDialog(final Context context, final Calendar calendar, final Date minDate, final TimeDateSelectorDialog.OnTimeDateSelectedInterface onTimeDateSelectedInterface) {
        super(context);
        mCalendar = calendar;
        this.minDate = minDate;
        this.onTimeDateSelectedInterface = onTimeDateSelectedInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A null calendar falls back to the current date and time before the picker reads it
        // below.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        super.onCreate(savedInstanceState);

        // Android needs requestWindowFeature before setContentView; called after content is set it
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.datepicker);

        Button btnOK;
        Button btnCancel;

        final DatePicker datePickerView = (DatePicker) findViewById(R.id.calendarview);
        // Without a minDate, any date can be picked.
        if(minDate != null) {
            datePickerView.setMinDate(minDate.getTime());
        }
        datePickerView.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE), this);

        // before API 21 the first day of week is set on the CalendarView
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            datePickerView.getCalendarView().setFirstDayOfWeek(Calendar.MONDAY);
        } else {
            datePickerView.setFirstDayOfWeek(Calendar.MONDAY);
        }


        btnOK = (Button) findViewById(R.id.button_ok);
        btnOK.setTag("OK");

        btnCancel = (Button) findViewById(R.id.button_cancel);
        btnCancel.setTag("Cancel");

        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the tag "OK", compared ignoring case, triggers the callback; Cancel's tag and
        // untagged views fall through to dismiss.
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
        // Month is zero-based in both DatePicker and Calendar, so it passes straight through; hour
        // and minute stay as they were.
        mCalendar.set(year, monthOfYear, dayOfMonth);
    }

}
