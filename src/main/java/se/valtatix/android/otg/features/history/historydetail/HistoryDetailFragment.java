/*
 * Shows one call-history entry: a header with the contact or number, avatar, presence status and
 * an action button, above a list of logged calls. newInstance stores the type, the item and an
 * optional queue as arguments, and onCreate reads them back. onCreateView binds the views, builds
 * the presenter and wires the list. onResume starts loading and builds the header. The presenter
 * then reports back through the publish and fetch callbacks. mHistoryItem is shared with the
 * header code and is updated when a contact is added, and the fetching flag decides whether a list
 * refresh scrolls.
 */
package se.valtatix.android.otg.features.history.historydetail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.features.contact.ContactCardFragment;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.commons.util.PhoneNumberUtils;

/**
 * Acts as the View half of the history-detail contract: the presenter created in onCreateView
 * drives it through the overridden callbacks.
 */
public class HistoryDetailFragment extends ValtatixSecondPaneFragment implements HistoryDetailContract.View {


    public static final String EXTRA_DATA = "EXTRA_DATA";

    public static final String FRAGMENT_TAG = "HISTORY_DETAIL_FRAGMENT";

    @BindView(R.id.callhistorydetail_recyclerview)
    RecyclerView mRecyclerView;

    /**
     * Progress container shown while the presenter fetches further logged calls, and hidden again
     * when that fetch ends.
     */
    @BindView(R.id.fetchmoreloggedcalls_progressbar_container)
    FrameLayout fetchMoreProgressbar;

