/*
 * Presents a searchable list of contacts and extensions in a dialog and reports the tapped entry
 * to a registered SelectUserListener. Entries arrive through addListables, which may run before or
 * after the view exists: the latest non-null list is kept in latestList and replayed into the
 * adapter when onCreateView runs. Typing in the header search box pushes the text into the
 * adapter's filter, and a clear button resets it. Selection is never kept; each tap just forwards
 * the item.
 */
package se.valtatix.android.otg.shared.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.adapter.ValtatixListAdapter;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.android.otg.shared.data.Listable;
import se.valtatix.android.otg.shared.fragments.BaseDialogFragment;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;

public class SelectUserDialog<T> extends BaseDialogFragment implements ValtatixListAdapter.SelectChangeListener
{
	public static String DIALOG_TITLE = "DIALOG_TITLE";
	private ValtatixListAdapter mAdapter = null;
	private String filterString = "";
	private String mDialogTitle = null;
	private EditText searchEditText;
	SelectUserListener<T> listener= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Requires an arguments Bundle; a missing DIALOG_TITLE entry leaves the title null.
		mDialogTitle = getArguments().getString(DIALOG_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mAdapter = new ValtatixListAdapter(this, getActivity(), this);

		getDialog().setTitle(mDialogTitle);

		View mainView = inflater.inflate(R.layout.dialog_user_selection, container);
		ListView list_recents = (ListView) mainView.findViewById(R.id.dialog_user_list);

		// Use a plain text box for search in list
		View header = inflater.inflate(R.layout.list_header_search, list_recents, false);

		searchEditText = header.findViewById(R.id.text1);
		searchEditText.setHint("");
		ImageView left_button = header.findViewById(R.id.left_button);
		left_button.setImageDrawable(ImageHelperUtils.getDrawableInColor(getActivity(), R.drawable.ic_search_white_24dp, getResources().getColor(R.color.flow_mid_grey_50_custom)));
		final ImageView right_button = header.findViewById(R.id.right_button);
		right_button.setImageDrawable(ImageHelperUtils.getDrawableInColor(getActivity(), R.drawable.ic_close_white_24dp, getResources().getColor(R.color.flow_mid_grey_50_custom)));
		right_button.setVisibility(View.INVISIBLE);
		right_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Setting the text also fires the watcher below, which hides this button and
				// filters again.
				filterString = "";
				searchEditText.setText(filterString);
				if (mAdapter != null)
				{
					mAdapter.getFilter().filter(filterString);
				}
			}
		});
		// Runs before the watcher is added, so writing back the kept text does not trigger
		// filtering.
		searchEditText.setText(filterString);
		searchEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				filterString = s.toString();
				if (filterString != null && filterString.length() > 0)
				{
					right_button.setVisibility(View.VISIBLE);
				}
				else
				{
					right_button.setVisibility(View.GONE);
				}
				if (mAdapter != null)
				{
					mAdapter.getFilter().filter(filterString);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		// The header is added before setAdapter, which some platform versions require for header
		// views.
		list_recents.addHeaderView(header);

		list_recents.setAdapter(mAdapter);

		// Replays a list that was passed in before the view existed.
		if (latestList != null)
		{
			addListables(latestList);
		}

		return mainView;
	}

	private List<T> latestList = null;

	public void addListables(List<T> list)
	{
		// A null list is ignored entirely, leaving the previous list and the adapter contents as
		// they were.
		if (list != null)
		{
			latestList = list;
		}
		if (list != null && mAdapter != null)
		{
			// Sorts the caller's list in place, then rebuilds the adapter from scratch.
			Collections.sort(list, Comparators.SortMode.EXTENSION_LASTNAME.getComparator());
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();

			// Only contact and extension listables are added; any other type is dropped silently,
			// as are extensions whose extension is null or whose key matches the logged-in key.
			for (Object something : list)
			{
				if (something instanceof Listable.ContactListable)
				{
					mAdapter.addObject((Listable.ContactListable) something);
				}
				else if (something instanceof Listable.ExtensionListable)
				{
					Listable.ExtensionListable extensionListable = (Listable.ExtensionListable) something;
					// skip the logged in user's own extension
					if(extensionListable.getExtension() != null && extensionListable.getExtension().getKey() != ValtatixApplication.getLoggedInKey())
					{
						mAdapter.addObject(extensionListable);
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean addOrRemove(Listable<?> listable)
	{
		// Forwards the tapped item, cast unchecked to T, when a listener is registered, and always
		// returns false.
		if(listener != null)
			listener.selectedUser((T)listable);
		return false;
	}

	@Override
	public boolean isItemSelected(Listable<?> listable)
	{
		return false;
	}

	public void addListener(SelectUserListener<T> listenerIn){
		listener = listenerIn;
	}

	public interface SelectUserListener<T>{
		void selectedUser(T user);
	}

}
