/*
 * Renders each key/value pair as a row that shows the key as its label, with a radio button that
 * is checked when the key matches the selected string, ignoring case. When the adapter is not
 * selectable, the radio button's background is tinted grey. The selected string is set apart from
 * the constructor and does not trigger a redraw, so it affects only rows drawn after the call.
 */
package se.valtatix.android.otg.module.stringpicker;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.adapter.KeyValueAdapter;

public class StringAdapter extends KeyValueAdapter {

    /**
     * When false, the radio background is tinted, but rows can still be checked.
     */
    private final boolean mSelectable;
    private String mSelectedString;

    public StringAdapter(Activity activity, List<Pair<String, String>> keyValue, boolean selectable) {
        super(activity, keyValue);
        mSelectable = selectable;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View view;
        // A recycled row is reused as it is; only an absent one is inflated.
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            view = inflater.inflate(R.layout.key_radio_list_element, null);
        } else {
            view = convertView;
        }

        /* Get items */
        final Pair<String, String> pairData = (Pair<String, String>) getItem(i);

        TextView key = (TextView) view.findViewById(R.id.key);
        key.setText(pairData.first);

        RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio);

        // A null selected string leaves every row unchecked. The match ignores case, so "Admin"
        // checks the row keyed "admin".
        boolean selected = (mSelectedString != null && mSelectedString.equalsIgnoreCase(pairData.first));
        radioButton.setChecked(selected);

        /* If not selectable*/
        if (!mSelectable) {
            radioButton.getBackground().setColorFilter(mActivity.getResources().getColor(R.color.flow_grey_lightest_25), PorterDuff.Mode.SRC_ATOP);
        }


        return view;
    }

    public void setSelectedString(String selectedString) {
        mSelectedString = selectedString;
    }


}
