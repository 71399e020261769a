package se.valtatix.android.otg.module.telavoxadapter.grouped;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.features.colleague.Contact;
import se.valtatix.android.otg.features.colleague.Extension;
import se.valtatix.android.otg.features.colleague.Favorite;
import se.valtatix.android.otg.features.service.ConferenceItem;
import se.valtatix.android.otg.features.service.QueueItem;
import se.valtatix.android.otg.features.service.ReferItem;
import se.valtatix.android.otg.features.service.ShareVMItem;
import se.valtatix.android.otg.features.service.WidgetChannelItem;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.EntityKey;


/**
 * Keeps two sets of grouped data. The unfiltered set (mUnchangedItems, mUnchangedGroupOrder) is
 * the source for every filtering, and the displayed set (mGroupedItems, mGroupOrder) is what rows
 * are drawn from. The filter from getFilter works on snapshots of the unfiltered set, keeps items
 * that match every query word, and publishResults refills the displayed set in place. The class
 * also tracks one selected item key, set only in landscape, and paints that row's background.
 */
public abstract class FilterableSelectableGroupAdapter extends GroupedAdapter implements Filterable {
    private static final Logger LOG = LoggerFactory.getLogger(FilterableSelectableGroupAdapter.class);

    /**
     * The caller's map as last passed to setItems, kept by reference; the displayed map is a
     * separate copy.
     */
    protected HashMap<RecyclerViewGroup, List<PresentableItem>> mUnchangedItems;
    protected String selectedItem = null;
    /**
     * Read once at construction, so this instance never sees a later change of orientation.
     */
    protected boolean isLandscape;
    /**
     * Holds the lowercased query of the last filtering, or "" when none is applied;
     * ExpandableAdapter reads it to suppress listener calls.
     */
    protected String mCurrentFiltration = "";
    protected ArrayList<RecyclerViewGroup> mUnchangedGroupOrder = new ArrayList<>();

    public FilterableSelectableGroupAdapter(ColleagueContract.GlideInterface glide, HashMap<RecyclerViewGroup, List<PresentableItem>> items) {
        super(glide, items);
        isLandscape = Utils.isLandscape(ValtatixApplication.getAppContext());
    }

    /**
     * The displayed map gets a fresh copy, so filtering can clear and refill it without touching
     * the caller's map. With null, the displayed map is kept, the unfiltered map becomes null, and
     * filtering returns null until items are set again.
     */
    @Override
    public synchronized void setItems(HashMap<RecyclerViewGroup, List<PresentableItem>> items) {
        // Locks on the argument, or on the adapter itself when the argument is null.
        synchronized (items != null ? items : this) {
            if (items != null) {
                mGroupedItems = new HashMap<>();
                synchronized (mGroupedItems) {
                    mGroupedItems.putAll(items);
                }
            }

            mUnchangedItems = items;
        }
    }

    @Override
    public void setGroupOrder(ArrayList<RecyclerViewGroup> groupOrder) {
        if (groupOrder != null) {
            synchronized (groupOrder) {
                synchronized (mGroupOrder) {
                    mGroupOrder.clear();
                    mGroupOrder.addAll(groupOrder);
                }
                mUnchangedGroupOrder = groupOrder;
            }
        }
    }

    /**
     * A null key clears the selection.
     */
    private void setSelectedItem(EntityKey key) {
        setSelectedItem(key != null ? key.getKey() : null);
    }

    /**
     * The selection is cleared first, so a call in portrait or with null always leaves nothing
     * selected. The full refresh repaints both the old and the new row.
     */
    protected void setSelectedItem(String key) {
        selectedItem = null;
        if (isLandscape && key != null) {
            selectedItem = key;
        }

        notifyDataSetChanged();
    }

    protected void setSelectedBackground(EntityKey key, View view) {
        if (key != null) {
            setSelectedBackground(key.getKey(), view);
        }
    }

