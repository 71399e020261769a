/*
 * Shows the profiles of one extension, queue or refer element as an expandable list, and on a
 * second tab the queues the logged-in user belongs to, each with a login switch. setup() must run
 * after the views are bound. It builds both adapters, hides the tab bar, then checks the queue
 * cache and the live queue list to decide whether the tabs show and can be clicked. Picking a
 * profile in the list comes back through activateProfile(), which hands it to the presenter by the
 * element's runtime type. Flipping a queue switch goes straight to the API client, and a failed
 * call flips the member back. The bound flag and the ButterKnife unbinder follow attach and
 * detach, so late async callbacks skip views that were released.
 */
package se.valtatix.android.otg.module.profile.content;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.basecontracts.BaseContract;
import se.valtatix.android.otg.features.profile.edit.ProfileHelper;
import se.valtatix.android.otg.module.profile.ProfileSettingsInterface;
import se.valtatix.android.otg.module.togglebutton.ValtatixButtonToggleInterface;
import se.valtatix.android.otg.module.togglebutton.ValtatixButtonToggleView;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.android.otg.shared.utils.QueueInfo;
import se.valtatix.android.otg.shared.utils.QueueUtils;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.util.RequestConfig;

public class ProfileSettingsView extends LinearLayout implements ProfileSettingsInterface.View, ProfileListAdapter.ActivateProfileListener, ValtatixButtonToggleInterface{

    private final Logger  LOG        = LoggerFactory.getLogger(ProfileSettingsView.class);
    /**
     * True while the injected views are set. setupTabs() checks it so that a queue request
     * finishing after a detach does not touch the nulled fields.
     */
    private              boolean bound      = false;
    /**
     * True while a profile group is open. updateListOfProfiles() then skips notifyDataSetChanged
     * so the open group is not redrawn under the user.
     */
    boolean hasBeenExpanded = false;

    @BindView(R.id.profile_settings_view_container)
    LinearLayout rootView;

    @BindView(R.id.note_to_operator_view)
    public NoteToOperatorView noteToOperatorView;

    @BindView(R.id.tabs)
    View tabs;

    @BindView(R.id.tab1)
    View tab1;

    @BindView(R.id.tab2)
    RecyclerView tab2;

    @BindView(R.id.tab1button)
    ValtatixButtonToggleView tab1Button;

    @BindView(R.id.tab2button)
    ValtatixButtonToggleView tab2Button;

    @BindView(R.id.profile_list)
    public ExpandableListView profileListView;

    public  QueueLoginAdapter queueLoginAdapter;
    private ProfileSettingsInterface.Presenter mPresenter;
    /**
     * Expected to be an ExtensionDTO, QueueDTO or ReferDTO. For any other type, createData()
     * yields no groups and activateProfile() does nothing.
     */
    private Object              mElement;
    /**
     * Gates clicked(). Only setupTabs() writes it, and only with true, so once the live queue list
     * has made the tabs clickable they stay that way.
     */
    private boolean mTabsClickable = false;
    /**
     * When false, updateQueueTabs() hides the queue tab and never asks the server for queues.
     */
    private boolean mShowQueueLogin;
    private Context mContext;
    private Unbinder unbinder;
    private BaseContract.View mBaseView;

    public ProfileListAdapter mProfileListAdapter;

    public ProfileSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    /**
     * Inflates the layout into this view and merges it in. ButterKnife binds the child views
     * afterwards in onFinishInflate().
     */
    public void init(Context context){
        inflate(context, R.layout.profile_settings_view, this);
        bound = true;
        mContext = context;
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        unbinder = ButterKnife.bind(this);
        bound = true;
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Binds again when reattached after a detach released the bound views.
        if(unbinder == null){
            unbinder = ButterKnife.bind(this);
            bound = true;
        }
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        bound = false;
        if(unbinder != null){
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Needs the bound views, so call it after inflation and while attached. The element, presenter
     * and base view are kept for later profile and queue updates.
     */
    public void setup(Object element, Activity window, ProfileSettingsInterface.Presenter presenter, boolean showQueueLogin, BaseContract.View baseView){
        mElement = element;
        mPresenter = presenter;
        mBaseView = baseView;

        LinkedList<ValtatixButtonToggleInterface> tabs = new LinkedList<>();

        tabs.add(tab1Button);
        tabs.add(tab2Button);
        // The view joins the two buttons in the shared toggle list, which is how it gets the
        // clicked(type) calls for tab switches.
        tabs.add(this);

        // Types 1 and 2 given here are the values clicked() compares against.
        tab1Button.setup(1, tabs, true);
        tab2Button.setup(2, tabs,false);



        // The tab bar starts hidden. updateQueueTabs() and the live queue request at the end of
        // setup decide whether it appears.
        this.tabs.setVisibility(View.GONE);
        tab1.setVisibility(View.VISIBLE);
        tab2.setVisibility(View.GONE);
        tab1Button.setSelected(true);
        tab2Button.setSelected(false);

        noteToOperatorView.setup(mElement);

        queueLoginAdapter = new QueueLoginAdapter();
        queueLoginAdapter.addQueueLoginListener(new QueueLoginAdapter.QueueLoginListener() {
            @Override
            public void queueLogInChanged(QueueInfo queueInfo, boolean loggedIn) {
                changeQueueLogin(queueInfo, loggedIn);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        tab2.setLayoutManager(linearLayoutManager);

        tab2.setAdapter(queueLoginAdapter);

        noteToOperatorView.setupExtensionText(mElement);
        noteToOperatorView.updateOperatornote();

        SparseArray<ProfileGroup> groups = createData();

        // createData() gives null when the element has no profile list or is of an unhandled type.
        mProfileListAdapter = new ProfileListAdapter(window,groups);
        profileListView.setAdapter(mProfileListAdapter);
        mProfileListAdapter.addActivateProfileListener(this);
        profileListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the first other group it finds open, so at most one profile group is
                // expanded at a time.
                if(mProfileListAdapter == null) return;
                for(int i = 0; i < mProfileListAdapter.getGroupCount(); i++){
                    if(i != groupPosition){
                        if(profileListView.isGroupExpanded(i)){
                            profileListView.collapseGroup(i);
                            break;
                        }
                    }
                }
                hasBeenExpanded = true;
            }
        });

        profileListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                hasBeenExpanded = false;
            }
        });

