/*
 * Lists phone-number rows from the device contacts provider in a RecyclerView and lets the user
 * pick one, returning it to the hosting activity as its result. The adapter owns a Cursor over the
 * contacts' phone data. The constructor loads every row, and the Filter replaces that cursor as
 * the search text changes, closing the previous one. When a numeric-looking search finds no
 * contacts, the typed text is kept in unknownNumber and shown as the single row, so a number that
 * is not in the contacts can still be chosen. Tapping a row writes the number into the activity's
 * intent and finishes the activity.
 */
package se.valtatix.android.otg.features.colleague.externalnumber;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;

public class ExternalContactAdapter extends RecyclerView.Adapter<ExternalContactAdapter.ViewHolder> implements Filterable {

    private static final Logger LOG = LoggerFactory.getLogger(ExternalContactAdapter.class);

    private Context mContext;
    /**
     * Current result set from queryCursor. It is replaced by setCursor and publishResults, which
     * each close the cursor they replace. Rows are read by moving this cursor to the adapter
     * position.
     */
    private Cursor mCursor;

    /**
     * Non-null only after a filter pass found no contacts for a text made of digits, whitespace
     * and plus signs. While it is set, the list shows exactly one row, and that row's name and
     * number both show this text.
     */
    private String unknownNumber = null;

    public ExternalContactAdapter(Context context) {
        mContext = context;
        // A null constraint queries all phone rows except those of the excluded account type, so
        // the list is filled before any search.
        setCursor(null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.valtatix_list_element, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The name and number come from the cursor row at this position, or from the typed number when
     * one is set. The icon is a fixed placeholder on every row.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        holder.title.setText(getName(position));
        holder.title.setVisibility(View.VISIBLE);
        holder.summary.setText(getNumber(position));
        holder.summary.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(R.drawable.ic_account_circle_white_48dp);
        holder.icon.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        // The typed number takes priority: even if the cursor still has rows, the count is one.
        if(this.unknownNumber != null) {
            return 1;
        }
        if (mCursor != null) {
            return mCursor.getCount();
        }
        return 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView text1;
        public TextView title;
        public ImageView icon2;
        public TextView text2;
        public TextView summary;
        public ImageView icon1;
        public TextView notification;
        public ImageView icon;
        public TextView member;
        public View iconstatus;

        public ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.left_icon);
            member = (TextView) v.findViewById(R.id.member);
            notification = (TextView) v.findViewById(R.id.notification);
            iconstatus = v.findViewById(R.id.status_dot_layout);
            // The status dot is hidden on every row this adapter builds.
            iconstatus.setVisibility(View.GONE);
            text1 = (TextView) v.findViewById(android.R.id.text1);
            title = (TextView) v.findViewById(android.R.id.title);
            icon2 = (ImageView) v.findViewById(android.R.id.icon2);
            text2 = (TextView) v.findViewById(android.R.id.text2);
            summary = (TextView) v.findViewById(android.R.id.summary);
            icon1 = (ImageView) v.findViewById(android.R.id.icon1);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String number = null;

            // Position 0 with a typed number picks that number. Otherwise the number comes from
            // the cursor row through getNumber.
            if(getLayoutPosition() == 0 && unknownNumber != null) {
                number = unknownNumber;
            } else {
                number = getNumber(getLayoutPosition());
            }

            // mContext must be an Activity, because the result is set on it and it is finished.
            // The picked number travels back in the activity's own launching intent under
            // EXTRA_NUMBER.
            Activity act = (Activity) mContext;
            Intent extras = act.getIntent();
            extras.putExtra(ExternalNumberPickerActivity.EXTRA_NUMBER, number);
            act.setResult(Activity.RESULT_OK, extras);
            ((Activity) mContext).finish();
        }
    }

    private String getName(int position) {
        if(this.unknownNumber != null) {
            return this.unknownNumber;
        } else {

            // The shared cursor is moved before each read, so getName and getNumber each position
            // it themselves. A missing display-name column yields an empty string.
            mCursor.moveToPosition(position);
            int columnIndex = mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            if (columnIndex != -1) {
                return mCursor.getString(columnIndex);
            }
            return "";
        }
    }

    private String getNumber(int position) {
        if(this.unknownNumber != null) {
            return this.unknownNumber;
        } else {
            // Same pattern as getName, but it reads the number column and returns an empty string
            // when that column is absent.
            mCursor.moveToPosition(position);
            int columnIndex = mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            if (columnIndex != -1) {
                return mCursor.getString(columnIndex);
            }
            return "";
        }
    }

    private int setCursor(String constraint) {
        Cursor old = mCursor;
        // The new query runs before the old cursor is closed. The method returns the new row
        // count.
        mCursor = queryCursor(constraint);
        if (old != null) {
            old.close();
        }
        return mCursor.getCount();
    }

    private Cursor queryCursor(String constraint) {
        // Rows whose account type matches this fixed value are excluded from every query, with or
        // without a constraint.
        String where = "account_type not like 'se.insatnet.android.account'";
        String[] selectionArgs = null;
        if (constraint != null) {
            // name or number match, always excluding contacts of the app's own account
            where += " AND (" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? OR "
                    + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?)";
            // The percent signs make the constraint a substring match on either column. For
            // example, "and" matches the name "Sandra", and "070" matches the number "+46 070
            // 123". Passing the text as selection arguments keeps it out of the SQL string itself.
            selectionArgs = new String[]{"%" + constraint + "%", "%" + constraint + "%"};
        }
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
        };
        return cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                where,
                selectionArgs,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults filterResults = new FilterResults();
                // Starts empty for each query, so a previous typed-number row never outlives a new
                // search.
                String number = null;
                // The constraint is lowercased for the query, but the original text is kept as
                // the typed number.
                Cursor cursor = queryCursor(constraint.toString().toLowerCase());
                filterResults.count = cursor.getCount();
                // Example: the search "+46 70 123" finds no contacts and matches the pattern, so
                // it becomes the typed number with a count of 1. The search "anna" with no matches
                // gives a count of 0 and an empty list. The pattern also matches an empty string.
                if(filterResults.count == 0 && Pattern.compile("[\\s\\d\\+]*").matcher(constraint).matches()) {
                    number = constraint.toString();
                    filterResults.count = 1;
                }
                // The cursor and the typed number travel together so that publishResults can swap
                // both in one step.
                filterResults.values = new Object[]{cursor, number};
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, final FilterResults results) {
                // Filtering runs off the UI thread and only builds the results; the new cursor and
                // typed number are applied here, and the previous cursor is closed.
                if (results.values != null) {
                    Object[] values = (Object[]) results.values;
                    Cursor old = mCursor;
                    mCursor = (Cursor) values[0];
                    unknownNumber = (String) values[1];
                    if (old != null) {
                        old.close();
                    }
                }
                // Runs even when values is null, so the list redraws with whatever state it
                // already had.
                notifyDataSetChanged();
            }
        };
    }

}
