/*
 * Shows a time picker dialog that starts at a given hour and minute. The chosen time is posted to
 * a Handler as a Message whose data Bundle holds "hour" and "minute".
 */
package se.valtatix.android.otg.features.queue.openhours.event;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

//Reusable time picker fragment that sends the picked time to a Handler

public class TimePickerFragment extends DialogFragment  implements TimePickerDialog.OnTimeSetListener {
    private Handler mHandler;

    /**
     * The handler is kept in a field, not in the arguments, so only an instance built here reports
     * a picked time. The arguments carry the starting time.
     */
    public static TimePickerFragment newInstance(Handler handler, int timeSelected, int minSelected) {
        Bundle args = new Bundle();
        args.putInt("hour", timeSelected);
        args.putInt("minute", minSelected);
        TimePickerFragment picker = new TimePickerFragment();
        picker.mHandler = handler;
        picker.setArguments(args);
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // The current time is used only for a key missing from the arguments; newInstance always
        // sets both.
        int hour = args.getInt("hour", c.get(Calendar.HOUR_OF_DAY));
        int minute =  args.getInt("minute", c.get(Calendar.MINUTE));

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Bundle args = new Bundle();
        args.putInt("hour",hourOfDay);
        args.putInt("minute",minute);
        Message message = new Message();
        message.setData(args);
        // With no handler, the picked time is dropped.
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }
}
