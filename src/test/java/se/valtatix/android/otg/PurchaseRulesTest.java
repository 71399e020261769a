/*
 * Runs the upgrade screen against the stub server after login. The buy button is enabled once an
 * offer has loaded, is disabled by the click, and is enabled again when the server's 402 answer is
 * shown as a refusal. Deleting the offer on the server then leaves a fresh screen with a message
 * and no enabled button.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.valtatix.android.otg.features.purchase.FlowFreeUpgradeActivity;

/**
 * The upgrade screen: a purchase the server refuses as unpaid is shown as refused and may be tried
 * again, and nothing can be bought when the server lists no upgrade.
 */
public class PurchaseRulesTest extends AppTestBase {

    @Test
    public void refusedPurchaseCanBeRetriedAndNothingIsBoughtWithoutAnOffer() throws Exception {
        login();
        FlowFreeUpgradeActivity upgrade = Robolectric.buildActivity(FlowFreeUpgradeActivity.class).setup().get();
        // The button is enabled only after the offer arrives, so the click waits for it.
        waitFor(() -> upgrade.findViewById(R.id.upgrade_buy).isEnabled());
        upgrade.findViewById(R.id.upgrade_buy).performClick();
        // Checked right after the click and before any wait, so the click itself must disable the
        // button, before the server answers.
        assertFalse(upgrade.findViewById(R.id.upgrade_buy).isEnabled());
        waitFor(() -> message(upgrade).length() > 0);
        assertEquals("The purchase was refused (HTTP 402 Payment Required)", message(upgrade));
        assertTrue(upgrade.findViewById(R.id.upgrade_buy).isEnabled());

        // The offer is removed on the stub server, which answers 204, so a newly built screen
        // finds nothing to buy.
        assertEquals(204, request("DELETE", "/purchases/available/purchasable-701", null).getResponseCode());
        FlowFreeUpgradeActivity nothing = Robolectric.buildActivity(FlowFreeUpgradeActivity.class).setup().get();
        waitFor(() -> message(nothing).length() > 0);
        assertEquals("There is no upgrade to buy", message(nothing));
        assertFalse(nothing.findViewById(R.id.upgrade_buy).isEnabled());
    }

    /**
     * Returns an empty string while no message is set, which is what the waits above poll on.
     */
    private static String message(FlowFreeUpgradeActivity activity) {
        return ((TextView) activity.findViewById(R.id.upgrade_message)).getText().toString();
    }
}
