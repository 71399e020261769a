/*
 * Builds the grouped colleague list for the presenter from the API client's cache and keeps live
 * subscriptions that push updates. initialize must run first, since the favorites and external
 * contacts groups stay null until it does. getLists runs createList on an io thread: it turns
 * cached extensions, contacts and favorites into items, sortAndGroupItems fills the shared static
 * items with groups and their order, then sortAndSelectTopNLoggedCalls puts a suggestions group in
 * front, and on completion the presenter gets items on the main thread. Because items is static it
 * outlives this interactor, which lets getCachedLists answer at once, and writes to it synchronize
 * on it.
 */
package se.valtatix.android.otg.features.colleague;

import android.content.Context;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.android.otg.shared.data.ValueComparator;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.FavoriteDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public class ColleagueInteractor implements ColleagueContract.Interactor{

    private static final Logger LOG = LoggerFactory.getLogger(ColleagueInteractor.class);

    private Context mContext;
    private ColleagueContract.Presenter mPresenter;
    private APIClient mApiClient;

    /**
     * Shared by every instance and created only by the first constructor call; holds the grouped
     * items and the group order.
     */
    private static ColleagueListViewItems items;

    /**
     * Department groups keyed by title; being a TreeMap, its key iteration in sortAndGroupItems
     * gives groups in title order.
     */
    private Map<String, RecyclerViewGroup> mGroups = new TreeMap<>();
    private ColleagueGroup groupExternalContacts;
    private ColleagueGroup groupFavorites;

    /**
     * These settings are read once, for the logged-in key, when the object is created; only
     * currentCollapsedGroups is read again in initialize.
     */
    private boolean showExternalContacts = ValtatixApplication
            .getUserSettings()
            .getShowExternalContacts(ValtatixApplication.getLoggedInKey());

    private Set<String> currentCollapsedGroups = ValtatixApplication
            .getUserSettings()
            .getCollapsedGroups(ValtatixApplication.getLoggedInKey());

    private boolean isGroupColleagues = ValtatixApplication
            .getUserSettings()
            .getGroupColleagues(ValtatixApplication.getLoggedInKey());

    /**
     * Searched for substrings of the form "*name*"; a group is hidden when its title appears
     * wrapped in asterisks here.
     */
    private String groupsToHide = ValtatixApplication
            .getUserSettings()
            .getHiddenGroups(ValtatixApplication.getLoggedInKey());

    public ColleagueInteractor(Context context, ColleagueContract.Presenter presenter){
        this.mContext = context;
        this.mPresenter = presenter;
        this.mApiClient = ValtatixApplication.getAPIClient();

        if(items == null){
            items = new ColleagueListViewItems();
        }
    }

    @Override
    public Disposable updateContactsBLFPeriodically() {
        // Each emission rebuilds the external contacts list from the cache, not from the emitted
        // list, and skips bound contacts before handing it to the presenter.
        return mApiClient.getContacts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(contactDTOList -> {

                    if(mPresenter == null)
                        return;

                    // A saved collapsed state is applied here, but nothing in this method
                    // re-expands the group.
                    if(currentCollapsedGroups.contains(groupExternalContacts.getTitle()))
                        groupExternalContacts.setExpanded(false);

                    List<ContactDTO> contactDTOList1 = mApiClient.getCache().getContacts();

                    List<ColleagueItem> colleagueItems = new LinkedList<>();

                    if (contactDTOList1 != null && !contactDTOList1.isEmpty()){
                        for (ContactDTO c : contactDTOList1){
                            // bound contacts are not listed
                            if (c.getType() != ContactDTO.ContactDTOType.bound)
                                colleagueItems.add(new Contact(c));
                        }
                    }
                    // Copied because the presenter takes a list of PresentableItem, not of
                    // ColleagueItem.
                    List<PresentableItem> presentableItems = new LinkedList<>();
                    presentableItems.addAll(colleagueItems);

                    mPresenter.contactsReceived(groupExternalContacts, presentableItems);

                    if(mContext != null)
                        SubscriberErrorHandler.okRequest(mContext);
                }, throwable -> {
                        SubscriberErrorHandler.handleThrowable(mContext, LOG, throwable);
                });
    }

    @Override
    public Disposable updateFavoritesPeriodically() {
        // Errors are retried and completions repeated through the ObservableHelper policies, with
        // the value 5000 and the context passed to each.
        return mApiClient.getFavorites(new RequestConfig(RequestConfig.RequestParam.CONTACT,
                RequestConfig.RequestParam.LIVE))
                .retryWhen(throwableFlowable ->
                                ObservableHelper.getRetryWhenPolicy(throwableFlowable, 5000, mContext))
                .repeatWhen(completedFlowable ->
                            ObservableHelper.getRepeatWhenPolicy(completedFlowable, 5000, mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(favoriteDTOList -> {
                    // Collapses the favorites group when its title is in the saved collapsed set;
                    // groupFavorites must already exist, so initialize has to have run.
                    if(currentCollapsedGroups.contains(groupFavorites.getTitle()))
                        groupFavorites.setExpanded(false);

                    List<FavoriteDTO> favoriteDTOList1 = mApiClient.getCache().getFavorites();

                    // Reads the favorites back from the cache and delivers them wrapped and sorted
                    // with the FAVORITES comparator.
                    mPresenter.favoritesReceived(groupFavorites, makePresentableFavorites(favoriteDTOList1));
                    SubscriberErrorHandler.okRequest(mContext);
                }, throwable -> SubscriberErrorHandler.handleThrowable(mContext, LOG, throwable));
    }


    @Override
    public Disposable updateExtensionsBLFPeriodically() {

        return mApiClient.getExtensions(new RequestConfig(RequestConfig.RequestParam.CONTACT,
                RequestConfig.RequestParam.LIVE))
                .retryWhen(throwableFlowable ->
                        ObservableHelper.getRetryWhenPolicy(throwableFlowable, 5000, mContext))
                .repeatWhen(completedFlowable ->
                        ObservableHelper.getRepeatWhenPolicy(completedFlowable, 5000, mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(extensionDTOList -> {
                    // Emissions that arrive after the context or presenter is gone are dropped.
                    if (mContext == null || mPresenter == null) {
                        return;
                    }

                    List<ExtensionDTO> extensionDTOList1 = mApiClient.getCache().getExtensions();

                    // Raw extension DTOs are passed on so the presenter can refresh call status on
                    // items it already shows.
                    mPresenter.newBLFStatusReceived(extensionDTOList1);
                    SubscriberErrorHandler.okRequest(mContext);
                }, throwable -> SubscriberErrorHandler.handleThrowable(mContext, LOG, throwable));
    }

    @Override
    public void initialize() {
        // Read again so collapse changes saved since construction take effect for the groups built
        // below.
        currentCollapsedGroups = ValtatixApplication
                .getUserSettings()
                .getCollapsedGroups(ValtatixApplication.getLoggedInKey());

        String externalContactsTitle = mContext.getString(R.string.external_contacts);
        // These titles come from string resources and are also the keys looked up in the collapsed
        // and hidden settings.
        groupExternalContacts = new ColleagueGroup(externalContactsTitle);
        groupExternalContacts.setGroupType(ColleagueGroup.COLLEAGUE_GROUP_TYPE.Contacts);

        String favoritesTitle = mContext.getString(R.string.favorites_title);
        groupFavorites = new ColleagueGroup(favoritesTitle);
        groupFavorites.setGroupType(ColleagueGroup.COLLEAGUE_GROUP_TYPE.Favorites);
    }

    @Override
    public void getLists() {
        if(mContext == null)
            return;

        // createList runs on an io thread and the presenter is called back on the main thread; if
        // createList throws, onError receives it and nothing is delivered.
        Completable.fromCallable(() -> {
            createList();
            return true;
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Delivers the shared items together with the grouping flag, which tells the
                // presenter which layout was built.
                if(mPresenter != null)
                    mPresenter.listsRetrieved(items, isGroupColleagues);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Collects cached extensions except the logged-in one, contacts except the user's own contact
     * and bound ones, and all favorites, then builds the groups and the suggestions.
     */
    private void createList(){
        List <FavoriteDTO> favoriteDTOList = mApiClient.getCache().getFavorites();
        List <ExtensionDTO> extensionDTOList = mApiClient.getCache().getExtensions();
        List <ContactDTO> contactDTOList = mApiClient.getCache().getContacts();

        List<ColleagueItem> colleagues = new LinkedList<>();

        ExtensionEntityKey loggedInkey = ValtatixApplication.getLoggedInKey();
        EntityKey loggedInContactEntityKey = null;

        ExtensionDTO loggedInExtensionDTO = ValtatixApplication.getLoggedInExtension();

        if(loggedInExtensionDTO != null &&
                loggedInExtensionDTO.getContact() != null)
            loggedInContactEntityKey = loggedInExtensionDTO.getContact().getKey();

        //extensions
        if(extensionDTOList != null)
            for (ExtensionDTO i : extensionDTOList){
                // The logged-in user's own extension is left out of the list.
                if (i.getKey().equals(loggedInkey))
                    continue;
                colleagues.add(new Extension(i));
            }

        //contacts
        if(contactDTOList!= null)
            for (ContactDTO i : contactDTOList){
                // The user's own contact can only be skipped when the logged-in extension has a
                // contact.
                if (loggedInContactEntityKey != null && i.getKey().equals(loggedInContactEntityKey))
                    continue;
                if (i.getType() == ContactDTO.ContactDTOType.bound)
                    continue; // bound contacts are not listed
                colleagues.add(new Contact(i));
            }

        //favorites
        if (favoriteDTOList != null)
            for(FavoriteDTO i : favoriteDTOList){
                // makeFavorite throws for an unknown favorite type, which aborts the whole list
                // build.
                colleagues.add(makeFavorite(i));
            }

        ColleagueLists colleagueLists = new ColleagueLists();

        colleagueLists.setColleagueItems(colleagues);
        // Call history for the logged-in key feeds the suggestions group.
        colleagueLists.setLoggedCallDTOS(mApiClient.getCache().getLoggedCalls(ValtatixApplication.getLoggedInKey()));

        // Order matters: sortAndGroupItems clears items and its group order, so the suggestions
        // group must be added afterwards or it would be wiped.
        sortAndGroupItems(colleagueLists);
        // At most 8 people are placed in the suggestions row.
        sortAndSelectTopNLoggedCalls(colleagueLists, 8);

    }

    @Override
    public boolean getCachedLists() {

        // With groups already built, the presenter gets them synchronously and true is returned;
        // false tells the caller it must load the lists.
        if (items.getmGroupedItems().size() > 0) {
            mPresenter.listsRetrieved(items, isGroupColleagues);
            return true;
        }

        return false;
    }

    @Override
    public List<PresentableItem> fetchCachedFavorites(){
        // Same conversion as the favorites subscription, but returned to the caller instead of
        // sent to the presenter.
        List<FavoriteDTO> favoriteDTOList = mApiClient.getCache().getFavorites();
        return makePresentableFavorites(favoriteDTOList);
    }

    /**
     * Finds the contact behind a favorite: the contact itself for contact favorites, the
     * extension's contact for extension favorites. Its department is set to the favorites title,
     * so a favorite reports the favorites group as its department. Any other type throws
     * IllegalArgumentException.
     */
    private Favorite makeFavorite(FavoriteDTO favoriteDTO){
        ContactDTO favoriteContactDTO;
        switch(favoriteDTO.getType()){
            case contact:
                favoriteContactDTO = favoriteDTO.getContact();
                break;
            case extension:
                favoriteContactDTO = favoriteDTO.getExtension().getContact();
                break;
            default:
                throw new IllegalArgumentException("Invalid favorite type");
        }
        favoriteContactDTO.setDepartment(groupFavorites.getTitle());
        return new Favorite(favoriteDTO, favoriteContactDTO);
    }

    /**
     * A null or empty input gives an empty list; otherwise every favorite is wrapped and sorted
     * with the FAVORITES comparator.
     */
    private List<PresentableItem> makePresentableFavorites(List<FavoriteDTO> favoriteDTOList){
        List<PresentableItem> presentableItems = new LinkedList<>();
        if (favoriteDTOList != null && !favoriteDTOList.isEmpty()){
            for (FavoriteDTO f : favoriteDTOList){
                presentableItems.add(makeFavorite(f));
            }
        }
        LinkedList<PresentableItem> items = new LinkedList<>();
        items.addAll(presentableItems);

        Collections.sort(items, Comparators.SortMode.FAVORITES.getComparator());

        return items;
    }

    /**
     * Adds a suggestions group built from the people called most often, unless the suggestions
     * title appears as "*title*" in the hidden groups. Returns with nothing added when there is no
     * call history.
     */
    private void sortAndSelectTopNLoggedCalls(ColleagueLists colleagueLists,
                                              int numberOfTopResults){

        if(mContext == null)
            return;

        if(!groupsToHide.contains("*" + mContext.getString(R.string.suggestions) + "*")) {

            List<LoggedCallDTO> loggedCallDTOS = colleagueLists.getLoggedCallDTOS();
            if (loggedCallDTOS == null || loggedCallDTOS.size() == 0)
                return;

            // keyOccurrence counts calls per contact key; keyPresentableItem keeps the item built
            // from that key's first resolvable call.
            HashMap<String, Integer> keyOccurrence = new HashMap<>();
            HashMap<String, ColleagueItem> keyPresentableItem = new HashMap<>();

            for (LoggedCallDTO dto : colleagueLists.getLoggedCallDTOS()) {
                if (dto.getContact() != null
                        && dto.getContact().getKey() != null) {

                    String key = dto.getContact().getKey().getKey();
                    if (keyOccurrence.containsKey(key)) {
                        int oldValue = keyOccurrence.get(key);
                        keyOccurrence.put(key, oldValue + 1);
                    } else {
                        // A key is counted only from the first call that resolves to an item; if
                        // it resolves to null the key stays out and a later call for it tries
                        // again. For calls to A, A, B, A that all resolve, the counts are A=3 and
                        // B=1.
                        ColleagueItem subject = getPresentableItemFromNumber(dto);
                        if (subject != null) {
                            keyOccurrence.put(key, 1);
                            keyPresentableItem.put(key, subject);
                        }
                    }
                }
            }

            // Asks for the keys with the highest-ranked counts, at most numberOfTopResults of
            // them.
            List<String> topResults = findTopNItems(keyOccurrence, numberOfTopResults);
            if (topResults != null && topResults.size() > 0) {
                List<ColleagueItem> presentableItems = new LinkedList<>();
                for (String s : topResults) {
                    presentableItems.add(keyPresentableItem.get(s));
                }
                // All suggested people go into one TopListItem, so the group has a single row; it
                // is expanded unless its title was saved as collapsed.
                synchronized (items) {
                    //add topList to top of items
                    String suggestions = mContext.getString(R.string.suggestions);
                    ColleagueGroup colleagueGroup = new ColleagueGroup(suggestions);
                    colleagueGroup.setVisible(true);
                    colleagueGroup.setExpandable(true);
                    colleagueGroup.setExpanded(!currentCollapsedGroups.contains(colleagueGroup.getTitle()));
                    TopListItem topListItem = new TopListItem(presentableItems);
                    List<PresentableItem> topItems = new LinkedList<>();
                    topItems.add(topListItem);
                    // Index 0 puts suggestions ahead of favorites, which sortAndGroupItems already
                    // placed at index 0.
                    items.getmGroupOrder().add(0, colleagueGroup);
                    items.getmGroupedItems().put(colleagueGroup, topItems);
                }
            }
        }

    }

    //Sort and group colleagues into different groups. Favorites on the top,
    // then the logged in user's department. External contacts last.
    // Colleagues are grouped by department name if grouping is enabled.
    private void sortAndGroupItems(ColleagueLists colleagueLists){
        if(mContext == null)
            return;

        synchronized (items) {
            // Each build starts from an empty map and order, so removed people and departments do
            // not linger.
            items.getmGroupedItems().clear();
            items.getmGroupOrder().clear();
            String colleaguesStr = mContext.getString(R.string.extensions_group_colleagues);
            ColleagueGroup colleagueGroup = new ColleagueGroup(colleaguesStr);

            // The external contacts group stays in the data but is flagged hidden when the setting
            // is off.
            groupExternalContacts.setHidden(!showExternalContacts);

            if (currentCollapsedGroups.contains(groupExternalContacts.getTitle()))
                groupExternalContacts.setExpanded(false);
            // Favorites are set expanded or collapsed both ways from the saved state, while
            // external contacts are only ever collapsed here.
            if (currentCollapsedGroups.contains(groupFavorites.getTitle()))
                groupFavorites.setExpanded(false);
            else
                groupFavorites.setExpanded(true);

            // Department groups are made anew each build, so their expanded state comes only from
            // the saved settings.
            mGroups.clear();
            items.getmGroupedItems().clear();

            // Requires a logged-in extension with a contact; this department is moved to the front
            // below.
            String loggedInDept = ValtatixApplication.getLoggedInExtension().getContact().getDepartment();
            for (ColleagueItem i : colleagueLists.getColleagueItems()) {
                // The instanceof tests run in this order, so a Favorite always goes to favorites
                // and only the remaining Contacts to external contacts.
                if (i instanceof Favorite) {
                    if (items.getmGroupedItems().get(groupFavorites) != null)
                        items.getmGroupedItems().get(groupFavorites).add(i);
                    else {
                        LinkedList<PresentableItem> newList = new LinkedList<>();
                        newList.add(i);
                        items.getmGroupedItems().put(groupFavorites, newList);
                    }
                }
                else if (i instanceof Contact){
                    if (items.getmGroupedItems().get(groupExternalContacts) != null)
                        items.getmGroupedItems().get(groupExternalContacts).add(i);
                    else {
                        LinkedList<PresentableItem> newList = new LinkedList<>();
                        newList.add(i);
                        items.getmGroupedItems().put(groupExternalContacts, newList);
                    }
                }
                else {
                    // don't show logged in user
                    if (i instanceof Extension && ((Extension)i).getKey().getId().intValue()
                            == ValtatixApplication.getLoggedInKey().getId().intValue())
                        continue;
                    // user wants visible groups
                    if (isGroupColleagues){
                        // A department group is created on its first member, and its hidden flag
                        // is set again from "*department*" for every member added.
                        String itemDepartment = i.getDepartment();
                        if (itemDepartment != null && !itemDepartment.isEmpty() ){
                            ColleagueGroup tmpDept;
                            if( (tmpDept = (ColleagueGroup) mGroups.get(itemDepartment)) != null)
                            {
                                items.getmGroupedItems().get(tmpDept).add(i);
                                tmpDept.setHidden(groupsToHide.contains("*" + i.getDepartment() + "*"));
                            }
                            else{
                                tmpDept = new ColleagueGroup(itemDepartment);

                                if(currentCollapsedGroups != null
                                        && currentCollapsedGroups.contains(itemDepartment))
                                    tmpDept.setExpanded(false);

                                tmpDept.setHidden(groupsToHide.contains("*" + i.getDepartment() + "*"));

                                mGroups.put(itemDepartment, tmpDept);
                                LinkedList<PresentableItem> newList = new LinkedList<>();
                                newList.add(i);
                                items.getmGroupedItems().put(tmpDept, newList);
                            }
                        }
                        else{ //colleague doesn't have a group
                            // Colleagues with no department share the general colleagues group,
                            // which is keyed by its title and created on first use.
                            if(mGroups.get(colleagueGroup.getTitle()) == null){
                                mGroups.put(colleagueGroup.getTitle(), colleagueGroup);
                                LinkedList<PresentableItem> newList = new LinkedList<>();
                                items.getmGroupedItems().put(colleagueGroup, newList);
                                if(currentCollapsedGroups != null
                                        && currentCollapsedGroups.contains(colleagueGroup.getTitle()))
                                    colleagueGroup.setExpanded(false);
                            }
                            items.getmGroupedItems().get(colleagueGroup).add(i);
                            colleagueGroup.setHidden(groupsToHide
                                    .contains("*" + colleagueGroup.getTitle() + "*"));
                        }
                    } else { // user wants only one visible group
                        // With grouping off every colleague goes into the one colleagues group,
                        // forced expanded, visible and not hidden whatever the saved settings say.
                        if (mGroups.get(colleagueGroup.getTitle()) == null){
                            mGroups.put(colleagueGroup.getTitle(), colleagueGroup);
                            LinkedList<PresentableItem> newList = new LinkedList<>();
                            items.getmGroupedItems().put(colleagueGroup, newList);
                        }
                        items.getmGroupedItems().get(colleagueGroup).add(i);

                        colleagueGroup.setExpanded(true);
                        colleagueGroup.setVisible(true);
                        colleagueGroup.setHidden(false);
                    }
                }
            }
            //move department group to the beginning
            if(mGroups.containsKey(loggedInDept))
                if(items.getmGroupedItems().containsKey(mGroups.get(loggedInDept))
                        && !((ColleagueGroup) mGroups.get(loggedInDept)).isHidden())
                    items.getmGroupOrder().add(mGroups.get(loggedInDept));

            // Remaining departments follow in TreeMap title order, skipping the user's department
            // so it is not listed twice.
            for (String title : mGroups.keySet()) {
                if (loggedInDept == null || loggedInDept.isEmpty()
                        || !loggedInDept.equals(title)) {
                    items.getmGroupOrder().add(mGroups.get(title));
                }
            }
            //move external contacts to the end
            if (items.getmGroupedItems().get(groupExternalContacts) != null){
                mGroups.put(groupExternalContacts.getTitle(), groupExternalContacts);
                items.getmGroupOrder().add(groupExternalContacts);
            }
            //move favorites to the beginning
            if(items.getmGroupedItems().containsKey(groupFavorites)) {
                Collections.sort(
                        items.getmGroupedItems().get(groupFavorites), Comparators.SortMode.FAVORITES.getComparator());
                mGroups.put(groupFavorites.getTitle(), groupFavorites);
                items.getmGroupOrder().add(0, mGroups.get(groupFavorites.getTitle()));
            }
        }
    }

    /**
     * Orders the keys with a ValueComparator over their counts and takes them from the front. When
     * the map is not empty at least one key is returned, since the limit is checked only after
     * adding; with 3 keys and a limit of 8 all 3 come back.
     */
    private List<String> findTopNItems(Map<String, Integer> hashMap, int topNresults){

        ValueComparator vc =  new ValueComparator<String,Integer>(hashMap);
        TreeMap <String,Integer> sorted_map = new TreeMap<String,Integer>(vc);

        sorted_map.putAll(hashMap);

        List<String> topResults = new ArrayList<>();
        int i = 0;
        for (String item : sorted_map.keySet()){
            topResults.add(item);
            if (++i >= topNresults)
                break;
        }
        return topResults;

    }

    /**
     * Tries the called number as an extension first and returns null for the logged-in user's own
     * extension. Otherwise only personal or shared contacts become items; anything else gives null
     * and is not suggested.
     */
    private ColleagueItem getPresentableItemFromNumber(LoggedCallDTO dto){

        if(mApiClient.getCache().getExtension(dto.getTelephoneNumber()) != null){
            ExtensionDTO extensionDTO =
                        mApiClient.getCache().getExtension(dto.getTelephoneNumber());
            if(extensionDTO.getKey().getId().intValue() == ValtatixApplication.getLoggedInKey().getId().intValue())
                return null;
            return new Extension(extensionDTO);

        }else if(dto.getContact() != null &&
                (dto.getContact().getType() == ContactDTO.ContactDTOType.personal
                        || dto.getContact().getType() == ContactDTO.ContactDTOType.shared)){
            return new Contact(dto.getContact());
        }

        return null;
    }

}
