/*
 * Shows a list of strings passed in the launching intent and marks one of them as selected. When
 * the user taps a row, it returns that row's index as the result. Inputs arrive as the
 * SELECTABLE_STRINGS, SELECTED_STRING, TITLE and EDITABLE extras, and the answer goes back under
 * SELECTED_INDEX with RESULT_OK. When EDITABLE is false, a tap shows a snackbar and the screen
 * stays open with no result set. The default action bar is replaced by a custom view with a back
 * button and the title.
 */
package se.valtatix.android.otg.module.stringpicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import se.valtatix.android.otg.R;

public class StringPickerActivity extends AppCompatActivity {

    public static final String EDITABLE = "EDITABLE";
    public static final String TITLE = "TITLE";
    public static final String SELECTABLE_STRINGS = "SELECTABLE_STRINGS";
    public static final String SELECTED_STRING = "SELECTED_STRING";
    /**
     * Holds the list position, which equals the index in SELECTABLE_STRINGS because rows are built
     * in that same order.
     */
    public static final String SELECTED_INDEX = "SELECTED_INDEX";
    private final AtomicReference<StringAdapter> mAdapter = new AtomicReference<>();
    private ListView mListView;
    private ActionBar mActionBar;
    private boolean mEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list);

        /* Get input */
        ArrayList<String> selectableStrings = getIntent().getStringArrayListExtra(SELECTABLE_STRINGS);
        // A null or unknown value simply leaves every row unchecked in the adapter.
        String selectedString = getIntent().getStringExtra(SELECTED_STRING);
        String title = getIntent().getStringExtra(TITLE);

        // Each string becomes a key with a null value, because the adapter reads only the key.
        List<Pair<String, String>> dataSource = new LinkedList<>();
        // getStringArrayListExtra gives null when the extra is absent, so callers must always
        // supply SELECTABLE_STRINGS.
        for (String s : selectableStrings) {
            Pair<String, String> pair = new Pair<>(s, null);
            dataSource.add(pair);
        }

        // An absent extra counts as editable, so only an explicit false locks the list.
        mEditable = getIntent().getBooleanExtra(EDITABLE, true);

        // The same flag decides both whether taps are accepted and whether the radio buttons are
        // tinted grey.
        StringAdapter adapter = new StringAdapter(this, dataSource, mEditable);
        adapter.setSelectedString(selectedString);
        mAdapter.set(adapter);

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter.get());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In read-only mode, nothing is returned and the activity is not finished.
                if (!mEditable) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.only_administrators), Snackbar.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra(SELECTED_INDEX, position);
                // Setting the result before finish() is what delivers the index to the caller.
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        initActionBar(title);
    }

    /**
     * Hides the built-in home, up and title parts, then installs the custom layout with a visible
     * back arrow and the given title.
     */
    private void initActionBar(String title) {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.actionbar_custom_layout, null);

        View leftBackButton = v.findViewById(R.id.toolbar_back_button_area);
        final ImageView leftBackImageButton = (ImageView) v.findViewById(R.id.toolbar_back_button);
        leftBackImageButton.setVisibility(View.VISIBLE);

        View.OnClickListener goBack = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        // Both the wider tap area and the arrow image share one listener, so a tap on either goes
        // back.
        leftBackButton.setOnClickListener(goBack);
        leftBackImageButton.setOnClickListener(goBack);

        TextView titleTextView = (TextView) v.findViewById(R.id.actionbar_lvl2_text);
        titleTextView.setText(title);

        TextView operatorTextView = (TextView) v.findViewById(R.id.actionbar_operator_note);
        // The operator note and the edit button are unused here; the edit button stays INVISIBLE,
        // so it still takes its space in the layout.
        operatorTextView.setVisibility(View.GONE);

        View editButton = v.findViewById(R.id.edit_press_area);
        editButton.setVisibility(View.INVISIBLE);

        mActionBar.setCustomView(v);
        mActionBar.setDisplayShowCustomEnabled(true);

        // The cast requires the support action bar to be backed by a Toolbar. Zero insets let the
        // custom view start at the screen edge.
        Toolbar parent=(Toolbar)mActionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0,0);
    }
}
