/*
 * Serves as a titled group header for the service list, sorting, hashing and comparing for
 * equality by title, so that groups with the same title share one key in maps such as the grouped
 * items passed to publishServiceList.
 */
package se.valtatix.android.otg.features.service;

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;

public class ServiceGroup extends RecyclerViewGroup implements Comparable<ServiceGroup>, PresentableItem {


    public ServiceGroup(String title) {
        super(title);
    }

    /**
     * Titled groups follow String.compareTo; for example, "Conferences" sorts before "Queues". An
     * untitled group against "Queues" gives -1, and any group compared with null gives -1.
     */
    @Override
    public int compareTo(ServiceGroup o) {

        // A null or empty title on either side sorts first; two untitled groups compare as equal.
        if (o != null && o.getTitle() != null && !o.getTitle().isEmpty()) {

            if (this.getTitle() != null && !this.getTitle().isEmpty()) {
                return this.getTitle().compareTo(o.getTitle());
            } else {
                return -1;
            }

        } else if (o == null) {
            return -1;
        } else {
            return (this.getTitle() != null && !this.getTitle().isEmpty()) ? 1 : 0;
        }
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when there is no title.
        if (getTitle() != null) {
            return getTitle().hashCode();
        } else {
            return super.hashCode();
        }
    }

    /**
     * Returns true only when both objects are ServiceGroups with non-null, equal titles; two
     * groups titled "Queues" are equal and share a hash code.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServiceGroup)) {
            return false;
        }

        if (obj != null) {
            ServiceGroup queueGroup = (ServiceGroup) obj;

            if (queueGroup.getTitle() != null && this.getTitle() != null) {
                return this.getTitle().equals(queueGroup.getTitle());
            }
        }
        return false;
    }

}
