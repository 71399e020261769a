/*
 * Declares the contracts shared by presenters and views, where a view exposes its activity and
 * contexts and takes RxJava disposables to track or release.
 */
package se.valtatix.android.otg.basecontracts;

import android.app.Activity;
import android.content.Context;

import io.reactivex.disposables.Disposable;

public interface BaseContract {

    interface Presenter {

    }

    interface View {

        Activity getActivity();
        Context getViewContext();
        Context getAppContext();
        void removeSubscription(Disposable disposable);
        void handleSubscription(Disposable disposable);
    }

    interface LambdaRx {
    }
}
