/*
 * Screen for viewing and editing the members of one queue, drawing its rows from the cached queue
 * for the key of mQueueDTO, which the base class holds. A floating button launches
 * SelectUserActivity with candidate extension keys, and the chosen extensions come back through
 * onActivityResult and are added. A contextual action mode lets the user pick members and remove
 * them, and it tints the status bar grey while it is open. Adapter callbacks report selection,
 * login toggles, drag state and reorders, and this class turns them into base-class update calls.
 * While resumed, a repeating extension request re-binds the list unless a drag is in progress.
 */
package se.valtatix.android.otg.features.queue.overview;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.queue.QueueActivity;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public class QueueMemberRecyclerView extends QueueActivity implements QueueMemberAdapter.QueueChangedListener {

    /**
     * Animates the status bar from colorFrom to colorTo over 300 ms by blending the two colors on
     * each animation frame. On API levels below 21 nothing runs, so the bar keeps its color.
     */
    private static void tintSystemBar(final Window window, final int colorFrom, final int colorTo) {

        if (Build.VERSION.SDK_INT >= 21) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);


            ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The fraction runs from 0 to 1 across the animation, so the first frame shows
                    // about colorFrom and the last colorTo.
                    float progress = animation.getAnimatedFraction();

                    int blended = blendColors(colorFrom, colorTo, progress);

                    if (Build.VERSION.SDK_INT >= 21) {
                        window.setStatusBarColor(blended);
                    }

                }
            };

            valueAnimator.addUpdateListener(updateListener);
            valueAnimator.setDuration(300).start();
        }

    }

    /**
     * Linearly mixes each RGB channel, weighting color2 by ratio and color1 by the rest; for
     * example, red 200 to red 0 at ratio 0.25 gives 200*0.75 + 0*0.25 = 150. Channels are
     * truncated to int, and the alpha of both inputs is dropped, so the result is always opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {

        final float inverseRation = 1f - ratio;

        float r = (Color.red(color1) * inverseRation) + (Color.red(color2) * ratio);
        float g = Color.green(color1) * inverseRation + Color.green(color2) * ratio;
        float b = Color.blue(color1) * inverseRation + Color.blue(color2) * ratio;

        return Color.rgb((int) r, (int) g, (int) b);
    }

    private TextView emptyElement;
    private RecyclerView recyclerView;
    private QueueMemberAdapter recyclerAdapter;

    /**
     * Callbacks for the contextual edit mode; mActionMode is non-null only while that mode is
     * open, and onDestroyActionMode resets it.
     */
    private ActionMode.Callback mActionModeCallback;
    private ActionMode mActionMode;
    /**
     * Members ticked during edit mode; selectMemberDTO keeps it free of duplicates, and it is
     * emptied whenever edit mode starts or ends.
     */
    private List<QueueMemberDTO> selectedMembers = new ArrayList<>();
    private Disposable mPresenceSubscription;

    /**
     * Status bar color captured when edit mode is prepared, so the same color can be restored when
     * the mode closes.
     */
    private int statusBarColor;

    private View floating_add_button;


    /**
     * Set by onActivityResult so that the onResume which follows a return from another activity
     * skips its queue request once.
     */
    private boolean onActivityResult = false;

    /**
     * True while the adapter reports a drag in progress; polling results then do not refresh the
     * list.
     */
    private boolean stopListUpdates = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_member_recycler_list);

        recyclerView = (RecyclerView) findViewById(R.id.activity_queue_members_list);

        // The adapter starts from the member list of the cached queue for this queue's key.
        recyclerAdapter = new QueueMemberAdapter(
                getActivity(),
                this,
                this,
                ValtatixApplication.getAPIClient().getCache().getQueue(mQueueDTO.getKey()).getQueueMembers(),
                recyclerView
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(recyclerAdapter);

        floating_add_button = findViewById(R.id.floating_add_button);
        floating_add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only extensions that are not yet members and have some number are offered; see
                // getExtensionKeys.
                LinkedList<ExtensionEntityKey> extensionKeys = getExtensionKeys();


                Intent itemSelectionIntent = new Intent(QueueMemberRecyclerView.this, SelectUserActivity.class);
                itemSelectionIntent.putExtra("DATA", extensionKeys);
                // Request code 1 is the code onActivityResult checks before it adds the returned
                // extensions.
                startActivityForResult(itemSelectionIntent, 1);
            }
        });


        emptyElement = (TextView) findViewById(R.id.activity_queue_members_list_empty);

        mActionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {


                ((FloatingActionButton) floating_add_button).hide();

                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_queuemembers_edit, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {


                // Keeps the current status bar color for onDestroyActionMode to restore. Below API
                // 21 the window color can't be read, so the dark blue resource is used in its
                // place.
                statusBarColor = Build.VERSION.SDK_INT >= 21 ? getWindow().getStatusBarColor() : getResources().getColor(R.color.flow_blue_dark);


                tintSystemBar(getWindow(), statusBarColor, getResources().getColor(R.color.flow_mid_grey));

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {


                switch (item.getItemId()) {

                    case R.id.menuitem_remove_queuemember:
                        // removeAll hands over a copy, so the mode.finish right after, which
                        // clears selectedMembers in onDestroyActionMode, does not empty the list
                        // being removed.
                        removeAll(selectedMembers);

                        mode.finish();


                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Tints back to the color captured in onPrepareActionMode, then shows the add
                // button again and takes the adapter out of edit state.
                tintSystemBar(getWindow(), getResources().getColor(R.color.flow_mid_grey), statusBarColor);


                ((FloatingActionButton) floating_add_button).show();

                selectedMembers.clear();
                recyclerAdapter.setEditable(false);
                // Clearing this lets startQueueMemberEdit open a new action mode next time.
                mActionMode = null;

            }
        };

    }

    public void unSubscribe() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a return from SelectUserActivity the queue request is skipped once and the flag is
        // reset, so any later resume requests again.
        if (onActivityResult == false) {
            requestQueue(mQueueDTO.getKey());
        } else {
            onActivityResult = false;
        }


        // Runs on every resume; startPeriodicQueueUpdate drops any earlier subscription first, so
        // repeated resumes don't stack polls.
        startPeriodicQueueUpdate();

    }

    @Override
    protected void onPause() {
        super.onPause();
        unSubscribe();
    }

    /**
     * Builds the keys of cached extensions that can be offered as new members. An extension is
     * kept when no current member has its key and it has a mobile extension, a contact mobile
     * number or a contact fixed number. For example, with extensions A, B and C, where A is
     * already a member and C has none of those numbers, only B's key is returned. Returns an empty
     * list when the API client or its cache is missing or has no extensions.
     */
    private LinkedList<ExtensionEntityKey> getExtensionKeys() {

        LinkedList<ExtensionEntityKey> extensionKeys = new LinkedList<>();


        if (ValtatixApplication.getAPIClient() != null && getAPIClient().getCache() != null) {
            List<ExtensionDTO> allExtensions = getAPIClient().getCache().getExtensions();

            if (allExtensions != null) {
                for (ExtensionDTO extension : allExtensions) {
                    boolean alreadyContainsExtensionKey = false;

                    // Every member is compared against every extension, so the cost grows with
                    // members times extensions; the loop keeps scanning after a match.
                    for (QueueMemberDTO queueMemberDTO : mQueueDTO.getQueueMembers()) {

                        if (queueMemberDTO.getExtensionKey().equals(extension.getKey())) {
                            alreadyContainsExtensionKey = true;
                        }
                    }


                    boolean hasMobile = extension.getMobileExtension() != null || (extension.getContact() != null && extension.getContact().getMobile() != null) || (extension.getContact() != null && extension.getContact().getFixed() != null);

                    if (!alreadyContainsExtensionKey && hasMobile) {
                        extensionKeys.add(extension.getKey());
                    }

                }
            }
        }


        return extensionKeys;

    }

    public void startPeriodicQueueUpdate() {


        removeSubscription(mPresenceSubscription);

        // Requests extensions with contact and live data, with retry on error and repeat on
        // completion following ObservableHelper policies given 3000 and this activity. Work runs
        // on the io scheduler and results arrive on the main thread. Each emission only re-binds
        // the adapter rows; the emitted list is not read here, and nothing happens while
        // onItemDrag has set stopListUpdates.
        mPresenceSubscription = ValtatixApplication.getAPIClient().getExtensions(new RequestConfig(RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE))
                .retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, 3000, this))
                .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, 3000, this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(extensionDTOList -> {
                    if (!stopListUpdates) {
                        recyclerAdapter.notifyDataSetChanged();
                    }
                }, throwable -> {


                });


        handleSubscription(mPresenceSubscription);


    }

    /**
     * Shows the empty-state text instead of the list when the held mQueueDTO has no members, then
     * passes the given queue's members to the adapter.
     */
    @Override
    protected void setQueueInfo(QueueDTO queueDTO) {

        if (mQueueDTO.getQueueMembers().size() <= 0) {
            emptyElement.setVisibility(View.VISIBLE);

            recyclerView.setVisibility(View.GONE);
        } else {
            emptyElement.setVisibility(View.GONE);

            recyclerView.setVisibility(View.VISIBLE);
        }
        recyclerAdapter.updateQueue(queueDTO.getQueueMembers());

    }

    /**
     * Opens edit mode only when none is already open, putting the adapter into editable state with
     * an empty selection before the action mode starts.
     */
    private void startQueueMemberEdit() {
        if (mActionMode == null) {
            recyclerAdapter.setEditable(true);

            selectedMembers.clear();
            mActionMode = startActionMode(mActionModeCallback);

            mActionMode.setTitle(getString(R.string.members));

        }
    }

    @Override
    protected void initActionBar(QueueDTO queueDTO) {


        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        View customNav = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);

        setupBackButton(customNav);


        View editPressArea = customNav.findViewById(R.id.edit_press_area);

        editPressArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startQueueMemberEdit();

            }
        });

        // no editing of members when the queue isn't editable

        if (!queueDTO.getEditable()) {
            editPressArea.setVisibility(View.GONE);

            floating_add_button.setVisibility(View.GONE);
        }


        TextView titleText = (TextView) customNav.findViewById(R.id.actionbar_lvl2_text);


        titleText.setText(R.string.queue_handle_members);

        TextView operatorNote = (TextView) customNav.findViewById(R.id.actionbar_operator_note);

        operatorNote.setVisibility(View.GONE);


        mActionBar.setCustomView(customNav);
        mActionBar.setDisplayShowCustomEnabled(true);

        // Zeroing the Toolbar's content insets lets the custom view span the full bar width.
        Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // Reflects the current connectivity in the bar as soon as it is built.
        updateOfflineStatus(!SubscriberErrorHandler.isOnline());

    }

    /**
     * Removes a single member by wrapping it in a one-element list for the same REMOVE call that
     * removeAll uses.
     */
    @Override
    public boolean remove(QueueMemberDTO queueMemberDTO) {
        List<QueueMemberDTO> children = new ArrayList<>();
        children.add(queueMemberDTO);

        alterQueueMembers(mQueueDTO, children, AlterQueueMemberType.REMOVE);

        return false;
    }

    /**
     * Copies the list before sending it, so later changes to the caller's list, such as clearing
     * selectedMembers, don't reach the REMOVE request.
     */
    private boolean removeAll(List<QueueMemberDTO> children) {

        List<QueueMemberDTO> temp = new ArrayList<>();
        temp.addAll(children);


        alterQueueMembers(mQueueDTO, temp, AlterQueueMemberType.REMOVE);


        return true;
    }

    @Override
    public boolean selectMemberDTO(QueueMemberDTO childDTO) {
        // The contains check keeps each member at most once, compared by equals.
        if (!selectedMembers.contains(childDTO)) {
            selectedMembers.add(childDTO);
        }
        return true;
    }

    @Override
    public boolean deselectMemberDTO(QueueMemberDTO childDTO) {
        if (selectedMembers.contains(childDTO)) {
            selectedMembers.remove(childDTO);
        }

        return true;
    }

    @Override
    public boolean isMemberDTOSelected(QueueMemberDTO childDTO) {
        if (selectedMembers.contains(childDTO)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean statusChanged(QueueMemberDTO queueMemberDTO, boolean isLoggedIn) {

        queueMemberDTO.setLoggedIn(isLoggedIn);

        alterQueueMemberLoggedInStatus(mQueueDTO, queueMemberDTO);

        return false;
    }

    @Override
    public boolean OnReorder(List<QueueMemberDTO> fromPositionDTO) {

        QueueDTO temp = createEmptyQueueWithKeyFromQueueDTO(mQueueDTO);


        temp.setQueueMembers(fromPositionDTO);


        for (QueueMemberDTO queueMemberDTO : fromPositionDTO) {

            queueMemberDTO.setLoggedIn(null);
        }


        updateQueueDTO(temp);

        return false;
    }

    /**
     * Called by the adapter when a drag starts and ends; the flag gates the list refresh in
     * startPeriodicQueueUpdate.
     */
    @Override
    public void onItemDrag(boolean stopUpdates) {
        stopListUpdates = stopUpdates;
    }


    /**
     * Turns picked extensions into new members that carry only the extension key and a logged-out
     * state, logs how many were added, and sends them all in one ADD request. A null list does
     * nothing.
     */
    public void addUsers(List<ExtensionDTO> users) {

        if (users != null) {

            List<QueueMemberDTO> temp = new LinkedList<>();

            StatisticsHelper.logQueueMemberAdded(users.size());

            for (ExtensionDTO extensionDTO : users) {

                QueueMemberDTO queueMemberDTO = new QueueMemberDTO();

                queueMemberDTO.setExtensionKey(extensionDTO.getKey());
                queueMemberDTO.setLoggedIn(false);

                temp.add(queueMemberDTO);

            }


            alterQueueMembers(mQueueDTO, temp, AlterQueueMemberType.ADD);


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        onActivityResult = true;

        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<ExtensionDTO> parameter = (List<ExtensionDTO>) data.getSerializableExtra("DATA");

            if (parameter != null && parameter.size() > 0) {

                addUsers(parameter);
            }
        }
    }
}
