/*
 * Lists the voice messages of one voicemail box whose VoicemailEntityKey arrives in the fragment
 * arguments under EXTRA_DATA. onCreateView looks the voicemail up in the API client cache. Only
 * when it is found does it create the presenter and adapter and ask the presenter for the history.
 * The history comes back through publishVoiceMessageHistory as an ordered group list plus items
 * per group. Lifecycle callbacks are forwarded to the presenter when it exists, and the presenter
 * drives status refreshes, playback visibility checks and delete confirmations through the
 * VoiceMessageInterface methods below.
 */
package se.valtatix.android.otg.features.sharedvoicemessage;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.module.voicemessage.VoiceMessageInterface;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;
import se.valtatix.android.otg.shared.view.ValtatixDividerItemDecoration;
import se.valtatix.android.otg.shared.view.ValtatixEmptyView;
import se.valtatix.api.internal.dto.VoiceMessageDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;
import se.valtatix.api.internal.entity.VoicemailEntityKey;

public class SharedVoiceMessageFragment extends ValtatixSecondPaneFragment implements VoiceMessageInterface {
    public static final String EXTRA_DATA = "DATA";
    public static String FRAGMENT_TAG = "SHARED_VM_FRAGMENT";

    private final Logger LOG = LoggerFactory.getLogger(SharedVoiceMessageFragment.class);

    private SharedVoicemessageAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SharedVoicemessagesPresenter mPresenter;
    /**
     * The cached voicemail for the argument key, or null when the cache had none. Null also leaves
     * mPresenter, mAdapter and mLayoutManager null.
     */
    private VoicemailDTO voicemailDTO;

    @BindView(R.id.sharedvoicemessage_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.valtatix_empty_view)
    ValtatixEmptyView valtatixEmptyView;
    @BindView(R.id.empty_view_description)
    TextView emptyViewDescription;


