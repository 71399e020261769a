/*
 * Builds a dialog that offers ways to call, or transfer a live call to, the one phone number
 * passed in the arguments under EXTRA_DATA. onCreateView reads the logged-in extension, the user's
 * call method setting and the API client cache. It then decides which option rows are visible and
 * wires each row's click handler. Transfer rows send a changed ActiveCallDTO to the API on an IO
 * thread and handle the reply on the main thread; the attended path then opens a second alert that
 * completes or cancels the pending transfer with the same objects. Closing goes through
 * dismissByState, and the avatar Glide targets are cleared in onStop.
 */
package se.valtatix.android.otg.shared.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.android.otg.module.voip.VoipActivity;
import se.valtatix.android.otg.shared.activity.ActiveCallActivity;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.CustomerUtils;
import se.valtatix.android.otg.shared.utils.ExtensionUtils;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ActiveCallDTO;
import se.valtatix.api.internal.dto.CallTransferDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.CustomerDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.PhoneNumberDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

/**
 * Callers must set an arguments bundle holding the number under EXTRA_DATA before showing, because
 * onCreateView reads getArguments() without a null check on the bundle.
 */
public class CallDialog extends DialogFragment {

	private static final Logger LOG = LoggerFactory.getLogger(CallDialog.class);
	/**
	 * Set in onCreateView and read later by the click handlers and by the attended-transfer
	 * dialog's buttons.
	 */
	private APIClient mAPIClient = null;
	public static final String EXTRA_DATA = "EXTRA_DATA";
	/**
	 * Collects the Glide targets started for the avatar and backdrop so that onStop can clear them
	 * through mRequestManager.
	 */
	private List<Target> glideTargets = new ArrayList<>();
	/**
	 * Created in onCreateView with GlideApp.with(this), so onStop relies on onCreateView having
	 * run first.
	 */
	private RequestManager mRequestManager;

