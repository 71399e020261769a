/*
 * Reacts to telephony broadcasts: phone state changes carry EXTRA_STATE, and broadcasts without it
 * are treated as outgoing calls carrying EXTRA_PHONE_NUMBER. For a signed-in user it keeps the SIP
 * soft phone out of the way of cellular calls and starts, updates or stops CallOptionsService with
 * the number involved. Both services are found through peekService, which returns a binder only
 * for a service already bound, so checking never starts one. startCallOptionsService binds with
 * the application's shared connection so later broadcasts can find the service, and
 * stopCallOptionsService unbinds it.
 */
package se.valtatix.android.otg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.module.calloptions.CallOptionsService;
import se.valtatix.android.otg.shared.utils.APIClientUtils;
import se.valtatix.android.otg.shared.utils.PermissionsHelper;
import se.valtatix.android.otg.shared.utils.UserUtils;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.softphone.Softphone;
import se.valtatix.android.otg.softphone.SoftphoneImpl;

public final class PhoneStateReceiver extends BroadcastReceiver {
	private static final Logger LOG = LoggerFactory.getLogger(PhoneStateReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

		// Signed-out users get no lookups; only an idle state still stops a running call options
		// service.
		if (!UserUtils.isUserSignedIn(context)) {
			stopCalloptionsServiceIfCallIsEnded(context, phoneState);
			return;
		}

		Softphone.SoftphoneBinder softPhoneBinder = ((Softphone.SoftphoneBinder) this.peekService(context,
				new Intent(context, SoftphoneImpl.class)));

		Softphone softphone = softPhoneBinder == null ? null : softPhoneBinder.getService();
		boolean isRoaming = Utils.isNetworkRoaming(context.getApplicationContext());

		LOG.debug(phoneState + " " + intent.getExtras());

		// No state means an outgoing call broadcast; it is skipped when roaming or when the app
		// check fails.
		if (phoneState == null) {
			if (Utils.appIsValtatix(context) && !isRoaming) {
				PhoneStateNumber phoneStateNumber = getPhoneNumberFromIntent(intent);

				if (phoneStateNumber != null) {
					CallOptionsService callOptionsService = getCallOptionsService(context);
					// With no running service, one is started even for a NO_NUMBER result; a
					// running service only gets lookups for real numbers.
					if (callOptionsService == null) {
						startCallOptionsService(context, phoneStateNumber);
					} else if (phoneStateNumber.getNumberType() != PhoneStateNumber.NumberType.NO_NUMBER) {
						callOptionsService.lookupNumber(phoneStateNumber);
					}
				}
			}
		} else {
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
				// A SIP call that exists but is not in progress is hung up when a cellular call
				// rings.
				if (softphone != null && softphone.hasCall() && !softphone.isInCall()) {
					LOG.info("Call exists but is not active (is it ringing?), hanging up");
					boolean result = softphone.endCall();
					if (!result) {
						LOG.error("Failed to end call");
					}
				}

				if (Utils.appIsValtatix(context) && !isRoaming) {
					PhoneStateNumber phoneStateNumber = getPhoneNumberFromIntent(intent);
					CallOptionsService callOptionsService = getCallOptionsService(context);
					if (callOptionsService == null) {
						startCallOptionsService(context, phoneStateNumber);
					} else if (phoneStateNumber.getNumberType() != PhoneStateNumber.NumberType.NO_NUMBER) {
						callOptionsService.lookupNumber(phoneStateNumber);
					}
				}
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
				// Answering a cellular call holds an active SIP call; if holding fails, the SIP
				// call is ended instead.
				if (softphone != null && softphone.isInCall()) {
					LOG.info("A cell phone call was answered, holding SIP call as a result");
					boolean result = softphone.holdCall();

					if (!result) {
						LOG.warn("Failed to hold call, hanging up as a precaution");
						result = softphone.endCall();
						if (!result) {
							LOG.error("Failed to hang up call");
						}
					}
				}
				if (Utils.appIsValtatix(context)) {
					CallOptionsService callOptionsService = getCallOptionsService(context);
					if (callOptionsService == null) {

						if (isRoaming) {
							LOG.debug("outgoing call roaming wont be able to show calloptions widget");
						} else {
							PhoneStateNumber phoneStateNumber = getPhoneNumberFromIntent(intent);
							if (phoneStateNumber != null) {
								if (callOptionsService == null) {
									startCallOptionsService(context, phoneStateNumber);
								} else if (phoneStateNumber.getNumberType() != PhoneStateNumber.NumberType.NO_NUMBER) {
									callOptionsService.lookupNumber(phoneStateNumber);
								}
							}
						}
					} else {
						// A running service is always asked to look up the number here, including
						// a NO_NUMBER result with an empty string.
						PhoneStateNumber phoneStateNumber = getPhoneNumberFromIntent(intent);
						callOptionsService.lookupNumber(phoneStateNumber);
					}

				}
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
				if (Utils.appIsValtatix(context)) {
					CallOptionsService callOptionsService = getCallOptionsService(context);
					// Call ended: a running service is unbound and stopped; otherwise END_CALL is
					// sent as a local broadcast within the app.
					if (callOptionsService != null) {
						stopCallOptionsService(context, callOptionsService);
					} else {
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CallOptionsService.END_CALL));
					}
				}
			}
		}
	}

	private void stopCallOptionsService(Context context, CallOptionsService callOptionsService) {
		// Unbinds first with the same connection used in startCallOptionsService, then tells the
		// service the call ended and lets it stop itself.
		context.getApplicationContext().unbindService(ValtatixApplication.getCalloptionsServiceConnection());
		callOptionsService.callEnded();
		callOptionsService.stopSelf();
	}

	private void stopCalloptionsServiceIfCallIsEnded(Context context, String phoneState) {
		if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
			if (Utils.appIsValtatix(context)) {
				CallOptionsService callOptionsService = getCallOptionsService(context);
				if (callOptionsService != null) {
					stopCallOptionsService(context, callOptionsService);
				}
			}
		}
	}

	private void startCallOptionsService(Context context, PhoneStateNumber number) {
		// Nothing is started without an API client or an activated quick menu.
		if (APIClientUtils.tryGetAPIClient(context) != null) {
			if (PermissionsHelper.hasActivatedQuickmenu(context)) {
				Intent callOptionsServiceIntent = new Intent(context, CallOptionsService.class);
				callOptionsServiceIntent.putExtra(PhoneStateNumber.EXTRA_NAME, number);

				// On Android O and later a service started from the background must use
				// startForegroundService; bindService then attaches the shared connection so
				// getCallOptionsService can find it through peekService.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.getApplicationContext().startForegroundService(callOptionsServiceIntent);
				} else {
					context.getApplicationContext().startService(callOptionsServiceIntent);
				}

				context.getApplicationContext().bindService(callOptionsServiceIntent, ValtatixApplication.getCalloptionsServiceConnection(), Context.BIND_AUTO_CREATE);
			}
		}
	}

	private CallOptionsService getCallOptionsService(Context context) {
		CallOptionsService.CallOptionsServiceBinder binder = (CallOptionsService.CallOptionsServiceBinder) this.peekService(context,
				new Intent(context, CallOptionsService.class));
		if (binder != null) {
			return binder.getService();
		}
		return null;
	}

	private PhoneStateNumber getPhoneNumberFromIntent(Intent intent) {
		// Maps the broadcast to a number and type: no state with EXTRA_PHONE_NUMBER gives
		// OUTGOING; OFFHOOK with an incoming number also gives OUTGOING; RINGING with an incoming
		// number gives INCOMING. Anything else, such as IDLE or a missing number, gives an empty
		// NO_NUMBER value, so the result is never null.
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (state == null) { // outgoing
			String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (number != null) {
				return new PhoneStateNumber(number, PhoneStateNumber.NumberType.OUTGOING);
			}
		} else {
			if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) { //answered
				String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				if (number != null) {
					return new PhoneStateNumber(number, PhoneStateNumber.NumberType.OUTGOING);
				}
			} else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) { //ringing
				String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				if (number != null) {
					return new PhoneStateNumber(number, PhoneStateNumber.NumberType.INCOMING);
				}
			}
		}
		return new PhoneStateNumber("", PhoneStateNumber.NumberType.NO_NUMBER);
	}
}
