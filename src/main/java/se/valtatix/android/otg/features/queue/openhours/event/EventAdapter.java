/*
 * Turns calendar events into RecyclerView rows grouped under one header per day. initData expands
 * each event into one row per calendar day it covers, repeating recurring events every interval
 * weeks up to 520 weeks past the first end. It then sorts rows by start time, drops those starting
 * before today's midnight and inserts a header before each new day. Source events live in
 * mCalendarEventDTOList and the flattened rows in mUIListItems; remove, update, updateAll and add
 * edit the source list and rebuild every row from it.
 */
package se.valtatix.android.otg.features.queue.openhours.event;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.queue.openhours.CalendarUtils;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.api.internal.dto.CalendarEventDTO;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final Logger LOG = LoggerFactory.getLogger(EventAdapter.class);

    private final Context context;
    private List<UIListItem> mUIListItems;
    private List<CalendarEventDTO> mCalendarEventDTOList;

    private OnEventClickListener onEventClickListener;

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; HEADER is 1
     * and EVENT is 2.
     */
    private enum ListItemType {
        HEADER(1),
        EVENT(2);

        private final int value;

        ListItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Reads the row's type, so mUIListItems must already be built; the constructor runs
        // initData for that.
        return mUIListItems.get(position).listItemType.getValue();
    }

    public EventAdapter(Context context, List<CalendarEventDTO> calendarEvents, OnEventClickListener onEventClickListener) {
        this.context = context;
        this.onEventClickListener = onEventClickListener;
        initData(calendarEvents);
    }

    /**
     * Walks a recurring event forward by its interval in weeks, pairing each occurrence's start
     * (loopFrom) with its end (start) and collecting the day rows for each. Example: interval 2
     * and an end on a Monday give occurrences ending every second Monday until end plus 520 weeks;
     * each occurrence keeps the original length because both dates move by the same amount.
     */
    private List<UIListItem> parseRecurrence(CalendarEventDTO event) {
        List<UIListItem> eventRecurrenceList = new ArrayList<>();

        int PARSE_WEEKS_AHEAD = 104;
        // about ten years ahead
        Date loopTo = CalendarUtils.addWeeks(event.getEnd(), PARSE_WEEKS_AHEAD * 5);
        Date loopFrom = event.getStart();
        Date start = event.getEnd();
        // Occurrences already in the past are expanded here too; initData filters their rows out
        // after sorting.
        while (start.before(loopTo)) {
            eventRecurrenceList.addAll(generateUIListItems(loopFrom, start, event));
            start = CalendarUtils.addWeeks(start, event.getInterval());
            loopFrom = CalendarUtils.addWeeks(loopFrom, event.getInterval());
        }

        return eventRecurrenceList;
    }

    /**
     * Builds the rows for one occurrence from loopFrom to start. A same-day event gives one row:
     * "DAY 1/1" on the right when closed all day, otherwise the description with HH:MM-HH:MM and
     * an empty right text. The clock times always come from the event's own start and end, not
     * from loopFrom or start.
     */
    private List<UIListItem> generateUIListItems(Date loopFrom, Date start, CalendarEventDTO eventDTO) {

        List<UIListItem> eventRecurrenceList = new ArrayList<>();

        if (CalendarUtils.isSameDay(loopFrom, start)) {
            UIListItem oneDayItem = new UIListItem(ListItemType.EVENT, eventDTO, loopFrom);
            if (CalendarUtils.isClosedAllDay(eventDTO)) {
                oneDayItem.setText(eventDTO.getProfile().getDescription() , dayString(1, 1));
            } else {
                oneDayItem.setText(eventDTO.getProfile().getDescription() + " " + DateFormatHelper.formatDateToHHMM(eventDTO.getStart()) + "-" + DateFormatHelper.formatDateToHHMM(eventDTO.getEnd()), "");
            }

            eventRecurrenceList.add(oneDayItem);
        } else {
            // total is the day count that CalendarUtils.getSpan gives for the whole event and is
            // used as the denominator of every day counter.
            int total = CalendarUtils.getSpan(eventDTO);

            UIListItem firstDay = new UIListItem(ListItemType.EVENT, eventDTO, loopFrom);
            // A start at midnight needs no "from HH:MM" suffix on the first row.
            if (CalendarUtils.isMidnight(eventDTO.getStart())) {
                firstDay.setText(eventDTO.getProfile().getDescription(), dayString(1, total));
            } else {
                firstDay.setText(eventDTO.getProfile().getDescription() + " " + context.getString(R.string.from).toLowerCase() + " " + DateFormatHelper.formatDateToHHMM(eventDTO.getStart()), dayString(1, total));
            }
            eventRecurrenceList.add(firstDay);

            // With a span under 2 only the first-day row is produced, even though the two dates
            // fall on different days.
            if (total < 2) {
                return eventRecurrenceList;
            }

            int day;
            // Middle rows cover days 2 to total-1, each shifted day-1 days from loopFrom; the
            // break leaves day equal to total for the last row. Example: total 4 gives middle rows
            // "DAY 2/4" and "DAY 3/4" at loopFrom plus 1 and 2 days, then the last row "DAY 4/4"
            // at loopFrom plus 3 days.
            for (day = 2; day <= total; day++) {
                if (day == total) {
                    break;
                }

                UIListItem dayListItem = new UIListItem(ListItemType.EVENT, eventDTO, loopFrom, day - 1);
                dayListItem.setText(eventDTO.getProfile().getDescription(), dayString(day, total));
                eventRecurrenceList.add(dayListItem);
            }

            UIListItem lastDayListItem = new UIListItem(ListItemType.EVENT, eventDTO, loopFrom, day - 1);
            // Whether the last row shows "to HH:MM" is decided by the event's start being at
            // midnight, the same test as the first row.
            if (CalendarUtils.isMidnight(eventDTO.getStart())) {
                lastDayListItem.setText(eventDTO.getProfile().getDescription(), dayString(day, total));
            } else {
                lastDayListItem.setText(eventDTO.getProfile().getDescription() + " " + context.getString(R.string.to).toLowerCase() + " " + DateFormatHelper.formatDateToHHMM(eventDTO.getEnd()), dayString(day, total));
            }
            eventRecurrenceList.add(lastDayListItem);
        }

        return eventRecurrenceList;
    }

    /**
     * Rebuilds mUIListItems from scratch on every call and stores calendarEvents as the source
     * list, so callers may pass the list the adapter already holds.
     */
    private void initData(List<CalendarEventDTO> calendarEvents) {

        this.mCalendarEventDTOList = calendarEvents;

        mUIListItems = new ArrayList<>();

        GregorianCalendar today = new GregorianCalendar();
        // Today is set through setToMidnight, and rows whose start day is before it are dropped after
        // sorting.
        CalendarUtils.setToMidnight(today);

        for (CalendarEventDTO eventDTO : mCalendarEventDTOList) {

            // A non-null occurrence marks a recurring event; only its interval is read during
            // expansion.
            if (eventDTO.getOccurence() != null) { // recurring
                mUIListItems.addAll(parseRecurrence(eventDTO));
            } else {
                mUIListItems.addAll(generateUIListItems(eventDTO.getStart(), eventDTO.getEnd(), eventDTO));
            }
        }

        // sort after day
        Collections.sort(mUIListItems, (left, right) -> left.startDay.compareTo(right.startDay));

        // Rows to drop are collected first and removed in one call, so the list is not changed
        // while being indexed.
        List<UIListItem> before = new ArrayList<>();
        for (int i = 0; i < mUIListItems.size(); i++) {
            UIListItem current = mUIListItems.get(i);
            // Compared against midnight today, so a row starting earlier today stays while rows
            // from yesterday go; later-day rows of an event that began in the past still stay.
            if (current.getStartDay().before(today)) {
                before.add(current);
            }
        }
        mUIListItems.removeAll(before);

        if (mUIListItems.size() > 0) {

            UIListItem previous = null;
            // Inserting a header at i shifts current to i+1, so the next pass sees the same row
            // with previous already set to it and adds no second header. Example: Mon 9:00, Mon
            // 14:00, Tue 8:00 become header, Mon 9:00, Mon 14:00, header, Tue 8:00.
            for (int i = 0; i < mUIListItems.size(); i++) {
                UIListItem current = mUIListItems.get(i);

                // Because rows are sorted, a greater year or a greater day-of-year than the last
                // headed row means a new calendar day.
                if (previous == null || current.startDay.get(Calendar.YEAR) > previous.startDay.get(Calendar.YEAR) || current.startDay.get(Calendar.DAY_OF_YEAR) > previous.startDay.get(Calendar.DAY_OF_YEAR)) {
                    // The header carries the first row's event and start time;
                    // HeaderViewHolder.bind reads only the start time, and the event is printed by
                    // the debug log below.
                    UIListItem header = new UIListItem(ListItemType.HEADER, current.object, current.startDay.getTime());
                    mUIListItems.add(i, header);
                    previous = current;
                }
            }
        }

        // Debug dump of the source events and then of the built rows, one line each.
        LOG.debug("------------------------------ current rawdata -------------------------------");
        for (CalendarEventDTO eventDTO : mCalendarEventDTOList) {
            LOG.debug(CalendarUtils.calendarEventToString(eventDTO));
        }

        LOG.debug("---------------------------- current mUIListItems -----------------------------");
        for (UIListItem thing : mUIListItems) {
            if (thing.listItemType == ListItemType.EVENT) {
                LOG.debug("EVENT " + CalendarUtils.calendarEventToString(thing.object));
            }
            if (thing.listItemType == ListItemType.HEADER) {
                LOG.debug("HEADER " + CalendarUtils.calendarEventToString(thing.object));
            }
        }


    }

    /**
     * Builds the right-hand day counter; day 2 of 3 gives the upper-cased R.string.day text
     * followed by " 2/3".
     */
    private String dayString(int day, int total) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.context.getString(R.string.day).toUpperCase());
        sb.append(" ");
        sb.append(day);
        sb.append("/");
        sb.append(total);
        return sb.toString();
    }

    /**
     * One list row: its view type, the event it comes from, the left and right texts set by
     * setText, and the day it falls on. Header rows never get texts.
     */
    private class UIListItem {
        private ListItemType listItemType;
        private CalendarEventDTO object;
        private String left;
        private String right;
        private Calendar startDay;

        UIListItem(ListItemType listItemType, CalendarEventDTO object, Date startDay) {
            this.listItemType = listItemType;
            this.object = object;

            // A fresh Calendar per row, so shifting startDay with addDays leaves the passed Date
            // and other rows untouched.
            this.startDay = Calendar.getInstance();
            this.startDay.setTime(startDay);
        }

        UIListItem(ListItemType listItemType, CalendarEventDTO object, Date startDay, int addDays) {
            this(listItemType, object, startDay);
            // Adds calendar days, so each later day's row keeps the clock time of the occurrence
            // start.
            this.startDay.add(Calendar.DAY_OF_MONTH, addDays);
        }

        public void setText(String left, String right) {
            this.left = left;
            this.right = right;
        }

        public Calendar getStartDay() {
            return startDay;
        }
    }

    /**
     * Drops the first event whose key id equals the given one, then rebuilds through updateAll;
     * with no match the list is unchanged but still rebuilt and redrawn. Always returns true.
     */
    public boolean remove(CalendarEventDTO calendarEventDTO) {
        for (int i = 0; i < mCalendarEventDTOList.size(); i++) {
            CalendarEventDTO event = mCalendarEventDTOList.get(i);

            if (event.getKey().getId().compareTo(calendarEventDTO.getKey().getId()) == 0) {
                mCalendarEventDTOList.remove(i);
                break;
            }
        }

        return updateAll(mCalendarEventDTOList);

    }

    /**
     * Replaces the first event whose key id matches calendarEventDTO with calendarEventDTO2, then
     * rebuilds through updateAll like remove; always returns true.
     */
    public boolean update(CalendarEventDTO calendarEventDTO, CalendarEventDTO calendarEventDTO2) {

        LOG.debug("UPDATE");

        for (int i = 0; i < mCalendarEventDTOList.size(); i++) {

            CalendarEventDTO eventDTO = mCalendarEventDTOList.get(i);

            if (eventDTO.getKey().getId().compareTo(calendarEventDTO.getKey().getId()) == 0) {
                LOG.debug("Replace " + CalendarUtils.calendarEventToString(eventDTO) + " with " +  CalendarUtils.calendarEventToString(calendarEventDTO2));

                mCalendarEventDTOList.set(i, calendarEventDTO2);

                LOG.debug("Found and updated at " + i);
                break;
            }


        }

        return updateAll(mCalendarEventDTOList);
    }

    /**
     * Takes calendarEventDTOS as the new source list, rebuilds every row and tells the
     * RecyclerView all data changed; the result is always true.
     */
    public boolean updateAll(List<CalendarEventDTO> calendarEventDTOS) {
        this.mCalendarEventDTOList = calendarEventDTOS;
        initData(mCalendarEventDTOList);
        notifyDataSetChanged();
        return true;
    }

    /**
     * Appends to the current source list and rebuilds the rows through initData; the result is
     * always true.
     */
    public boolean add(CalendarEventDTO calendarEventDTO) {
        mCalendarEventDTOList.add(calendarEventDTO);
        initData(mCalendarEventDTOList);
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type code from getItemViewType maps to its own layout and holder class.
        if (viewType == ListItemType.HEADER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.valtatix_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == ListItemType.EVENT.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
            return new EventViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the view type, picks which bind runs; event holders also get the
        // click listener and context.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(mUIListItems.get(position));
        } else if (holder instanceof EventViewHolder) {
            ((EventViewHolder) holder).bind(mUIListItems.get(position), onEventClickListener, context);
        }
    }

    @Override
    public int getItemCount() {
        return mUIListItems.size();
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public View event_list_item;
        public TextView event_left;
        public TextView event_right;

        public EventViewHolder(View itemView) {
            super(itemView);
            event_list_item = itemView.findViewById(R.id.event_list_item);
            event_left = (TextView) itemView.findViewById(R.id.event_left);
            event_right = (TextView) itemView.findViewById(R.id.event_right);
        }

        public void bind(UIListItem uiListItem, OnEventClickListener onEventClickListener, final Context context) {
            CalendarEventDTO event = uiListItem.object;
            event_left.setText(uiListItem.left);
            event_right.setText(uiListItem.right);

            // Background comes from the event's profile id through
            // ImageHelperUtils.getColorFromInt, whose result is used as a colour resource id; both
            // texts are white on it.
            int color = ImageHelperUtils.getColorFromInt(event.getProfile().getKey().getId().intValue());
            event_list_item.setBackgroundColor(context.getResources().getColor(color));
            event_left.setTextColor(Color.WHITE);
            event_right.setTextColor(Color.WHITE);

            // The listener is captured per bind, and a null listener makes clicks do nothing.
            event_list_item.setOnClickListener(v -> {
                if (onEventClickListener != null) {
                    onEventClickListener.onEventClick(uiListItem.object);
                }
            });
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView eventDesc;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            eventDesc = (TextView) itemView.findViewById(R.id.title);
        }

        public void bind(UIListItem uiListItem) {
            // Header text is a short date from the row's startDay, formatted by
            // DateFormatHelper.getShortDateForThisWeek.
            eventDesc.setText(DateFormatHelper.getShortDateForThisWeek(eventDesc.getContext(), uiListItem.startDay.getTime()));
        }
    }

    /**
     * Receives the source event of a tapped row; every occurrence and day row of a recurring event
     * passes the same DTO.
     */
    public interface OnEventClickListener {
        void onEventClick(CalendarEventDTO event);
    }
}
