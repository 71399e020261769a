/*
 * Shows the subscription figures the extension already holds at once, then refreshes them from the
 * server. onCreateView fills the labels from the extension's cached subscription when it has one.
 * onStart then fetches the subscription by the extension's key and redraws the labels through
 * showSubscription. The request is a Maybe: a value redraws everything, an empty result shows
 * "none", and an error shows the failure in the this-month row. In those two last cases the
 * top-ups and last-month rows keep their earlier text. Requests go through handleSubscription,
 * which ties their disposal to the fragment.
 */
package se.valtatix.android.otg.features.mobiledata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.MobileSubscriptionDTO;
import se.valtatix.api.internal.dto.MobileUsageDTO;
import se.valtatix.api.internal.dto.SimCardDTO;

/**
 * Shows the mobile data figures of the extension given under "MOBILEDATA": the main SIM card's use
 * this and last month and the month's top-ups, as the server gives them.
 */
public class MobileDataFragment extends ValtatixSecondPaneFragment
{
    public static String FRAGMENT_TAG = "MOBILE_DATA_FRAGMENT";
    public static final String EXTRA_MOBILEDATA = "MOBILEDATA";
    private final Logger LOG = LoggerFactory.getLogger(MobileDataFragment.class);

    private ExtensionDTO mExtension;
    private TextView mUsedThisMonth;
    private TextView mUsedLastMonth;
    private TextView mTopUps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_mobile_data, container, false);
        unbinder = ButterKnife.bind(this, view);
        mUsedThisMonth = (TextView) view.findViewById(R.id.mobile_data_used_this_month);
        mUsedLastMonth = (TextView) view.findViewById(R.id.mobile_data_used_last_month);
        mTopUps = (TextView) view.findViewById(R.id.mobile_data_top_ups);

        // The argument must be an ExtensionDTO; every later step reads it.
        mExtension = (ExtensionDTO) getArguments().getSerializable(EXTRA_MOBILEDATA);
        // With no cached subscription, the labels keep their layout text until the request
        // answers.
        if (mExtension.getMobileSubscription() != null) {
            showSubscription(mExtension.getMobileSubscription());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The figures are asked for again on every start: subscriptions of this fragment are disposed
     * when it pauses.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // The fetch uses only the extension's key, so the figures shown come from the server's
        // current data and not from the cached DTO.
        handleSubscription(ValtatixApplication.getAPIClient().getMobileSubscription(mExtension.getKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableMaybeObserver<MobileSubscriptionDTO>() {
                    @Override
                    public void onSuccess(MobileSubscriptionDTO mobileSubscriptionDTO) {
                        SubscriberErrorHandler.okRequest(getContext());
                        showSubscription(mobileSubscriptionDTO);
                    }

                    @Override
                    public void onComplete() {
                        SubscriberErrorHandler.okRequest(getContext());
                        // Only the this-month row changes; the top-ups and last-month rows keep
                        // what they showed before.
                        mUsedThisMonth.setText(R.string.mobile_data_none);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        SubscriberErrorHandler.handleThrowable(getContext(), LOG, throwable);
                        // The error's own message is put into the failure text.
                        mUsedThisMonth.setText(getString(R.string.mobile_data_failed, throwable.getMessage()));
                    }
                }));
    }

    private void showSubscription(MobileSubscriptionDTO subscription)
    {
        // Each figure passes through valueOf, so a top-up count of 2 with no known limit shows as
        // 2 and "?".
        mTopUps.setText(getString(R.string.mobile_data_top_ups, valueOf(subscription.getTopUpThisMonth()), valueOf(subscription.getTopUpMaxLimit())));

        MobileUsageDTO usage = null;
        if (subscription.getSimcards() != null) {
            // For cards A (not main), B (main) and C (not main), A's usage is taken first, B's
            // replaces it, and C's is skipped. When several cards are main, the last of them wins.
            // A card with null usage leaves the slot open for the next card. A null flag counts as
            // not main.
            for (SimCardDTO simCard : subscription.getSimcards()) {
                // The main SIM card's figures are shown, or the first card's when none is main.
                if (usage == null || Boolean.TRUE.equals(simCard.getIsMainSimcard())) {
                    usage = simCard.getUsage();
                }
            }
        }
        // No card list, an empty list, or cards that all have null usage show "none" and clear the
        // last-month row.
        if (usage == null) {
            mUsedThisMonth.setText(R.string.mobile_data_none);
            mUsedLastMonth.setText(null);
        } else {
            mUsedThisMonth.setText(getString(R.string.mobile_data_used_this_month, valueOf(usage.getSurfUsedThisMonth()), valueOf(usage.getSurfPackageMaxThisMonth())));
            mUsedLastMonth.setText(getString(R.string.mobile_data_used_last_month, valueOf(usage.getSurfUsedLastMonth())));
        }
    }

    /**
     * A figure the server did not give is shown as "?".
     */
    private static String valueOf(Object figure)
    {
        // A given figure is shown through its toString, so 512 becomes "512".
        return figure == null ? "?" : figure.toString();
    }
}