    /**
     * Shown in place of the RecyclerView when publishListItems receives no groups.
     */
    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.sub_title)
    TextView mSubtitle;

    @BindView(R.id.empty_view_description)
    TextView mEmptyviewText;

    @BindView(R.id.left_icon)
    ImageView mLeftIcon;

    @BindView(R.id.call_button)
    View mCallClickArea;

    @BindView(R.id.title_container)
    View mTitleContainer;

    @BindView(R.id.call_icon_progress)
    View mCallIconProgress;

    @BindView(R.id.call_icon)
    ImageView mCallIcon;

    @BindView(R.id.iconstatus)
    ImageView mIconStatus;

    @BindView(R.id.status_dot_layout)
    View mStatusDotLayout;

    @BindView(R.id.statusicon_subtitle_container)
    LinearLayout statusSubtitleContainer;

    private HistoryDetailAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;

    private final Logger LOG = LoggerFactory.getLogger(HistoryDetailActivity.class);

    private HistoryDetailContract.Presenter mHistoryDetailPresenter;

    private HistoryType mHistoryType;

    private QueueDTO mQueueDTO;

    private HistoryItem mHistoryItem;

    /**
     * Gates the action button in setupContactInfo; while false the click area is set INVISIBLE, so
     * it keeps its layout space but cannot be tapped.
     */
    private boolean quickEnabled = false;

    LoggedCallsIndexScroller mLoggedCallsIndexScroller;

    /**
     * Argument bundle keys, written by newInstance and read back in onCreate.
     */
    private static String HISTORY_TYPE = "HISTORY_TYPE";

    private static String HISTORY_ITEM = "HISTORY_ITEM";

    private static String ENTITY = "ENTITY";

    /**
     * True between fetchMorePersonalLoggedCallsInProgress and fetchMorePersonalLoggedCallsDone;
     * publishListItems skips its scroll while it is set, so appending older calls does not move
     * the list.
     */
    boolean fetchingMoreCallsByDateInProgress;

    public enum HistoryType {
        PERSONAL_HISTORY,
        QUEUE_HISTORY
    }

    /**
     * Both values go into the fragment arguments as Serializable, so onCreate can read them
     * whenever the fragment is created. The queue key is left out when generic is null, which
     * keeps mQueueDTO null.
     */
    public static HistoryDetailFragment newInstance(HistoryType type, HistoryItem item, QueueDTO generic) {
        HistoryDetailFragment f = new HistoryDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable(HISTORY_TYPE, type);
        args.putSerializable(HISTORY_ITEM, item);
        if(generic != null){
            args.putSerializable(ENTITY, generic);
        }
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance: if the fragment is built another way,
        // getArguments() returns null and this line throws.
        mHistoryType = (HistoryType) getArguments().getSerializable(HISTORY_TYPE);
        mHistoryItem = (HistoryItem) getArguments().getSerializable(HISTORY_ITEM);

        if(getArguments().containsKey(ENTITY)) {
            mQueueDTO = (QueueDTO) getArguments().getSerializable(ENTITY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // view and unbinder are inherited fields; the base fragment uses the unbinder to release
        // the bindings.
        view = inflater.inflate(R.layout.callhistorydetail_fragment, container, false);

        // Binding has to come before any use of the @BindView fields below, which are null until
        // this call.
        unbinder = ButterKnife.bind(this, view);

        HistoryDetailInteractor historyDetailInteractor = new HistoryDetailInteractor();
        // The presenter is rebuilt each time the view is created, from the values read in
        // onCreate, with this fragment as its view.
        mHistoryDetailPresenter = new HistoryDetailPresenter(this, historyDetailInteractor, mHistoryType, mHistoryItem, mQueueDTO);

        mLoggedCallsIndexScroller = new LoggedCallsIndexScroller(mHistoryDetailPresenter);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mEmptyviewText.setText(getResources().getString(R.string.empty_logged_calls));

        // The list is not fixed size, because its contents grow and change as pages of calls
        // arrive.
        mRecyclerView.setHasFixedSize(false);

        // specify an adapter
        mAdapter = new HistoryDetailAdapter(this, getCallView(), mHistoryDetailPresenter);

        mRecyclerView.setAdapter(mAdapter);

        // Scroll events on the list are passed to a scroller that holds the presenter.
        mRecyclerView.addOnScrollListener(new LoggedCallsIndexScroller(mHistoryDetailPresenter));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void fetchMorePersonalLoggedCallsInProgress() {
        fetchingMoreCallsByDateInProgress = true;
        // The progress container is null once the view is unbound, so a late callback only updates
        // the flag.
        if (fetchMoreProgressbar != null) {
            fetchMoreProgressbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fetchMorePersonalLoggedCallsDone() {
        if (fetchMoreProgressbar != null) {
            fetchMoreProgressbar.setVisibility(View.GONE);
        }
        fetchingMoreCallsByDateInProgress = false;
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public boolean soundPlayingIsVisible(String callId) {
        if (mRecyclerView != null && callId !=null) {
            View soundPlayingIsVisible = mRecyclerView.findViewWithTag(callId);
            return soundPlayingIsVisible != null;
        }
        return false;
    }

    /**
     * Returns the cached contact for the item's number if there is one. Otherwise it builds an
     * unsaved contact whose only number is filed as mobile when it is a valid mobile for its
     * country code, and as fixed otherwise. It returns null when the item has no number.
     */
    private ContactDTO createContactFromNumber() {

        NumberDTO numberDTO = mHistoryItem.getNumber();

        if (numberDTO != null) {
            ContactDTO createdContact = new ContactDTO();

            if(ValtatixApplication.getAPIClient().getCache().getContact(numberDTO) != null){
                return ValtatixApplication.getAPIClient().getCache().getContact(numberDTO);
            }

            if (PhoneNumberUtils.isValidMobileNumberInCountry(numberDTO.getNationalFormat(), numberDTO.getCountryCode())) {
                createdContact.setMobile(numberDTO);
            } else {
                createdContact.setFixed(numberDTO);
            }
            createdContact.setType(null);
            return createdContact;
        }
        return null;
    }

    //This method will return the most suitable contact in cache.
    private ContactDTO getBestContactForContactInfoDisplay() {
        if(mHistoryItem.getContact() == null){
            return createContactFromNumber();
        }else if(mHistoryItem.getContact().getKey() != null && ValtatixApplication.getAPIClient().getCache().getContact(mHistoryItem.getContact().getKey()) != null){
            return ValtatixApplication.getAPIClient().getCache().getContact(mHistoryItem.getContact().getKey());
        }else if(mHistoryItem.getContact().getFixed() != null && ValtatixApplication.getAPIClient().getCache().getContact(mHistoryItem.getContact().getFixed()) != null){
            return ValtatixApplication.getAPIClient().getCache().getContact(mHistoryItem.getContact().getFixed());
        }else if(mHistoryItem.getContact().getMobile() != null && ValtatixApplication.getAPIClient().getCache().getContact(mHistoryItem.getContact().getMobile()) != null){
            return ValtatixApplication.getAPIClient().getCache().getContact(mHistoryItem.getContact().getMobile());
        }else if(mHistoryItem.getContact().getFixed() != null && ValtatixApplication.getAPIClient().getCache().getContact(Utils.createNumberDTO(mHistoryItem.getContact().getFixed().getNumber(), Utils.getLoggedInCountryCode())) != null){
            return ValtatixApplication.getAPIClient().getCache().getContact(Utils.createNumberDTO(mHistoryItem.getContact().getFixed().getNumber(), Utils.getLoggedInCountryCode()));
        }else if(mHistoryItem.getContact().getMobile() != null && ValtatixApplication.getAPIClient().getCache().getContact(Utils.createNumberDTO(mHistoryItem.getContact().getMobile().getNumber(), Utils.getLoggedInCountryCode())) != null){
            return ValtatixApplication.getAPIClient().getCache().getContact(Utils.createNumberDTO(mHistoryItem.getContact().getMobile().getNumber(), Utils.getLoggedInCountryCode()));
        }
        return mHistoryItem.getContact();
    }

    /**
     * Rebuilds the whole header from mHistoryItem. It runs from onResume and again after a contact
     * is added or removed, so each branch sets its visibilities explicitly rather than relying on
     * the previous pass.
     */
    private void setupContactInfo() {
        mSubtitle.setVisibility(View.VISIBLE);

        final ContactDTO bestContact =  getBestContactForContactInfoDisplay();

        // The avatar and the tap-to-open-details action only appear when a contact could be found
        // or built.
        if (bestContact != null) {
            mLeftIcon.setVisibility(View.VISIBLE);

            GlideHelper.getOvalAvatar(getContext(), getRequestManager(), bestContact, null)
                    .into(mLeftIcon);

            View.OnClickListener viewDetailsOnClick = (view) -> {

                // When the screen cannot host a second pane, the details open in
                // ContactCardActivity; otherwise they open as a ContactCardFragment with a back
                // button. Either way, an extension on the item is passed as DATA in place of the
                // contact.
                if (!Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {
                    Intent intent = new Intent(getContext(), ContactCardActivity.class);
                    if(mHistoryItem.getExtensionDTO() != null){
                        intent.putExtra("DATA", mHistoryItem.getExtensionDTO());
                    }else {
                        intent.putExtra("DATA", bestContact);
                    }
                    startActivityForResult(intent, 1);
                } else {
                    Bundle bundle = new Bundle();
                    if(mHistoryItem.getExtensionDTO() != null){
                        bundle.putSerializable("DATA", mHistoryItem.getExtensionDTO());
                    }else{
                        bundle.putSerializable("DATA", bestContact);
                    }
                    bundle.putSerializable("SHOW_BACKBUTTON", true);

                    ContactCardFragment ccf = new ContactCardFragment();
                    ccf.setArguments(bundle);

                    Utils.showSecondPaneFragment(getActivity(), "contactcardfromhistorydetailfragment", ccf, ContactCardFragment.FRAGMENT_TAG, false);
                }
            };

            mLeftIcon.setOnClickListener(viewDetailsOnClick);
            mTitleContainer.setOnClickListener(viewDetailsOnClick);
        }

        // An item carrying both an extension and a state shows the status dot, and its live
        // presence when the extension has an active profile.
        if (mHistoryItem.getExtensionDTO() != null && mHistoryItem.getExtensionState() != null) {
            mStatusDotLayout.setVisibility(View.VISIBLE);

            ValtatixListHelper.setupContactInfo(bestContact, mTitle);

            final ExtensionDTO extensionDTO = mHistoryItem.getExtensionDTO();
            if (extensionDTO.getActiveProfile() != null) {
                ValtatixListHelper.setLiveInfo(mIconStatus.getContext(), extensionDTO.getActiveProfile(), extensionDTO.getState(), mSubtitle, mIconStatus);
            }
        } else {

            // For a non-extension item with a contact, the subtitle shows the contact's source,
            // and the status icon is hidden with its animation cleared.
            if (bestContact != null) {
                String source = ContactHelper.getSourceFromContact(getContext(), bestContact);

                ValtatixListHelper.setupContact(getContext(), bestContact, mTitle, mCallIcon);

                mStatusDotLayout.setVisibility(View.GONE);
                mSubtitle.setText(source);

                mIconStatus.setVisibility(View.GONE);
                mIconStatus.setAnimation(null);

                ValtatixListHelper.setupContactInfo(bestContact, mTitle);

            } else if (mHistoryItem.getExtensionDTO() == null && mHistoryItem.getExtensionState() == null) {
                mStatusDotLayout.setVisibility(View.GONE);
                mIconStatus.setVisibility(View.GONE);
                mIconStatus.setAnimation(null);
            } else {
                mStatusDotLayout.setVisibility(View.GONE);
            }
        }

        // Without a contact, the title falls back to the formatted number, or to the
        // unknown-number and unknown-contact strings when the number is missing or empty.
        if (bestContact == null) {

            if (mHistoryItem.getNumber() != null && mHistoryItem.getNumber().getNumber() != null && !mHistoryItem.getNumber().getNumber().isEmpty()) {
                String num = ContactHelper.getDisplayNumberFromNumberDTO(mHistoryItem.getNumber());

                mTitle.setText(num);

                // The status/subtitle row is collapsed only for a plain number with no extension
                // data.
                if (mHistoryItem.getExtensionDTO() == null && mHistoryItem.getExtensionState() == null) {
                    statusSubtitleContainer.setVisibility(View.GONE);
                }
            } else {
                mTitle.setText(getResources().getString(R.string.call_unknown_number));
                mSubtitle.setText(getResources().getString(R.string.call_unknown_contact));
            }
        }

        // The button is offered if the contact has any number, or if the item carries a raw number
        // string.
        boolean showCallIcon = (bestContact != null && ContactHelper.contactHasNumber(bestContact)) || (mHistoryItem.getNumber() != null && mHistoryItem.getNumber().getNumber() != null);

        if (quickEnabled) {
            mCallIconProgress.setVisibility(View.GONE);
            mCallIcon.setVisibility(View.VISIBLE);

            if (showCallIcon) {

                // The action button takes one of three forms, checked in order: an add-person icon
                // for a contact that can be created, a red remove icon for one that can be
                // deleted, and a grey call icon otherwise.
                boolean isCreateableContact = ContactHelper.isCreateableContact(bestContact);

                if(isCreateableContact){

                    mCallIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(mCallClickArea.getContext(), R.drawable.ic_person_add_white_24dp, mCallClickArea.getContext().getResources().getColor(R.color.apptheme_base_color)));
                    mCallClickArea.setVisibility(View.VISIBLE);

                    mCallClickArea.setOnClickListener((view) -> {

                        // A contact with no name opens ContactCardActivity in new-contact mode so
                        // it can be filled in. A named one is added directly behind a spinner,
                        // which publishContactAdded or publishAddContactFailed swaps back to the
                        // icon.
                        if(!ContactHelper.hasName(bestContact)) {
                            Intent intent = new Intent(getContext(), ContactCardActivity.class);
                            intent.putExtra("DATA", bestContact);
                            intent.putExtra("NEW_CONTACT", true);

                            startActivityForResult(intent, 1);
                        }else{
                            mCallIconProgress.setVisibility(View.VISIBLE);
                            mCallIcon.setVisibility(View.GONE);
                            addContact(bestContact);
                        }
                    });
                }else if(ContactHelper.isDeleteableContact(bestContact)) {

                    mCallIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(mCallClickArea.getContext(), R.drawable.ic_person_outline_white_24dp, mCallClickArea.getContext().getResources().getColor(R.color.app_red)));
                    mCallClickArea.setVisibility(View.VISIBLE);

                    mCallClickArea.setOnClickListener((view) -> {
                        mCallIconProgress.setVisibility(View.VISIBLE);
                        mCallIcon.setVisibility(View.GONE);
                        removeContact(bestContact);
                    });
                }else {

                    mCallIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(mCallClickArea.getContext(), R.drawable.ic_call_white_24dp, mCallClickArea.getContext().getResources().getColor(R.color.flow_mid_grey_50)));
                    mCallClickArea.setVisibility(View.VISIBLE);

                    mCallClickArea.setOnClickListener((view) -> {
                        // Places the call through the hosting call view, using the item's own
                        // number rather than the contact's.
                        if (mHistoryItem.getNumber() != null) {
                            getCallView().callAction(mHistoryItem.getNumber());
                        }
                    });
                }
            } else {
                mCallClickArea.setVisibility(View.INVISIBLE);
            }
        } else {
            mCallClickArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only a contact without a key is sent to the presenter; it is changed in place to the
     * personal type first. A keyed contact, or null, leads to no call.
     */
    private void addContact(ContactDTO contactDTO) {
        if (contactDTO != null) {
            if(contactDTO.getKey() == null) {
                contactDTO.setType(ContactDTO.ContactDTOType.personal);
                mHistoryDetailPresenter.addContact(contactDTO);
            }
        }
    }

    /**
     * Removal goes to the presenter only from the positive button; the dialog cannot be dismissed
     * by back or by tapping outside.
     */
    private void removeContact(final ContactDTO contactDTO) {

        new AlertDialog.Builder(getContext())
                .setMessage(R.string.remove_contact)
                .setMessage(R.string.remove_contact_explanation)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mHistoryDetailPresenter.removeContact(contactDTO);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void publishContactRemoved(ContactDTO contactDTO) {
        Toast.makeText(getContext(), R.string.removed_contact, Toast.LENGTH_LONG).show();

        mCallIconProgress.setVisibility(View.GONE);
        mCallIcon.setVisibility(View.VISIBLE);

        setupContactInfo();
    }

    @Override
    public void publishContactAdded(ContactDTO contact) {
        // The item is updated before the header is rebuilt, so getBestContactForContactInfoDisplay
        // sees the new contact.
        mHistoryItem.updateContact(contact);
        setupContactInfo();

        mCallIconProgress.setVisibility(View.GONE);
        mCallIcon.setVisibility(View.VISIBLE);

        Toast.makeText(getContext(), R.string.created_contact, Toast.LENGTH_LONG).show();
    }

    @Override
    public void publishRemoveContactFailed() {
        mCallIconProgress.setVisibility(View.GONE);
        mCallIcon.setVisibility(View.VISIBLE);

        Toast.makeText(getContext(), R.string.failed_remove_contact, Toast.LENGTH_LONG).show();
    }

    @Override
    public void publishAddContactFailed() {
        mCallIconProgress.setVisibility(View.GONE);
        mCallIcon.setVisibility(View.VISIBLE);

        Toast.makeText(getContext(), R.string.failed_created_contact, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        mHistoryDetailPresenter.onResume();
        mHistoryDetailPresenter.updateBLFPeriodically();

        mHistoryDetailPresenter.getLoggedCallsFromCache();
        mHistoryDetailPresenter.getLoggedCalls(null, null);

        setupContactInfo();

        super.onResume();
    }

    @Override
    public void onDestroy() {
        mHistoryDetailPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mHistoryDetailPresenter.onPause();
    }

    @Override
    public void publishListItems(ArrayList<RecyclerViewGroup> groupOrder, final HashMap<RecyclerViewGroup, List<PresentableItem>> entitiesWithGroups, int pos) {
        if (entitiesWithGroups != null && entitiesWithGroups.size() > 0) {

            mRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            mAdapter.setItems(entitiesWithGroups);
            mAdapter.setGroupOrder(groupOrder);
            mAdapter.notifyDataSetChanged();

            if (!fetchingMoreCallsByDateInProgress) {
                mLayoutManager.scrollToPosition(pos);
            }

        } else {
            emptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

        }
    }

    @Override
    public void publishUpdateFailed() {
        LOG.debug("publishUpdateFailed");
    }

    @Override
    public void publishNewBLFStatus() {

        if (mHistoryItem != null) {
            ValtatixListHelper.updateBLF(mHistoryItem.getExtensionDTO(), mIconStatus, mSubtitle);
        }

        int first = mLayoutManager.findFirstVisibleItemPosition();
        int last = mLayoutManager.findLastVisibleItemPosition();

        for(int n = first; n <=last ; n++){
            RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForLayoutPosition(n);
            if(vh instanceof HistoryDetailAdapter.ViewHolder){
                ((HistoryDetailAdapter.ViewHolder) vh).updateBLF();
            }
        }
    }


    @Override
    public void handleSubscription(Disposable d) {
        super.handleSubscription(d);
    }

    @Override
    public void removeSubscription(Disposable d) {
        super.removeSubscription(d);
    }
}
