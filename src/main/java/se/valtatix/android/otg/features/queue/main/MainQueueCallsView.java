/*
 * Draws the queue's call section from one QueueDTO. setup counts the live queue calls, wires the
 * header to the overview listener and rebuilds the rows. There is one row for each of the first
 * few logged calls held in the API client's cache under the queue's key, so the rows only show
 * what the cache already holds. Each call to setup replaces the rows and the listeners, so the
 * view can be set up again whenever the queue changes.
 */
package se.valtatix.android.otg.features.queue.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.LoggedCallsUtils;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.QueueCallDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.entity.QueueEntityKey;

/**
 * The number of calls waiting in the queue and being answered, which opens the queue overview when
 * tapped, and the latest calls from the queue's call log in the cache.
 */
public class MainQueueCallsView extends LinearLayout {

    /**
     * Upper limit on logged call rows. A cached list of 10 calls gives rows for items 0 to 2 only,
     * and a list of 2 gives 2 rows.
     */
    private static final int SHOWN_LOGGED_CALLS = 3;

    public interface QueueCallsListener {
        void makeCall(NumberDTO number);

        void startQueueOverview(QueueEntityKey queueEntityKey);

        void openDetailView(LoggedCallDTO loggedCallDTO);
    }

    private View mHeader;
    private TextView mInQueueText;
    private TextView mActiveCallsText;
    private LinearLayout mLoggedCalls;
    private View mEmptyText;

    public MainQueueCallsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.main_queue_calls, this);
        mHeader = findViewById(R.id.queue_calls_header);
        mInQueueText = findViewById(R.id.queue_calls_in_queue);
        mActiveCallsText = findViewById(R.id.queue_calls_active);
        mLoggedCalls = findViewById(R.id.queue_logged_calls);
        mEmptyText = findViewById(R.id.queue_logged_calls_empty);
    }

    /**
     * Expects a non-null queue. The listener is captured by the click handlers set here.
     */
    public void setup(QueueDTO queueDTO, QueueCallsListener listener) {
        int inQueue = 0;
        int active = 0;
        // A call counts as active only when getAnswered is Boolean.TRUE, and false or null counts
        // as waiting. For calls answered true, false and null this gives inQueue 2 and active 1.
        if (queueDTO.getQueueCalls() != null) {
            for (QueueCallDTO call : queueDTO.getQueueCalls()) {
                if (Boolean.TRUE.equals(call.getAnswered())) {
                    active++;
                } else {
                    inQueue++;
                }
            }
        }
        // Each label is the string resource followed by ": " and the count, for example the
        // in-queue label then ": 2".
        mInQueueText.setText(getContext().getString(R.string.queue_overview_header_in_queue) + ": " + inQueue);
        mActiveCallsText.setText(getContext().getString(R.string.queue_overview_header_active_calls) + ": " + active);
        mHeader.setOnClickListener(v -> listener.startQueueOverview(queueDTO.getKey()));

        // Old rows are removed first, so repeated setup calls do not stack rows.
        mLoggedCalls.removeAllViews();
        List<LoggedCallDTO> loggedCalls = ValtatixApplication.getAPIClient().getCache().getLoggedCalls(queueDTO.getKey());
        if (loggedCalls != null) {
            for (int i = 0; i < loggedCalls.size() && i < SHOWN_LOGGED_CALLS; i++) {
                addLoggedCall(loggedCalls.get(i), listener);
            }
        }
        // The empty text appears when no row was added, both for a null list and for an empty one.
        mEmptyText.setVisibility(mLoggedCalls.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * One row as in the queue overview's history: type icon, caller, number, time and a call
     * button when there is a number to call.
     */
    private void addLoggedCall(LoggedCallDTO loggedCall, QueueCallsListener listener) {
        // Inflated against the container without attaching, so the row gets the container's layout
        // params; it is added explicitly at the end.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.queue_overview_history, mLoggedCalls, false);
        NumberDTO number = loggedCall.getTelephoneNumber();
        // The same check decides the shown number and the call button, so a row without a number
        // shows the unknown text and no button.
        boolean hasNumber = ContactHelper.checkIfNumberDTOhasNumber(number);

        LoggedCallsUtils.setIconByLoggedCall(loggedCall, (ImageView) row.findViewById(R.id.call_type));
        ((TextView) row.findViewById(R.id.caller_name)).setText(loggedCall.getContact() != null
                ? ContactHelper.getContactTitleFromContact(loggedCall.getContact(), false) : getContext().getString(R.string.unknown));
        ((TextView) row.findViewById(R.id.caller_id)).setText(hasNumber
                ? ContactHelper.getDisplayNumberFromNumberDTO(number) : getContext().getString(R.string.unknown));
        ((TextView) row.findViewById(R.id.call_date)).setText(DateFormatHelper.formatBrief(getContext(), loggedCall.getStartTime(), true));

        View call = row.findViewById(R.id.call);
        call.setVisibility(hasNumber ? View.VISIBLE : View.GONE);
        // The click listener is set even when the button is hidden. The tap on the row itself
        // opens the detail view for this logged call.
        call.setOnClickListener(v -> listener.makeCall(number));
        row.setOnClickListener(v -> listener.openDetailView(loggedCall));
        mLoggedCalls.addView(row);
    }
}