    /**
     * Rows that do not match get the click selector back, so a recycled view does not keep another
     * row's highlight.
     */
    protected void setSelectedBackground(String key, View view) {
        if (selectedItem != null && selectedItem.equals(key)) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.item_selection_color));
        } else {
            /* In case it has been scrolled */
            view.setBackgroundResource(R.drawable.item_click_selector);
        }
    }

    /**
     * Takes the selection key from the item's inner object, according to its type. An item with a
     * null inner object, or of any other type, leaves the selection as it is. The listener is
     * called in every case, even for a null item, so it must not be null.
     */
    protected synchronized void selectAndShowItem(PresentableItem item, PresentableItem.DetailView listener) {
        if (item != null && item instanceof Extension) {
            ExtensionDTO extension = ((Extension) item).getExtensionDTO();
            if (extension != null && extension.getContact() != null) {
                setSelectedItem(((Extension) item).getExtensionDTO().getContact().getKey());
            }
        } else if (item != null && item instanceof Favorite) {
            if (((Favorite) item).getContact() != null) {
                setSelectedItem(((Favorite) item).getContact().getKey());
            }
        } else if (item != null && item instanceof Contact) {
            if (((Contact) item).getContact() != null) {
                setSelectedItem(((Contact) item).getContact().getKey());
            }
        } else if (item != null && item instanceof QueueItem) {
            if (((QueueItem) item).getQueueDTO() != null) {
                setSelectedItem(((QueueItem) item).getQueueDTO().getKey());
            }
        } else if (item != null && item instanceof ReferItem) {
            if (((ReferItem) item).getReferDTO() != null) {
                setSelectedItem(((ReferItem) item).getReferDTO().getKey());
            }
        } else if (item != null && item instanceof ConferenceItem) {
            if (((ConferenceItem) item).getConference() != null) {
                setSelectedItem(((ConferenceItem) item).getConference().getKey());
            }
        } else if (item != null && item instanceof ShareVMItem) {
            if (((ShareVMItem) item).getVoicemailDTO() != null) {
                setSelectedItem(((ShareVMItem) item).getVoicemailDTO().getKey());
            }
        } else if (item != null && item instanceof WidgetChannelItem) {
            if (((WidgetChannelItem) item).getChannelDTO() != null) {
                setSelectedItem(((WidgetChannelItem) item).getChannelDTO().getKey());
            }
        }
        listener.showDetailView(item);
    }


    @Override
    public Filter getFilter() {
        // Each call returns a new Filter. performFiltering runs off the main thread, and
        // publishResults runs on it.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The snapshots are taken under the adapter lock so that setItems cannot swap the
                // maps midway. They are shallow, so the item lists are shared.
                Map<RecyclerViewGroup, List<PresentableItem>> unfilteredViewItems = getCopiedUnchangedItems();
                List<RecyclerViewGroup> unfilteredGroups = getCopiedUnchangedGroupOrder();

                // If either unfiltered collection is null, the method returns null and
                // publishResults leaves the display unchanged.
                if (unfilteredViewItems != null && unfilteredGroups != null) {

                    List<PresentableItem> contacts;
                    if (null != constraint && constraint.length() > 0) {
                        mCurrentFiltration = constraint.toString();
                        // The query is split on single spaces before it is lowercased, so the
                        // words keep the case they were typed in; two spaces in a row produce an
                        // empty word.
                        String[] searchWords = mCurrentFiltration.split(" ");

                        mCurrentFiltration = mCurrentFiltration.toLowerCase();
                        FilterResults utrackerFilterResults = new FilterResults();

                        Map<RecyclerViewGroup, List<PresentableItem>> filteredViewItems = new HashMap<>();
                        ArrayList<RecyclerViewGroup> filteredGroups = new ArrayList<>();

                        int filteredContacts = 0;
                        for (int g = 0; g < unfilteredGroups.size(); g++) {
                            contacts = new ArrayList<PresentableItem>();

                            // Every group in the order must have a list in the map, or this loop
                            // throws.
                            for (PresentableItem viewItem : unfilteredViewItems.get(unfilteredGroups.get(g))) {
                                // Favorites never appear in filtered results.
                                if (viewItem instanceof Favorite) {
                                    continue;
                                }
                                int searchWordFound = 0;
                                for (int i = 0; i < searchWords.length; i++) {
                                    String searchWord = searchWords[i];

                                    if (ValtatixListHelper.filterObject(ValtatixApplication.getAppContext(), searchWord, viewItem, i)) {
                                        searchWordFound++;
                                    }
                                }

                                /* All inputted search words needs to be found */
                                if (searchWordFound == searchWords.length) {
                                    // Example: "anna berg" gives two words, so an item is kept
                                    // only when filterObject accepts both.
                                    contacts.add(viewItem);
                                    filteredContacts++;
                                }
                            }

                            /* Only if it hit */
                            if (contacts.size() > 0) {
                                /* Add group but make a copy to prevent concurrent modification */
                                RecyclerViewGroup groupCopy = new RecyclerViewGroup(unfilteredGroups.get(g).getTitle());
                                /* Always expand if you filter */
                                if (constraint != null && searchWords.length > 0) {
                                    groupCopy.setExpanded(true);
                                    groupCopy.setHidden(false);
                                }
                                // The same copy is the key in the map and the entry in the order,
                                // so later lookups by reference succeed.
                                filteredViewItems.put(groupCopy, contacts);
                                filteredGroups.add(groupCopy);
                            }
                        }

                        /* Subclasses may adjust the count */
                        filteredContacts = displayContactsOnFilter(constraint, filteredViewItems, filteredContacts, filteredGroups);

                        utrackerFilterResults.count = filteredContacts;
                        // filteredList unpacks this array by index: the map at 0 and the group
                        // order at 1.
                        utrackerFilterResults.values = new Object[]{filteredViewItems, filteredGroups};

                        return utrackerFilterResults;
                    } else {

                        /* If no filtration */
                        mCurrentFiltration = "";
                        FilterResults unfilteredResult = new FilterResults();
                        // A count of -1 marks an unfiltered result.
                        unfilteredResult.count = -1;
                        // Passes the unfiltered collections themselves rather than snapshots;
                        // filteredList copies their contents into the displayed ones.
                        unfilteredResult.values = new Object[]{mUnchangedItems, mUnchangedGroupOrder};
                        return unfilteredResult;
                    }
                }

                return null;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // A null result, returned when data is absent, leaves the displayed data
                // unchanged.
                if (filterResults != null) {
                    Object[] results = (Object[]) filterResults.values;
                    filteredList(results);
                }
            }
        };
    }

    /**
     * Refills the group order first and the items second, each under its own lock. It refreshes
     * after the items are cleared and again after they are refilled.
     */
    private synchronized void filteredList(Object[] results) {
        synchronized (mGroupOrder) {
            if (mGroupOrder != null && mGroupedItems != null) {
                /* Set group order and update */
                mGroupOrder.clear();

                // Anything other than a two-element array with a non-null entry leaves that part
                // of the display empty.
                if (results != null && results.length == 2 && results[1] != null) {
                    mGroupOrder.addAll((ArrayList<RecyclerViewGroup>) results[1]);
                }

                synchronized (mGroupedItems) {
                    mGroupedItems.clear();
                    notifyDataSetChanged();
                    if (results != null && results.length == 2 && results[0] != null) {
                        Map<RecyclerViewGroup, List<PresentableItem>> templateViewItems = (Map<RecyclerViewGroup, List<PresentableItem>>) results[0];
                        mGroupedItems.putAll(templateViewItems);
                    }
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * True after a non-empty query and false again once an empty one is filtered.
     */
    public boolean isFilterApplied() {
        return mCurrentFiltration != null && !mCurrentFiltration.isEmpty();
    }

    /**
     * A shallow copy: the map is new, but its keys and lists are shared.
     */
    private synchronized Map<RecyclerViewGroup, List<PresentableItem>> getCopiedUnchangedItems() {
        if (mUnchangedItems != null) {
            return new HashMap<>(mUnchangedItems);
        }

        return null;
    }

    private synchronized List<RecyclerViewGroup> getCopiedUnchangedGroupOrder() {
        if (mUnchangedGroupOrder != null) {
            return new ArrayList<>(mUnchangedGroupOrder);
        }

        return null;
    }

    protected int displayContactsOnFilter(CharSequence constraint, Map<RecyclerViewGroup, List<PresentableItem>> filteredViewItems, int filteredContacts, ArrayList<RecyclerViewGroup> filteredGroups) {
        return filteredContacts;
    }
}
