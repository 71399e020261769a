/*
 * Loads the upgrade, then buys it. onCreate asks the server for the purchasable products.
 * showPurchasable keeps the first one that Utils.productIsPEP accepts and enables the buy button.
 * purchase then sends a PurchaseDTO wrapping that product. mPurchasable is set only in
 * showPurchasable, and the disabled button keeps purchase from running before then. Errors from
 * both requests reach the message line through showError.
 */
package se.valtatix.android.otg.features.purchase;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.PurchasableDTO;
import se.valtatix.api.internal.dto.PurchaseDTO;

/**
 * Offers the PEP upgrade that the server lists as purchasable and buys it through the server,
 * showing the server's answer: the recorded purchase or its refusal.
 */
public class FlowFreeUpgradeActivity extends ValtatixActivity
{
    private final Logger LOG = LoggerFactory.getLogger(FlowFreeUpgradeActivity.class);

    private TextView mDescription;
    private TextView mPrice;
    private TextView mMessage;
    private Button mBuyButton;
    private PurchasableDTO mPurchasable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_free_upgrade);
        setTitle(R.string.settings_pbxlicense_upgrade);

        mDescription = (TextView) findViewById(R.id.upgrade_description);
        mPrice = (TextView) findViewById(R.id.upgrade_price);
        mMessage = (TextView) findViewById(R.id.upgrade_message);
        mBuyButton = (Button) findViewById(R.id.upgrade_buy);
        // Nothing can be bought until the server has listed the upgrade.
        mBuyButton.setEnabled(false);
        // Clicks only reach purchase while the button is enabled, which happens only after an
        // upgrade has been found.
        mBuyButton.setOnClickListener(v -> purchase());

        // If the product list cannot be loaded, the button stays disabled and the message line
        // shows the failure.
        handleSubscription(getAPIClient().getPurchasableProducts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPurchasable, throwable -> showError(R.string.upgrade_failed, throwable)));
    }

    private void showPurchasable(List<PurchasableDTO> purchasables)
    {
        SubscriberErrorHandler.okRequest(this);
        // The first PEP product in the server's order is used; an empty list, or one without a PEP
        // product, shows the nothing-to-buy message.
        for (PurchasableDTO purchasable : purchasables) {
            if (Utils.productIsPEP(purchasable)) {
                mPurchasable = purchasable;
                mDescription.setText(purchasable.getDescription());
                mPrice.setText(getString(R.string.upgrade_price, String.valueOf(purchasable.getCost())));
                mBuyButton.setEnabled(true);
                // Returns here so that the nothing-to-buy message is shown only when no product
                // matched.
                return;
            }
        }
        mMessage.setText(R.string.upgrade_nothing_to_buy);
    }

    private void purchase()
    {
        // Disabled while the purchase is with the server, so it is sent once.
        mBuyButton.setEnabled(false);
        PurchaseDTO purchase = new PurchaseDTO();
        purchase.setPurchasable(mPurchasable);

        handleSubscription(getAPIClient().purchaseProduct(purchase)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    SubscriberErrorHandler.okRequest(this);
                    // The button stays disabled after a purchase succeeds, so this screen cannot
                    // send a second purchase.
                    mMessage.setText(R.string.upgrade_purchase_done);
                }, throwable -> {
                    showError(R.string.upgrade_purchase_refused, throwable);
                    // Enabled again after a refusal so the user can retry with the same product.
                    mBuyButton.setEnabled(true);
                }));
    }

    private void showError(int message, Throwable throwable)
    {
        SubscriberErrorHandler.handleThrowable(this, LOG, throwable);
        // The message resource is a format string filled with the error's own message.
        mMessage.setText(getString(message, throwable.getMessage()));
    }
}
