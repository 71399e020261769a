/*
 * Shows one queue's settings and sends changes through the QueueActivity base. onResume requests
 * the queue by mQueueEntityKey, and setQueueInfo fills the name, number and each row's summary
 * from a QueueDTO. Each row opens another queue screen with the same key, and the reload on resume
 * makes the summaries follow changes made there. The two edits done here, a new name and a new
 * waiting sound, are each sent through updateQueueDTO. Each goes as a queue built by
 * createEmptyQueueWithKeyFromQueueDTO from mQueueDTO, with only that one field set here.
 */
package se.valtatix.android.otg.features.queue.overview.info;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.queue.QueueActivity;
import se.valtatix.android.otg.features.queue.QueueGuideView;
import se.valtatix.android.otg.features.queue.openhours.QueueOpenHoursActivity;
import se.valtatix.android.otg.features.queue.overview.QueueMemberRecyclerView;
import se.valtatix.android.otg.features.queue.overview.info.strategy.QueueCallStrategyActivity;
import se.valtatix.android.otg.features.queue.overview.info.strategy.QueueStrategyUtils;
import se.valtatix.android.otg.features.queue.welcoming.QueueWelcomingActivity;
import se.valtatix.android.otg.module.songpicker.SongPickerActivity;
import se.valtatix.android.otg.shared.dialog.StringEditDialog;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.QueueInfo;
import se.valtatix.android.otg.shared.utils.QueueUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.android.otg.shared.view.ValtatixTitleValueView;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.SoundDTO;

/**
 * A queue's settings: its name, which can be edited, and its number, which can be called, with
 * rows that open the members, opening hours, welcoming message and call strategy screens and the
 * waiting sound picker. Once the queue guide has reached the settings, it shows its opening hours
 * step here.
 */
public class QueueInfoActivity extends QueueActivity {

    /**
     * Tells the song picker's result apart in onActivityResult; the picked sound comes back under
     * "SOUND".
     */
    private static final int REQUEST_WAITING_SOUND = 1;

