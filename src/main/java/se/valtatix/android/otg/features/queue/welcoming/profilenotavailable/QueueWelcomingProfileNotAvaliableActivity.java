/*
 * Edits what a queue profile does with calls when it is not available: forward them to a number or
 * shared voicemail, play a sound and hang up, or play a sound and then redirect to a shared
 * voicemail. onCreate reads the profile and queue key from the intent, wires the option rows and,
 * when the cache holds voicemails, a selectable shared-voicemail list, then calls setType to match
 * the widgets to the profile. Tapping a row checks its toggle and starts a picker with
 * startActivityForResult. onActivityResult writes the choice into the profile's call forwarding
 * and sends it through updateProfile. mPreviousPreReferSound carries the sound cleared before a
 * pick so that a cancelled pick can put it back.
 */
package se.valtatix.android.otg.features.queue.welcoming.profilenotavailable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.queue.welcoming.SoundHelper;
import se.valtatix.android.otg.features.queue.welcoming.profilenotavailable.numberpicker.NumberPickerActivity;
import se.valtatix.android.otg.module.songpicker.SongPickerActivity;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.QueueUtils;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.CallForwardDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.SoundDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.entity.VoicemailEntityKey;

public class QueueWelcomingProfileNotAvaliableActivity extends ValtatixActivity implements View.OnClickListener
{
	/**
	 * Request codes tell onActivityResult which picker returned: the number picker, the sound
	 * picker for play-and-hangup, or the sound picker for play-and-redirect.
	 */
	static final int PICK_CONTACT_REQUEST = 1;
	static final int PICK_SONG_REQUEST = 2;
	static final int PICK_SONG_REQUEST_FOR_PLAY_AND_FWD = 3;
	/**
	 * Intent extra keys: the profile arrives as a serialized ProfileDTO, and the queue as a
	 * QueueEntityKey that onCreate resolves through the cache.
	 */
	public static final String EXTRA_DATA_PROFILE = "DATA_PROFILE";
	public static final String EXTRA_DATA_QUEUE = "DATA_QUEUE";
	private static final Logger LOG = LoggerFactory.getLogger(QueueWelcomingProfileNotAvaliableActivity.class);

	private ProfileDTO mProfileDTO;
	/**
	 * Set by onClick just before the pre-refer sound is cleared for a pick; onActivityResult reads
	 * it and resets it to null on every result, so a stored sound serves one result only.
	 */
	private SoundDTO mPreviousPreReferSound;
	private QueueDTO mQueueDTO;
	private RelativeLayout forwardingLayout;
	private RelativeLayout playLayout;
	private RelativeLayout forwardingAndPlayLayout;
	private ToggleButton forwarding;
	private ToggleButton play;
	private ToggleButton playandfwd;
	TextView setting;
	TextView song_or_number;
	TextView selected_song_or_number;
	LinearLayout song_or_number_layout;
	/**
	 * Copy of the cached voicemails whose positions match the list rows; it stays null when the
	 * cache has none, and findSharedVMIndexForVoicemailKey then returns -1.
	 */
	private List<VoicemailDTO> voicemailDTOs;
	/**
	 * Only created when the cache has at least one voicemail; otherwise it remains null.
	 */
	private ForwardServiceAdapter mServiceListAdapter;
	private View sharedServicesLayout;
	private ListView sharedServicesList;

