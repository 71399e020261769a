/*
 * Holds the sort orders for service list items as an enum whose constants each wrap a comparator.
 * Both orders fall back to a shared title comparison, and the queue order first ranks queues in
 * which the logged-in user has a queue member.
 */
package se.valtatix.android.otg.features.service;

import java.util.Comparator;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.shared.utils.QueueInfo;
import se.valtatix.android.otg.shared.utils.QueueUtils;

public class ServiceComparators {

    /**
     * Null titles sort before non-null ones, empty titles sort after all other non-null titles,
     * and the rest compare in natural String order. Example: null, "B", "", "A" sorts as null,
     * "A", "B", "".
     */
    private static int comparePresentableItemTitles(PresentableItem item1, PresentableItem item2) {
        if (item1.getTitle() == null && item2.getTitle() != null)
            return -1;
        else if (item1.getTitle() != null && item2.getTitle() == null)
            return 1;
        else if (item1.getTitle() == null && item2.getTitle() != null)
            return 1;
        else if (item1.getTitle() == null && item2.getTitle() == null)
            return 0;
        else if ("".equals(item1.getTitle()) && "".equals(item2.getTitle()))
            return 0;
        else if ("".equals(item1.getTitle()))
            return 1;
        else if ("".equals(item2.getTitle()))
            return -1;
        else
            return item1.getTitle().compareTo(item2.getTitle());
    }

    public enum SortMode {
        NAME(new Comparator<PresentableItem>() {
            @Override
            public int compare(PresentableItem item1, PresentableItem item2) {
                return comparePresentableItemTitles(item1,item2);
            }
        }),

        /**
         * Queues in which the logged-in user's queue member exists sort first; ties, and any pair
         * that is not two queues, fall back to the title comparison. QueueInfo is rebuilt for both
         * items on every comparison.
         */
        QUEUE_SORT(new Comparator<PresentableItem>() {
            @Override
            public int compare(PresentableItem item1, PresentableItem item2) {
                if (item1 instanceof QueueItem && item2 instanceof QueueItem) {
                    QueueInfo queueInfo1 = QueueUtils.createQueueInfo(((QueueItem) item1).getQueueDTO(), ValtatixApplication.getLoggedInKey());
                    QueueInfo queueInfo2 = QueueUtils.createQueueInfo(((QueueItem) item2).getQueueDTO(), ValtatixApplication.getLoggedInKey());

                    if (queueInfo1.getMyQueueMember() != null && queueInfo2.getMyQueueMember() == null)
                        return -1;
                    else if (queueInfo1.getMyQueueMember() == null && queueInfo2.getMyQueueMember() != null)
                        return 1;
                    else
                        return comparePresentableItemTitles(item1, item2);
                } else {
                    return comparePresentableItemTitles(item1, item2);
                }
            }
        })
        ;

        private final Comparator<PresentableItem> mComparator;

        SortMode(Comparator<PresentableItem> comparator) {
            mComparator = comparator;
        }
        /**
         * Delegates to the wrapped comparator, so a constant can be used directly or through
         * getComparator in sort calls.
         */
        public int compare(PresentableItem item1, PresentableItem item2) {
            return mComparator.compare(item1, item2);
        }

        public Comparator<PresentableItem> getComparator() {
            return mComparator;
        }
    }
}