    public SharedVoiceMessageFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.debug("onCreate start: " + System.currentTimeMillis());
        // view and unbinder are fields of the base fragment. Binding must come before any use of
        // the annotated fields below.
        view = inflater.inflate(R.layout.fragment_sharedvoicemessages, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The arguments must hold a VoicemailEntityKey under EXTRA_DATA, so they have to be set
        // before the fragment is shown.
        VoicemailEntityKey key = (VoicemailEntityKey) getArguments().getSerializable(EXTRA_DATA);
        voicemailDTO = ValtatixApplication.getAPIClient().getCache().getVoicemail(key);

        if (voicemailDTO != null) {
            List<VoiceMessageDTO> voiceMessageDTOList = voicemailDTO.getVoiceMessages();
            mPresenter = new SharedVoicemessagesPresenter(this, voicemailDTO);
            mLayoutManager = new LinearLayoutManager(getContext());

            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.addItemDecoration(new ValtatixDividerItemDecoration(getContext()));
            mRecyclerView.setHasFixedSize(false);

            // The adapter must exist before the history request, since publishVoiceMessageHistory
            // writes into mAdapter. The fragment serves as the adapter's image-loading interface
            // and the presenter as its media player interface.
            mAdapter = new SharedVoicemessageAdapter(this, getCallView(), mPresenter);
            mRecyclerView.setAdapter(mAdapter);
            mPresenter.getVoiceMessageHistory(voiceMessageDTOList);
            mPresenter.updateVoicemail(voicemailDTO.getKey());
        }


        // Runs whether or not the voicemail was found, so a missing voicemail still gets the image
        // together with the inactive title.
        valtatixEmptyView.setImage(R.drawable.empty_state_sun);
        updateEmptyView(voicemailDTO);

        // The inflated layout is kept in the base class's view field; the returned view comes from
        // the base implementation.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * A voicemail with a message list gets an empty title and the no-history description. A null
     * voicemail or a null message list gets the inactive-voicemail title with an empty
     * description. Whether the empty view is shown at all is decided in
     * publishVoiceMessageHistory.
     */
    private void updateEmptyView(VoicemailDTO voicemailDTO){
        if(voicemailDTO != null && voicemailDTO.getVoiceMessages() != null){
            valtatixEmptyView.setTitle("");
            valtatixEmptyView.setDescription(this.getString(R.string.history_empty_description_voicemessage));
        }
        else{
            valtatixEmptyView.setTitle(this.getString(R.string.voicemail_is_inactive));
            valtatixEmptyView.setDescription("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter only exists when the voicemail was found in the cache
        if (mPresenter != null)
            mPresenter.onResume(this);

        // Set on every resume, and only when the cached voicemail has a description.
        if(voicemailDTO != null && voicemailDTO.getDescription() != null)
            setToolbarTitle(voicemailDTO.getDescription());
    }

    @Override
    public void onDestroy() {
        // The presenter is torn down before the base class's onDestroy, and likewise before the
        // base onStop below, while onPause notifies it after the base call.
        if (mPresenter != null)
            mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null)
            mPresenter.onPause();
    }

    @Override
    public void onStop() {
        if (mPresenter != null)
            mPresenter.onStop();
        super.onStop();
    }


    @Override
    public Context getViewContext() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    public Context getAppContext() {
        return ValtatixApplication.getAppContext();
    }

    @Override
    public void handleSubscription(Disposable subscription) {
        super.handleSubscription(subscription);
    }

    @Override
    public void removeSubscription(Disposable subscription) {
        super.removeSubscription(subscription);
    }

    @Override
    public void requestServiceNotificationCount() {
        // Forwarded only when a main view is attached.
        if(hasMainView())
            getMainView().requestServiceNotificationCount();
    }

    @Override
    public void publishVoiceMessageHistory(ArrayList<RecyclerViewGroup> recyclerViewGroupsOrder, HashMap<RecyclerViewGroup, List<PresentableItem>> items)
    {
        // Depends on mAdapter, which exists only when the voicemail was found. The item map and
        // the group order are replaced together before one full refresh.
        mAdapter.setItems(items);
        mAdapter.setGroupOrder(recyclerViewGroupsOrder);
        mAdapter.notifyDataSetChanged();

        // A null or empty map hides the list and shows the empty view; any entry shows the list
        // instead.
        if(items != null && items.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            valtatixEmptyView.display(false);
        }else {
            valtatixEmptyView.display(true);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void publishNewBLFStatus()
    {
        // Refreshes only the rows on screen; rows off screen get their current status in
        // onBindViewHolder when they are bound again.
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

        for (int i = mLayoutManager.findFirstVisibleItemPosition(); i <= lastVisibleItem; i++)
        {
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(i);
            // Group header holders and positions with no holder fail this check and are skipped.
            if (holder instanceof SharedVoicemessageAdapter.ViewHolder) {
                SharedVoicemessageAdapter.ViewHolder blfholder = (SharedVoicemessageAdapter.ViewHolder) holder;
                blfholder.updateBLF();
                blfholder.setPhoneIcon();
            }
        }
    }

    /**
     * Neither this callback nor updateFailed changes the screen.
     */
    @Override
    public void deleteComplete() {

    }

    @Override
    public void updateFailed() {

    }

    @Override
    public boolean voicemessagePlayingIsVisible(String uniqueId)
    {
        // The adapter's ViewHolder.setItem tags each message's media player with its unique id, so
        // a match here means that message's row is currently laid out in the list.
        View voicemessagePlaying = mRecyclerView != null ? mRecyclerView.findViewWithTag(uniqueId) : null;
        return voicemessagePlaying != null;
    }

    @Override
    public void presentConfirmDeleteItems(String voicemessageId)
    {
        // Skipped while detached, since the dialog needs an activity.
        if(getActivity() != null)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getString(R.string.title_dialog_confirm_delete_single_voice_message))
                    .setMessage(getString(R.string.msg_dialog_confirm_delete_single_voice_message));
            // OK deletes through the presenter. Cancel dismisses the dialog and tells the
            // presenter to cancel the pending delete.
            alertDialogBuilder.setPositiveButton(R.string.ok, (dialog1, id) -> {
                mPresenter.removeVoiceMessage(voicemessageId);
            });
            alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog2, which) -> {
                onCancelDeletion(dialog2);
            });
            alertDialogBuilder.create().show();
        }
    }

    private void onCancelDeletion(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        mPresenter.cancelDeleteAction();
    }

    /**
     * A failed load leaves the list and the empty view unchanged.
     */
    @Override
    public void publishVoiceMessageFailedLoading(String error)
    {

    }
}
