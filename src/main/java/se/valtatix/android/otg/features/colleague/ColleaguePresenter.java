/*
 * Connects the colleague view to its interactor. The view asks for data through initialize and
 * fetchLists, and the interactor calls back with favorites, contacts, whole grouped lists and
 * presence (BLF) updates, which are passed on only while a view is set. An extension count, first
 * read from the API client cache, decides whether a presence update can be applied in place or the
 * view must rebuild its content. updateBLFPeriodically swaps three interactor subscriptions,
 * asking the view to remove each previous one before registering its replacement through
 * handleSubscription.
 */
package se.valtatix.android.otg.features.colleague;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.api.internal.dto.ExtensionDTO;

public class ColleaguePresenter implements ColleagueContract.Presenter {
    /**
     * Static, so it is shared by every presenter instance, and listsRetrieved calls that overlap
     * reach initializeColleagueList one at a time.
     */
    private static final Object LOCK = new Object();
    private static final Logger LOG = LoggerFactory.getLogger(ColleaguePresenter.class);
    /**
     * Number of extensions last seen; newBLFStatusReceived compares each update against it.
     */
    private int mExtensionCount = 0;
    private ColleagueContract.View mView;
    private ColleagueContract.Interactor mInteractor;

    public ColleaguePresenter(ColleagueContract.View view) {
        this.mView = view;
        // The interactor is given this presenter so it can call back into it.
        this.mInteractor = new ColleagueInteractor(this.mView.getAppContext(), this);
    }

    public void initialize() {
        // Seeds the count from the cache so the first presence update has something to compare
        // against; a null cache list counts as zero.
        List<ExtensionDTO> extensions = ValtatixApplication.getAPIClient().getCache().getExtensions();
        if (extensions != null) {
            this.mExtensionCount = extensions.size();
        } else {
            this.mExtensionCount = 0;
        }

        if (this.mView != null && this.mInteractor != null) {
            // The interactor is initialized before cached lists are requested; fresh lists are
            // requested only through fetchLists.
            this.mInteractor.initialize();
            this.mInteractor.getCachedLists();
        }

    }

    public void fetchLists() {
        if (this.mInteractor != null) {
            this.mInteractor.getLists();
        }

    }

    public void favoritesReceived(ColleagueGroup group, List<PresentableItem> favorites) {
        if (this.mView != null) {
            this.mView.publishFavorites(group, favorites);
        }
    }

    public void contactsReceived(ColleagueGroup group, List<PresentableItem> contacts) {
        if (this.mView != null) {
            this.mView.publishContacts(group, contacts);
        }
    }

    private Disposable favoritesSubscription;
    private Disposable contactsSubscription;
    private Disposable presenceSubscription;

    public void listsRetrieved(ColleagueListViewItems items, boolean allDone) {
        if (this.mView != null) {
            synchronized(LOCK) {
                this.mView.initializeColleagueList(items, allDone);
            }
        }

    }

    public void newBLFStatusReceived(List<ExtensionDTO> extensions) {
        if (extensions != null && this.mView != null) {
            int extensionSize = extensions.size();
            // A changed count means extensions were added or removed, so the view rebuilds instead
            // of patching presence. For example, a cache of 12 and an update of 13 trigger
            // contentUpdated and store 13, and a following update of 13 is published as status.
            if (extensionSize != this.mExtensionCount) {
                this.mView.contentUpdated();
                this.mExtensionCount = extensionSize;
            } else {
                this.mView.publishNewBLFStatus(extensions);
            }
        }

    }

    public void updateBLFPeriodically() {
        if (this.mView != null) {
            // The view is asked to drop each old subscription before the new one replaces it in
            // the field and is registered.
            this.mView.removeSubscription(favoritesSubscription);
            favoritesSubscription = this.mInteractor.updateFavoritesPeriodically();
            this.mView.handleSubscription(favoritesSubscription);
            this.mView.removeSubscription(contactsSubscription);
            contactsSubscription = this.mInteractor.updateContactsBLFPeriodically();
            this.mView.handleSubscription(contactsSubscription);
            this.mView.removeSubscription(presenceSubscription);
            presenceSubscription = this.mInteractor.updateExtensionsBLFPeriodically();
            this.mView.handleSubscription(presenceSubscription);
        }

    }

    public List<PresentableItem> getCachedFavorites() {
        // Reads favorites from the interactor's cache directly, with no callback.
        return this.mInteractor.fetchCachedFavorites();
    }
}
