/*
 * Builds the streams the service screen subscribes to. Each method turns one API client request
 * into a Flowable and wraps it in the shared retry and repeat policies. It then starts the request
 * on the IO scheduler and delivers results on the Android main thread. The five methods differ
 * only in the request call, its RequestConfig parameters and the number handed to both policies:
 * 5000 for queues and 10000 for the rest. Each returns the caller's own subscriber as the
 * Disposable, so disposing that subscriber ends the stream, including any pending retry or repeat.
 */
package se.valtatix.android.otg.features.service;

import android.content.Context;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.List;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;
import se.valtatix.api.internal.util.RequestConfig;

public class ServiceInteractor implements ServiceContract.Interactor {

    /**
     * Application context read once in the constructor and passed to every retry and repeat policy
     * below; nothing here reassigns it.
     */
    Context context;

    /**
     * Takes no arguments, so the context and the API client always come from the application
     * singleton rather than from the caller.
     */
    public ServiceInteractor() {
        context = ValtatixApplication.getAppContext();
    }

    @Override
    public Disposable getQueues(DisposableSubscriber<List<QueueDTO>> subscriber) {
        // Queues ask for CONTACT and LIVE data. toFlowable is needed because retryWhen and
        // repeatWhen are chained on a Flowable, and both work by resubscribing to this source.
        Flowable<List<QueueDTO>> observable = ValtatixApplication.getAPIClient().getQueues(
                new RequestConfig(RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE)).toFlowable();

        // retryWhen feeds each error to the retry policy and resubscribes when the policy emits;
        // if the policy completes or errors, that ends the stream. repeatWhen does the same for
        // normal completion, so the one response becomes repeated requests for as long as the
        // repeat policy keeps emitting. subscribeOn puts the first subscription on the IO
        // scheduler, and observeOn moves onNext, onError and onComplete to the main thread.
        // subscribeWith returns the subscriber itself.
        return observable
                .retryWhen(
                        throwableFlowable -> ObservableHelper.getRetryWhenPolicy(
                                throwableFlowable,
                                5000,
                                context
                        )
                )
                .repeatWhen(completedFlow -> ObservableHelper.getRepeatWhenPolicy(
                        completedFlow,
                        5000,
                        context
                ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber);
    }

    @Override
    public Disposable getRefers(DisposableSubscriber<List<ReferDTO>> subscriber) {
        // Refers ask for LIVE data only, without the CONTACT parameter the queue request adds. The
        // chain is otherwise the same as for queues but uses 10000 for both policies.
        Flowable<List<ReferDTO>> observable = ValtatixApplication.getAPIClient().getRefers(
                new RequestConfig(RequestConfig.RequestParam.LIVE)).toFlowable();

        return observable
                .retryWhen(
                        throwableFlowable -> ObservableHelper.getRetryWhenPolicy(
                                throwableFlowable,
                                10000,
                                context
                        )
                )
                .repeatWhen(completedFlow -> ObservableHelper.getRepeatWhenPolicy(
                        completedFlow,
                        10000,
                        context
                ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber);
    }

    @Override
    public Disposable getConferences(DisposableSubscriber<List<ConferenceDTO>> subscriber) {
        // Conferences and voicemails both request ALL and CONTACT.
        Flowable<List<ConferenceDTO>> observable = ValtatixApplication.getAPIClient().getConferences(
                new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT)).toFlowable();

        return observable
                .retryWhen(
                        throwableFlowable -> ObservableHelper.getRetryWhenPolicy(
                                throwableFlowable,
                                10000,
                                context
                        )
                )
                .repeatWhen(completedFlow -> ObservableHelper.getRepeatWhenPolicy(
                        completedFlow,
                        10000,
                        context
                ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber);
    }

    @Override
    public Disposable getVoicemails(DisposableSubscriber<List<VoicemailDTO>> subscriber) {
        Flowable<List<VoicemailDTO>> observable = ValtatixApplication.getAPIClient().getVoicemails(
                new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT)).toFlowable();

        return observable
                .retryWhen(
                        throwableFlowable -> ObservableHelper.getRetryWhenPolicy(
                                throwableFlowable,
                                10000,
                                context
                        )
                )
                .repeatWhen(completedFlow -> ObservableHelper.getRepeatWhenPolicy(
                        completedFlow,
                        10000,
                        context
                ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber);
    }

    @Override
    public Disposable getCustomerWidgetChannels(DisposableSubscriber<List<ChannelDTO>> subscriber) {
        // Widget channels request ALL alone.
        Flowable<List<ChannelDTO>> observable = ValtatixApplication.getAPIClient().getCustomerWidgetChannels(
                new RequestConfig(RequestConfig.RequestParam.ALL)).toFlowable();

        return observable
                .retryWhen(
                        throwableFlowable -> ObservableHelper.getRetryWhenPolicy(
                                throwableFlowable,
                                10000,
                                context
                        )
                )
                .repeatWhen(completedFlow -> ObservableHelper.getRepeatWhenPolicy(
                        completedFlow,
                        10000,
                        context
                ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber);
    }
}