	/**
	 * Builds the label for the current unconditional redirect: the voicemail string, the shared
	 * voicemail's cached description (or a generic title if it is not cached), the plain number,
	 * or "-" when there is no redirect or the number is rejected. It dereferences
	 * getCallForwarding() without a null check.
	 */
	private String getRedirectTitle(ProfileDTO profileDTO)
	{
		if (profileDTO.getCallForwarding().getUnconditionalRedirect() != null)
		{
			if (profileDTO.getCallForwarding().getUnconditionalRedirect().getType() == CallForwardDTO.ForwardingType.VOICEMAIL)
			{
				return getString(R.string.voicemail);
			}
			else if (profileDTO.getCallForwarding().getUnconditionalRedirect().getType() == CallForwardDTO.ForwardingType.SHAREDVOICEMAIL)
			{
				VoicemailEntityKey key = profileDTO.getCallForwarding().getUnconditionalRedirect().getSharedVoicemailKey();
				VoicemailDTO voicemailDTO = ValtatixApplication.getAPIClient().getCache().getVoicemail(key);
				if (voicemailDTO != null)
				{
					return voicemailDTO.getDescription();
				}
				else
				{
					return getResources().getString(R.string.title_shared_vm);
				}
			}
			else // Look like a number?
			{
				// A number is shown only if it and its digits are present, its type is not
				// MISSING_CONTEXT, NOT_A_NUMBER or FUNCTION, and its national format does not
				// start with "0989". Anything else is logged and falls through to "-".
				if (profileDTO.getCallForwarding().getUnconditionalRedirect().getForwardingNumber() != null &&
					profileDTO.getCallForwarding().getUnconditionalRedirect().getForwardingNumber().getNumber() != null &&
					profileDTO.getCallForwarding().getUnconditionalRedirect().getForwardingNumber().getType() != NumberDTO.NumberType.MISSING_CONTEXT &&
					profileDTO.getCallForwarding().getUnconditionalRedirect().getForwardingNumber().getType() != NumberDTO.NumberType.NOT_A_NUMBER &&
					profileDTO.getCallForwarding().getUnconditionalRedirect().getForwardingNumber().getType() != NumberDTO.NumberType.FUNCTION &&
					!profileDTO.getCallForwarding().getUnconditionalRedirect().getForwardingNumber().getNationalFormat().startsWith("0989"))
				{
					return profileDTO.getCallForwarding().getUnconditionalRedirect().getForwardingNumber().getNumber();
				}
				else
				{
					LOG.debug("TECHNICAL NUMBER!!!");
				}
			}
		}

		return "-";
	}

