/*
 * Edits the opening hours of one weekday, or of Monday to Friday together, in a queue's calendar.
 * onCreate reads the hours, calendar, queue, weekday, header and Monday-to-Friday flag from the
 * launching intent, then builds three exclusive choices (closed, open all day, open certain hours)
 * and two time rows. Each accepted change mutates openHoursDTO, refreshes the screen through
 * upateTexts and sends the whole calendar to the API through sendUpdate. Back hands the edited
 * calendar, hours and weekday to the caller as RESULT_OK.
 */
package se.valtatix.android.otg.features.queue.openhours.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.queue.openhours.OpenHoursUtils;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.CalendarDTO;
import se.valtatix.api.internal.dto.OpenHoursDTO;
import se.valtatix.api.internal.dto.QueueDTO;

public class QueueEditCalenderEvent extends ValtatixActivity
{
	/**
	 * Intent extra keys; EXTRA_CALENDAR, EXTRA_EVENT and EXTRA_WEEKDAY are reused as keys of the
	 * result intent in onBackPressed.
	 */
	public static final String EXTRA_EVENT = "EXTRA_CALENDAREVENT";
	public static final String EXTRA_CALENDAR = "EXTRA_CALENDAR";
	public static final String EXTRA_QUEUE = "EXTRA_QUEUE";
	public static final String EXTRA_WEEKDAY = "EXTRA_WEEKDAY";
	public static final String EXTRA_HEADER = "EXTRA_HEADER";
	public static final String EXTRA_MON_TO_FRI = "EXTRA_MON_TO_FRI";

	/**
	 * The hours being edited; the handlers change this object in place, and when monToFri is false
	 * this same object is stored in the calendar's map.
	 */
	private OpenHoursDTO openHoursDTO;
	private CalendarDTO mCalendarDTO;
	private QueueDTO mQueueDTO;
	private String mHeader;
	private CalendarDTO.WeekDay weekday;
	/**
	 * When true, sendUpdate copies the edited state onto the first five WeekDay values instead of
	 * storing it under weekday; false when the extra is missing.
	 */
	private boolean monToFri;
	/**
	 * Separator views, shown and hidden together with the two time rows.
	 */
	private View hideLine1, hideLine2;
	private RadioButton mClosedAllDayRadio, mOpenAllDayRadio, mOpenSomeHoursRadio;
	private TextView from, to;
	private LinearLayout fromTimeLayout, toTimeLayout;

	private static final Logger LOG = LoggerFactory.getLogger(QueueEditCalenderEvent.class);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		openHoursDTO = (OpenHoursDTO) i.getSerializableExtra(EXTRA_EVENT);
		mCalendarDTO = (CalendarDTO) i.getSerializableExtra(EXTRA_CALENDAR);
		mQueueDTO = (QueueDTO) i.getSerializableExtra(EXTRA_QUEUE);
		weekday = (CalendarDTO.WeekDay) i.getSerializableExtra(EXTRA_WEEKDAY);
		mHeader = i.getStringExtra(EXTRA_HEADER);
		monToFri = i.getBooleanExtra(EXTRA_MON_TO_FRI, false);

		// The layout must be set before any findViewById, and initActionBar reads mHeader, which
		// is assigned just above.
		setContentView(R.layout.activity_queue_opening_hours_edit);

		hideLine1 = findViewById(R.id.hide_line_1);
		hideLine2 = findViewById(R.id.hide_line_2);

		initActionBar(true);

