/*
 * Shows the user's call and voice message history as a grouped list, with three linked toggle
 * buttons for combined, calls-only and voice-messages-only views. The field typeToBeRefreshed
 * holds the current selection. Button clicks set it, swipe refresh and refreshContent send it to
 * the presenter, and each publish callback checks it so that a late result for another tab is
 * dropped. onCreateView builds the presenter and adapter and starts the first load. onStart
 * reloads only when the view was not just created, and onDestroyView unbinds the views, so
 * callbacks that can arrive later check them for null.
 */
package se.valtatix.android.otg.features.history;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.history.historydetail.HistoryDetailActivity;
import se.valtatix.android.otg.features.history.historydetail.HistoryDetailFragment;
import se.valtatix.android.otg.gcm.NotificationData;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.module.togglebutton.ValtatixButtonToggleInterface;
import se.valtatix.android.otg.module.togglebutton.ValtatixButtonToggleView;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.android.otg.shared.holders.LiveCallViewHolder;
import se.valtatix.android.otg.shared.listeners.CallInterface;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixEmptyView;

public class HistoryFragment extends MainActivityFragment implements HistoryContract.View, ValtatixButtonToggleInterface
{
    public static String FRAGMENT_TAG = "HISTORY_FRAGMENT";
    private final Logger LOG = LoggerFactory.getLogger(HistoryFragment.class);

    @BindView(R.id.history_button1)
    ValtatixButtonToggleView button1;
    @BindView(R.id.history_button2)
    ValtatixButtonToggleView button2;
    @BindView(R.id.history_button3)
    ValtatixButtonToggleView button3;

    @BindView(R.id.history_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.valtatix_empty_view)
    ValtatixEmptyView valtatixEmptyView;
    @BindView(R.id.removeProgress)
    ProgressBar removeProgress;

    private LinearLayoutManager mLayoutManager;
    private Unbinder unbinder;

    private HistoryContract.Presenter mPresenter;
    private HistoryAdapter mAdapter;

    /**
     * Set in onCreateView and cleared at the end of onStart, so the first onStart after a new view
     * skips the reload that onCreateView already started.
     */
    private boolean onCreateView = false;
    private boolean mHasAccessToVoicemail = true;
    /**
     * The tab now selected. publishCompleteHistory, publishCallHistory and
     * publishVoiceMessageHistory each compare against it before touching the list.
     */
    private HistoryContract.Presenter.HistoryRefreshSortType typeToBeRefreshed;

