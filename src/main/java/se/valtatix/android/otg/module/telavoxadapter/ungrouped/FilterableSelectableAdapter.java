/*
 * Extends the flat adapter with text filtering and a single selected row. setItems keeps the full
 * list in mUnchangedItems. The Filter from getFilter builds its matches from a copy of that list,
 * and publishResults puts them into mItems through filteredList. selectAndShowItem takes the key
 * from the item according to its type, setSelectedItem stores it only in landscape, and subclasses
 * call setSelectedBackground while binding so that the matching row is painted.
 */
package se.valtatix.android.otg.module.telavoxadapter.ungrouped;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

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

public abstract class FilterableSelectableAdapter extends UngroupedAdapter implements Filterable {

    /**
     * Full list before filtering; each filter pass copies from it, and an empty query restores it.
     */
    protected List<PresentableItem> mUnchangedItems;
    /**
     * Key of the selected item; null when nothing is selected or the device was not in landscape.
     */
    protected String selectedItem = null;
    /**
     * Last non-empty query in lower case, or empty when no filter is active; isFilterApplied reads
     * it.
     */
    protected String mCurrentFiltration = "";
    /**
     * Read once when the adapter is constructed; a later rotation does not change it for this
     * instance.
     */
    protected boolean isLandscape = Utils.isLandscape(ValtatixApplication.getAppContext());


    public FilterableSelectableAdapter(ColleagueContract.GlideInterface glideInterface, List<PresentableItem> items) {
        super(glideInterface, items);
    }

    /**
     * Unlike the parent, this stores the caller's list itself instead of a copy. A null list
     * leaves mItems as it is but sets mUnchangedItems to null, and then performFiltering returns
     * null.
     */
    @Override
    public synchronized void setItems(List<PresentableItem> items) {
        if (items != null) {
            mItems = items;
        }

        // keep the full list so filtering can start over from it
        mUnchangedItems = items;
    }

    private void setSelectedItem(EntityKey entityKey) {
        setSelectedItem(entityKey != null ? entityKey.getKey() : null);
    }

    /**
     * Cleared first, so a null key or portrait orientation deselects; every row is then redrawn so
     * the highlight moves.
     */
    protected void setSelectedItem(String key) {
        selectedItem = null;
        if (isLandscape && key != null) {
            selectedItem = key;
        }
        notifyDataSetChanged();
    }

    protected void setSelectedBackground(EntityKey entityKey, View v) {
        if (entityKey != null) {
            setSelectedBackground(entityKey.getKey(), v);
        }
    }

