/*
 * Shows contacts from the extension list grouped by department in an expandable list, lets the
 * user search them, and returns a chosen contact's number to the caller. Each onResume fetches
 * extensions off the main thread, then builds a fresh adapter from the API cache, fills it by
 * department and reapplies the current search text. The adapter sits in two atomic references that
 * the click, search and collapse handlers read through get(), so they reach whichever adapter was
 * installed last. Collapsed group titles are saved per logged-in user, and expandAll reads them
 * back. Tapping a child returns its number under "NUMBER" and finishes.
 */
package se.valtatix.android.otg.features.queue.welcoming.profilenotavailable.numberpicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.data.Listable;
import se.valtatix.android.otg.shared.listeners.ValtatixListener;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public class NumberPickerActivity extends ValtatixActivity implements ValtatixListener {
    private static final Logger LOG = LoggerFactory.getLogger(NumberPickerActivity.class);
	/**
	 * The current adapter, replaced on every successful fetch. Listeners must call get() each time
	 * rather than keep an instance, or they would act on a stale adapter.
	 */
	private AtomicReference<NumberpickerAdapter> mAdapter = new AtomicReference<>();

	public static final String EXTRA_HEADER_TEXT = "EXTRA_HEADER_TEXT";

	/**
	 * The same adapter seen as Filterable for the search bar. It is always set together with
	 * mAdapter.
	 */
	public AtomicReference<Filterable> filterable = new AtomicReference<Filterable>();
	ExpandableListView mListView;
	/**
	 * Text for the custom action bar. It comes from EXTRA_HEADER_TEXT and stays empty when the
	 * extra is absent. It must be set before initActionBar runs, which is why it is read earlier
	 * in onCreate.
	 */
	String header = "";
	EditText searchEditText;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty adapter is installed first so the list and search bar have something to bind to
		// before the first fetch completes.
		NumberpickerAdapter adapter = new NumberpickerAdapter(this, this);
		adapter.addItemClickedListener(this);
		mAdapter.set(adapter);

		filterable.set(mAdapter.get());

		setContentView(R.layout.activity_number_picker);

		Bundle extras =  getIntent().getExtras();
		if (extras != null){
			if (extras.getString(EXTRA_HEADER_TEXT) != null) {
				header = extras.getString(EXTRA_HEADER_TEXT);
			}
		}

		mListView = (ExpandableListView) findViewById(R.id.activity_number_expandable_list);
		mListView.setAdapter(mAdapter.get());
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Listable contact = (Listable) mAdapter.get().getChild(groupPosition, childPosition);
                NumberDTO directCallableNumber = null;
				// The instanceof test is false for a null child, which leaves the number null.
				if (contact instanceof Listable) {
                    directCallableNumber = ContactHelper.getBestNumberFromContactDTO(contact.getContact());
				}

				// With no number, finish runs without setResult, so the caller receives Android's
				// default RESULT_CANCELED.
				Intent returnIntent = new Intent();
                if (directCallableNumber != null) {
                    returnIntent.putExtra("NUMBER", directCallableNumber);
                    setResult(RESULT_OK, returnIntent);
                }
                finish();
				return true;
			}
		});
		mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				changeCollapsedGroups(groupPosition, false);
			}
		});
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				changeCollapsedGroups(groupPosition, true);
			}
		});

		setupSearchBar(findViewById(R.id.search_header), mListView);
		initActionBar(true);
	}

	/**
	 * Saves a group's expanded state under the logged-in user's key as a set of group titles.
	 * Collapsing "Sales" adds "Sales"; expanding it removes it. Nothing is saved while the adapter
	 * is filtering, so the expansions expandAll makes during a search do not overwrite the user's
	 * choices. If no set is stored yet, collapsing starts a new one, while expanding writes the
	 * null back unchanged.
	 */
	private void changeCollapsedGroups(int groupPosition, boolean expand) {
		if (mAdapter.get() != null && !mAdapter.get().isFiltering()) {
			Object groupObj = mAdapter.get().getGroup(groupPosition);
			if (groupObj != null && groupObj instanceof ListableGroup) {
				Set<String> collapsedGroups = ValtatixApplication.getUserSettings().getCollapsedGroups(ValtatixApplication.getLoggedInKey());
				if (expand) {
					if (collapsedGroups != null) {
						collapsedGroups.remove(((ListableGroup) groupObj).getTitle().toString());
					}
				}
				else {
					if (collapsedGroups == null) {
                        collapsedGroups = new HashSet<String>();
					}
					collapsedGroups.add(((ListableGroup) groupObj).getTitle().toString());
				}
				ValtatixApplication.getUserSettings().setCollapsedGroups(ValtatixApplication.getLoggedInKey(), collapsedGroups);
			}
		}
	}

	/**
	 * Expands every group whose title is not in the saved collapsed set. While filtering, the set
	 * is ignored and every group expands. Groups that are skipped are left as they are, not
	 * collapsed. For example, with {"Sales"} saved and groups Sales and Other while not filtering,
	 * only Other is expanded.
	 */
	public void expandAll() {
		Set<String> collapsedGroups = null;
		if (mListView != null) {
			collapsedGroups = ValtatixApplication.getUserSettings().getCollapsedGroups(ValtatixApplication.getLoggedInKey());
		}
		for (int i = 0; i < mAdapter.get().getGroupCount(); i++) {
			boolean groupExpanded = true;
			if (collapsedGroups != null) {
				Object groupObj = mAdapter.get().getGroup(i);
				groupExpanded = !(mAdapter.get() != null && !mAdapter.get().isFiltering() && (groupObj != null && groupObj instanceof ListableGroup && collapsedGroups.contains(((ListableGroup) groupObj).getTitle().toString())));
			}
			if(groupExpanded) {
				mListView.expandGroup(i);
			}
		}
	}

	@Override
	protected void onResume() {
        // The contacts are fetched again each time the activity comes to the foreground, so the
        // list refreshes after returning to it.
        initializeGUI();
	    Thread.currentThread().setContextClassLoader(NumberPickerActivity.class.getClassLoader());
		super.onResume();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initializeGUI() {
        requestContacts();
	}

	private void requestContacts() {
        // The fetch runs on the io scheduler and delivers on the main thread, where views may be
        // touched. On success the list is built from the API client's cache, not from the list
        // passed in. Each branch disposes the observer after its single callback.
        ValtatixApplication.getAPIClient().getExtensions(new RequestConfig(RequestConfig.RequestParam.CONTACT)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<List<ExtensionDTO>>() {
            @Override
            public void onSuccess(List<ExtensionDTO> extensionDTOS) {
                updateExtensions(ValtatixApplication.getAPIClient().getCache().getExtensions());
                SubscriberErrorHandler.okRequest(NumberPickerActivity.this);
                dispose();
            }

            @Override
            public void onError(Throwable error) {
                SubscriberErrorHandler.handleThrowable(NumberPickerActivity.this, LOG, error);
                dispose();
            }
        });
	}

	@Override
	public void actionForItem(Serializable id) {

	}


    /**
     * Forces the soft keyboard to show
     */
    private void forceShowKeyboard(final View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns the new filter string. With an empty box, the tap toggles the keyboard between phone
     * input (3) and plain text (1) and keeps the filter. Otherwise it returns "", so typed "ann"
     * becomes "". Clearing the text also fires the text watcher, which filters again on "".
     */
    private String handleSearchIconClick(EditText searchEditText, String filterString, Filter filter) {
        String newFilterString;

        if (searchEditText.getText().length() == 0) {
            // Toggle between phone (3) and plain text (1) input
            if (searchEditText.getInputType() != 3) {
                searchEditText.setInputType(3);
                searchEditText.requestFocus();
                forceShowKeyboard(searchEditText);
            }
            else{
                searchEditText.setInputType(1);
                searchEditText.requestFocus();
                forceShowKeyboard(searchEditText);
            }
            newFilterString = filterString;
        }
        else {
            newFilterString = "";
            searchEditText.setText("");
            if (filter != null) {
                filter.filter("");
            }
        }

        return newFilterString;
    }

	/**
	 * The last search text. It outlives adapter rebuilds, because updateExtensions reapplies it to
	 * each new adapter.
	 */
	private String filterString = "";
	/**
	 * The right button shows a dialpad icon while the box is empty and a close icon otherwise. Its
	 * tap follows the same split in handleSearchIconClick. Every text change filters whatever
	 * adapter is current.
	 */
	public View setupSearchBar(View searchHeaderLayout, ListView listView) {
		searchEditText = (EditText) searchHeaderLayout.findViewById(R.id.text1);
		searchEditText.setText(filterString);
		final ImageView leftSearchButton = (ImageView) searchHeaderLayout.findViewById(R.id.left_button);
		leftSearchButton.setImageDrawable(ImageHelperUtils.getDrawableInColor(this, R.drawable.ic_search_white_24dp, getResources().getColor(R.color.flow_grey_light_50)));
		
		final ImageView rightSearchButton = (ImageView) searchHeaderLayout.findViewById(R.id.right_button);
		rightSearchButton.setImageDrawable(ImageHelperUtils.getDrawableInColor(this, R.drawable.ic_dialpad_white_24dp, getResources().getColor(R.color.flow_grey_light_50)));
		rightSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (filterable.get() != null) {
					filterString = handleSearchIconClick(searchEditText, filterString, filterable.get().getFilter());
				}
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}


			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterString = s.toString();
				if (filterString != null && filterString.length() > 0) {
					rightSearchButton.setImageDrawable(ImageHelperUtils.getDrawableInColor(NumberPickerActivity.this, R.drawable.ic_close_white_24dp, getResources().getColor(R.color.flow_mid_grey_50_custom)));
				}
				else {
					rightSearchButton.setImageDrawable(ImageHelperUtils.getDrawableInColor(NumberPickerActivity.this, R.drawable.ic_dialpad_white_24dp, getResources().getColor(R.color.flow_mid_grey_50_custom)));
				}
				if (filterable.get() != null) {
					// The filter runs on each keystroke through filterable.get(), so it reaches
					// the adapter installed by the latest fetch.
					filterable.get().getFilter().filter(filterString);
				}
			}
		});

		return searchHeaderLayout;
    }

	/**
	 * Adds to the current adapter every extension except the logged-in one whose contact has a
	 * fixed or mobile number, grouped by the contact's department. A null or empty department goes
	 * into the localized "other" group. The map keyed by title makes each department produce
	 * exactly one group per call. For example, three contacts in "Sales" and one with no
	 * department give two groups, with three entries and one entry. Extensions without a contact
	 * are only logged.
	 */
	private void sortDepartments(List<ExtensionDTO> extensions) {
		Map<String, ListableGroup> containedDepartments = new TreeMap<String, ListableGroup>();
		Map<ExtensionEntityKey, ListableGroup> containedContacts = new HashMap<ExtensionEntityKey, ListableGroup>();

		ExtensionDTO loggedInExtension = ValtatixApplication.getLoggedInExtension();
		for (ExtensionDTO dto : extensions) {
			// The logged-in user's own extension is skipped by comparing key ids. With no
			// logged-in extension, nothing is skipped.
			if(loggedInExtension != null && dto.getKey().getId() == loggedInExtension.getKey().getId()) {
				continue; // Skip logged in user
			}
			if (dto.getContact() != null) {
				if (dto.getContact().getFixed() != null || dto.getContact().getMobile() != null) {
					String dep = dto.getContact().getDepartment();
					String otherDepartmentString = getString(R.string.extensions_group_other);
					if (dep != null && !dep.isEmpty()) {
					} else {
						dep = otherDepartmentString;
					}

					// Each call to sortDepartments builds new groups and adds them to the adapter
					// created for this update.
					if (containedDepartments.containsKey(dep)) {
						ListableGroup group = (ListableGroup)containedDepartments.get(dep);
						Listable.ExtensionListable extensionListable = new Listable.ExtensionListable(dto);
						extensionListable.setHideRightIcon(true);
						mAdapter.get().addListable(group, extensionListable);
					} else {
						ListableGroup group = new ListableGroup(dep, ListableGroup.ListableGroupType.EXTENSION);
						group.setVisible(true);
						containedDepartments.put(group.getTitle().toString(), group);
						Listable.ExtensionListable extensionListable = new Listable.ExtensionListable(dto);
						extensionListable.setHideRightIcon(true);
						mAdapter.get().addListable(group, extensionListable);
					}
				}
			} else {
                LOG.debug("Updated main tab with extension without contact");
			}
		}
	}

	protected void updateExtensions(final List<ExtensionDTO> extensions) {
		// Each update gets a fresh adapter instead of clearing the old one, so entries never pile
		// up across refreshes. Both references are swapped before sortDepartments, because it adds
		// through mAdapter.get().
		NumberpickerAdapter adapter = new NumberpickerAdapter(this, this);
		adapter.addItemClickedListener(this);
		mAdapter.set(adapter);
		filterable.set(adapter);
		sortDepartments(extensions);
		// Rebinding the list to the new adapter is what makes the fresh entries visible. It is
		// skipped if the view is not yet found.
		if (mListView != null) {
			mListView.setAdapter(adapter);
		}
		// The saved search text is reapplied so a refresh keeps the user's current filter.
		if (filterString != null && filterString.length() > 0) {
			adapter.getFilter().filter(filterString);
		}
		mAdapter.get().notifyDataSetChanged();
	}

    protected void initActionBar(boolean pbxNumberSetup) {
        // The default action bar is replaced by a custom view that shows only a back area and the
        // header text. The operator note is hidden and the edit area made invisible.
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        final View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);

        View backButtonView = actionBarView.findViewById(R.id.toolbar_back_button_area);
        final ImageView backButton = (ImageView) actionBarView.findViewById(R.id.toolbar_back_button);
        backButton.setVisibility(View.VISIBLE);

        // Handle back button clicks, on the button or anywhere else in the leftside header area
        View.OnClickListener backButtonAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        backButton.setOnClickListener(backButtonAction );
        backButtonView.setOnClickListener(backButtonAction );

        TextView extraBox = ((TextView) actionBarView.findViewById(R.id.actionbar_operator_note));
        extraBox.setVisibility(View.GONE);

        LinearLayout editLayout = (LinearLayout) actionBarView.findViewById(R.id.edit_press_area);
        editLayout.setVisibility(View.INVISIBLE);

        TextView headerTextView = (TextView) actionBarView.findViewById(R.id.actionbar_lvl2_text);
        headerTextView.setText(header);

        mActionBar.setCustomView(actionBarView);
        mActionBar.setDisplayShowCustomEnabled(true);

        // Zero insets let the custom view reach the toolbar's edges. The cast requires the custom
        // view's parent to be a Toolbar.
        Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0,0);

        // The bar's offline state starts from the current connectivity reported by
        // SubscriberErrorHandler.
        updateOfflineStatus(!SubscriberErrorHandler.isOnline());
    }

	@Override
	public void filteredList() {
		expandAll();
	}
}