        // Must be stored before updateQueueTabs(), which reads it.
        mShowQueueLogin = showQueueLogin;
        updateQueueTabs();
        mProfileListAdapter.notifyDataSetChanged();
        updateStatus();

    }

    private void updateStatus(){
        ProfileDTO activeProfile = ProfileHelper.getActiveProfile(mElement);

        setActiveElement(activeProfile);
        updateListOfProfiles();
    }

    @Override
    public void setActiveElement(ProfileDTO activeProfile){
        if(mProfileListAdapter != null && activeProfile != null && activeProfile.getKey() != null){
            mProfileListAdapter.setActiveBackground(activeProfile.getKey().getId());
        }
    }

    /**
     * Updates optimistically. The member's loggedIn flag changes before the request, and on error
     * it is set back to the opposite value, so the switch shows the server's state again after
     * notifyDataSetChanged.
     */
    private void changeQueueLogin(final QueueInfo queueInfo, final boolean loggedIn){
        final QueueMemberDTO me = queueInfo.getMyQueueMember();
        me.setLoggedIn(loggedIn);

        ValtatixApplication.getAPIClient().updateQueueMember(queueInfo.getQueueKey(), me).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<QueueMemberDTO>() {
            @Override
            public void onSuccess(QueueMemberDTO queueMemberDTO) {
                queueLoginAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                me.setLoggedIn(!loggedIn);
                queueLoginAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sorts the caller's list in place by the name comparator. A null list reaches the adapter
     * unchanged, and its getItemCount() then reports 0.
     */
    private void populateQueueLogins(List<QueueInfo> queues){
        if(queues != null && !queues.isEmpty()){
            Collections.sort(queues, Comparators.SortMode.PBXSORT_NAME.getComparator());
        }
        queueLoginAdapter.setQueueInfos(queues);
        queueLoginAdapter.notifyDataSetChanged();
    }

    /**
     * The third argument is never read. Only isClickable and show change the views.
     */
    private void setupTabs(boolean isClickable, boolean show, boolean isButtonEnabled){
        if(bound) {
            tab2.setClickable(isClickable);
            tab2Button.setEnabled(isClickable);

            if (isClickable) {
                mTabsClickable = isClickable;
            }

            if (show) {
                tabs.setVisibility(View.VISIBLE);
            } else {
                tabs.setVisibility(View.GONE);
            }
        }
    }

    /**
     * First decides from the cached queues whether the tab bar shows, but not clickable. Then it
     * fires a live request whose result can make the tabs clickable.
     */
    private synchronized void updateQueueTabs(){

        if(mShowQueueLogin) {

            List<QueueDTO> queues = ValtatixApplication.getAPIClient().getCache().getQueues();
            // The tab shows only when the cache has a queue list and the logged-in user is a
            // member of at least one of those queues.
            boolean showTab = queues != null && !QueueUtils.getMyQueues(queues, ValtatixApplication.getLoggedInKey()).isEmpty();

            if (showTab) {
                setupTabs(false, true, true);
            } else {
                setupTabs(false, false, false);
            }

            requestQueueLoginStatus(0);
        }else{
            tabs.setVisibility(View.GONE);
            tab2.setVisibility(View.GONE);
            tab1.setSelected(true);
            tab2.setSelected(false);
        }
    }

    /**
     * Fetches queues with the LIVE request option, optionally after a delay in milliseconds. The
     * user's queues are shown only when there is at least one. An error or an empty list hides the
     * tab bar.
     */
    private void requestQueueLoginStatus(int delay){
        Single<List<QueueDTO>> queuesObservable = ValtatixApplication.getAPIClient().getQueues(new RequestConfig(RequestConfig.RequestParam.LIVE));
        if(delay > 0) {
            queuesObservable = queuesObservable.delay(delay, TimeUnit.MILLISECONDS);
        }

        queuesObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<List<QueueDTO>>() {
            @Override
            public void onSuccess(List<QueueDTO> queueDTOList) {
                // A null result changes nothing, so the tab bar keeps its earlier state.
                if(queueDTOList != null){
                    List<QueueInfo> queueInfos = QueueUtils.getMyQueues(queueDTOList, ValtatixApplication.getLoggedInKey());

                    ProfileSettingsView.this.populateQueueLogins(queueInfos);

                    if(!queueInfos.isEmpty()){
                        setupTabs(true, true, false);
                    }else{
                        setupTabs(false, false, false);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                setupTabs(false, false, false);

            }
        });
    }

    private void dispatchActivateProfile(ExtensionDTO element, ProfileDTO profile, Date killDate){
        mPresenter.updateProfile(element.getKey(), profile, killDate);
    }

    private void dispatchActivateProfile(ReferDTO element, ProfileDTO profile, Date killDate){
        mPresenter.updateProfile(element.getKey(), profile, killDate);
        // Refreshes the queue tab 1500 ms after the profile change is sent. This refresh happens
        // for refer and queue elements but not for extensions.
        requestQueueLoginStatus(1500);
    }

    private void dispatchActivateProfile(QueueDTO element, ProfileDTO profile, Date killDate){
        mPresenter.updateProfile(element.getKey(), profile, killDate);
        requestQueueLoginStatus(1500);
    }

    @Override
    public void activateProfile(ProfileDTO profile, Date killDate) {

        if(mElement != null) {
            if (mElement instanceof ReferDTO) {
                dispatchActivateProfile((ReferDTO) mElement, profile, killDate);
            } else if (mElement instanceof ExtensionDTO) {
                dispatchActivateProfile((ExtensionDTO) mElement, profile, killDate);
            }else if (mElement instanceof QueueDTO) {
                dispatchActivateProfile((QueueDTO) mElement, profile, killDate);
            }
        }
    }

    @Override
    public void clicked(int type) {
        // Type 1 shows the profile list and type 2 shows the queue list. Before the tabs become
        // clickable, clicks are logged and ignored.
        LOG.debug("Clicked: " + type + " mTabsClickable: " + mTabsClickable);
        if(mTabsClickable) {
            if (type == 1) {
                tab1.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.GONE);
            } else if (type == 2) {
                tab1.setVisibility(View.GONE);
                tab2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the groups from the element's current profiles and hands them to the adapter each
     * time. The redraw waits while a group is expanded.
     */
    private void updateListOfProfiles(){

        SparseArray<ProfileGroup> groups = createData();

        mProfileListAdapter.setGroups(groups);
        if(!hasBeenExpanded) {
            mProfileListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Copies the profiles into a new list so that sorting never reorders the element's own list. A
     * missing list or an unhandled element type returns null.
     */
    private SparseArray<ProfileGroup> createData() {

        //Get the Elements profiles from the list we have.

        LinkedList<ProfileDTO> profiles;

        if(mElement instanceof ExtensionDTO) {

            if (mElement != null && ((ExtensionDTO) mElement).getProfiles() != null) {
                profiles = new LinkedList<>(((ExtensionDTO) mElement).getProfiles());
            } else {
                return null;
            }
        }else if (mElement instanceof QueueDTO) {
            if (mElement != null && ((QueueDTO) mElement).getProfiles() != null) {
                profiles = new LinkedList<>(((QueueDTO) mElement).getProfiles());
            }else{
                return null;
            }
        }else if (mElement instanceof ReferDTO) {
            if (mElement != null && ((ReferDTO) mElement).getProfiles() != null) {
                profiles = new LinkedList<>(((ReferDTO) mElement).getProfiles());
            }else{
                return null;
            }
        }else {
            return null;
        }

        return sortAndCreateProfileGroupArray(profiles);
    }

    /**
     * Each profile becomes its own group, titled with its description and keyed by its sorted
     * position. For example, profiles with plusIds 5 and 2 become key 0 for plusId 2 and key 1 for
     * plusId 5.
     */
    private SparseArray<ProfileGroup> sortAndCreateProfileGroupArray(List<ProfileDTO> profiles){

        SparseArray<ProfileGroup> groups = new SparseArray<>();

        Collections.sort(profiles, new ProfileComparator());

        for(ProfileDTO profile : profiles){
            ProfileGroup group = new ProfileGroup(profile.getDescription());
            if(profile.getPlusId() != null){
            }
            group.addChild(profile);
            groups.append(groups.size(), group);
        }

        return groups;
    }

    private static class ProfileComparator implements Comparator<ProfileDTO> {

        @Override
        public int compare(ProfileDTO o1, ProfileDTO o2) {

            // Orders by plusId ascending. A pair where either plusId is null compares as equal,
            // and the stable sort then keeps such profiles in their input order.
            if(o1.getPlusId() != null && o2.getPlusId() != null){
                return o1.getPlusId().intValue() - o2.getPlusId().intValue();
            }
            return 0;
        }
    }
}
