/*
 * Wraps the history screen's API calls and presenter work in RxJava streams. The completable
 * methods all run presenter.addExtensionAndContactToItems on an io thread and deliver completion
 * to the given observer on the Android main thread. getExtension also fetches on io and answers on
 * the main thread. getLoggedCalls returns the API Flowable without subscribing, so the caller
 * chooses its threads. The other methods return a Disposable that the caller keeps for cancelling.
 */
package se.valtatix.android.otg.features.history;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public class HistoryInteractor implements HistoryContract.Interactor
{
    @Override
    public Disposable getExtension(ExtensionEntityKey extensionKey, DisposableSingleObserver<ExtensionDTO> observer)
    {
        // Asks for the extension with the ALL and CONTACT request parameters.
        return ValtatixApplication.getAPIClient().getExtension(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT), extensionKey)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }

    @Override
    public Disposable getCallHistory(DisposableCompletableObserver observer, HistoryContract.Presenter presenter)
    {
        // The presenter's work runs on a background io thread. An exception thrown inside create
        // reaches the observer's onError instead of onComplete.
        return Completable.create(e ->
        {
            presenter.addExtensionAndContactToItems();
            e.onComplete();
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }

    @Override
    public Disposable getVoiceMessageHistory(DisposableCompletableObserver observer, HistoryContract.Presenter presenter)
    {
        return Completable.create(e ->
        {
            presenter.addExtensionAndContactToItems();
            e.onComplete();
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }

    @Override
    public Flowable<List<LoggedCallDTO>> getLoggedCalls()
    {
        // Reads the logged-in extension key at call time and requests calls with contact data.
        // Both trailing arguments are passed as null.
        ExtensionEntityKey extensionKey = ValtatixApplication.getLoggedInKey();
        RequestConfig requestConfig = new RequestConfig(RequestConfig.RequestParam.CONTACT);

        return ValtatixApplication.getAPIClient().getLoggedCalls(extensionKey, requestConfig, null, null);
    }

    @Override
    public Disposable getCompleteHistoryAsync(DisposableCompletableObserver observer, HistoryContract.Presenter presenter)
    {
        return Completable.create(e ->
        {
            presenter.addExtensionAndContactToItems();
            e.onComplete();
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }
}