    public static Fragment newInstance()
    {
        return new HistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void clicked(int buttonNumber)
    {
        // Receives the number passed to setup for the pressed button (1 to 3); any other number
        // changes nothing.
        switch (buttonNumber)
        {
            case 1:
                typeToBeRefreshed = HistoryContract.Presenter.HistoryRefreshSortType.COMBINED;
                // The selection becomes COMBINED, but the request itself passes NOREFRESH. When
                // the result comes back, publishCompleteHistory still sees COMBINED and fills the
                // list.
                mPresenter.getCompleteHistory(HistoryContract.Presenter.HistoryRefreshSortType.NOREFRESH, false);
                break;
            case 2:
                typeToBeRefreshed = HistoryContract.Presenter.HistoryRefreshSortType.CALLS;
                mPresenter.getCallHistory();

                // Opening the calls tab also cancels the missed-call notification.
                NotificationManager mNotificationManager =
                        (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(NotificationData.NOTIFICATION_MISSED_CALL_ID);
                break;
            case 3:
                typeToBeRefreshed = HistoryContract.Presenter.HistoryRefreshSortType.VOICEMESSAGES;
                mPresenter.getVoiceMessageHistory();
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        onCreateView = true;

        View root = inflater.inflate(R.layout.callhistory_fragment, container, false);
        unbinder = ButterKnife.bind(this, root);

        // The toolbar may be absent, so it is only configured when present.
        if (valtatixMainToolbar != null) valtatixMainToolbar.setElementsByFragmentType(FragmentType.HISTORY);

        mLayoutManager = new LinearLayoutManager(getContext());

        // Set layout manager and fixed size
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(false);

        // A new presenter is made for each view, so one made earlier is replaced. onDestroyView
        // calls onDestroy on it.
        mPresenter = new HistoryPresenter(this, new HistoryInteractor());
        mAdapter = new HistoryAdapter(this, mPresenter, null, this);

        // Add the list adapter to the list view
        mRecyclerView.setAdapter(mAdapter);

        // The fragment joins the chain as a ValtatixButtonToggleInterface beside the three
        // buttons, and each button is set up with the same chain.
        LinkedList<ValtatixButtonToggleInterface> buttonChain = new LinkedList<>();
        buttonChain.add(button1);
        buttonChain.add(button2);
        buttonChain.add(button3);
        buttonChain.add(this);
        button1.setup(1, buttonChain, true);
        // Matches button 1, the only one set up with true, so the initial selection and the
        // refresh type agree before any data arrives.
        typeToBeRefreshed = HistoryContract.Presenter.HistoryRefreshSortType.COMBINED;
        button2.setup(2, buttonChain, false);
        button3.setup(3, buttonChain, false);
        setupEmptyState();

        // The presenter is initialized before the first fetch of logged calls.
        mPresenter.initialize();
        mPresenter.fetchLoggedCalls();

        // Nested scrolling is turned on only from API level 21 up.
        if (android.os.Build.VERSION.SDK_INT >= 21)
        {
            mRecyclerView.setNestedScrollingEnabled(true);
        }
        else
        {
            mRecyclerView.setNestedScrollingEnabled(false);
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (mPresenter != null)
                {
                    // Pull-to-refresh reloads whatever tab is selected, marked as not coming from
                    // a broadcast.
                    mPresenter.getCompleteHistory(typeToBeRefreshed, false);
                }
            }
        });

        return root;
    }

    private void setupEmptyState()
    {
        valtatixEmptyView.setTitle(getString(R.string.history_empty_title));
        valtatixEmptyView.setDescription(getString(R.string.history_empty_description));
        valtatixEmptyView.setImage(R.drawable.empty_state_sun);
    }

    @Override
    public void onDestroyView()
    {
        // Unbinding sets every bound view field to null, so later callbacks such as updateFailed
        // and the publish methods must check them first.
        unbinder.unbind();
        if (mPresenter != null) mPresenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (mPresenter != null)
        {
            mPresenter.onResume(this);
            // Reloads only when coming back to an existing view. A start that directly follows
            // onCreateView is skipped, because that view already fetched its data.
            if (!onCreateView && typeToBeRefreshed != null)
            {
                refreshContent(false);
                mPresenter.fetchLoggedCalls();
            }
        }
        onCreateView = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mPresenter != null) mPresenter.onPause();

        // Stops any running refresh spinner while the fragment is paused.
        terminateRefreshing(mSwipeRefreshLayout);
    }

