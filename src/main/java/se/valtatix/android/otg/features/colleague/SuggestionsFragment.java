/*
 * Shows suggested colleagues in a grid as a second-pane fragment. Data can arrive before or after
 * the view exists: setupView always stores the list but pushes it into the adapter only once one
 * has been created, and onCreateView pushes any stored list into the new adapter. updateBLF
 * refreshes presence on the rows the adapter currently has bound, without rebinding them.
 */
package se.valtatix.android.otg.features.colleague;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.module.telavoxadapter.grouped.ExpandableAdapter;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;

public class SuggestionsFragment extends ValtatixSecondPaneFragment {
    public static String FRAGMENT_TAG = "SUGGESTIONS_FRAGMENT";
    private static final Logger LOG = LoggerFactory.getLogger(SuggestionsFragment.class);
    @BindView(R.id.gridview)
    GridView gridView;
    public ColleagueContract.AdapterActions mActionInterface;
    private SuggestionsAdapter mAdapter;
    ExpandableAdapter.RecycleViewExpandableItemListener mListener;
    List<ColleagueItem> suggestions;

    @Override
    public View onCreateView(LayoutInflater inflater,
                                                         ViewGroup container,
                                                         Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_suggestions, container, false);
        unbinder = ButterKnife.bind(this, view);
        // mActionInterface must be assigned before this runs, because getView reads the activity
        // and request manager from it.
        mAdapter = new SuggestionsAdapter(null, mActionInterface, getCallView());
        gridView.setAdapter(mAdapter);
        // The adapter starts with a null list, so its count is zero here and any suggestions
        // stored earlier are applied.
        if (suggestions != null && mAdapter.getCount() == 0) {
            mAdapter.setData(suggestions);
            mAdapter.notifyDataSetChanged();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void updateBLF() {
        if (suggestions != null && this.mAdapter != null) {
            // Positions with no bound row have no holder and are skipped. For example, 20
            // suggestions with 8 bound rows update only those 8.
            for(int i = 0; i < suggestions.size(); ++i) {
                SuggestionsAdapter.ViewHolder holder = this.mAdapter.getViewHolderByposition(i);
                if (holder != null) {
                    holder.updateBLF();
                }
            }
        }

    }

    public void setupView(List<ColleagueItem> colleagueItems) {
        this.suggestions = colleagueItems;
        if (this.mAdapter != null) {
            this.mAdapter.setData(colleagueItems);
            mAdapter.notifyDataSetChanged();
        }

    }

    public void addListener(ExpandableAdapter.RecycleViewExpandableItemListener listener) {
        mListener = listener;
    }
}
