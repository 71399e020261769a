// Stands in for com.google.devtools.build.android.desugar.runtime.ThrowableExtension, the runtime
// helper that Android's desugaring tool puts into an APK; no package serves it.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
