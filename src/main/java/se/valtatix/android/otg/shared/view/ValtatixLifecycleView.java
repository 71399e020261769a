package se.valtatix.android.otg.shared.view;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * View that follows its host's lifecycle once added to it as an observer: the subscriptions it
 * handled are disposed when the host is destroyed.
 */
public class ValtatixLifecycleView extends LinearLayout implements LifecycleObserver {

    /**
     * One container for the view's whole life; clearing it empties the container without replacing
     * it.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public ValtatixLifecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * clear() keeps the container usable, so a view that is bound again still handles new work.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    public void onAny(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Every other event is ignored, so subscriptions stay alive through pause and stop.
            mCompositeDisposable.clear();
        }
    }

    protected void handleSubscription(Disposable disposable) {
        // Null is skipped, so callers may pass a subscription that was never made.
        if (disposable != null) mCompositeDisposable.add(disposable);
    }
}