	private void fetchSounds()
	{
		// Loads the sound list on an IO thread and handles it on the main thread, so the label
		// update happens on the UI thread.
		ValtatixApplication.getAPIClient().getSounds()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new DisposableSingleObserver<List<SoundDTO>>()
			{
				@Override
				public void onSuccess(final List<SoundDTO> sounds)
				{
					SoundDTO sound = null;
					// A pre-refer sound that has a key takes priority. If it has no name, its name
					// is taken from the fetched sound whose key matches case-insensitively. With
					// no keyed sound, the sound is resolved from the profile's PIN instead.
					if (mProfileDTO.getPreReferSound() != null &&
						mProfileDTO.getPreReferSound().getKey() != null)
					{
						sound = mProfileDTO.getPreReferSound();
						if (sound.getName() == null)
						{
							for (SoundDTO s : sounds)
							{
								if (s.getKey().getKey().equalsIgnoreCase(sound.getKey().getKey()))
								{
									sound = s;
									break;
								}
							}
						}
					}
					else
					{
						sound = SoundHelper.getSound(SoundHelper.getPIN(mProfileDTO), sounds);
					}

					// The label changes only when a named sound was found; otherwise it keeps its
					// previous text.
					if (sound != null && sound.getName() != null)
					{
						selected_song_or_number.setText(sound.getName());
					}

					SubscriberErrorHandler.okRequest(QueueWelcomingProfileNotAvaliableActivity.this);
				}

				@Override
				public void onError(Throwable e)
				{
					SubscriberErrorHandler.handleThrowable(QueueWelcomingProfileNotAvaliableActivity.this, LOG, e);
				}
			});
	}

	/**
	 * Linear search comparing keys case-insensitively. Returns -1 for a null list, a null key or
	 * no match. Example: list keys [a, B, c] and key "b" give 1.
	 */
	private int findSharedVMIndexForVoicemailKey(VoicemailEntityKey sharedVoicemailKey)
	{
		if (voicemailDTOs != null && sharedVoicemailKey != null)
		{
			for (int i = 0; i < voicemailDTOs.size(); i++)
			{
				VoicemailDTO dto = voicemailDTOs.get(i);
				if (dto.getKey().getKey().equalsIgnoreCase(sharedVoicemailKey.getKey()))
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * QueueUtils derives the mode from the profile, and each branch checks exactly one toggle. The
	 * last branch covers every other mode. The two sound modes fill the selected label
	 * asynchronously through fetchSounds, while the forward mode fills it at once from
	 * getRedirectTitle.
	 */
	private void setType(ProfileDTO profile)
	{
		if (QueueUtils.getWelcomeHandlingMethodForProfile(profile) == QueueUtils.WelcomeHandlingMethod.PLAY_SOUND_AND_REDIRECT_TO_SHARED_VOICEMAIL)
		{
			forwarding.setChecked(false);
			play.setChecked(false);
			playandfwd.setChecked(true);
			setting.setText(getString(R.string.play_sound_and_redirect_to_voicemail));
			song_or_number.setText(getString(R.string.queue_welcoming_sound));
			sharedServicesLayout.setVisibility(View.VISIBLE);
			if (mProfileDTO.getCallForwarding() != null && mProfileDTO.getCallForwarding().getUnconditionalRedirect() != null &&
				mProfileDTO.getCallForwarding().getUnconditionalRedirect().getType() == CallForwardDTO.ForwardingType.SHAREDVOICEMAIL)
			{
				int index = findSharedVMIndexForVoicemailKey(mProfileDTO.getCallForwarding().getUnconditionalRedirect().getSharedVoicemailKey());
				// With -1 the adapter keeps its previous selection, which starts at row 0.
				if (index != -1)
				{
					mServiceListAdapter.setSelected(index);
				}
			}
			fetchSounds();

		}
		else if (QueueUtils.getWelcomeHandlingMethodForProfile(profile) == QueueUtils.WelcomeHandlingMethod.PLAY_SOUND_AND_HANGUP)
		{
			forwarding.setChecked(false);
			play.setChecked(true);
			playandfwd.setChecked(false);

			setting.setText(getString(R.string.queue_play_sound_and_hangup));
			song_or_number.setText(getString(R.string.queue_welcoming_sound));
			sharedServicesLayout.setVisibility(View.GONE);
			fetchSounds();
		}
		else
		{
			forwarding.setChecked(true);
			play.setChecked(false);
			playandfwd.setChecked(false);
			setting.setText(getString(R.string.queue_forward_call));
			selected_song_or_number.setText(getRedirectTitle(profile));
			song_or_number.setText(getString(R.string.number));
			sharedServicesLayout.setVisibility(View.VISIBLE);
			if (mProfileDTO.getCallForwarding() != null && mProfileDTO.getCallForwarding().getUnconditionalRedirect() != null &&
				mProfileDTO.getCallForwarding().getUnconditionalRedirect().getType() == CallForwardDTO.ForwardingType.SHAREDVOICEMAIL)
			{
				int index = findSharedVMIndexForVoicemailKey(mProfileDTO.getCallForwarding().getUnconditionalRedirect().getSharedVoicemailKey());
				if (index != -1)
				{
					if (mServiceListAdapter != null)
					{
						mServiceListAdapter.setSelected(index);
					}
				}
			}
			else
			{
				// A forward that is not to a shared voicemail sets the selection to -1, which
				// matches no row, so no list toggle is checked.
				if (mServiceListAdapter != null)
				{
					mServiceListAdapter.setSelected(-1);
				}
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		// The queue is looked up in the cache here; updateProfile and both sound pickers later use
		// mQueueDTO.getKey().
		mProfileDTO = (ProfileDTO)i.getSerializableExtra(EXTRA_DATA_PROFILE);
		QueueEntityKey queueEntityKey = (QueueEntityKey)i.getSerializableExtra(EXTRA_DATA_QUEUE);
		mQueueDTO = ValtatixApplication.getAPIClient().getCache().getQueue(queueEntityKey);

		setContentView(R.layout.activity_queue_profile_not_avaliabe);
		forwarding = (ToggleButton)findViewById(R.id.activity_queue_welcoming_profile_not_avaliable_forward);
		play = (ToggleButton)findViewById(R.id.activity_queue_welcoming_profile_not_avaliable_play);
		forwardingLayout = (RelativeLayout)findViewById(R.id.activity_queue_welcoming_profile_not_avaliable_forward_container);
		playLayout = (RelativeLayout)findViewById(R.id.activity_queue_welcoming_profile_not_avaliable_play_container);
		forwardingLayout.setOnClickListener(this);
		forwardingLayout.setTag("FWD");

		playLayout.setOnClickListener(this);
		playLayout.setTag("PLAY");

		playandfwd = (ToggleButton)findViewById(R.id.activity_queue_welcoming_profile_not_avaliable_play_and_forward);
		forwardingAndPlayLayout = (RelativeLayout)findViewById(R.id.activity_queue_welcoming_profile_not_avaliable_play_and_forward_container);
		// The play-and-redirect row is hidden by default and shown only in the branch below,
		// because that mode needs a shared voicemail to redirect to.
		forwardingAndPlayLayout.setVisibility(View.GONE);


		sharedServicesLayout = findViewById(R.id.shared_services_layout);
		// The shared-voicemail list and its adapter are built only when the cache has at least one
		// voicemail.
		if (ValtatixApplication.getAPIClient().getCache().getVoicemails() != null && ValtatixApplication.getAPIClient().getCache().getVoicemails().size() > 0)
		{
			voicemailDTOs = new LinkedList<>(ValtatixApplication.getAPIClient().getCache().getVoicemails());
			sharedServicesList = (ListView)findViewById(R.id.shared_services_list);
			mServiceListAdapter = new ForwardServiceAdapter(this, voicemailDTOs);

			VoicemailEntityKey sharedVMKey = null;
			if (mProfileDTO.getCallForwarding() != null && mProfileDTO.getCallForwarding().getUnconditionalRedirect() != null && mProfileDTO.getCallForwarding().getUnconditionalRedirect().getSharedVoicemailKey() != null)
			{
				sharedVMKey = mProfileDTO.getCallForwarding().getUnconditionalRedirect().getSharedVoicemailKey();
			}
			// Preselects the row of the profile's current shared voicemail. A null key yields -1,
			// which leaves the adapter's default of row 0.
			int index = findSharedVMIndexForVoicemailKey(sharedVMKey);
			if (index != -1)
			{
				mServiceListAdapter.setSelected(index);
			}
			sharedServicesList.setAdapter(mServiceListAdapter);
			sharedServicesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Tapping a row makes that row's voicemail the unconditional redirect and
					// clears the other redirect, then saves the profile and redraws it. The
					// pre-refer sound is left as it is, so a profile in play-and-redirect mode
					// keeps its sound. Assumes getCallForwarding() is non-null.
					CallForwardDTO callForward = new CallForwardDTO();
					callForward.setSharedVoicemailKey(voicemailDTOs.get(position).getKey());
					callForward.setType(CallForwardDTO.ForwardingType.SHAREDVOICEMAIL);
					mProfileDTO.getCallForwarding().setRedirect(null);
					mProfileDTO.getCallForwarding().setUnconditionalRedirect(callForward);
					updateProfile(mProfileDTO);
					setType(mProfileDTO);
				}
			});
			forwardingAndPlayLayout.setVisibility(View.VISIBLE);
			forwardingAndPlayLayout.setOnClickListener(this);
			forwardingAndPlayLayout.setTag("FWD_A_PLAY");
		}

		// These views must be looked up before setType runs below, because setType writes into
		// them.
		setting = (TextView)findViewById(R.id.activity_queue_welcoming_profile_not_avaliable_setting);
		song_or_number = (TextView)findViewById(R.id.activity_queue_welcoming_profile_not_avaliable_song_or_number);
		selected_song_or_number = (TextView)findViewById(R.id.activity_queue_welcoming_profile_not_avaliable_selected_song_or_number);
		song_or_number_layout = (LinearLayout)findViewById(R.id.activity_queue_welcoming_profile_not_avaliable_song_or_number_layout);

		setType(mProfileDTO);

		song_or_number_layout.setOnClickListener(this);
		initActionBar();

	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // The saved sound is captured and the field is reset before branching, so a stale value
        // can't leak into a later result.
        SoundDTO previousPreReferSound = mPreviousPreReferSound;
        mPreviousPreReferSound = null;
        if (requestCode == PICK_CONTACT_REQUEST)
        {
            if (resultCode == RESULT_OK)
            {
                // The picked number, under the "NUMBER" extra, becomes a NUMBER-type unconditional
                // redirect. The pre-refer sound is replaced with an empty SoundDTO; since it has
                // no key, fetchSounds and pickReferalSound treat it as no sound. The UI is redrawn
                // before the save is sent.
                NumberDTO num = (NumberDTO) data.getExtras().getSerializable("NUMBER");

                CallForwardDTO forwardingDTO = new CallForwardDTO();
                forwardingDTO.setType(CallForwardDTO.ForwardingType.NUMBER);
                forwardingDTO.setForwardingNumber(num);
                mProfileDTO.getCallForwarding().setUnconditionalRedirect(forwardingDTO);
                mProfileDTO.getCallForwarding().setRedirect(null);
                mProfileDTO.setPreReferSound(new SoundDTO());

				StatisticsHelper.logQueueEditProfileWelcomeMessage("Number");

				setType(mProfileDTO);
                updateProfile(mProfileDTO);
            }
        }
        else if (requestCode == PICK_SONG_REQUEST)
        {
            if (resultCode == RESULT_OK)
            {
				// Play-and-hangup is stored as a NUMBER redirect whose number SoundHelper derives
				// from the sound's recording PIN. If no sound comes back, the profile is left
				// unchanged but is still sent.
				SoundDTO sound = (SoundDTO)data.getExtras().getSerializable("SOUND");
				StatisticsHelper.logQueueEditProfileWelcomeMessage("Sound");
				if(sound != null) {
					NumberDTO num = new NumberDTO();
					num.setNumber(SoundHelper.getNumberFromPin(sound.getRecordingPIN()));

					CallForwardDTO forwardingDTO = new CallForwardDTO();
					forwardingDTO.setType(CallForwardDTO.ForwardingType.NUMBER);
					forwardingDTO.setForwardingNumber(num);
					mProfileDTO.getCallForwarding().setUnconditionalRedirect(forwardingDTO);
					mProfileDTO.getCallForwarding().setRedirect(null);
					mProfileDTO.setPreReferSound(new SoundDTO());
				}

				setType(mProfileDTO);
                updateProfile(mProfileDTO);
            }
        }
		else if (requestCode == PICK_SONG_REQUEST_FOR_PLAY_AND_FWD)
		{
			if (resultCode == RESULT_OK)
			{
				SoundDTO sound = (SoundDTO)data.getExtras().getSerializable("SOUND");
				StatisticsHelper.logQueueEditProfileWelcomeMessage("Sound and forward");
				if (sound != null)
				{
					CallForwardDTO forwardingDTO = new CallForwardDTO();
					forwardingDTO.setType(CallForwardDTO.ForwardingType.SHAREDVOICEMAIL);
					// Redirects to the first cached voicemail; this option is only offered when
					// the cache holds at least one voicemail. The picked sound becomes the
					// pre-refer sound that plays before the redirect.
					forwardingDTO.setSharedVoicemailKey(ValtatixApplication.getAPIClient().getCache().getVoicemails().get(0).getKey());
					mProfileDTO.getCallForwarding().setRedirect(null);
					mProfileDTO.getCallForwarding().setUnconditionalRedirect(forwardingDTO);
					mProfileDTO.setPreReferSound(sound);
					setType(mProfileDTO);
					updateProfile(mProfileDTO);

				}
				else
				{
					setType(mProfileDTO);
				}
			}
		}
		// Checked for every request code. It restores the sound that onClick cleared and redraws
		// from the profile. Example: while in forward mode the user taps Play, onClick clears the
		// sound and checks Play, and the user backs out of the picker; the sound returns and
		// setType checks the forward toggle again.
		if (resultCode == RESULT_CANCELED)
        {
            if (previousPreReferSound != null)
            {
                mProfileDTO.setPreReferSound(previousPreReferSound);
            }
            setType(mProfileDTO);
        }
    }

	private void updateProfile(final ProfileDTO profile)
	{
		// Sends the profile for this queue on an IO thread. On success only the server's call
		// forwarding is copied back, so local fields such as the pre-refer sound stay as edited. A
		// null response keeps the local values. On error the local edits remain and the handler
		// reports the failure.
		ValtatixApplication.getAPIClient().updateQueueProfileCallForwarding(mQueueDTO.getKey(), profile)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DisposableSingleObserver<ProfileDTO>()
				{
					@Override
					public void onSuccess(final ProfileDTO profileDTO)
					{
						if (profileDTO != null)
						{
							mProfileDTO.setCallForwarding(profileDTO.getCallForwarding());
						}
						SubscriberErrorHandler.okRequest(QueueWelcomingProfileNotAvaliableActivity.this);
					}

					@Override
					public void onError(Throwable e)
					{
						LOG.trace("Failed to update profile ", e);
						SubscriberErrorHandler.handleThrowable(QueueWelcomingProfileNotAvaliableActivity.this, LOG, e);
					}
				});
	}

    @Override
    public void onClick(final View v)
    {
		// Each option row either switches mode (check its toggle, uncheck the others, open its
		// picker) or, if already checked, stays checked without opening a picker.
		if (v.getId() == forwardingAndPlayLayout.getId())
		{
			if (!playandfwd.isChecked())
			{
				playandfwd.setChecked(true);
				forwarding.setChecked(false);
				play.setChecked(false);
				sharedServicesLayout.setVisibility(View.VISIBLE);
				pickReferalSound();
			}
			else
			{
				playandfwd.setChecked(true);
			}
		}
		else if (v.getId() == playLayout.getId())
        {
            if (!play.isChecked())
            {
				playandfwd.setChecked(false);
				play.setChecked(true);
                forwarding.setChecked(false);
				sharedServicesLayout.setVisibility(View.GONE);
				// The play and forward rows save the pre-refer sound and then clear it before
				// picking, so a cancel can restore it. The play-and-redirect row keeps the sound
				// because pickReferalSound uses its key as the preselection.
				mPreviousPreReferSound = mProfileDTO.getPreReferSound();
				mProfileDTO.setPreReferSound(null);
                pickSong();
            }
            else
            {
                play.setChecked(true);
            }
        }
        else if (v.getId() == forwardingLayout.getId())
        {
            if (!forwarding.isChecked())
            {
				playandfwd.setChecked(false);

				play.setChecked(false);
                forwarding.setChecked(true);
				mPreviousPreReferSound = mProfileDTO.getPreReferSound();
				mProfileDTO.setPreReferSound(null);
				sharedServicesLayout.setVisibility(View.VISIBLE);
                pickContact();
            }
            else
            {
                forwarding.setChecked(true);
				sharedServicesLayout.setVisibility(View.VISIBLE);
			}
        }
        else if(v.getId() == song_or_number_layout.getId())
        {
            // The detail row reopens the picker for the current mode; when neither forward nor
            // play is checked, it means play-and-redirect.
            if(forwarding.isChecked())
                pickContact();
            else if(play.isChecked())
                pickSong();
			else
				pickReferalSound();
        }
    }



    private void pickContact()
    {
        // The picker's header is the profile description, and it returns the chosen number under
        // "NUMBER".
        Intent intent = new Intent(this, NumberPickerActivity.class);
        intent.putExtra("EXTRA_HEADER_TEXT", mProfileDTO.getDescription());
        startActivityForResult(intent, PICK_CONTACT_REQUEST);
    }

    private void pickSong()
    {
        Intent intent = new Intent(this, SongPickerActivity.class);
		intent.putExtra("EXTRA_HEADER_TEXT", getString(R.string.queue_select_sound));
		intent.putExtra("EXTRA_HEADER_DESCRIPTION_TEXT", this.getString(R.string.queue_select_welcoming_sound_description_closed));
		// The current sound is preselected by its PIN, unlike pickReferalSound, which preselects
		// by sound key.
		intent.putExtra("EXTRA_SELECTED_SONG_PIN", SoundHelper.getPIN(mProfileDTO));
		intent.putExtra("EXTRA_QUEUE", mQueueDTO.getKey());
		intent.putExtra("EXTRA_PROFILE", mProfileDTO);
		startActivityForResult(intent, PICK_SONG_REQUEST);
    }

	private void pickReferalSound()
	{
		Intent intent = new Intent(this, SongPickerActivity.class);
		intent.putExtra("EXTRA_HEADER_TEXT", getString(R.string.queue_select_sound));
		intent.putExtra("EXTRA_HEADER_DESCRIPTION_TEXT", this.getString(R.string.queue_select_welcoming_sound_description_closed));
		// A key is passed only when the current pre-refer sound has one, so the empty SoundDTO set
		// after a number pick adds no preselection.
		if (mProfileDTO.getPreReferSound() != null && mProfileDTO.getPreReferSound().getKey() != null)
		{
			intent.putExtra("EXTRA_SELECTED_SONG_KEY", mProfileDTO.getPreReferSound().getKey().getKey());
		}
		intent.putExtra("EXTRA_QUEUE", mQueueDTO.getKey());
		intent.putExtra("EXTRA_PROFILE", mProfileDTO);
		startActivityForResult(intent, PICK_SONG_REQUEST_FOR_PLAY_AND_FWD);
	}

	/**
	 * Replaces the default action bar with a custom view whose title is the profile description.
	 */
	protected void initActionBar()
	{
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		View customView = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);

		View actionBarBackButtonArea = customView.findViewById(R.id.toolbar_back_button_area);
		ImageView actionBarBackButton = (ImageView)customView.findViewById(R.id.toolbar_back_button);
		actionBarBackButton.setVisibility(View.VISIBLE);
		// The back icon and its surrounding area share one listener, so both act as the system
		// back.
		View.OnClickListener backClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				QueueWelcomingProfileNotAvaliableActivity.this.onBackPressed();
			}
		};
		actionBarBackButton.setOnClickListener(backClick);
		actionBarBackButtonArea.setOnClickListener(backClick);

		TextView actionBarOperatorNote = (TextView)customView.findViewById(R.id.actionbar_operator_note);
		// The operator note is GONE and takes no space, while the edit area is INVISIBLE and keeps
		// its space in the layout.
		actionBarOperatorNote.setVisibility(View.GONE);

		LinearLayout editPressArea = (LinearLayout)customView.findViewById(R.id.edit_press_area);
		editPressArea.setVisibility(View.INVISIBLE);

		TextView actionBarLevelTwoText = (TextView)customView.findViewById(R.id.actionbar_lvl2_text);
		actionBarLevelTwoText.setText(mProfileDTO.getDescription());

		mActionBar.setCustomView(customView);
		mActionBar.setDisplayShowCustomEnabled(true);

		((Toolbar)mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);

		// Shows the offline indicator when SubscriberErrorHandler reports no connection.
		updateOfflineStatus(!SubscriberErrorHandler.isOnline());
	}

	/**
	 * Shows the shared voicemails as single-choice rows; the row at selectedIndex shows a checked
	 * toggle.
	 */
	public class ForwardServiceAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<VoicemailDTO> mValues;
		/**
		 * Defaults to 0, so the first row appears checked until setSelected is called; -1 matches
		 * no row.
		 */
		private int selectedIndex = 0;

		public ForwardServiceAdapter(final Context context, final List<VoicemailDTO> listValues)
		{
			mContext = context;
			mValues = listValues;

		}

		public void setSelected(int i)
		{
			// notifyDataSetChanged redraws the rows so the checked toggle moves to the new index.
			selectedIndex = i;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return mValues.size();
		}

		@Override
		public Object getItem(final int i)
		{
			return mValues.get(i);
		}

		@Override
		public long getItemId(final int i)
		{
			// The key's id is narrowed to an int and then widened to the long return type.
			return mValues.get(i).getKey().getId().intValue();
		}

		@Override
		public View getView(final int i, final View convertView, final ViewGroup viewGroup)
		{
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on each call, and its toggle is set on every call.
			View resultView = inflater.inflate(R.layout.profile_not_available_service_option, viewGroup, false);

			TextView titleText = (TextView)resultView.findViewById(R.id.title);
			TextView subTitleText = (TextView)resultView.findViewById(R.id.sub_title);
			ToggleButton selected = (ToggleButton)resultView.findViewById(R.id.selected);

			titleText.setText(mValues.get(i).getDescription());
			// The subtitle is filled only when the voicemail has a number; otherwise it keeps the
			// layout's text.
			if (mValues.get(i).getNumber() != null)
			{
				subTitleText.setText(mValues.get(i).getNumber().getNumber());
			}
			selected.setChecked(selectedIndex == i ? true : false);
			return resultView;
		}
	}
}
