/*
 * Fetches the data for a call-history detail screen from the application's shared API client:
 * periodically refreshed extension lists, logged personal or queue calls, cached copies of those
 * calls, and contact creation and deletion. Each network method runs its request on the io
 * scheduler and delivers results on the Android main thread to the subscriber or observer the
 * caller supplies. Methods returning a Disposable hand back the subscription so the caller can
 * cancel it. The cache methods read synchronously on the calling thread.
 */
package se.valtatix.android.otg.features.history.historydetail;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public class HistoryDetailInteractor implements HistoryDetailContract.Interactor {

    /**
     * Errors and completions of the live extensions request both go to ObservableHelper policies
     * with 3000 and the context, so the stream can resubscribe after a failure or a finished
     * response; the returned Disposable is the way to stop it.
     */
    @Override
    public Disposable updateBLFPeriodically(Context context, Consumer<List<ExtensionDTO>> subscriber) {
        return ValtatixApplication.getAPIClient().getExtensions(new RequestConfig(RequestConfig.RequestParam.LIVE))
                .retryWhen((errors) -> ObservableHelper.getRetryWhenPolicy(errors, 3000, context))
                .repeatWhen((completions) -> ObservableHelper.getRepeatWhenPolicy(completions, 3000, context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Scopes the request to the logged-in user's key and the given date range; subscribeWith
     * returns the passed subscriber itself as the Disposable.
     */
    @Override
    public Disposable getLoggedPersonalCalls(DisposableSubscriber<List<LoggedCallDTO>> subscriber, Date startDate, Date endDate) {
        return ValtatixApplication.getAPIClient().getLoggedCalls(ValtatixApplication.getLoggedInKey(), new RequestConfig(RequestConfig.RequestParam.RECORDINGS), startDate, endDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber);
    }

    /**
     * Reads the logged-in key's entry straight from the client cache, with no scheduler switch.
     */
    @Override
    public List<LoggedCallDTO> getLoggedPersonalCallsFromCache() {
        return ValtatixApplication.getAPIClient().getCache().getLoggedCalls(ValtatixApplication.getLoggedInKey());
    }

    /**
     * The queue must be non-null because its key is read before any request is made.
     */
    @Override
    public Disposable getLoggedQueueCalls(QueueDTO queue, DisposableSubscriber<List<LoggedCallDTO>> subscriber) {
        // Passes null where the personal request passes dates, converts the result to a Flowable
        // and delays it 3000 milliseconds before it reaches the subscriber.
        return ValtatixApplication.getAPIClient().getLoggedCallsQueues(queue.getKey(), new RequestConfig(RequestConfig.RequestParam.CONTACT), null)
                .toFlowable()
                .delay(3000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber);
    }

    @Override
    public List<LoggedCallDTO> getLoggedQueueCallsFromCache(EntityKey queueKey) {
        return ValtatixApplication.getAPIClient().getCache().getLoggedCalls(queueKey);
    }

    /**
     * Nothing is returned, so disposing the passed observer is how a caller cancels the create
     * request; removeContact follows the same pattern.
     */
    @Override
    public void addContact(ContactDTO contact, DisposableSingleObserver<ContactDTO> observer) {
        ValtatixApplication.getAPIClient().createContactDTO(contact)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void removeContact(ContactDTO contact, DisposableSingleObserver<ContactDTO> observer) {
        ValtatixApplication.getAPIClient().deleteContactDTO(contact)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

}
