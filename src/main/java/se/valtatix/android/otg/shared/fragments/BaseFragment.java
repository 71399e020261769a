/*
 * Base fragment that gives subclasses a lazily created Glide RequestManager and an RxJava
 * CompositeDisposable for their subscriptions. Disposables added through handleSubscription are
 * disposed on every pause and stop and the container is dropped on destroy. It also exposes the
 * host activity through call and main-view interfaces.
 */
package se.valtatix.android.otg.shared.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bumptech.glide.RequestManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.listeners.CallInterface;
import se.valtatix.android.otg.shared.listeners.MainActivityInterface;

public class BaseFragment extends Fragment implements ColleagueContract.GlideInterface {
    private static final Logger LOG = LoggerFactory.getLogger(BaseFragment.class);
    private Context context;
    protected RequestManager mRequestManager;

    /**
     * Holds the subclasses' subscriptions; it is non-null from construction until onDestroy sets
     * it to null.
     */
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public RequestManager getRequestManager() {
        if(null != mRequestManager) return mRequestManager;
        mRequestManager = GlideApp.with(this);
        return mRequestManager;
    }

    protected void handleSubscription(Disposable disposable) {
        // The null checks make registering after onDestroy a no-op rather than a crash.
        if (null != disposable && null != mCompositeDisposable) mCompositeDisposable.add(disposable);
    }

    protected void removeSubscription(Disposable disposable) {
        // Removing through CompositeDisposable also disposes the subscription, not just forgets
        // it.
        if (null != disposable && null != mCompositeDisposable) mCompositeDisposable.remove(disposable);
    }

    @Override
    public void onPause() {
        super.onPause();
        clear("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        clear("onStop");
    }

    private void clear(final String from) {
        // clear disposes every held subscription but leaves the container usable, so subscriptions
        // started after a pause can still be added; calling it on both pause and stop is harmless
        // when it is already empty.
        mCompositeDisposable.clear();
        LOG.debug("### BaseFragment " + from + " composite disposable size() after clear" + mCompositeDisposable.size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, handleSubscription and removeSubscription silently ignore their input.
        mCompositeDisposable = null;
    }

    /**
     * Throws ClassCastException if the host is not a ValtatixActivity.
     */
    protected CallInterface getCallView() {
        return (ValtatixActivity) getActivity();
    }

    /**
     * Returns null unless the host is a MainActivity, so callers must check hasMainView or handle
     * null.
     */
    protected MainActivityInterface getMainView() {
        if (hasMainView()) {
            return (MainActivityInterface) getActivity();
        }

        return null;
    }

    protected boolean hasMainView() {
        return getActivity() != null && getActivity() instanceof MainActivity;
    }
}
