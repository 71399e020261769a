/*
 * Backs a list view with rows of key/value string pairs, filling a key label, an optional value
 * label and a right arrow image from one row layout. The constructor puts in an empty list when
 * given null, so a new adapter reports zero rows until setData supplies a list. setData and
 * setInactivateButtons replace state and call notifyDataSetChanged, so every visible row is bound
 * again.
 */
package se.valtatix.android.otg.shared.adapter;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import se.valtatix.android.otg.R;

public class KeyValueAdapter extends BaseAdapter {
    protected final Activity mActivity;
    private List<Pair<String, String>> mData;
    private boolean inactivateButtons = false;

    public KeyValueAdapter(Activity activity, List<Pair<String, String>> data) {
        mActivity = activity;
        mData = data;
        if (mData == null) {
            mData = new LinkedList<>();
        }
    }

    public void setData(List<Pair<String, String>> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setInactivateButtons(boolean inactivateButtons) {
        this.inactivateButtons = inactivateButtons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0 to size minus 1 give null, for example -1 or size itself, while
        // getView indexes mData directly.
        return (position >= 0 && position < mData.size()) ? mData.get(position) : null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.key_value_list_element, null);
        }
        Pair<String, String> data = mData.get(position);
        TextView key = view.findViewById(R.id.key);
        key.setText(data.first);
        TextView value = view.findViewById(R.id.value);
        // A null value hides the label with INVISIBLE, which keeps its layout space. The text is
        // also cleared so a recycled row shows no earlier value.
        if (data.second != null) {
            value.setText(data.second);
            value.setVisibility(View.VISIBLE);
        } else {
            value.setText("");
            value.setVisibility(View.INVISIBLE);
        }
        // Alpha is set on every bind, so a recycled view does not keep the faded arrow once this
        // flag is false again.
        ImageView buttonImage = view.findViewById(R.id.right_arrow);
        if(inactivateButtons) {
            buttonImage.setAlpha(0.5f);
        } else {
            buttonImage.setAlpha(1f);
        }
        return view;
    }
}
