/*
 * Routes lifecycle events to a ValtatixCollapsingAvatar. Only ON_STOP has an effect, and it calls
 * onDestroy; onAny dispatches return immediately. When a MethodCallsLogger is supplied, it must
 * approve the call, which keeps onDestroy from running twice for the same event.
 */
package se.valtatix.android.otg.shared.view;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class ValtatixCollapsingAvatar_LifecycleAdapter implements GeneratedAdapter {
    final ValtatixCollapsingAvatar mReceiver;

    ValtatixCollapsingAvatar_LifecycleAdapter (ValtatixCollapsingAvatar receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
            }
            return;
        }
    }
}
