/*
 * Hosts ExternalContactAdapter as a picker screen. It reads an optional header text from the
 * launching intent, shows that text in a custom action bar, and wires a search field to the
 * adapter's Filter. Each text change reruns the filter. When the field is empty, the right-hand
 * button toggles the keyboard between phone and text input; when it holds text, the button clears
 * it and resets the filter. The adapter returns the chosen number to the caller as this activity's
 * result, under EXTRA_NUMBER.
 */
package se.valtatix.android.otg.features.colleague.externalnumber;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.listeners.ValtatixListener;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;

public class ExternalNumberPickerActivity extends ValtatixActivity implements ValtatixListener {

    private static final Logger LOG = LoggerFactory.getLogger(ExternalNumberPickerActivity.class);

    /**
     * Result extra key. The adapter puts the picked number under this key on the intent it sets as
     * the result.
     */
    public static final String EXTRA_NUMBER = "EXTRA_NUMBER";
    /**
     * Optional input extra. Its text appears in the action bar, and the header stays empty when
     * the extra is absent.
     */
    public static final String EXTRA_HEADER_TEXT = "EXTRA_HEADER_TEXT";

    /**
     * Holds the single adapter created in onCreate.
     */
    private AtomicReference<ExternalContactAdapter> mAdapter = new AtomicReference<>();

    /**
     * Refers to the same object as mAdapter, seen through Filterable. The search listeners read it
     * and skip filtering while it is null.
     */
    public AtomicReference<Filterable> filterable = new AtomicReference<>();

    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;

    /**
     * Last search text, kept in step by the text watcher and by handleSearchIconClick. It is also
     * the initial text placed into the field.
     */
    private String filterString = "";
    EditText searchEditText;

    String header = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valtatix_list);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        Bundle bundle = getIntent().getExtras();

        // Checking both the bundle and the string keeps the empty default when the extra is
        // missing, rather than storing null.
        if(bundle != null && bundle.getString(EXTRA_HEADER_TEXT) != null) {
            this.header = bundle.getString(EXTRA_HEADER_TEXT);
        }
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // specify an adapter
        mAdapter.set(new ExternalContactAdapter(this));

        // This is set before setupSearchBar runs, so the listeners attached there can reach the
        // adapter's filter.
        filterable.set(mAdapter.get());
        mRecyclerView.setAdapter(mAdapter.get());

        setupSearchBar(findViewById(R.id.search_header));

        // initActionBar reads this.header, so it must run after the extras are read above.
        initActionBar(true);
    }

    private void forceShowKeyboard(View elem) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(elem, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns the new search text: an empty string after a clear, otherwise the text it was given,
     * unchanged. With an empty field it only flips the input type between phone and plain text and
     * reopens the keyboard, so repeated taps alternate between the two keypads.
     */
    private String handleSearchIconClick(final EditText editText, String text, Filter filter) {

        if (editText.getText().length() == 0) {
            if(editText.getInputType() != InputType.TYPE_CLASS_PHONE) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                editText.requestFocus();
                forceShowKeyboard(editText);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.requestFocus();
                forceShowKeyboard(editText);
            }

        } else {
            // Clearing also runs the filter with an empty constraint. For the adapter, that means
            // a name-or-number LIKE query on "%%", which matches every row that has both columns.
            text = "";
            editText.setText("");
            if(filter != null) {
                filter.filter("");
            }
        }

        return text;
    }

    public View setupSearchBar(View search) {
        searchEditText = (EditText) search.findViewById(R.id.text1);
        searchEditText.setText(filterString);

        ImageView leftSearchButton = ((ImageView) search.findViewById(R.id.left_button));

        leftSearchButton.setImageDrawable(ImageHelperUtils.getDrawableInColor(this, R.drawable.ic_search_white_24dp, getResources().getColor(R.color.flow_grey_light_50)));

        final ImageView rightSearchButton = ((ImageView) search.findViewById(R.id.right_button));

        rightSearchButton.setImageDrawable(ImageHelperUtils.getDrawableInColor(this, R.drawable.ic_dialpad_white_24dp, getResources().getColor(R.color.flow_grey_light_50)));

        rightSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned text is stored back in filterString, so a clear resets it to empty.
                if (filterable.get() != null)
                    filterString = handleSearchIconClick(searchEditText, filterString, filterable.get().getFilter());
            }
        });


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterString = s.toString();
                // While there is text, the right button shows a close icon and a tap clears the
                // field. When the field is empty, it shows the dial pad icon and a tap switches
                // the keypad.
                if (filterString != null && filterString.length() > 0) {
                    rightSearchButton.setImageDrawable(ImageHelperUtils.getDrawableInColor(ExternalNumberPickerActivity.this, R.drawable.ic_close_white_24dp, getResources().getColor(R.color.flow_mid_grey_50_custom)));
                } else {
                    rightSearchButton.setImageDrawable(ImageHelperUtils.getDrawableInColor(ExternalNumberPickerActivity.this, R.drawable.ic_dialpad_white_24dp, getResources().getColor(R.color.flow_mid_grey_50_custom)));
                }
                if (filterable.get() != null) {
                    // Every text change starts a new filter pass on the adapter.
                    filterable.get().getFilter().filter(filterString);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return search;
    }

    protected void initActionBar(boolean isRoot) {
        mActionBar = getSupportActionBar();
        // The default home and title are hidden so that only the custom view shows.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        View customView = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);

        View backButtonArea = customView.findViewById(R.id.toolbar_back_button_area);
        ImageView backButton = (ImageView) customView.findViewById(R.id.toolbar_back_button);

        backButton.setVisibility(View.VISIBLE);

        // One shared listener lets both the icon and its surrounding area act as back.
        View.OnClickListener goBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };

        backButton.setOnClickListener(goBackListener);
        backButtonArea.setOnClickListener(goBackListener);

        ((TextView) customView.findViewById(R.id.actionbar_operator_note)).setVisibility(View.GONE);
        ((LinearLayout) customView.findViewById(R.id.edit_press_area)).setVisibility(View.INVISIBLE);

        TextView header = ((TextView) customView.findViewById(R.id.actionbar_lvl2_text));
        header.setText(this.header);
        mActionBar.setCustomView(customView);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The custom view's parent is cast to Toolbar, so the action bar must be hosted in a
        // Toolbar. Zero content insets let the custom view start at the very edge.
        Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        // Passes the offline state as the negation of SubscriberErrorHandler.isOnline.
        updateOfflineStatus(!SubscriberErrorHandler.isOnline());
    }

    @Override
    public void filteredList() {

    }

    @Override
    public void actionForItem(Serializable serializable) {

    }
}
