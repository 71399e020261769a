/*
 * Keeps one search string shared by all searchable fragments and applies it to the Filterable that
 * a subclass registers. The string resets to empty whenever a fragment becomes visible to the user
 * while attached, whichever of the two events comes last.
 */
package se.valtatix.android.otg.shared.fragments;

import android.content.Context;
import android.widget.Filterable;

import java.util.concurrent.atomic.AtomicReference;

public class SearchableFragment extends BaseFragment {

    /**
     * Static, so every fragment instance reads and writes the same query.
     */
    public static String filterString = "";
    private boolean hasContext = false;
    private boolean isVisible = false;
    public AtomicReference<Filterable> filterable = new AtomicReference<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hasContext = true;

        // Covers a visibility hint that arrived before the fragment was attached.
        if(isVisible){
            filterString = "";
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;

        // Covers a fragment that is already attached when it becomes visible.
        if (isVisibleToUser && hasContext) {
            filterString = "";
        }
    }

    public void setFilterable(Filterable filterable) {
        this.filterable.set(filterable);
    }

    public void searchQuery(String filter) {
        if(isAdded()) {//verify that we DO have a context before trying to filter or we will get: java.lang.IllegalStateException: Fragment not attached to Activity
            filterString = filter;
            if (null != filterable.get()) {
                // Filtering runs through the registered Filterable; with none set, the query is
                // only stored.
                filterable.get().getFilter().filter(filterString);
            }
        }
    }

}
