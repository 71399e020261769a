/*
 * Screen with one switch for the logged-in mobile extension's call-waiting setting. The confirmed
 * value is cached in currentValueForSwitch, and onResume writes it to the switch and enables it.
 * Toggling the switch calls updateCallWaitingSetting. That method disables the switch, writes the
 * new value into the DTO and sends it to the API off the main thread. The response, or a failure,
 * decides the confirmed value, and the switch is then re-synced on the main thread.
 */
package se.valtatix.android.otg.features.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.view.ValtatixSwitchListItem;
import se.valtatix.api.internal.dto.MobileExtensionDTO;

public class CallWaitingFragment extends ValtatixSecondPaneFragment implements ValtatixSwitchListItem.SwitchInterface
{
    public static String FRAGMENT_TAG = "CALL_WAITING_FRAGMENT";

    private final Logger LOG = LoggerFactory.getLogger(CallWaitingFragment.class);

    @BindView(R.id.call_waiting_switch)
    ValtatixSwitchListItem callWaitingSwitch;

    /**
     * At first this is the same object the logged-in extension holds, so changes to it are visible
     * there; after a successful update it refers to the server's response object instead.
     */
    MobileExtensionDTO mobileExtensionDTO = null;
    /**
     * Last value confirmed by the server or read at creation; null leaves the switch untouched by
     * setSwitchByCurrentValueAndEnable.
     */
    Boolean currentValueForSwitch;

    /**
     * Only one update request is tracked at a time; a new toggle replaces it.
     */
    private Disposable updateMobileExtensionValuesSub;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.call_waiting_fragment, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Assumes a logged-in extension with a mobile extension is available when the view is
        // created.
        mobileExtensionDTO = ValtatixApplication.getLoggedInExtension().getMobileExtension();

        callWaitingSwitch.setUp(false, this, "noneedforid");
        callWaitingSwitch.title.setFontStyle(R.style.SaturnOne, true);

        // The starting value is read from the DTO here, but it is applied to the switch only in
        // onResume.
        currentValueForSwitch = mobileExtensionDTO.getCallWaiting();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static CallWaitingFragment newInstance()
    {
        return new CallWaitingFragment();
    }

    @Override
    protected void setupToolbar()
    {
        valtatixToolbarView.setUp(this, true);
    }


    /**
     * The id is ignored because this screen has only one switch.
     */
    @Override
    public void switchAction(boolean checked, String id)
    {
        updateCallWaitingSetting(checked);
    }

    @Override
    public void switchAction(boolean checked, Object obj)
    {

    }


    @Override
    public void onResume()
    {
        super.onResume();

        setSwitchByCurrentValueAndEnable();
    }

    /**
     * The switch stays disabled while a request is in flight, so it cannot be toggled again until
     * a result re-enables it.
     */
    private void updateCallWaitingSetting(boolean selected)
    {
        callWaitingSwitch.setSwitchEnabled(false);
        Boolean value = new Boolean(selected);
        // The shared DTO is changed before sending and is set back to the confirmed value if the
        // request fails.
        mobileExtensionDTO.setCallWaiting(value);

        // Any earlier subscription is passed to removeSubscription before the field is
        // overwritten; the new one is registered with handleSubscription below.
        removeSubscription(updateMobileExtensionValuesSub);

        updateMobileExtensionValuesSub = ValtatixApplication.getAPIClient()
                .updateMobileExtensionValues(ValtatixApplication.getLoggedInKey(), mobileExtensionDTO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<MobileExtensionDTO>()
                {
                    @Override
                    public void onSuccess(MobileExtensionDTO mobileExtensionDTO)
                    {
                        SubscriberErrorHandler.okRequest(ValtatixApplication.getAppContext());

                        // If the response lacks a value, the DTO is reset to the last confirmed
                        // value instead of trusting the one just sent.
                        if(mobileExtensionDTO != null && mobileExtensionDTO.getCallWaiting() != null)
                        {
                            //Update extension for future use
                            currentValueForSwitch = mobileExtensionDTO.getCallWaiting();
                            // Only the fragment's field is replaced here; this code does not
                            // update the logged-in extension's own object.
                            CallWaitingFragment.this.mobileExtensionDTO = mobileExtensionDTO;
                        }
                        else
                        {
                            CallWaitingFragment.this.mobileExtensionDTO.setCallWaiting(currentValueForSwitch);
                        }

                        //Update switch
                        setSwitchByCurrentValueAndEnable();
                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        LOG.trace("Failed to updateMobileExtensionValues ", throwable);
                        SubscriberErrorHandler.handleThrowable(ValtatixApplication.getAppContext(), LOG, throwable);
                        // The value sent is reverted. For example, if the confirmed value is true
                        // and the user turns the switch off, the request failure resets the DTO to
                        // true, and the switch is then set back on.
                        CallWaitingFragment.this.mobileExtensionDTO.setCallWaiting(currentValueForSwitch);

                        //Update switch
                        setSwitchByCurrentValueAndEnable();
                    }
                });
        handleSubscription(updateMobileExtensionValuesSub);
    }

    /**
     * If the confirmed value is null, the switch is left disabled; for example, a failed toggle
     * starting from null stays disabled.
     */
    private void setSwitchByCurrentValueAndEnable()
    {
        if(currentValueForSwitch != null)
        {
            callWaitingSwitch.setSwitchEnabled(true);
            callWaitingSwitch.switchBtn.setCheckedSilent(currentValueForSwitch);
        }
    }

}
