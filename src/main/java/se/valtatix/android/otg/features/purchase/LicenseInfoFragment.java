/*
 * Loads the PBX licence each time the fragment starts and writes it into four text views.
 * onCreateView finds the views. onStart sends the request on an io thread and handles the answer
 * on the main thread. There, showLicense fills name, description, monthly cost and service limit,
 * or the error handler puts the failure text in the name field.
 */
package se.valtatix.android.otg.features.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.PbxLicenseProductDTO;

/**
 * Shows the customer's current PBX licence as the server gives it, or the server's refusal.
 */
public class LicenseInfoFragment extends ValtatixSecondPaneFragment
{
    /**
     * Tag under which LicenseInfoActivity adds this fragment, so it can be found in the fragment
     * manager again.
     */
    public static String FRAGMENT_TAG = "LICENSE_INFO_FRAGMENT";
    private final Logger LOG = LoggerFactory.getLogger(LicenseInfoFragment.class);

    private TextView mName;
    private TextView mDescription;
    private TextView mMonthCost;
    private TextView mServiceLimit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view goes into the inherited view field, and ButterKnife's binder into the
        // inherited unbinder. The method returns whatever super.onCreateView gives, not this view
        // directly.
        view = inflater.inflate(R.layout.fragment_license_info, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The four text views must be set here, because the handlers in onStart write to them.
        mName = (TextView) view.findViewById(R.id.license_name);
        mDescription = (TextView) view.findViewById(R.id.license_description);
        mMonthCost = (TextView) view.findViewById(R.id.license_month_cost);
        mServiceLimit = (TextView) view.findViewById(R.id.license_service_limit);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Asked on every start: subscriptions of this fragment are disposed when it pauses.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // The request runs on an io thread. Both outcomes come back on the main thread, because
        // both of them set text views.
        handleSubscription(ValtatixApplication.getAPIClient().getPBXLicense()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLicense, throwable -> {
                    SubscriberErrorHandler.handleThrowable(getContext(), LOG, throwable);
                    // Only the name field changes on failure. Description, cost and limit keep
                    // whatever they showed before, which is the layout's text on a first load.
                    mName.setText(getString(R.string.license_info_failed, throwable.getMessage()));
                }));
    }

    private void showLicense(PbxLicenseProductDTO license)
    {
        SubscriberErrorHandler.okRequest(getContext());
        mName.setText(license.getName());
        mDescription.setText(license.getDescription());
        // The getString argument goes through valueOf, so a cost of 99 is formatted as "99" and a
        // missing cost as "?". The service limit is handled the same way.
        mMonthCost.setText(getString(R.string.license_info_month_cost, valueOf(license.getMonthCost())));
        mServiceLimit.setText(getString(R.string.license_info_service_limit, valueOf(license.getPbxServiceLimit())));
    }

    /**
     * A figure the server did not give is shown as "?".
     */
    private static String valueOf(Object figure)
    {
        return figure == null ? "?" : figure.toString();
    }
}
