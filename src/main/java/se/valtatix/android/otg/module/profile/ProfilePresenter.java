/*
 * Presenter for the profile settings screen, with two jobs: saving a chosen profile with an
 * optional end time, and keeping mElement (an extension, queue or refer) fresh from the API.
 * subscribe() starts a full fetch chosen by the element's runtime class. On success, that fetch
 * starts a repeating, retrying poller that replaces mElement on each result. All subscriptions are
 * registered with mBaseView, and each stored Disposable is removed from it before being replaced,
 * so a repeated subscribe does not stack pollers held in those fields.
 */
package se.valtatix.android.otg.module.profile;

import android.app.Activity;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.basecontracts.BaseContract;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.entity.ReferEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public class ProfilePresenter implements ProfileSettingsInterface.Presenter {
    protected static final Logger LOG = LoggerFactory.getLogger(ProfilePresenter.class);
    protected boolean mShowQueueLogin;
    /**
     * The element's class picks which request subscribe starts (ExtensionDTO, QueueDTO or
     * ReferDTO), and fetched results replace it. Any other value, including null, makes subscribe
     * do nothing.
     */
    protected Object mElement;
    protected Activity mActivity;
    protected BaseContract.View mBaseView;
    protected ProfileSettingsInterface.View mView;
    /**
     * One Disposable per request kind, kept so the next start can remove the previous one from the
     * base view.
     */
    private Disposable requestPeriodicQueueSub = null;
    private Disposable requestPeriodicReferSub = null;
    private Disposable requestPeriodicExtensionSub = null;
    private Disposable requestFullExtensionSub = null;
    /**
     * The in-flight save request, removed from the base view before a newer save replaces it.
     */
    private Disposable setProfileDisposable;

    /**
     * Leaves every field unset. With a null element, subscribe starts nothing.
     */
    public ProfilePresenter() {
    }

    public ProfilePresenter(Activity activity, Object element, boolean showQueueLogin, BaseContract.View baseView, ProfileSettingsInterface.View view) {
        mElement = element;
        mActivity = activity;
        mShowQueueLogin = showQueueLogin;
        mBaseView = baseView;
        mView = view;
    }

    @Override
    public void updateProfile(EntityKey profileKey, ProfileDTO profile, Date validUntil) {

        // A null end time means the profile has no end and is logged as UNTILFURTHERNOTICE. A
        // future time is logged as DEFAULT. A time equal to or before the current moment fails
        // after(), so it only shows an error toast, and nothing is saved or closed.
        if(validUntil == null) {
            updateProfileWithStatisticConstant(profileKey, profile, validUntil, StatisticsHelper.ProfileDuration.UNTILFURTHERNOTICE);
        } else if (validUntil.after(new Date())) {
            updateProfileWithStatisticConstant(profileKey, profile, validUntil, StatisticsHelper.ProfileDuration.DEFAULT);
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.presence_settings_active_time_bef_now_err), Toast.LENGTH_LONG).show();
        }
    }

    private void updateProfileWithStatisticConstant(EntityKey profileKey, ProfileDTO profile, Date validUntil, StatisticsHelper.ProfileDuration statisticConstant) {
        // Writes the end time into the caller's DTO and shows it in the view before the server
        // answers.
        profile.setActiveUntil(validUntil);
        mView.setActiveElement(profile);
        mBaseView.removeSubscription(setProfileDisposable);
        setProfileDisposable = ValtatixApplication.getAPIClient().setProfile(profileKey, profile)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<ProfileDTO>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // The observer disposes itself in both callbacks. On failure, only the
                        // stack trace is printed and the view keeps the profile shown above.
                        this.dispose();
                        ThrowableExtension.printStackTrace(throwable);
                    }

                    @Override
                    public void onSuccess(ProfileDTO profileDTO) {
                        this.dispose();
                    }
                });
        StatisticsHelper.logChangeProfileWithName(profile.getDescription(), statisticConstant);
        // Leaves the screen right after starting the request, without waiting for its result.
        mBaseView.getActivity().onBackPressed();
    }

    private void requestFullElement() {
        if (mElement instanceof ExtensionDTO) {
            requestFullExtension(((ExtensionDTO) mElement).getKey());
        } else if (mElement instanceof QueueDTO) {
            requestFullQueue(((QueueDTO) mElement).getKey());
        } else if (mElement instanceof ReferDTO) {
            requestFullRefer(((ReferDTO) mElement).getKey());
        }
    }

    protected void requestFullExtension(final ExtensionEntityKey key) {
        // Only the extension path also checks that the API client exists.
        if (mBaseView != null && ValtatixApplication.getAPIClient() != null) {
            mBaseView.removeSubscription(requestFullExtensionSub);
            // The full fetch asks for ALL plus LIVE data, while the periodic fetches below ask
            // only for CONTACT plus LIVE.
            requestFullExtensionSub = ValtatixApplication.getAPIClient().getExtension(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.LIVE), key)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(valtatixDTO -> {
                        // Content is read back from the API client's cache by key rather than
                        // taken from the emitted value, so it relies on getExtension having filled
                        // the cache.
                        updateContent(ValtatixApplication.getAPIClient().getCache().getExtension(key));
                        SubscriberErrorHandler.okRequest(mActivity);

                        // The previous poller is removed before a new one is stored, which keeps
                        // at most one stored extension poller when subscribe runs again.
                        mBaseView.removeSubscription(requestPeriodicExtensionSub);
                        requestPeriodicExtensionSub = requestPeriodicExtension(key);
                        mBaseView.handleSubscription(requestPeriodicExtensionSub);
                    }, throwable -> {
                        SubscriberErrorHandler.handleThrowable(mActivity, LOG, throwable);
                    });
            mBaseView.handleSubscription(requestFullExtensionSub);
        }
    }

    protected void requestFullRefer(final ReferEntityKey key) {
        if (mBaseView != null) {
            // This full-fetch Disposable is handed to the view but not kept in a field, so it is
            // not removed when subscribe runs again.
            mBaseView.handleSubscription(ValtatixApplication.getAPIClient().getRefer(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE), key)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(valtatixDTO -> {
                        updateContent(valtatixDTO);
                        SubscriberErrorHandler.okRequest(mActivity);

                        mBaseView.removeSubscription(requestPeriodicReferSub);
                        requestPeriodicReferSub = requestPeriodicRefer(key);
                        mBaseView.handleSubscription(requestPeriodicReferSub);
                    }, throwable -> {
                        SubscriberErrorHandler.handleThrowable(mActivity, LOG, throwable);
                    }));
        }
    }

    protected void requestFullQueue(final QueueEntityKey key) {
        if (mBaseView != null) {
            mBaseView.handleSubscription(ValtatixApplication.getAPIClient().getQueue(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE), key)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(valtatixDTO -> {
                        updateContent(valtatixDTO);
                        SubscriberErrorHandler.okRequest(mActivity);

                        mBaseView.removeSubscription(requestPeriodicQueueSub);
                        requestPeriodicQueueSub = requestPeriodicQueue(key);
                        mBaseView.handleSubscription(requestPeriodicQueueSub);
                    }, throwable -> {
                        SubscriberErrorHandler.handleThrowable(mActivity, LOG, throwable);
                    }));
        }
    }

    private Disposable requestPeriodicExtension(final ExtensionEntityKey key) {
        // The retry and repeat policies are given 3000 ms here, where the refer and queue pollers
        // pass 5000 ms.
        return ValtatixApplication.getAPIClient().getExtension(new RequestConfig(RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE), key)
                .retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, 3000, mActivity))
                .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, 3000, mActivity))
                .subscribeOn(Schedulers.io()).delay(5000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(restoretelavoxDTO -> {
                    updateContent(restoretelavoxDTO);
                    SubscriberErrorHandler.okRequest(mActivity);
                }, throwable -> {
                    SubscriberErrorHandler.handleThrowable(mActivity, LOG, throwable);
                });
    }

    private Disposable requestPeriodicRefer(final ReferEntityKey key) {
        return ValtatixApplication.getAPIClient().getRefer(new RequestConfig(RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE), key)
                .retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, 5000, mActivity))
                .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, 5000, mActivity))
                .delay(5000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(restoretelavoxDTO -> {
                    updateContent(restoretelavoxDTO);
                    SubscriberErrorHandler.okRequest(mActivity);
                }, throwable -> {
                    SubscriberErrorHandler.handleThrowable(mActivity, LOG, throwable);
                });
    }

    private Disposable requestPeriodicQueue(final QueueEntityKey key) {
        return ValtatixApplication.getAPIClient().getQueue(new RequestConfig(RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE), key)
                .retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, 5000, mActivity))
                .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, 5000, mActivity))
                .delay(5000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(restoretelavoxDTO -> {
                    updateContent(restoretelavoxDTO);
                    SubscriberErrorHandler.okRequest(mActivity);
                }, throwable -> {
                    SubscriberErrorHandler.handleThrowable(mActivity, LOG, throwable);
                });
    }

    /**
     * Only replaces the stored element. Nothing here pushes the new data to the view.
     */
    private void updateContent(Object content) {
        mElement = content;
    }

    @Override
    public void subscribe() {
        // Called from the fragment's onResume, so each resume starts a fresh full fetch.
        requestFullElement();
    }

}