		LinearLayout ll = (LinearLayout) findViewById(R.id.closed);
		TextView tv = (TextView) ll.findViewById(R.id.key);
		tv.setText(R.string.closed);
		mClosedAllDayRadio = (RadioButton) ll.findViewById(R.id.radio);
		// Each radio starts checked according to how OpenHoursUtils classifies the incoming hours.
		mClosedAllDayRadio.setChecked(OpenHoursUtils.isClosedAllDay(openHoursDTO));
		ll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A click on the option that is already selected does nothing, so no repeated API
				// update is sent; the other two radios are cleared by hand because each sits in
				// its own row.
				if (!mClosedAllDayRadio.isChecked())
				{
					mClosedAllDayRadio.setChecked(true);
					mOpenAllDayRadio.setChecked(false);
					mOpenSomeHoursRadio.setChecked(false);
					OpenHoursUtils.setClosedAllDay(openHoursDTO);
					LOG.debug(OpenHoursUtils.openHoursToString(openHoursDTO));
					upateTexts();
					sendUpdate();
				}
			}
		});

		ll = (LinearLayout) findViewById(R.id.open_all_day);
		tv = (TextView) ll.findViewById(R.id.key);
		tv.setText(R.string.open_as_closed_opposite);
		mOpenAllDayRadio = (RadioButton) ll.findViewById(R.id.radio);
		mOpenAllDayRadio.setChecked(OpenHoursUtils.isOpenAllDay(openHoursDTO));
		ll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!mOpenAllDayRadio.isChecked())
				{
					mOpenAllDayRadio.setChecked(true);
					mClosedAllDayRadio.setChecked(false);
					mOpenSomeHoursRadio.setChecked(false);
					OpenHoursUtils.setOpenAllDay(openHoursDTO);
					LOG.debug(OpenHoursUtils.openHoursToString(openHoursDTO));
					upateTexts();
					sendUpdate();
				}
			}
		});

		ll = (LinearLayout) findViewById(R.id.open_some_times);
		tv = (TextView) ll.findViewById(R.id.key);
		tv.setText(R.string.queue_opening_hours_open_certain_hours);
		mOpenSomeHoursRadio = (RadioButton) ll.findViewById(R.id.radio);
		mOpenSomeHoursRadio.setChecked(OpenHoursUtils.isIrregularDay(openHoursDTO));
		ll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!mOpenSomeHoursRadio.isChecked())
				{
					mOpenSomeHoursRadio.setChecked(true);
					mClosedAllDayRadio.setChecked(false);
					mOpenAllDayRadio.setChecked(false);
					OpenHoursUtils.setIrregularDay(openHoursDTO);
					LOG.debug(OpenHoursUtils.openHoursToString(openHoursDTO));
					upateTexts();
					sendUpdate();
				}
			}
		});

		fromTimeLayout = (LinearLayout) findViewById(R.id.from_time);
		fromTimeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The picker opens preset to the current start hour and minute.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(openHoursDTO.getStart());
				TimePickerFragment
						.newInstance(new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								// The picked hour and minute are set on a copy of the current
								// start, so its date and seconds stay unchanged.
								Calendar pickedTime = Calendar.getInstance();
								pickedTime.setTime(openHoursDTO.getStart());
								Bundle b = msg.getData();
								pickedTime.set(Calendar.HOUR_OF_DAY, b.getInt("hour"));
								pickedTime.set(Calendar.MINUTE, b.getInt("minute"));
								Calendar to = Calendar.getInstance();
								to.setTime(openHoursDTO.getEnd());
								// The start is accepted only if strictly before the end; with an
								// end of 17:00, picking 17:00 or later shows the warning and
								// leaves the hours untouched.
								if (pickedTime.getTimeInMillis() < to.getTimeInMillis())
								{
									openHoursDTO.setStart(pickedTime.getTime());
									upateTexts();
									sendUpdate();
								}
								else
									illegalTimeWarning();
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
						.show(getFragmentManager(), "timeStart");
			}
		});
		toTimeLayout = (LinearLayout) findViewById(R.id.to_time);
		toTimeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(openHoursDTO.getEnd());
				TimePickerFragment
						.newInstance(new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								Calendar pickedTime = Calendar.getInstance();
								// Built from the current end, so the end keeps its own date.
								pickedTime.setTime(openHoursDTO.getEnd());
								Bundle b = msg.getData();
								pickedTime.set(Calendar.HOUR_OF_DAY, b.getInt("hour"));
								pickedTime.set(Calendar.MINUTE, b.getInt("minute"));
								Calendar from = Calendar.getInstance();
								from.setTime(openHoursDTO.getStart());
								// The end must be strictly after the start, and 00:00 is always
								// rejected by the second test, whatever the comparison gives.
								if (pickedTime.getTimeInMillis() > from.getTimeInMillis() && (b.getInt("hour") != 0 || b.getInt("minute") != 0))
								{
									openHoursDTO.setEnd(pickedTime.getTime());
									upateTexts();
									sendUpdate();
								}
								else
									illegalTimeWarning();
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
						.show(getFragmentManager(), "timeStart");
			}
		});

		// from and to must be assigned before the upateTexts call at the end of onCreate, which
		// writes into them.
		from = (TextView) fromTimeLayout.findViewById(R.id.value);
		to = (TextView) toTimeLayout.findViewById(R.id.value);
		((TextView) fromTimeLayout.findViewById(R.id.key)).setText(R.string.from);
		((TextView) toTimeLayout.findViewById(R.id.key)).setText(R.string.to);
		fromTimeLayout.findViewById(R.id.right_arrow).setVisibility(View.GONE);
		toTimeLayout.findViewById(R.id.right_arrow).setVisibility(View.GONE);
		upateTexts();
	}

	/**
	 * Shows the start and end as HH:MM and shows the time rows and separators only for irregular
	 * hours, hiding all four otherwise. It logs the whole calendar, so mCalendarDTO must not be
	 * null here.
	 */
	private void upateTexts()
	{
		LOG.debug("The event = " + OpenHoursUtils.openHoursToString(openHoursDTO) + "\n");
		LOG.debug(OpenHoursUtils.openingHoursToString(mCalendarDTO.getOpeningHours()));
		from.setText(DateFormatHelper.formatDateToHHMM(openHoursDTO.getStart()));
		to.setText(DateFormatHelper.formatDateToHHMM(openHoursDTO.getEnd()));
		if (OpenHoursUtils.isIrregularDay(openHoursDTO))
		{
			fromTimeLayout.setVisibility(View.VISIBLE);
			toTimeLayout.setVisibility(View.VISIBLE);
			hideLine1.setVisibility(View.VISIBLE);
			hideLine2.setVisibility(View.VISIBLE);
		}
		else
		{
			fromTimeLayout.setVisibility(View.GONE);
			toTimeLayout.setVisibility(View.GONE);
			hideLine1.setVisibility(View.GONE);
			hideLine2.setVisibility(View.GONE);
		}

	}


	/**
	 * Hands the edited calendar, hours and weekday back as RESULT_OK and finishes without calling
	 * super; the custom toolbar back button also ends up here.
	 */
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
		intent.putExtra(EXTRA_CALENDAR, mCalendarDTO);
		intent.putExtra(EXTRA_EVENT, openHoursDTO);
		intent.putExtra(EXTRA_WEEKDAY, weekday);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@SuppressWarnings("deprecation")
	protected void initActionBar(boolean enableBack)
	{
		// Replaces the default home, up and title display with a custom view that shows mHeader
		// and a back button.
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		View custom = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);
		View backButtonArea = custom.findViewById(R.id.toolbar_back_button_area);

		ImageView customBackButton = (ImageView) custom.findViewById(R.id.toolbar_back_button);
		customBackButton.setVisibility(View.VISIBLE);
		View.OnClickListener backButtonClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		};
		customBackButton.setOnClickListener(backButtonClickListener);
		// The icon and the area around it share one listener, so a tap on either one goes back.
		backButtonArea.setOnClickListener(backButtonClickListener);

		TextView actionBarLvl2 = (TextView) custom.findViewById(R.id.actionbar_lvl2_text);
		actionBarLvl2.setText(mHeader);
		custom.findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);
		custom.findViewById(R.id.edit_press_area).setVisibility(View.INVISIBLE);
		mActionBar.setCustomView(custom);
		mActionBar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar so its content insets can be zeroed, letting
		// the custom view span the full width.
		final Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
		parent.setContentInsetsAbsolute(0, 0);
		// Marks the screen offline when SubscriberErrorHandler reports no connection.
		updateOfflineStatus(!SubscriberErrorHandler.isOnline());
	}

	private void sendUpdate()
	{
		// Without a calendar or an API client the edit stays local only and nothing is sent.
		if (mCalendarDTO != null && ValtatixApplication.getAPIClient() != null)
		{
			// When editing Monday to Friday together, copy the edited hours to the first five weekdays
			if (monToFri)
			{
				// Each of the first five WeekDay constants takes on the same state as the edited
				// hours.
				for (int i = 0; i < 5; i++)
				{
					CalendarDTO.WeekDay day = CalendarDTO.WeekDay.values()[i];
					OpenHoursDTO ohtmp = mCalendarDTO.getOpeningHours().get(day);
					// The state of the edited hours decides which setter is applied to each day's
					// own OpenHoursDTO.
					if (OpenHoursUtils.isOpenAllDay(openHoursDTO))
						OpenHoursUtils.setOpenAllDay(ohtmp);
					else if (OpenHoursUtils.isClosedAllDay(openHoursDTO))
						OpenHoursUtils.setClosedAllDay(ohtmp);
					else
					{
						OpenHoursUtils.setIrregularDay(ohtmp);
						// For certain hours only the hour and minute are copied onto each day's
						// existing start and end Dates, so each day keeps its own date.
						ohtmp.getStart().setHours(openHoursDTO.getStart().getHours());
						ohtmp.getStart().setMinutes(openHoursDTO.getStart().getMinutes());
						ohtmp.getEnd().setHours(openHoursDTO.getEnd().getHours());
						ohtmp.getEnd().setMinutes(openHoursDTO.getEnd().getMinutes());
					}
					// Puts back the same object that was read, so the map keeps the changed entry
					// under the same key.
					mCalendarDTO.getOpeningHours().put(day, ohtmp);
				}
			}
			else
			{
				// Single-day mode stores the edited object itself under the weekday from the
				// intent.
				mCalendarDTO.getOpeningHours().put(weekday, openHoursDTO);
			}
			// Sends the whole calendar for the queue's key on the io scheduler and handles the
			// result on the main thread, so SubscriberErrorHandler can work with this activity's
			// views.
			ValtatixApplication.getAPIClient().doUpdateOpeningHours(mQueueDTO.getKey(), mCalendarDTO).
					subscribeOn(Schedulers.io()).
					observeOn(AndroidSchedulers.mainThread()).
					subscribe(new DisposableSingleObserver<Boolean>()
					{
						@Override
						public void onSuccess(Boolean aBoolean)
						{
							SubscriberErrorHandler.okRequest(QueueEditCalenderEvent.this);
						}

						@Override
						public void onError(Throwable e)
						{
							SubscriberErrorHandler.handleThrowable(QueueEditCalenderEvent.this, LOG, e);
						}
					});
		}
	}

	/**
	 * A long Snackbar on the content view with red action text tells the user that the picked time
	 * was rejected; the hours stay as they were.
	 */
	private void illegalTimeWarning()
	{
		Snackbar.make(findViewById(android.R.id.content), R.string.queue_opening_hours_invalid_time, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED).show();
	}


}
