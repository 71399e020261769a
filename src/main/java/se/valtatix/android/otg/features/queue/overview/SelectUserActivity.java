/*
 * Fills the multiselect screen from the extension keys in the intent and sends back the extensions
 * that are picked. createDataForAdapter looks each key up in the API client's cache and drops
 * those not found. It then sorts them by first name and puts them all in one group that can't be
 * collapsed. fixSelectedState enables OK and hooks it to returnSelected, which looks each selected
 * key up again in the same cache.
 */
package se.valtatix.android.otg.features.queue.overview;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.Extension;
import se.valtatix.android.otg.module.multiselect.MultiSelectActivity;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

/**
 * Picks the colleagues to add to a queue among the extension keys passed in "DATA", and returns
 * the picked extensions in "DATA".
 */
public class SelectUserActivity extends MultiSelectActivity {

    public static final String DATA = "DATA";

    @Override
    protected void createDataForAdapter() {
        List<ExtensionEntityKey> keys = (List<ExtensionEntityKey>) getIntent().getSerializableExtra(DATA);
        List<ExtensionDTO> extensions = new ArrayList<>();
        // A key with no cached extension is skipped, so fewer rows than keys may be shown.
        for (ExtensionEntityKey key : keys) {
            ExtensionDTO extension = ValtatixApplication.getAPIClient().getCache().getExtension(key);
            if (extension != null) {
                extensions.add(extension);
            }
        }
        Collections.sort(extensions, Comparators.SortMode.EXTENSION_FIRSTNAME.getComparator());

        List<PresentableItem> groupItems = new ArrayList<>();
        for (ExtensionDTO extension : extensions) {
            groupItems.add(new Extension(extension));
        }
        // All rows go into this single group, which is the only entry in mGroupOrder.
        RecyclerViewGroup group = new RecyclerViewGroup(getString(R.string.members));
        group.setExpandable(false);
        mGroupOrder.add(group);
        mItems.put(group, groupItems);
    }

    @Override
    protected void setToolbarTitle() {
        ((TextView) findViewById(R.id.actionbar_lvl2_text)).setText(R.string.add_users);
    }

    /**
     * OK is enabled once someone is picked.
     */
    @Override
    protected void fixSelectedState() {
        if (abOK != null) {
            // With nothing selected, OK is disabled and drawn in the faded white. The click
            // listener is set again on each call, which replaces the previous one.
            abOK.setEnabled(!selected.isEmpty());
            abOK.setTextColor(ContextCompat.getColor(this, selected.isEmpty() ? R.color.white_50 : R.color.white));
            abOK.setOnClickListener(v -> returnSelected());
        }
    }

    private void returnSelected() {
        ArrayList<ExtensionDTO> users = new ArrayList<>();
        // Each selected key is cast to ExtensionEntityKey and fetched from the cache a second
        // time, not taken from the rows.
        for (EntityKey key : selected) {
            users.add(ValtatixApplication.getAPIClient().getCache().getExtension((ExtensionEntityKey) key));
        }
        Intent result = new Intent();
        result.putExtra(DATA, users);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_user;
    }
}
