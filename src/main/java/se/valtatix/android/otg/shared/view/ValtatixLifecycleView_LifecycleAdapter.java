/*
 * Forwards lifecycle events to ValtatixLifecycleView.onAny. When onAny is set and a
 * MethodCallsLogger is given, the call runs only if the logger approves "onAny" with type 4;
 * without a logger it always runs. Calls with onAny false do nothing.
 */
package se.valtatix.android.otg.shared.view;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class ValtatixLifecycleView_LifecycleAdapter implements GeneratedAdapter {
    final ValtatixLifecycleView mReceiver;

    ValtatixLifecycleView_LifecycleAdapter(ValtatixLifecycleView receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            if (!hasLogger || logger.approveCall("onAny", 4)) {
                this.mReceiver.onAny(owner, event);
            }

            return;
        }

    }
}
