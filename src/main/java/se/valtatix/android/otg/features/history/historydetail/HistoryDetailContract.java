/*
 * Declares the three roles behind the history detail screen. The Interactor reads logged personal
 * and queue calls from cache or fetches them, adds and removes contacts through single observers,
 * and polls extension state. The Presenter extends ValtatixMediaplayerInterfaceRecordedCalls, so
 * it can serve as the player callback that HistoryDetailAdapter takes, and it forwards lifecycle
 * calls. The View receives grouped list results, contact and failure events and playback queries.
 * Methods that start a stream return a Disposable, and the View has handleSubscription and
 * removeSubscription for tracking them.
 */
package se.valtatix.android.otg.features.history.historydetail;

import android.content.Context;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.entity.EntityKey;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface HistoryDetailContract {

    interface Interactor {

        /**
         * Synchronous read of cached personal calls, as opposed to the streamed fetch below.
         */
        List<LoggedCallDTO> getLoggedPersonalCallsFromCache();

        /**
         * The result or error reaches the given single observer, not a return value.
         */
        void addContact(ContactDTO contact, DisposableSingleObserver<ContactDTO> singleObserver);

        void removeContact(ContactDTO contact, DisposableSingleObserver<ContactDTO> singleObserver);

        /**
         * Streams personal calls between from and to into the subscriber; the returned Disposable
         * cancels the fetch.
         */
        Disposable getLoggedPersonalCalls(DisposableSubscriber<List<LoggedCallDTO>> singleObserver, Date from, Date to);

        /**
         * Cached queue calls are looked up by the queue's entity key.
         */
        List<LoggedCallDTO> getLoggedQueueCallsFromCache(EntityKey entityKey);

        Disposable getLoggedQueueCalls(QueueDTO queueDTO, DisposableSubscriber<List<LoggedCallDTO>> queueCallSubscriber);

        /**
         * Delivers the extension list to the consumer on each poll; disposing the returned
         * Disposable ends the polling.
         */
        Disposable updateBLFPeriodically(Context context, Consumer<List<ExtensionDTO>> extensionsConsumer);

    }

    /**
     * Extending the player interface lets one presenter object handle both list actions and
     * recorded-call playback.
     */
    interface Presenter extends ValtatixMediaplayerInterfaceRecordedCalls {

        void addContact(ContactDTO contactDTO);

        void removeContact(ContactDTO contactDTO);

        void getLoggedCalls(Date from, Date to);

        void getLoggedCallsFromCache();

        /**
         * Lifecycle events are forwarded from the hosting view.
         */
        void onPause();
        void onResume();
        void onDestroy();

        void updateBLFPeriodically();

        void unSubscribe();
    }

    interface View {

        /**
         * sortedListKeys gives the group order, and listSubItems maps each group to its rows.
         */
        void publishListItems(ArrayList<RecyclerViewGroup> sortedListKeys, HashMap<RecyclerViewGroup, List<PresentableItem>> listSubItems, int indexOfPrevious);
        void publishUpdateFailed();

        Context getViewContext();

        void publishContactRemoved(ContactDTO contactDTO);

        void publishContactAdded(ContactDTO contactDTO);

        void publishAddContactFailed();

        void publishRemoveContactFailed();

        void handleSubscription(Disposable disposable);
        void removeSubscription(Disposable disposable);


        /**
         * Carries no data; the new extension state is read from the items themselves.
         */
        void publishNewBLFStatus();

        /**
         * Bracket a fetch of more personal calls: the first marks its start, the second its end.
         */
        void fetchMorePersonalLoggedCallsInProgress();

        void fetchMorePersonalLoggedCallsDone();

        boolean soundPlayingIsVisible(String mediaPlayingUrl);
    }
}