    @Override
    public void onDestroy()
    {
        if (mPresenter != null) mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public Context getViewContext()
    {
        return getContext();
    }

    @Override
    public Context getAppContext()
    {
        return ValtatixApplication.getAppContext();
    }

    @Override
    public void handleSubscription(Disposable mSubscription)
    {
        super.handleSubscription(mSubscription);
    }

    @Override
    public void removeSubscription(Disposable mSubscription)
    {
        super.removeSubscription(mSubscription);
    }

    @Override
    public HistoryContract.Presenter.HistoryRefreshSortType getTypeToBeRefreshed()
    {
        return typeToBeRefreshed;
    }

    /**
     * Stops the spinner, then either fills the adapter or shows the empty state. A map with at
     * least one group is given to the adapter, and periodic BLF updates start. An empty map shows
     * the empty view. The map must not be null.
     */
    private void toggleListEmptyViewAndPublish(ArrayList<RecyclerViewGroup> sectionHeadings, HashMap<RecyclerViewGroup, List<PresentableItem>> sortedLoggedCallItems)
    {
        mSwipeRefreshLayout.setRefreshing(false);
        if (sortedLoggedCallItems.size() > 0)
        {
            updateEmptyStateByType(false);
            // The items are set before the group order, and notifyDataSetChanged runs last, so the
            // adapter redraws with both in place.
            mAdapter.setItems(sortedLoggedCallItems);
            mAdapter.setGroupOrder(sectionHeadings);
            mAdapter.notifyDataSetChanged();

            mPresenter.updateBLFPeriodically();
        } else
        {
            updateEmptyStateByType(true);
        }
    }

    @Override
    public void updateEmptyStateByType(boolean show)
    {
        if (show)
        {
            // The empty text follows the selected tab. COMBINED, NOREFRESH and null all get the
            // general description.
            if (typeToBeRefreshed == HistoryContract.Presenter.HistoryRefreshSortType.VOICEMESSAGES)
            {
                valtatixEmptyView.setDescription(getString(R.string.history_empty_description_voicemessage));
            } else if (typeToBeRefreshed == HistoryContract.Presenter.HistoryRefreshSortType.CALLS)
            {
                valtatixEmptyView.setDescription(getString(R.string.history_empty_description_missed));
            } else
            {
                valtatixEmptyView.setDescription(getString(R.string.history_empty_description));
            }
            // The swipe layout is hidden along with the list, so pull-to-refresh is not available
            // while the empty view shows.
            mSwipeRefreshLayout.setVisibility(View.GONE);
            valtatixEmptyView.display(true);
        } else
        {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            valtatixEmptyView.display(false);
        }
    }

    @Override
    public synchronized void publishCompleteHistory(ArrayList<RecyclerViewGroup> sectionHeadings, HashMap<RecyclerViewGroup, List<PresentableItem>> sortedLoggedCallItems)
    {
        // Hides the spinner shown during delete-all. It is null after unbind.
        if (removeProgress != null) removeProgress.setVisibility(View.GONE);

        if (typeToBeRefreshed == HistoryContract.Presenter.HistoryRefreshSortType.COMBINED)
        {
            toggleListEmptyViewAndPublish(sectionHeadings, sortedLoggedCallItems);
        }
        else if (typeToBeRefreshed == HistoryContract.Presenter.HistoryRefreshSortType.NOREFRESH)
        {
            if (sortedLoggedCallItems != null && sortedLoggedCallItems.isEmpty())
            {
                updateEmptyStateByType(true);
            }
        }
    }

    @Override
    public synchronized void publishCallHistory(ArrayList<RecyclerViewGroup> sectionHeadings, HashMap<RecyclerViewGroup, List<PresentableItem>> sortedLoggedCallItems)
    {
        if (removeProgress != null) removeProgress.setVisibility(View.GONE);

        // The result is discarded if the user has already switched away from the calls tab.
        if (typeToBeRefreshed == HistoryContract.Presenter.HistoryRefreshSortType.CALLS)
        {
            toggleListEmptyViewAndPublish(sectionHeadings, sortedLoggedCallItems);
        }
    }

    @Override
    public synchronized void publishVoiceMessageHistory(ArrayList<RecyclerViewGroup> sectionHeadings, HashMap<RecyclerViewGroup, List<PresentableItem>> sortedLoggedCallItems)
    {
        if (removeProgress != null) removeProgress.setVisibility(View.GONE);

        // The result is discarded unless the voice messages tab is still selected.
        if (typeToBeRefreshed == HistoryContract.Presenter.HistoryRefreshSortType.VOICEMESSAGES)
        {
            toggleListEmptyViewAndPublish(sectionHeadings, sortedLoggedCallItems);
        }
    }

    @Override
    public void publishUpdateNotificationCountBubble()
    {
        // Does nothing when there is no main view.
        if (hasMainView()) getMainView().updateHistoryNotificationCountBubble();
    }

    @Override
    public void getFullExtensionAndUpdateVoicemessageCache()
    {
        if (hasMainView()) getMainView().fetchFullExtension();
    }

    @Override
    public void historyHasChanged()
    {
        // Marked as a broadcast reload, and it runs only while the fragment is resumed.
        refreshContent(true);
    }

    @Override
    public void updateFailed()
    {
        // The view may already be unbound, so it is checked before stopping the spinner.
        if (mSwipeRefreshLayout != null)
        {
            if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void publishVoiceMessageFailedLoading(String voiceMessageId)
    {
    }

    @Override
    public void requestServiceNotificationCount()
    {
    }

    @Override
    public void publishNewBLFStatus()
    {
        // Only rows on screen are updated, for example positions 3 through 7 give five lookups. On
        // an empty list both positions are RecyclerView.NO_POSITION (-1), so the loop looks up
        // position -1, which finds no holder.
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();
        int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
        RecyclerView.ViewHolder hold;
        for (int i = firstVisible; i <= lastVisible; i++)
        {
            hold = mRecyclerView.findViewHolderForLayoutPosition(i);
            // Only live-call rows show BLF state, so other holder types are skipped.
            if (hold instanceof LiveCallViewHolder)
            {
                ((LiveCallViewHolder) hold).updateBLF();
                ((LiveCallViewHolder) hold).setPhoneIcon();
            }
        }
    }

    @Override
    public boolean voicemessagePlayingIsVisible(String voicemessageId)
    {
        View child;
        // Reports false whenever the fragment is hidden, being removed or detached, whatever the
        // list holds.
        if (!isVisible() || isRemoving() || isDetached()) return false;
        if (mRecyclerView == null || voicemessageId == null) return false;

        else try
        {
            // Looks for a view whose tag equals the id. A NullPointerException during the search
            // is treated as not visible.
            child = mRecyclerView.findViewWithTag(voicemessageId);
        } catch (NullPointerException e)
        {
            return false;
        }
        return child != null;
    }

    @Override
    public void clickAction(HistoryItem historyItem)
    {
        if (historyItem != null)
        {
            // On a single-pane layout, the detail opens in its own activity with request code 1.
            // Otherwise it is shown as a second-pane fragment.
            if (!Utils.criteriaMetForAddingSecondPaneFragment(getActivity()))
            {
                Intent historyDetailIntent = new Intent(getActivity(), HistoryDetailActivity.class);
                historyDetailIntent.putExtra("EXTRA_DATA", historyItem);
                historyDetailIntent.putExtra("EXTRA_HISTORY_TYPE", HistoryDetailFragment.HistoryType.PERSONAL_HISTORY);
                startActivityForResult(historyDetailIntent, 1);
            }
            else
            {
                HistoryDetailFragment detailFragment = HistoryDetailFragment.newInstance(HistoryDetailFragment.HistoryType.PERSONAL_HISTORY, historyItem, null);
                Utils.showSecondPaneFragment(getActivity(), "queuejfaskld", detailFragment, "HISTORY_DETAIL_FRAGMENT", true);
            }
        }
        else
        {
            LOG.info("No contact on callhistory loggedcall listitem");
        }
    }

    @Override
    public CallInterface getCallView()
    {
        return super.getCallView();
    }

    /**
     * Only sends a request while the fragment is resumed and has a presenter; otherwise the call
     * is dropped. isBroadcast is passed through to the presenter unchanged.
     */
    public synchronized void refreshContent(boolean isBroadcast)
    {
        if (isResumed() && mPresenter != null)
        {
            mPresenter.getCompleteHistory(typeToBeRefreshed, isBroadcast);
        }
    }

    @Override
    public void setVoicemailAccessStatus(boolean voicemailAccess)
    {
        mHasAccessToVoicemail = voicemailAccess;
    }

    @Override
    public void presentConfirmDeleteItems(final String voicemessageID)
    {
        // Without an activity there is nowhere to show the dialog, so the request is ignored.
        if (getActivity() == null) return;

        String title;
        String description;
        String positiveBtn;

        final DialogInterface.OnClickListener positiveListener;

        // A null id asks to delete all voice messages. Any other id deletes just that one message.
        if (voicemessageID == null)
        {
            positiveListener = (di, i) -> {
                // Delete-all only runs when there is at least one voice message. It then shows
                // removeProgress, which the next publish callback hides.
                if (mPresenter.getVoiceMessageCount() > 0)
                {
                    mPresenter.removeAllVoiceMessages();
                    removeProgress.setVisibility(View.VISIBLE);
                }
            };
            title = getString(R.string.delete_all_voicemessages);
            description = getString(R.string.msg_dialog_confirm_delete_all_voice_messages);
            positiveBtn = getString(R.string.delete_all);
        }
        else
        {
            positiveListener = (di, i) -> mPresenter.removeVoiceMessage(voicemessageID);
            title = getString(R.string.title_dialog_confirm_delete_single_voice_message);
            description = getString(R.string.msg_dialog_confirm_delete_single_voice_message);
            positiveBtn = getString(R.string.delete);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(description);
        builder.setPositiveButton(positiveBtn, positiveListener);
        // Cancel dismisses the dialog and tells the presenter the delete was cancelled.
        builder.setNegativeButton(R.string.cancel, (di, i) -> onCancelDeletion(di));
        builder.create().show();
    }

    @Override
    public void deleteComplete()
    {
        publishUpdateNotificationCountBubble();
    }

    private void onCancelDeletion(DialogInterface dialog)
    {
        dialog.dismiss();
        mPresenter.cancelDeleteAction();
    }
}