    /**
     * Any row that does not match gets the click selector back, which removes a highlight left
     * over from earlier binding.
     */
    protected void setSelectedBackground(String key, View v) {
        if (selectedItem != null && selectedItem.equals(key)) {
            v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.item_selection_color));
        } else {
            v.setBackgroundResource(R.drawable.item_click_selector);
        }
    }

    /**
     * Each item type exposes its key through a different getter, and the first matching branch
     * sets the selection. Other types, or a null inner object, leave the selection unchanged, but
     * detailView still receives currentItem, even when it is null.
     */
    protected synchronized void selectAndShowItem(PresentableItem currentItem, PresentableItem.DetailView detailView) {
        if (currentItem != null && currentItem instanceof Extension) {
            ExtensionDTO extension = ((Extension) currentItem).getExtensionDTO();

            if (extension != null && extension.getContact() != null) {
                setSelectedItem(((Extension) currentItem).getExtensionDTO().getContact().getKey());
            }
        } else if (currentItem != null && currentItem instanceof Favorite) {
            if (((Favorite) currentItem).getContact() != null) {
                setSelectedItem(((Favorite) currentItem).getContact().getKey());
            }
        } else if (currentItem != null && currentItem instanceof Contact) {
            if (((Contact) currentItem).getContact() != null) {
                setSelectedItem(((Contact) currentItem).getContact().getKey());
            }
        } else if (currentItem != null && currentItem instanceof QueueItem) {
            if (((QueueItem) currentItem).getQueueDTO() != null) {
                setSelectedItem(((QueueItem) currentItem).getQueueDTO().getKey());
            }
        } else if (currentItem != null && currentItem instanceof ReferItem) {
            if (((ReferItem) currentItem).getReferDTO() != null) {
                setSelectedItem(((ReferItem) currentItem).getReferDTO().getKey());
            }
        } else if (currentItem != null && currentItem instanceof ConferenceItem) {
            if (((ConferenceItem) currentItem).getConference() != null) {
                setSelectedItem(((ConferenceItem) currentItem).getConference().getKey());
            }
        } else if (currentItem != null && currentItem instanceof ShareVMItem) {
            if (((ShareVMItem) currentItem).getVoicemailDTO() != null) {
                setSelectedItem(((ShareVMItem) currentItem).getVoicemailDTO().getKey());
            }
        } else if (currentItem != null && currentItem instanceof WidgetChannelItem) {
            if (((WidgetChannelItem) currentItem).getChannelDTO() != null) {
                setSelectedItem(((WidgetChannelItem) currentItem).getChannelDTO().getKey());
            }
        }

        detailView.showDetailView(currentItem);
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Works on a copy, so changes to mUnchangedItems during the loop do not affect
                // this pass.
                List<PresentableItem> items = getCopiedUnchangedItems();

                if (items != null) {
                    if (constraint != null && constraint.length() > 0) {
                        mCurrentFiltration = constraint.toString();
                        // The text is split before it is lowercased, so filterObject gets the
                        // words with their original case; two spaces in a row give an empty word
                        // that must also match.
                        String[] wordsStrings = mCurrentFiltration.split(" ");

                        mCurrentFiltration = mCurrentFiltration.toLowerCase();
                        // Results
                        FilterResults result = new FilterResults();
                        // Nr of items
                        int count = 0;
                        // Create list for results
                        List<PresentableItem> filterItems = new ArrayList<>();
                        List<PresentableItem> itemsAdded = new ArrayList<>();
                        // Every word has to match for an item to be kept
                        for (PresentableItem object : items) {
                            // Favorites are always left out of filtered results.
                            if (!(object instanceof Favorite)) {

                                // Counts matching words, and filterObject is also given each
                                // word's index. Example: "anna svensson" has two words, so an item
                                // is kept only when both match.
                                int formerWordsMatched = 0;

                                for (int i = 0; i < wordsStrings.length; ++i) {
                                    String word = wordsStrings[i];
                                    if (ValtatixListHelper.filterObject(ValtatixApplication.getAppContext(), word, object, i)) {
                                        formerWordsMatched++;
                                    }
                                }

                                if (formerWordsMatched == wordsStrings.length) {
                                    itemsAdded.add(object);
                                    count++;
                                }
                            }
                        }

                        if (itemsAdded.size() > 0) {
                            filterItems.addAll(itemsAdded);
                        }

                        result.count = count;
                        // Wrapped in an Object array so that publishResults reads the list from
                        // slot 0 in both branches.
                        result.values = new Object[]{filterItems};

                        return result;
                    } else {  // reset the original values
                        mCurrentFiltration = "";
                        FilterResults result = new FilterResults();
                        // The count of -1 marks the reset branch, and values hold mUnchangedItems
                        // itself, not the copy.
                        result.count = -1;
                        result.values = new Object[]{mUnchangedItems}; // original items

                        return result;
                    }
                }
                // A null result makes publishResults do nothing.
                return null;
            }

            // Invoked in the UI to publish the filtering results in the user interface.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null) {
                    Object[] objects = (Object[]) results.values;
                    filteredList(objects);
                }
            }
        };
    }

    /**
     * mItems becomes a new list holding the matches; the redraw happens even when objects is null.
     */
    private synchronized void filteredList(Object[] objects) {
        if (objects != null && objects[0] != null) {
            List<PresentableItem> filteredExtensions = ((List<PresentableItem>) objects[0]);
            mItems = new ArrayList<>();
            mItems.addAll(filteredExtensions);
        }

        // notify data changed
        notifyDataSetChanged();
    }

    /**
     * True only after a non-empty query, and false again once an empty query resets the filter.
     */
    public boolean isFilterApplied() {
        return mCurrentFiltration != null && !mCurrentFiltration.isEmpty();
    }

    /**
     * The copy is taken while holding the adapter lock that setItems also takes; returns null when
     * no full list is set.
     */
    private synchronized List<PresentableItem> getCopiedUnchangedItems() {
        List<PresentableItem> items = null;

        if (mUnchangedItems != null) {
            items = new ArrayList<>(mUnchangedItems);
        }
        return items;
    }

}
