/*
 * Wraps a queue record as a service list item, taking its title and contact from the record.
 */
package se.valtatix.android.otg.features.service;

import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.QueueDTO;

public class QueueItem extends ServiceItem {

    private QueueDTO mQueueDTO;

    public QueueItem(QueueDTO queueItem) {
        mQueueDTO = queueItem;
    }

    /**
     * Uses the queue description when set, otherwise a title built by ContactHelper; a null record
     * gives null.
     */
    public String getTitle() {
        if (mQueueDTO == null)
            return null;
        if (mQueueDTO.getDescription() != null)
            return mQueueDTO.getDescription();
        return ContactHelper.getQueueTitle(mQueueDTO);
    }

    public QueueDTO getQueueDTO() {
        return mQueueDTO;
    }

    @Override
    public ContactDTO getContact() {
        if (mQueueDTO != null) {
            return mQueueDTO.getContact();
        }
        return null;
    }
}
