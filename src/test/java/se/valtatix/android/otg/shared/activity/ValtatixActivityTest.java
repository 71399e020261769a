/*
 * Runs ResetPasswordActivity through Robolectric's setup (create, start, resume) and checks how it
 * tracks RxJava subscriptions: removeSubscription disposes one at once, while one only handed to
 * handleSubscription stays live until the activity is destroyed.
 */
package se.valtatix.android.otg.shared.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import se.valtatix.android.otg.accountreset.ResetPasswordActivity;

@RunWith(RobolectricTestRunner.class)
public class ValtatixActivityTest {

    @Test
    public void handledSubscriptionsAreDisposedWithTheActivity() {
        ActivityController<ResetPasswordActivity> controller = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        // Disposables.empty() gives a fresh, undisposed Disposable, so isDisposed shows only what
        // the activity did to it.
        Disposable kept = Disposables.empty();
        Disposable removed = Disposables.empty();
        controller.get().handleSubscription(kept);
        controller.get().handleSubscription(removed);
        controller.get().removeSubscription(removed);
        assertTrue(removed.isDisposed());
        assertFalse(kept.isDisposed());
        controller.destroy();
        assertTrue(kept.isDisposed());
    }
}
