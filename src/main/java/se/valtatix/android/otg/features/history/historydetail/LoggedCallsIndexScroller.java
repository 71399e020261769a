/*
 * Loads older logged calls when the history list is scrolled to its bottom, using the received
 * date of the last visible row as the point to continue from. onScrolled finds that row and reads
 * its date, fetchMoreLoggedCallsIfAllowed rejects a null date, and maxNumberOfCallsFetched decides
 * whether to ask the presenter for another page. The flag maxNumberOfLoggedCallsFetched and the
 * last date used are kept between scroll events. Once the flag is true, onScrolled does nothing
 * more for the life of this listener.
 */
package se.valtatix.android.otg.features.history.historydetail;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.features.queue.openhours.CalendarUtils;

public class LoggedCallsIndexScroller extends RecyclerView.OnScrollListener {

    private final Logger LOG = LoggerFactory.getLogger(LoggedCallsIndexScroller.class);

    private HistoryDetailContract.Presenter mPresenter;

    /**
     * Fixed when the listener is built, as four months before that moment; the paging cut-off is
     * compared against it.
     */
    Date fourMonthsBackDate;

    boolean maxNumberOfLoggedCallsFetched = false;

    /**
     * Date passed in the previous call to maxNumberOfCallsFetched; null until the first page
     * request.
     */
    Date previousDateUsed;

    public LoggedCallsIndexScroller(HistoryDetailContract.Presenter mPresenter) {
        fourMonthsBackDate = CalendarUtils.subtractMonthsToDate(4,new Date());
        this.mPresenter = mPresenter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // canScrollVertically(1) is false only when the list cannot move further down, so loading
        // starts at the bottom edge.
        if(!maxNumberOfLoggedCallsFetched && !recyclerView.canScrollVertically(1)) {
            // The list must use a LinearLayoutManager, or this cast fails.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int pos = layoutManager.findLastVisibleItemPosition();
            RecyclerView.ViewHolder lastItem = recyclerView.findViewHolderForLayoutPosition(pos);
            // No bound view holder at that position, or a row of another type, ends up in the
            // error branch and nothing is fetched.
            if(lastItem != null && lastItem instanceof HistoryDetailAdapter.ViewHolder) {
                Date dateOfLastItemInList = ((HistoryDetailAdapter.ViewHolder) lastItem).received;
                fetchMoreLoggedCallsIfAllowed(dateOfLastItemInList);
            }
            else {
                LOG.error("last item in list did not contain expected data, cannot fetch more logged calls");
            }
        }
    }

    private void fetchMoreLoggedCallsIfAllowed(Date lastItemInListDate) {
        if(lastItemInListDate != null) {
            boolean morePages = !maxNumberOfCallsFetched(lastItemInListDate);
            if(morePages && mPresenter != null) {
                // The last row's date is handed to the presenter as the position to page from.
                mPresenter.getLoggedCalls(null,lastItemInListDate);
            }
        }
        else {
            LOG.error("lastItemInListDate was null cannot fetch more loggedcalls");
            // A row without a date stops all later paging.
            maxNumberOfLoggedCallsFetched = true;
        }
    }

    /**
     * check if it has a chance of retrieving more calls (maximum of four months back is allowed)
     */
    private boolean maxNumberOfCallsFetched(Date lastItemInListDate) {
        // On the first call there is no previous date, so the date is stored and false is
        // returned. Later, the same date seen again means the last fetch added no older rows, so
        // paging stops. A new date stops paging only if the previous date is older than the
        // cut-off. If the last row first falls past the cut-off, one more fetch still runs, and
        // the next new date stops it.
        if (previousDateUsed != null) {
            if(previousDateUsed.equals(lastItemInListDate)) {
                maxNumberOfLoggedCallsFetched = true;
                return maxNumberOfLoggedCallsFetched;
            }
            else {
                maxNumberOfLoggedCallsFetched = false;
                if(previousDateUsed.before(fourMonthsBackDate)) {
                    maxNumberOfLoggedCallsFetched = true;
                }
                else {
                    maxNumberOfLoggedCallsFetched = false;
                }
            }
        }
        previousDateUsed = lastItemInListDate;
        return maxNumberOfLoggedCallsFetched;
    }
}