	/**
	 * Android fragments need a public no-argument constructor so the framework can recreate them;
	 * the number travels in the arguments instead.
	 */
	public CallDialog() {
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing each target stops pending image loads into views that are going away; the
		// getActivity() check skips the clearing once the fragment is detached.
		for (Target target : glideTargets) {
			if (getActivity() != null) {
				mRequestManager.clear(target);
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature has to be called before the window gets its content, and onCreateView
		// runs before the fragment's view is placed in the dialog.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		mAPIClient = ValtatixApplication.getAPIClient();
		View root = inflater.inflate(R.layout.fragment_call_dialog, container);
		mRequestManager = GlideApp.with(this);

		// The stored call method decides which call rows are shown; ASK opens up several rows at
		// once, while each other value enables one row.
		UserSettings.CallMethod cm = ValtatixApplication.getUserSettings().getCallMethod(ValtatixApplication.getLoggedInKey());
		boolean askCallMethod = cm == UserSettings.CallMethod.ASK;

		// These defaults stay null or false when nobody is logged in. The later checks then treat
		// the user as having no calls, no transfer target and no through-call feature.
		ExtensionDTO.ExtensionState loggedInExensionState = null;
		List<ActiveCallDTO> loggedInActiveCalls = null;
		ExtensionEntityKey loggedInExtensionKey = null;
		boolean hasMexaFeature = false;
		ExtensionDTO loggedInExtension = ValtatixApplication.getLoggedInExtension();
		if (loggedInExtension != null) {
			loggedInExensionState = loggedInExtension.getState();
			loggedInActiveCalls = loggedInExtension.getActiveCalls();
			loggedInExtensionKey = loggedInExtension.getKey();
			hasMexaFeature = Utils.hasMexaFeature(loggedInExtension);
		}

		final String phoneNumber = getArguments().getString(EXTRA_DATA);

		// Status
		final View additionalInfoView = root.findViewById(R.id.additional_info);
		additionalInfoView.setVisibility(View.GONE);
		final ImageView statusIcon = root.findViewById(R.id.status_icon);
		statusIcon.setVisibility(View.GONE);

		// Handle transfers, if user is currently in a call
		final boolean hasActiveCalls;
		final boolean notAllowedToTransfer;
		// All four conditions must hold. For example, state IN_CALL with an empty active call list
		// gives false, so both transfer rows stay hidden and the call rows can show instead.
		hasActiveCalls = loggedInExensionState != null &&
						 loggedInActiveCalls != null &&
						 loggedInActiveCalls.size() >= 1 &&
						 loggedInExensionState == ExtensionDTO.ExtensionState.IN_CALL;

		CustomerDTO customer = ValtatixApplication.getAPIClient().getCache().getCustomer();

		// The number is wrapped in a NumberDTO so it can be matched against the cached extensions;
		// only a matching extension with a contact gets a profile header.
		NumberDTO numberDTO = Utils.createNumberDTO(phoneNumber, null);
		ExtensionDTO extension = ValtatixApplication.getAPIClient().getCache().getExtension(numberDTO);
		ContactDTO contactDTO = null;
		if (extension != null && extension.getContact() != null) {
			contactDTO = extension.getContact();

			// Live status (profile text and icon) is shown only when both the extension's state
			// and its active profile are known.
			if (extension.getState() != null && extension.getActiveProfile() != null) {
				statusIcon.setVisibility(View.VISIBLE);
				ValtatixListHelper.setLiveInfo(root.getContext(), extension.getActiveProfile(), extension.getState(), (TextView) additionalInfoView, statusIcon);
				additionalInfoView.setVisibility(View.VISIBLE);
			}
		} else {
			// The cached contact is looked up but not shown; only extensions get a profile
			ValtatixApplication.getAPIClient().getCache().getContact(numberDTO);
		}

		if (contactDTO != null) {
			// Profile info
			final ImageView contactAvatar = root.findViewById(R.id.contact_avatar);
			final View backdrop = root.findViewById(R.id.backdrop);

			// The blurred backdrop is started with submit() and the oval avatar is loaded into its
			// view; both returned targets are kept for onStop.
			glideTargets.add(GlideHelper.getBlurredAvatar(requireContext(), mRequestManager, contactDTO, null, backdrop).submit());
			glideTargets.add(GlideHelper.getOvalAvatar(requireContext(), mRequestManager, contactDTO, null).into(contactAvatar));

			((TextView) root.findViewById(R.id.contact_title)).setText(ContactHelper.getContactTitleFromContact(contactDTO, false));

			// extension is non-null here because contactDTO is only ever set from it. Without live
			// status, the raw number fills the info line under the title instead.
			if (extension.getState() == null || extension.getActiveProfile() == null) {
				((TextView) additionalInfoView).setText(phoneNumber);
				additionalInfoView.setVisibility(View.VISIBLE);
			}
		} else {
			((TextView) root.findViewById(R.id.contact_title)).setText(phoneNumber);
		}

		// Transfers are blocked only when the number is not a known extension and the cached
		// customer is flow-free. For example, an external number for a flow-free customer gives
		// true, while a colleague's extension always gives false.
		notAllowedToTransfer = extension == null && customer != null && CustomerUtils.isFlowFree(customer);

		boolean hasSIPInfo = false;
		// SIP calling needs the cache plus a cleartext username, password and server.
		// ExtensionUtils.hasSIPInfo is checked first, before the getSipInfo() reads.
		if (mAPIClient.getCache() != null && ExtensionUtils.hasSIPInfo(loggedInExtension) &&
				loggedInExtension.getSipInfo().getCleartextUsername() != null &&
				loggedInExtension.getSipInfo().getCleartextPassword() != null &&
				loggedInExtension.getSipInfo().getServer() != null) {
			hasSIPInfo = true;
		}

		// Anonymous listeners can only capture effectively final locals, so the values built above
		// are copied into final variables here.
		final boolean transferAllowed = !notAllowedToTransfer;
		final List<ActiveCallDTO> activeCalls = loggedInActiveCalls;
		final ExtensionEntityKey extensionEntityKey = loggedInExtensionKey;

		// Transfer blind
		final View transferBlindView = root.findViewById(R.id.transfer_blind);
		((TextView) transferBlindView.findViewById(R.id.title)).setText(R.string.call_dialog_transfer_blind_text);
		((TextView) transferBlindView.findViewById(R.id.sub_title)).setVisibility(View.GONE);
		transferBlindView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row can be visible while transfers are blocked; the block is reported on
				// click with a toast rather than by hiding the row.
				if (!transferAllowed) {
					Toast.makeText(getActivity(), getString(R.string.call_dialog_call_transfer_alert_notallowed_message), Toast.LENGTH_LONG)
							.show();
					return;
				}
				// Only the first active call is transferred, even if the extension has several.
				if (mAPIClient != null && phoneNumber != null && activeCalls != null && activeCalls.size() >= 1) {
					ActiveCallDTO dto = activeCalls.get(0);
					final CallTransferDTO callTransfer = new CallTransferDTO();
					callTransfer.setDestination(new PhoneNumberDTO(phoneNumber));
					callTransfer.setTransferType(CallTransferDTO.TransferType.BLIND);
					// The transfer request is attached to the ActiveCallDTO taken from the list,
					// and that same object is sent as the body of changeActiveCall.
					dto.setCallTransfer(callTransfer);

					StatisticsHelper.logTransferCallBlind(true);
					// The request runs on an IO thread, and the result is delivered on the main
					// thread so toasts and fragment state checks run on the UI thread.
					mAPIClient.changeActiveCall(extensionEntityKey, dto.getKey(), dto).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<ActiveCallDTO>() {
						@Override
						public void onError(Throwable e) {
							SubscriberErrorHandler.handleThrowable(getActivity(), LOG, e);
						}

						@Override
						public void onSuccess(ActiveCallDTO activeCallDTO) {
							// okRequest is reported before the lifecycle check, so it runs whether
							// or not the fragment is still attached.
							SubscriberErrorHandler.okRequest(getActivity());

							// A null reply counts as a failed transfer even though the request
							// itself succeeded.
							if (getActivity() != null && !isRemoving() && isAdded()) {
								if (activeCallDTO != null) {
									Toast.makeText(getActivity(), R.string.call_dialog_transfer_completed, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getActivity(), R.string.call_dialog_transfer_error, Toast.LENGTH_LONG).show();
								}
							}
						}
					});
					// silently dismiss - only if dialog is visible
					if (isVisible()) {
						// Blind transfer closes the dialog right after subscribing, without
						// waiting for the result, so the result toast appears only if the fragment
						// is still attached when the reply arrives.
						try {
							dismissByState();
						} catch (Exception e) {
							LOG.warn("blindTransfer dialog dismiss exception", e);
						}
					}
				}
			}
		});
		// Both transfer rows are visible only during an active call; otherwise the call rows below
		// decide what is offered.
		if (hasActiveCalls) {
			transferBlindView.setVisibility(View.VISIBLE);
		} else {
			transferBlindView.setVisibility(View.GONE);
		}

		// Transfer
		final View transferView = root.findViewById(R.id.transfer);
		((TextView) transferView.findViewById(R.id.title)).setText(R.string.call_dialog_transfer_text);
		((TextView) transferView.findViewById(R.id.sub_title)).setVisibility(View.GONE);
		transferView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!transferAllowed) {
					Toast.makeText(getActivity(), getString(R.string.call_dialog_call_transfer_alert_notallowed_message), Toast.LENGTH_LONG).show();
					return;
				}
				if (mAPIClient != null && phoneNumber != null && activeCalls != null && activeCalls.size() > 0) {
					ActiveCallDTO activeCall = activeCalls.get(0);
					final CallTransferDTO callTransfer = new CallTransferDTO();
					callTransfer.setDestination(new PhoneNumberDTO(phoneNumber));
					// An attended transfer starts in PENDING; the follow-up dialog later moves the
					// same CallTransferDTO to COMPLETE or CANCEL.
					callTransfer.setTransferType(CallTransferDTO.TransferType.ATTENDED);
					callTransfer.setAttendedTransferState(CallTransferDTO.AttendedTransferState.PENDING);
					activeCall.setCallTransfer(callTransfer);

					// The false argument records this as an attended transfer, not a blind one.
					StatisticsHelper.logTransferCallBlind(false);
					mAPIClient.changeActiveCall(extensionEntityKey, activeCall.getKey(), activeCall).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
							new DisposableSingleObserver<ActiveCallDTO>() {
								@Override
								public void onSuccess(ActiveCallDTO activeCallDTO) {
									if (getActivity() != null) {
										if (activeCallDTO != null) {
											// This dialog stays open while the attended alert is
											// shown, and the alert's buttons dismiss it once the
											// final request returns.
											Dialog dialog = showAttendedCallDialog(callTransfer, extensionEntityKey, activeCallDTO);
											if (dialog != null) {
												dialog.show();
											} else if (getActivity() != null && !isRemoving() && isAdded()) {
												Toast.makeText(getActivity(), R.string.call_dialog_transfer_error, Toast.LENGTH_LONG).show();
												if (isVisible()) {
													dismissByState();
												}
											}
										} else if (getActivity() != null && !isRemoving() && isAdded()) {
											Toast.makeText(getActivity(), R.string.call_dialog_transfer_error, Toast.LENGTH_LONG).show();
											if (isVisible()) {
												dismissByState();
											}
										}
										SubscriberErrorHandler.okRequest(getContext());
									}
								}

								@Override
								public void onError(Throwable e) {
									// The shared error path shows the toast, dismisses if possible
									// and then hands the error to SubscriberErrorHandler.
									handleThrowableAndShowToastAndDismiss(R.string.call_dialog_transfer_error, e);
								}
							});
				}
			}
		});
		if (hasActiveCalls) {
			transferView.setVisibility(View.VISIBLE);
		} else {
			transferView.setVisibility(View.GONE);
		}

		// Cancel
		root.findViewById(R.id.call_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null && !isRemoving() && isAdded()) {
					dismissByState();
				}
			}
		});

		// Call via SIP
		final View sipView = root.findViewById(R.id.call_dialog_sip);
		((TextView) sipView.findViewById(R.id.title)).setText(R.string.call_dialog_sip_text);
		final TextView sipSubTitle = (TextView) sipView.findViewById(R.id.sub_title);
		// The SIP row shows for ASK without an active call, or for SOFTPHONE whether or not a call
		// is active. It also needs complete SIP credentials and both the SIP and SIP VoIP system
		// features on the device.
		if ((!hasActiveCalls && askCallMethod) || cm == UserSettings.CallMethod.SOFTPHONE) {
			if (!hasSIPInfo) {
				sipView.setVisibility(View.GONE);
				sipSubTitle.setVisibility(View.GONE);
			} else if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP) &&
					   getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP_VOIP)) {
				sipView.setVisibility(View.VISIBLE);
				// The subtitle shows the number presented on outgoing calls; the true argument
				// differs from the direct-call row, which passes false.
				sipSubTitle.setText(getString(R.string.show) + " " +
									Utils.getDisplayNumberOnOutgoingCalls(loggedInExtension, true));
				sipSubTitle.setVisibility(View.VISIBLE);
			} else {
				sipView.setVisibility(View.GONE);
				sipSubTitle.setVisibility(View.GONE);
			}
		} else {
			sipView.setVisibility(View.GONE);
			sipSubTitle.setVisibility(View.GONE);
		}
		sipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first. Then either the current ActiveCallActivity's
				// softphone is reused, or VoipActivity is started with the number under the
				// PHONE_NUMBER extra.
				if (getActivity() != null && !isRemoving() && isAdded()) {
					dismissByState();
				}
				if (!Utils.LAUNCH_ACTIVITY_FOR_VOIP_ON_CALL && getActivity() instanceof ActiveCallActivity) {
					ActiveCallActivity activity = (ActiveCallActivity) getActivity();
					// makeSIPCall is handed to initializeSoftphone as a Runnable, so the call is
					// placed by that callback rather than directly here.
					activity.initializeSoftphone(new Runnable() {
						@Override
						public void run() {
							activity.makeSIPCall(phoneNumber);
						}
					});
				} else {
					Intent i = new Intent(getActivity(), VoipActivity.class);
					i.putExtra("PHONE_NUMBER", phoneNumber);
					getActivity().startActivity(i);
				}
			}
		});

		// Call directly
		final View directlyView = root.findViewById(R.id.call_dialog_directly);
		((TextView) directlyView.findViewById(R.id.title)).setText(R.string.call_dialog_directly_text);
		final TextView directlySubTitle = (TextView) directlyView.findViewById(R.id.sub_title);
		// The direct row shows only with no active call and a method of ASK or DIRECT.
		if (!hasActiveCalls && (askCallMethod || cm == UserSettings.CallMethod.DIRECT)) {
			directlyView.setVisibility(View.VISIBLE);
			// The subtitle picks the first available source: the outgoing display number when
			// traffic is controlled, otherwise the user's own mobile number, otherwise no
			// subtitle.
			if (Utils.isTrafficControlled(loggedInExtension)) {
				directlySubTitle.setText(
						getString(R.string.show) + " " + Utils.getDisplayNumberOnOutgoingCalls(loggedInExtension, false));
				directlySubTitle.setVisibility(View.VISIBLE);
			} else if (loggedInExtension != null &&
					   loggedInExtension.getContact() != null &&
					   loggedInExtension.getContact().getMobile() != null) {
				directlySubTitle.setText(
						getString(R.string.show) + " " + loggedInExtension.getContact().getMobile().getNumber());
				directlySubTitle.setVisibility(View.VISIBLE);
			} else {
				directlySubTitle.setVisibility(View.GONE);
			}
		} else {
			directlyView.setVisibility(View.GONE);
			directlySubTitle.setVisibility(View.GONE);
		}
		directlyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call is started before the dialog is dismissed, while getActivity() still
				// returns the host.
				Utils.call(getActivity(), phoneNumber);
				if (getActivity() != null && !isRemoving() && isAdded()) {
					dismissByState();
				}
			}
		});

		// Call through
		final View throughView = root.findViewById(R.id.call_dialog_through);
		((TextView) throughView.findViewById(R.id.title)).setText(R.string.call_dialog_through_text);
		final TextView throughSubTitle = (TextView) throughView.findViewById(R.id.sub_title);
		// By Java precedence, && binds tighter than ||. So the active-call check applies only to
		// the ASK branch, and AUTO_DIAL with the feature shows the row even during a call.
		if (!hasActiveCalls &&
		    (askCallMethod && hasMexaFeature) ||
		    (hasMexaFeature && cm == UserSettings.CallMethod.AUTO_DIAL)) {
			throughView.setVisibility(View.VISIBLE);
		} else {
			throughView.setVisibility(View.GONE);
			throughSubTitle.setVisibility(View.GONE);
		}
		throughView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The through call is started through Utils with the API client, and the dialog
				// then closes without waiting for any result.
				Utils.makeMexaCallOnThread(getActivity(), phoneNumber, mAPIClient);
				if (getActivity() != null && !isRemoving() && isAdded()) {
					dismissByState();
				}
			}
		});
		// Call me
		final View meView = root.findViewById(R.id.call_dialog_me);
		((TextView) meView.findViewById(R.id.title)).setText(R.string.call_dialog_me_text);
		final TextView meSubTitle = (TextView) meView.findViewById(R.id.sub_title);
		// The call-me row shows with no active call when either ASK is set and the feature is
		// present, or DIAL_BACK is set; DIAL_BACK does not need the feature.
		if (!hasActiveCalls &&
		    ((askCallMethod && hasMexaFeature) ||
		    cm == UserSettings.CallMethod.DIAL_BACK)) {
			meView.setVisibility(View.VISIBLE);
			meSubTitle.setText(
					getString(R.string.show) + " " + Utils.getDisplayNumberOnOutgoingCalls(ValtatixApplication.getLoggedInExtension(), true));
			meSubTitle.setVisibility(View.VISIBLE);
		} else {
			meView.setVisibility(View.GONE);
			meSubTitle.setVisibility(View.GONE);
		}
		meView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// makeDialback reports success as a boolean. Failure shows a long toast, success a
				// short waiting toast, and the dialog closes in both cases.
				boolean success = Utils.makeDialback(phoneNumber, mAPIClient);
				if (!success) {
					Toast.makeText(getActivity(), R.string.call_dial_back_failure, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), R.string.call_dial_back_waiting, Toast.LENGTH_SHORT).show();
				}
				if (getActivity() != null && !isRemoving() && isAdded()) {
					dismissByState();
				}
			}
		});
		return root;
	}

	/**
	 * Returns null when the fragment has no activity; the caller treats that as a transfer error
	 * and shows a toast.
	 */
	@Nullable
	private Dialog showAttendedCallDialog(final CallTransferDTO callTransfer,
	                                      final ExtensionEntityKey extensionEntityKey,
	                                      final ActiveCallDTO activeCall) {
		if (getActivity() != null) {
			AlertDialog.Builder builder =
					new AlertDialog.Builder(getActivity()).setTitle(getActivity().getText(R.string.call_transfer_attended_title))
					                                      .setMessage(getActivity().getText(R.string.call_transfer_attended))
					                                      .setPositiveButton(R.string.call_transfer_attended_complete,
					                                                         new DialogInterface.OnClickListener() {
						                                                         public void onClick(DialogInterface dialog, int id) {
							                                                         // Both buttons do nothing when the call or extension
							                                                         // key is missing, and in that case this dialog is
							                                                         // also left open.
							                                                         if (activeCall != null && extensionEntityKey != null) {
								                                                         // The same CallTransferDTO and ActiveCallDTO from
								                                                         // the pending request are reused, with only the
								                                                         // state moved to COMPLETE, so the server sees the
								                                                         // same destination and call key.
								                                                         callTransfer.setAttendedTransferState(CallTransferDTO.AttendedTransferState.COMPLETE);
								                                                         activeCall.setCallTransfer(callTransfer);

								                                                         mAPIClient.changeActiveCall(extensionEntityKey, activeCall.getKey(),
								                                                                                     activeCall)
								                                                                   .subscribeOn(Schedulers.io())
								                                                                   .observeOn(AndroidSchedulers.mainThread())
								                                                                   .subscribe(new DisposableSingleObserver<ActiveCallDTO>() {
									                                                                   @Override
									                                                                   public void onSuccess(ActiveCallDTO activeCallDTO) {
										                                                                   if (getActivity() != null) {
											                                                                   if (activeCallDTO != null) {
												                                                                   Toast
														                                                                 .makeText(getActivity(),
														                                                                 R.string.call_dialog_transfer_completed,
														                                                                 Toast.LENGTH_LONG).show();
											                                                                   } else {
												                                                                   Toast
														                                                                 .makeText(getActivity(),
														                                                                 R.string.call_dialog_transfer_error,
														                                                                 Toast.LENGTH_LONG).show();
											                                                                   }
											                                                                   // The outer dialog closes only after the final
											                                                                   // reply, so the user keeps it until the transfer is
											                                                                   // settled.
											                                                                   if (getActivity() != null && !isRemoving() && isAdded()) {
												                                                                   dismissByState();
											                                                                   }
												                                                                   SubscriberErrorHandler.okRequest(getContext());
											                                                                   }
									                                                                   }

									                                                                   @Override
									                                                                   public void onError(Throwable e) {
										                                                                   handleThrowableAndShowToastAndDismiss(R.string.call_dialog_transfer_error,
										                                                                                                         e);
									                                                                   }
								                                                                   });
							                                                         }
						                                                         }
					                                                         }
																		)
					                                      .setNegativeButton(R.string.call_transfer_attended_cancel,
					                                                         new DialogInterface.OnClickListener() {
						                                                         public void onClick(DialogInterface dialog, int id) {
							                                                         if (activeCall != null && extensionEntityKey != null) {
								                                                         // Cancel sends the same objects with state CANCEL,
								                                                         // and a non-null reply is reported as a cancelled
								                                                         // transfer.
								                                                         callTransfer.setAttendedTransferState(CallTransferDTO.AttendedTransferState.CANCEL);
								                                                         activeCall.setCallTransfer(callTransfer);

								                                                         mAPIClient.changeActiveCall(extensionEntityKey, activeCall.getKey(),
								                                                                                     activeCall)
								                                                                   .subscribeOn(Schedulers.io())
								                                                                   .observeOn(AndroidSchedulers.mainThread())
								                                                                   .subscribe(new DisposableSingleObserver<ActiveCallDTO>() {
									                                                                   @Override
									                                                                   public void onSuccess(ActiveCallDTO activeCallDTO) {
										                                                                   if (getActivity() != null) {
											                                                                   if (activeCallDTO != null) {
												                                                                   Toast
														                                                                 .makeText(getActivity(),
																														   R.string.call_dialog_transfer_cancelled,
														                                                                 Toast.LENGTH_LONG).show();
											                                                                   } else {
												                                                                   Toast
														                                                                 .makeText(getActivity(),
														                                                                 R.string.call_dialog_transfer_error,
														                                                                 Toast.LENGTH_LONG).show();
											                                                                   }
											                                                                   if (getActivity() != null && !isRemoving() && isAdded()) {
												                                                                   dismissByState();
											                                                                   }
												                                                                   SubscriberErrorHandler.okRequest(getContext());
											                                                                   }
									                                                                   }

									                                                                   @Override
									                                                                   public void onError(Throwable e) {
										                                                                   handleThrowableAndShowToastAndDismiss(R.string.call_dialog_transfer_error, e);
									                                                                   }
								                                                                   });
							                                                         }
						                                                         }
					                                                         }
																		);
			// Not cancelable, so a back press or an outside touch cannot close the alert without
			// choosing complete or cancel.
			builder.setCancelable(false);

			return builder.create();
		}
		return null;
	}

	/**
	 * Shows the given message as a toast, dismisses the dialog if possible
	 * and passes the error on to the error handler.
	 */
	private void handleThrowableAndShowToastAndDismiss(int messageResId, Throwable t) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), messageResId, Toast.LENGTH_LONG).show();
			if (!isRemoving() && isAdded()) {
				dismissByState();
			}
		}
		// The error is passed to the handler even when the fragment has no activity, using
		// whatever getContext() returns at that time.
		SubscriberErrorHandler.handleThrowable(getContext(), LOG, t);
	}

	/**
	 * Once state has been saved, a plain dismiss() would throw IllegalStateException, so
	 * dismissAllowingStateLoss is used in that case instead.
	 */
	private void dismissByState() {
		if (!isStateSaved()) {
			dismiss();
		} else {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// This replaces the default show so that showing after the host has saved state does not
		// throw. The fragment is added without a back stack entry, and commitAllowingStateLoss is
		// used when state is already saved.
		final FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(this, tag);
		if (!manager.isStateSaved()) {
			transaction.commit();
		} else {
			transaction.commitAllowingStateLoss();
		}
	}

}