    @BindView(R.id.guide_view) QueueGuideView guideView;
    @BindView(R.id.activity_queue_info_name_value) ValtatixTextView queueName;
    @BindView(R.id.activity_queue_phonenumber_name_value) ValtatixTextView queueNumber;
    @BindView(R.id.activity_queue_info_name_edit_button) ImageView editQueueNameImage;
    @BindView(R.id.activity_queue_info_phone_number_call_button) ImageView editQueueNumberImage;
    @BindView(R.id.members_item) ValtatixTitleValueView membersItem;
    @BindView(R.id.openhours_item) ValtatixTitleValueView openHoursItem;
    @BindView(R.id.welcomingmessage_item) ValtatixTitleValueView welcomingMessageItem;
    @BindView(R.id.waitingsound_item) ValtatixTitleValueView waitingSoundItem;
    @BindView(R.id.callstrategy_item) ValtatixTitleValueView callStrategyItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_info);
        ButterKnife.bind(this);

        membersItem.setup(true, true);
        openHoursItem.setup(true, false);
        welcomingMessageItem.setup(true, true);
        waitingSoundItem.setup(true, true);
        callStrategyItem.setup(false, true);

        membersItem.setClickListener(v -> startQueueScreen(QueueMemberRecyclerView.class));
        openHoursItem.setClickListener(v -> startQueueScreen(QueueOpenHoursActivity.class));
        welcomingMessageItem.setClickListener(v -> startQueueScreen(QueueWelcomingActivity.class));
        callStrategyItem.setClickListener(v -> startQueueScreen(QueueCallStrategyActivity.class));
        waitingSoundItem.setClickListener(v -> {
            Intent intent = new Intent(this, SongPickerActivity.class);
            intent.putExtra(SongPickerActivity.EXTRA_QUEUE, mQueueEntityKey);
            intent.putExtra(SongPickerActivity.EXTRA_WAITING, "");
            intent.putExtra(SongPickerActivity.EXTRA_HEADER_TEXT, getString(R.string.queue_waiting_sound));
            startActivityForResult(intent, REQUEST_WAITING_SOUND);
        });

        // Reads mQueueDTO when the icon is tapped, so the dialog starts from the name last loaded.
        // Only onStringUpdated sends anything, because onStringSet is left empty.
        editQueueNameImage.setOnClickListener(v -> new StringEditDialog(this, mQueueDTO.getDescription(), new StringEditDialog.OnStringUpdatedListener() {
            @Override
            public void onStringSet(String newString) {
            }

            @Override
            public void onStringUpdated(String newString) {
                QueueDTO queue = createEmptyQueueWithKeyFromQueueDTO(mQueueDTO);
                queue.setDescription(newString);
                updateQueueDTO(queue);
            }
        }));
        editQueueNumberImage.setOnClickListener(v -> callAction(mQueueDTO.getNumber()));
    }

    /**
     * Reloads the queue, since the screens opened from here change it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestQueue(mQueueEntityKey);
        // Checked on each resume, so the guide appears once the settings step is done and keeps
        // appearing until its open hours step is tapped.
        showOpenHoursGuide();
    }

    private void showOpenHoursGuide() {
        SharedPreferences preferences = Utils.getSharedPreferences(this);
        // A flag that was never written counts as false, so before the settings step is done
        // nothing is shown.
        if (preferences.getBoolean(Utils.PREFERENCE_KEY_QUEUE_GUIDE_SETTINGS_DONE, false)
                && !preferences.getBoolean(Utils.PREFERENCE_KEY_QUEUE_GUIDE_OPEN_HOURS_DONE, false)) {
            // Any step the guide reports hides it, marks open hours as done and opens the opening
            // hours screen.
            guideView.setGuideListener(step -> {
                guideView.setVisibility(View.GONE);
                // commit writes synchronously before the screen opens, so coming back here does
                // not show the guide again.
                Utils.getSharedPreferencesEditor(this)
                        .putBoolean(Utils.PREFERENCE_KEY_QUEUE_GUIDE_OPEN_HOURS_DONE, true)
                        .commit();
                startQueueScreen(QueueOpenHoursActivity.class);
            });
            guideView.setQueueDTO(mQueueDTO);
            guideView.showGuide(QueueGuideView.GuideStep.OPEN_HOURS);
        }
    }

    /**
     * Passes only the queue's entity key under QueueActivity.EXTRA_DATA, and the type bound allows
     * only QueueActivity screens.
     */
    private void startQueueScreen(Class<? extends QueueActivity> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra(QueueActivity.EXTRA_DATA, mQueueEntityKey);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WAITING_SOUND && resultCode == RESULT_OK) {
            // A picked sound is sent the same way as a new name, as a keyed queue with only the
            // waiting sound set here. A cancelled pick changes nothing.
            QueueDTO queue = createEmptyQueueWithKeyFromQueueDTO(mQueueDTO);
            queue.setWaitingSound((SoundDTO) data.getSerializableExtra("SOUND"));
            updateQueueDTO(queue);
        }
    }

    @Override
    protected void initActionBar(QueueDTO queueDTO) {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);

        setupBackButton(view);

        ((TextView) view.findViewById(R.id.actionbar_lvl2_text)).setText(R.string.queue_settings);
        view.findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);
        // Invisible rather than gone, so the edit area keeps its space in the bar but cannot be
        // seen.
        view.findViewById(R.id.edit_press_area).setVisibility(View.INVISIBLE);

        mActionBar.setCustomView(view);
        mActionBar.setDisplayShowCustomEnabled(true);
        ((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);

        updateOfflineStatus(!SubscriberErrorHandler.isOnline());
    }

    @Override
    protected void setQueueInfo(QueueDTO queueDTO) {
        queueName.setText(queueDTO.getDescription());
        // A queue without a number shows an empty value instead of a formatted one.
        queueNumber.setText(queueDTO.getNumber() != null ? ContactHelper.getDisplayNumberFromNumberDTO(queueDTO.getNumber()) : null);
        // The edit icon shows only when editable is exactly TRUE; null counts as not editable.
        editQueueNameImage.setVisibility(Boolean.TRUE.equals(queueDTO.getEditable()) ? View.VISIBLE : View.GONE);

        QueueInfo queueInfo = QueueUtils.createQueueInfo(queueDTO, null);
        // The logged-in count and the member count fill the two arguments of
        // queue_members_logged_in, in that order.
        membersItem.setValue(getString(R.string.queue_members_logged_in, queueInfo.getNumberOfLoggedInUsers(), queueInfo.getNumberOfMembers()));
        // The welcome sound shows its name and the waiting sound its description, and each falls
        // back to a fixed text when unset. A queue with no call strategy leaves that row empty.
        welcomingMessageItem.setValue(queueDTO.getWelcomeSound() != null
                ? queueDTO.getWelcomeSound().getName() : getString(R.string.queue_no_welcoming_sound));
        waitingSoundItem.setValue(queueDTO.getWaitingSound() != null
                ? queueDTO.getWaitingSound().getDescription() : getString(R.string.queue_no_waiting_sound));
        callStrategyItem.setValue(queueDTO.getQueueCallStrategy() != null
                ? QueueStrategyUtils.titleForCallStrategy(this, queueDTO.getQueueCallStrategy()) : null);
    }
}
