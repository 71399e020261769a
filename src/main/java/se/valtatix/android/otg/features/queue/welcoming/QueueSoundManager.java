/*
 * Lists the user's recorded sounds from the API client, opens a sound in the player, and starts
 * the recorder for a new one. onCreate wires the list, its empty view and a record button that
 * asks for audio permission before launching the recorder. onResume reloads the list each time the
 * screen comes to the front, so a new recording appears once the recorder returns. The fetched
 * sounds are kept in soundDTOs in the same order as the adapter rows, which lets onItemClick turn
 * a row position straight into its SoundDTO.
 */
package se.valtatix.android.otg.features.queue.welcoming;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.queue.welcoming.recorder.SoundRecorderActivity;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.adapter.KeyValueAdapter;
import se.valtatix.android.otg.shared.utils.PermissionsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.SoundDTO;

public class QueueSoundManager extends ValtatixActivity implements AdapterView.OnItemClickListener {
    private static final Logger LOG = LoggerFactory.getLogger(QueueSoundManager.class);
    /**
     * Replaced in onCreate by the adapter that is actually attached to the list view; its rows are
     * name and empty-string pairs.
     */
    private KeyValueAdapter mAdapter = new KeyValueAdapter(this, null);
    private RxPermissions rxPermissions;

    /**
     * Last list returned by getSounds, index-aligned with the adapter rows; it stays null until
     * the first successful load and is left unchanged when a load returns null.
     */
    private List<SoundDTO> soundDTOs = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_manger);

        rxPermissions = new RxPermissions(this);
        ListView listView = findViewById(R.id.listView);
        TextView emptyElement = findViewById(R.id.emptyElement);

        emptyElement.setText(getString(R.string.queue_no_sounds));
        // The list shows emptyElement whenever the adapter has no rows, for example before the
        // first load finishes or when no sounds exist.
        listView.setEmptyView(emptyElement);

        mAdapter = new KeyValueAdapter(this, null);
        listView.setAdapter(mAdapter);

        View addButton = findViewById(R.id.floating_add_button);
        addButton.setBackgroundResource(R.drawable.ic_mic_white_24dp);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The granted flag from the request is not used; the lambda checks RECORD_AUDIO
                // again through PermissionsHelper and starts the recorder only if it holds, so a
                // denial does nothing.
                rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                        .subscribe(granted -> {
                            if (PermissionsHelper.isPermissionGranted(QueueSoundManager.this, android.Manifest.permission.RECORD_AUDIO)) {
                                Intent intent = new Intent(QueueSoundManager.this, SoundRecorderActivity.class);
                                // The list picks up a new recording because onResume runs again
                                // when the recorder finishes and returns here.
                                startActivityForResult(intent, 1);
                            }
                        });
            }
        });
        listView.setOnItemClickListener(this);
        initActionBar();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume keeps the list current after coming back from the recorder or
        // the player; the load is started before the superclass onResume.
        initializeGUI();
        super.onResume();
    }

    private void initializeGUI() {
        // The request runs on the io scheduler and delivers on the main thread, so the adapter is
        // only touched on the UI thread.
        ValtatixApplication.getAPIClient().getSounds()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<SoundDTO>>() {

                    @Override
                    public void onSuccess(List<SoundDTO> value) {
                        List<Pair<String, String>> ds = new ArrayList<Pair<String, String>>();
                        // A null response leaves ds empty, which clears the visible list while
                        // soundDTOs keeps its earlier value.
                        if (value != null) {
                            soundDTOs = value;
                            for (SoundDTO soundDTO : value) {
                                // Only the sound name is shown; the value column is always an
                                // empty string.
                                ds.add(new Pair<String, String>(soundDTO.getName(), ""));
                            }
                        }

                        mAdapter.setData(ds);
                        mAdapter.notifyDataSetChanged();
                        SubscriberErrorHandler.okRequest(QueueSoundManager.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        SubscriberErrorHandler.handleThrowable(QueueSoundManager.this, LOG, e);
                    }
                });
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // Rows were built from soundDTOs in order, so position indexes it directly; for example,
        // tapping the third row (position 2) opens soundDTOs.get(2).
        SoundDTO soundDTO = soundDTOs.get(position);

        Intent intent = new Intent(QueueSoundManager.this, SoundPlayerActivity.class);
        // The whole SoundDTO goes to the player under DATA_SOUNDDTO, so SoundDTO must be accepted
        // by putExtra as Serializable or Parcelable.
        intent.putExtra("DATA_SOUNDDTO", soundDTO);
        startActivity(intent);


    }

    /**
     * Swaps the default title for the custom action bar layout, with a back arrow and press area
     * that both call onBackPressed, the screen title and the offline indicator; the operator note
     * and edit image are hidden while the edit press area is shown.
     */
    protected void initActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);

        View upPressArea = view.findViewById(R.id.toolbar_back_button_area);
        ImageView upView = view.findViewById(R.id.toolbar_back_button);

        upView.setVisibility(View.VISIBLE);
        View.OnClickListener upClickListener = (View v) -> onBackPressed();

        upView.setOnClickListener(upClickListener);
        upPressArea.setOnClickListener(upClickListener);

        ((TextView) view.findViewById(R.id.actionbar_lvl2_text)).setText(R.string.queue_your_sounds);


        view.findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);


        mActionBar.setCustomView(view);
        mActionBar.setDisplayShowCustomEnabled(true);
        Toolbar toolbar = (Toolbar) mActionBar.getCustomView().getParent();
        // Removing the toolbar insets lets the custom view span the full width; the cast relies on
        // the custom view's parent being a Toolbar.
        toolbar.setContentInsetsAbsolute(0, 0);


        // The offline indicator reflects connectivity at the moment the bar is built.
        updateOfflineStatus(!SubscriberErrorHandler.isOnline());

        view.findViewById(R.id.edit_press_area).setVisibility(View.VISIBLE);

        view.findViewById(R.id.edit_press_area).setVisibility(View.VISIBLE);
        view.findViewById(R.id.actionbar_edit_image).setVisibility(View.GONE);
    }

}
