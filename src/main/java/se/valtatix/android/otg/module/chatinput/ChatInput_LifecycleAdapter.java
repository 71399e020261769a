/*
 * Forwards lifecycle events from a LifecycleOwner to the ChatInput it wraps. ON_RESUME calls
 * resume(), ON_PAUSE calls pause(), and every other event does nothing. When a MethodCallsLogger
 * is passed, each call runs only if the logger approves it.
 */
package se.valtatix.android.otg.module.chatinput;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

/**
 * Generated automatically
 */
public class ChatInput_LifecycleAdapter implements GeneratedAdapter {

    final ChatInput mReceiver;

    ChatInput_LifecycleAdapter(ChatInput receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        final boolean hasLogger = logger != null;
        // The pass for ON_ANY handlers returns at once, since only per-event methods are wired
        // here.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("resume", 1)) {
                mReceiver.resume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("pause", 1)) {
                mReceiver.pause();
            }
            return;
        }
    }
}
