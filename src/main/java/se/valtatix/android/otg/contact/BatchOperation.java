package se.valtatix.android.otg.contact;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects contacts provider operations and applies them as one batch through the content
 * resolver, so a contact and its data rows are written together.
 */
final class BatchOperation {
    private static final Logger LOG = LoggerFactory.getLogger(BatchOperation.class);

    private final ContentResolver mResolver;
    /**
     * Operations are applied in the order they were added; back references from ContactOperations
     * are indexes into this list.
     */
    private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<>();

    public BatchOperation(Context context) {
        mResolver = context.getContentResolver();
    }

    /**
     * Also the index the next added operation will get, which ContactOperations keeps as its back
     * reference.
     */
    public int size() {
        return mOperations.size();
    }

    public void add(ContentProviderOperation operation) {
        mOperations.add(operation);
    }

    /**
     * Applies the queued operations and empties the batch; a failed batch is logged and dropped,
     * so the next sync writes those contacts again.
     */
    public void execute() {
        if (mOperations.isEmpty()) {
            return;
        }
        try {
            mResolver.applyBatch(ContactsContract.AUTHORITY, mOperations);
        } catch (RemoteException | OperationApplicationException e) {
            LOG.error("Storing contacts failed", e);
        }
        // Cleared whether or not the batch succeeded, so a later execute never applies these
        // operations twice.
        mOperations.clear();
    }
}
