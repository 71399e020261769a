/*
 * Declares the contracts between the colleague view, presenter and interactor, plus the callbacks
 * that list adapters need. Items travel as PresentableItem lists tagged with a ColleagueGroup, and
 * extension status arrives as ExtensionDTO lists.
 */
package se.valtatix.android.otg.features.colleague;

import android.app.Activity;

import com.bumptech.glide.RequestManager;

import io.reactivex.disposables.Disposable;

import java.util.List;

import se.valtatix.android.otg.basecontracts.BaseContract;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.ExpandableAdapter;
import se.valtatix.api.internal.dto.ExtensionDTO;

public interface ColleagueContract {
	interface View extends BaseContract.View {
		void publishFavorites( ColleagueGroup group, List<PresentableItem> items );
		void publishContacts( ColleagueGroup group, List<PresentableItem> contacts );
		/**
		 * The cached flag tells the view whether the lists came from a cache or a fresh fetch.
		 */
		void initializeColleagueList(ColleagueListViewItems listViewItems, boolean cached);
		void publishNewBLFStatus(List<ExtensionDTO> extensions);
		void contentUpdated();
	}

	interface Presenter extends BaseContract.Presenter {
		void initialize();
		void favoritesReceived( ColleagueGroup group, List<PresentableItem> favorites );
		void contactsReceived( ColleagueGroup group, List<PresentableItem> contacts );
		void fetchLists();
		void listsRetrieved(ColleagueListViewItems listViewItems, boolean cached);
		void newBLFStatusReceived(List<ExtensionDTO> extensions);
		void updateBLFPeriodically();
		List<PresentableItem> getCachedFavorites();
	}

	interface Interactor {
		void initialize();
		boolean getCachedLists();
		void getLists();
		/**
		 * Each periodic update returns its Disposable, so the caller can stop the repeating work
		 * by disposing it.
		 */
		Disposable updateExtensionsBLFPeriodically();
		Disposable updateFavoritesPeriodically();
		Disposable updateContactsBLFPeriodically();
		List<PresentableItem> fetchCachedFavorites();
	}

	/**
	 * Bundles Glide access, detail-view callbacks and expandable-list listeners, so an adapter can
	 * receive a single object.
	 */
	interface AdapterActions extends GlideInterface, PresentableItem.DetailView, ExpandableAdapter.RecycleViewExpandableItemListener {
		Activity getActivity();
		void showChat(ExtensionDTO presentableItem);
	}

	/**
	 * Gives adapters a Glide RequestManager for image loading.
	 */
	interface GlideInterface {
		RequestManager getRequestManager();
	}
}
