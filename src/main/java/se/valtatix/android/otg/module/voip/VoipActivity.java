/*
 * Full-screen activity for a SIP call placed or resumed through the soft phone. onCreate styles
 * the call screen and stores any number passed in the PHONE_NUMBER extra. Once the base class
 * reports the soft phone service bound, serviceBound shows the call state, wires the hold, mute,
 * speaker, hang-up and keypad buttons, and then either dials the stored number or finishes when
 * there is nothing to show. Button handlers change soft phone state and then redraw their icons
 * from what the soft phone reports, and call-end callbacks close the activity.
 */
package se.valtatix.android.otg.module.voip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.activity.ActiveCallActivity;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;

public class VoipActivity extends ActiveCallActivity {
	/**
	 * Intent extra key for the number to dial; it is read once in onCreate.
	 */
	public static final String PHONE_NUMBER = "PHONE_NUMBER";
	private static final Logger LOG = LoggerFactory.getLogger(VoipActivity.class);

	/**
	 * Checked in displayActiveVOIPCall; avatars are loaded on each of those calls while it is
	 * false.
	 */
	private boolean mAvatarSet = false;
	/**
	 * Number waiting to be dialled; set from the intent and cleared once the call is placed, so a
	 * later serviceBound does not dial it again.
	 */
	private String phoneNumberToCall = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voip);
		View act = findViewById(R.id.active_call);
		act.setBackgroundColor(Color.BLACK);
		((ImageView) findViewById(R.id.caller_icon)).setImageResource(R.drawable.ic_stay_primary_portrait_white_24dp);
		((ImageView) findViewById(R.id.caller_icon)).setColorFilter(Color.WHITE);
		((ValtatixTextView) findViewById(R.id.caller_name)).setTextColor(Color.WHITE);
		((ValtatixTextView) findViewById(R.id.caller_length)).setTextColor(Color.WHITE);
		((ValtatixTextView) findViewById(R.id.caller_type)).setTextColor(Color.WHITE);
		((ValtatixTextView) findViewById(R.id.caller_action_name)).setTextColor(ContextCompat.getColor(this, R.color.app_red));

		Intent intent = getIntent();
		// The number is only stored here, not dialled, because the soft phone is reached through
		// getSoftPhone and is first checked in serviceBound.
		if (intent != null && intent.getExtras() != null && intent.getStringExtra(PHONE_NUMBER) != null) {
			phoneNumberToCall = intent.getStringExtra(PHONE_NUMBER);
		}
	}

	@Override
	public void serviceBound() {
		// An existing call shows with no status text, a call still being set up shows the
		// connecting string, and otherwise the call views are hidden.
		if (getSoftPhone() != null && getSoftPhone().hasCall()) {
			setVoipVisible(true, "");
		} else if (getSoftPhone() != null && getSoftPhone().isCallInProgress()) {
			setVoipVisible(true, getString(R.string.voip_call_connecting));
		} else {
			setVoipVisible(false, "");
		}

		addListenersToInCallControls();

		// Dialling runs inside the initializeSoftphone callback; clearing the field afterwards
		// stops a repeat call if the service is bound again.
		if (phoneNumberToCall != null) {
			initializeSoftphone(new Runnable() {
				@Override
				public void run() {
					makeSIPCall(phoneNumberToCall);
					phoneNumberToCall = null;
				}
			});
		} else {
			//If we aren't calling anyone and there isn't a call to take over; we finish
			if (getSoftPhone() == null || (!getSoftPhone().isCallInProgress() && !getSoftPhone().hasCall())) {
				finish();
			}
		}
	}

	private void setAvatarImages(){
		// Looks up the extension for the call's number in the API client cache; the round avatar
		// and its blurred background load only when a contact with an avatar resource exists,
		// otherwise the views keep their current images.
		NumberDTO numberDTO = getVoipCallNumber();

		ExtensionDTO extension = ValtatixApplication.getAPIClient().getCache().getExtension(numberDTO);

		if (extension != null && extension.getContact() != null && extension.getContact().getAvatarResource() != null) {
			GlideHelper.getOvalAvatar(this, getRequestManager(), extension.getContact(), null).into((ImageView) findViewById(R.id.top_image_center));
			GlideHelper.getBlurredAvatar(this, getRequestManager(), extension.getContact(), null, findViewById(R.id.top_image)).submit();
		}

	}

	@Override
	public void toggleOK() {
		finish();
	}

	@Override
	public void toggleFailed() {
	}

	@Override
	public void activeCallFABVisibility(boolean visible, int fabIcon) {
		//Do Nothing
	}

	@Override
	public void finishedVOIPCall() {
		finish();
	}

	@Override
	public void displayActiveCall(ExtensionDTO extension) {
		//Do Nothing
	}

	@Override
	public void displayActiveVOIPCall(String text) {
		// Lets the base class update the call text before the avatars are loaded.
		super.displayActiveVOIPCall(text);

		if (!mAvatarSet){
			setAvatarImages();
		}
	}

	@Override
	public void publishLiveExtension(ExtensionDTO extension) {
		//Do Nothing
	}

	@Override
	public void updateVOIPButtonStates() {
		// Syncs all three toggle icons to the soft phone; with no soft phone the icons are left as
		// they are.
		if (getSoftPhone() != null) {
			updateSoftPhoneSpeakerIcon(getSoftPhone().isSpeakerModeEnabled());
			updateMuteIcon(getSoftPhone().isMuted());
			updateHoldIcon(getSoftPhone().isHolding());
		}
	}

	private void addListenersToInCallControls() {
		// One listener serves the four call controls and picks the action by view id; ids that
		// match none of them are ignored.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.callcontrol_hold) {
					toggleHoldMode();
				} else if (view.getId() == R.id.callcontrol_mute) {
					toggleMuteMode();
				} else if (view.getId() == R.id.callcontrol_speaker) {
					toggleSpeakerMode();
				} else if (view.getId() == R.id.callcontrol_toggle) {
					toggleCall(view);
				}
			}
		};

		findViewById(R.id.callcontrol_mute).setOnClickListener(onClickListener);
		findViewById(R.id.callcontrol_hold).setOnClickListener(onClickListener);
		findViewById(R.id.callcontrol_speaker).setOnClickListener(onClickListener);
		findViewById(R.id.callcontrol_toggle).setOnClickListener(onClickListener);

		// Runs right after the listeners are attached, so the icons match the call state when the
		// screen first appears.
		updateVOIPButtonStates();

		View.OnClickListener dtmfKeyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the DTMF code set in the loop below; views without a tag send
				// nothing.
				Integer value = (Integer) v.getTag();
				if (value != null) {
					getSoftPhone().sendDtmf(value);
				}
			}
		};

		View keypadView = findViewById(R.id.keypad);

		int[] keypadButtons = {R.id.keypad_button0, R.id.keypad_button1, R.id.keypad_button2, R.id.keypad_button3,
				R.id.keypad_button4, R.id.keypad_button5, R.id.keypad_button6, R.id.keypad_button7, R.id.keypad_button8,
				R.id.keypad_button9, R.id.keypad_buttonStar, R.id.keypad_buttonPound};

		// Tags follow array order: keypad_button0 to keypad_button9 get 0 to 9, star gets 10 and
		// pound gets 11, so pressing pound sends 11.
		int counter = 0;
		for (int buttonId : keypadButtons) {
			Button btn = (Button) keypadView.findViewById(buttonId);
			btn.setTag(counter++);
			btn.setOnClickListener(dtmfKeyListener);
		}
	}

	private void updateHoldIcon(boolean enabled) {
		// Hold state is shown by tint: the theme color while holding, white otherwise.
		ImageButton holdButton = (ImageButton) findViewById(R.id.callcontrol_hold);

		if (enabled) {
			holdButton.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
			holdButton.setColorFilter(ContextCompat.getColor(this, R.color.apptheme_base_color));
		} else {
			holdButton.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
			holdButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
		}
	}

	private void updateMuteIcon(boolean mute) {
		ImageButton muteButton = (ImageButton) findViewById(R.id.callcontrol_mute);
		if (mute) {
			muteButton.setImageResource(R.drawable.ic_mic_off_white_24dp);
			muteButton.setColorFilter(ContextCompat.getColor(this, R.color.apptheme_base_color));
		} else {
			muteButton.setImageResource(R.drawable.ic_mic_white_24dp);
			muteButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
		}
	}

	private void updateSoftPhoneSpeakerIcon(boolean speakerModeEnabled) {
		ImageButton speakerButton = (ImageButton) findViewById(R.id.callcontrol_speaker);
		if (speakerModeEnabled) {
			speakerButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
			speakerButton.setColorFilter(ContextCompat.getColor(this, R.color.apptheme_base_color));
		} else {
			speakerButton.setImageResource(R.drawable.ic_volume_mute_black_24dp);
			speakerButton.setColorFilter(ContextCompat.getColor(this, R.color.white));
		}
	}

	private void toggleSpeakerMode() {
		if (getSoftPhone() != null && getSoftPhone().hasCall()) {
			// Audio mode is set to in-call before the speaker is switched; the icon is then drawn
			// from the re-read speaker state, so it shows the real state even if setSpeaker had no
			// effect.
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			boolean enabled = getSoftPhone().isSpeakerModeEnabled();
			getSoftPhone().setSpeaker(!enabled);
			updateSoftPhoneSpeakerIcon(getSoftPhone().isSpeakerModeEnabled());
		} else {
			LOG.warn("No SIP call to toggle speaker for");
		}
	}

	private void toggleMuteMode() {
		if (getSoftPhone() != null && getSoftPhone().hasCall()) {
			// The icon follows isMuted after the toggle rather than assuming the state flipped.
			getSoftPhone().toggleMute();
			updateMuteIcon(getSoftPhone().isMuted());
		} else {
			LOG.warn("No SIP call to toggle mute for");
		}
	}

	private void toggleHoldMode() {
		if (getSoftPhone() != null && getSoftPhone().hasCall()) {
			boolean successfull;

			// Holds or releases depending on the current state; failures are only logged, and the
			// icon is refreshed from isHolding either way.
			if (getSoftPhone().isHolding()) {
				LOG.debug("Unholding SIP call");
				successfull = getSoftPhone().unholdCall();
				if (!successfull) {
					LOG.error("Unable to unhold call");
				}
			} else {
				LOG.debug("Holding SIP call");
				successfull = getSoftPhone().holdCall();
				if (!successfull) {
					LOG.error("Unable to hold call");
				}
			}

			updateHoldIcon(getSoftPhone().isHolding());
		} else {
			LOG.warn("Has no SIP call to hold/unhold");
		}
	}
}
