/*
 * Builds the colleagues-and-contacts settings screen for the logged-in user, with one row per
 * option. Each setup method reads the current value from the user settings keyed by the logged-in
 * key, fills in the row's title and summary, and wires a click handler or switch that writes the
 * new value back. After a write, the handler re-runs the same setup method so the summary and the
 * dialog's preselection are rebuilt. The contact-lookup and save-to-telephone-book rows depend on
 * the WRITE_CONTACTS permission: without it, their stored values are reset when the row is set up,
 * and the permission is requested before their dialogs open. Hidden groups are kept as one string
 * of names, each wrapped in asterisks, and the group-on-department switch decides whether the
 * hide-groups row is shown at all.
 */
package se.valtatix.android.otg.features.settings;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.contact.ContactManager;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.PermissionsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixSwitch;
import se.valtatix.api.internal.dto.ExtensionDTO;

public class ColleaguesAndContactsFragment extends ValtatixSecondPaneFragment {

	private final Logger LOG=LoggerFactory.getLogger(ColleaguesAndContactsFragment.class);
	public static String FRAGMENT_TAG="COLLEAGUES_CONTACTS_FRAGMENT";

	@BindView(R.id.hide_groups)
	View mHideGroups;
    @BindView(R.id.separator_hide_groups)
    View mHideGroupsSeparator;
	@BindView(R.id.save_to_telephonebook)
	View mSaveToTelephoneBook;
	@BindView(R.id.separator_save_to_telephonebook)
	View mSaveToTelephoneBookSeparator;
	@BindView(R.id.external_contacts)
	View mExternalContacts;
	@BindView(R.id.separator_external_contacts)
	View mExternalContactsSeparator;
	@BindView(R.id.group_on_department)
	View mGroupOnDepartment;
	@BindView(R.id.separator_group_on_department)
	View mGroupOnDepartmentSeparator;
	@BindView(R.id.contact_lookup)
	View mContactLookup;
	@BindView(R.id.separator_contact_lookup)
	View mContactLookupSeparator;

	/**
	 * Created in onCreateView and used by the click handlers, so it exists before any row can be
	 * clicked.
	 */
	private RxPermissions rxPermissions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,   Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.colleagues_and_contacts_settings_fragment, container, false);
		// Binding must happen before the setup calls below, because each of them dereferences the
		// bound row views.
		unbinder = ButterKnife.bind(this, view);

		rxPermissions = new RxPermissions(getActivity());

		// Runs once here, and again whenever the group-on-department switch is toggled or the
		// hide-groups dialog is confirmed.
		setupGroupsToHide();
        setupShowExternalContacts();
        setupGroupOnDepartment();
        setupSaveToTelephoneBook();
		setupContactLookup();

		// The inflated layout has already been stored in the inherited view field, and the
		// superclass's return value becomes the fragment's view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void setupToolbar() {
		valtatixToolbarView.setUp(this, true);
	}

	/**
	 * Shows the hide-groups row and its separator only while colleagues are grouped by department.
	 * The row's summary is filled in either way.
	 */
	private void setupGroupsToHide() {


        boolean groupColleague=ValtatixApplication.getUserSettings().getGroupColleagues(ValtatixApplication.getLoggedInKey());

        if(groupColleague)
        {
            mHideGroups.setVisibility(View.VISIBLE);
            mHideGroups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    showGroupsToHideDialog();
                }
            });

            mHideGroupsSeparator.setVisibility(View.VISIBLE);
        }
        else
        {
            mHideGroups.setVisibility(View.GONE);
            mHideGroupsSeparator.setVisibility(View.GONE);
        }





        // The summary says "some" only when the stored string is longer than three characters. A
        // single hidden group A is saved as "*A* " (four characters), so it counts as "some",
        // while an empty string shows "none".
        String hiddenGroups=ValtatixApplication.getUserSettings().getHiddenGroups(ValtatixApplication.getLoggedInKey());
        String summary=getString(R.string.none);
        if(hiddenGroups.length()>3)
        {
            summary=getString(R.string.some);
        }

        SettingsFragment.setupSettingRow(mHideGroups,getString(R.string.settings_select_groups_to_hide),summary,0);

	}

	private void setupContactLookup()
	{
		// Without the permission, the stored option is forced to NEVER before it is read back, so
		// the summary and the preselection show NEVER.
		if (!PermissionsHelper.isPermissionGranted(getActivity(), Manifest.permission.WRITE_CONTACTS)) {
			ValtatixApplication.getUserSettings().setParOption(ValtatixApplication.getLoggedInKey(), UserSettings.ParLookUp.NEVER);
		}

		mContactLookup.setVisibility(View.VISIBLE);
    	mContactLookupSeparator.setVisibility(View.VISIBLE);
		UserSettings.ParLookUp option = ValtatixApplication.getUserSettings().getParOption(ValtatixApplication.getLoggedInKey());


        List<UserSettings.ParLookUp> parLookupOptions = ValtatixApplication.getUserSettings().getParLookupOptions();
        final String[] items=new String[parLookupOptions.size()];
        int preselected=0;
        // Options are matched by getTime rather than by identity. If no option matches,
        // preselected stays 0 and the first entry is ticked. For example, if the stored time
        // equals the third option's time, preselected becomes 2.
        for(int i=0;i<parLookupOptions.size();i++)
        {
            items[i]=getString(parLookupOptions.get(i).getLongResourceId());
            if(parLookupOptions.get(i).getTime()==option.getTime())
            {
                preselected=i;
            }
        }

        SettingsFragment.setupSettingRow(mContactLookup, getString(R.string.settings_dialog_par_options_title), getString(option.getShortStringResourceId()),0);
        // A final copy is needed so the anonymous click listener can capture the index.
        final int index=preselected;

		mContactLookup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The dialog opens only when the permission is granted. On denial, the click has
				// no visible effect.
				rxPermissions.request(Manifest.permission.WRITE_CONTACTS).subscribe(granted -> {
					if (granted) {
						try {
							// No item listener is passed, so the user's choice is read from the
							// list view's checked position when OK is pressed.
							new AlertDialog.Builder(getActivity())
									.setSingleChoiceItems(items, index, null)
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
											int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
											UserSettings.ParLookUp option = parLookupOptions.get(position);
											ValtatixApplication.getUserSettings().setParOption(ValtatixApplication.getLoggedInKey(), option);
											// The chosen option's time is passed on to
											// ContactManager.removePARContacts right after the
											// option is saved.
											ContactManager.removePARContacts(getActivity(), option.getTime());
											// Rebuilding the row updates the summary and gives the
											// next dialog the newly saved preselected index.
											setupContactLookup();
										}
									}).create().show();
						} catch (Exception ex) {
							// Failures while building or showing the dialog are only printed and
							// do not reach the caller.
							ThrowableExtension.printStackTrace(ex);
						}
					}
				});
			}
		});
	}

	private void setupSaveToTelephoneBook() {
		// Without the permission, the stored selection is replaced by an empty set, so the row
		// shows "none" and no option is ticked.
		if (!PermissionsHelper.isPermissionGranted(getActivity(), Manifest.permission.WRITE_CONTACTS)) {
			Set<UserSettings.SaveToTelephoneBook> saveToTelephoneBook = new HashSet<>();
			ValtatixApplication.getUserSettings().setSaveToTelephoneBook(ValtatixApplication.getLoggedInKey(), saveToTelephoneBook);
		}
        mSaveToTelephoneBook.setVisibility(View.VISIBLE);
        mSaveToTelephoneBookSeparator.setVisibility(View.VISIBLE);
		Set<UserSettings.SaveToTelephoneBook> saveToTelephoneBook = ValtatixApplication.getUserSettings().getSaveToTelephoneBook(ValtatixApplication.getLoggedInKey());

        List<UserSettings.SaveToTelephoneBook> options = ValtatixApplication.getUserSettings().getSaveToTelephoneBookOptions();
        final CharSequence[] items=new CharSequence[options.size()];
        final boolean[] selectedItems=new boolean[options.size()];
        // An option is ticked when any stored option has the same optionId. Matching is by id, not
        // by object equality.
        for(int i=0;i<options.size();i++)
        {
        	selectedItems[i]=false;
            items[i]=getString(options.get(i).getStringResourceId());
            for(UserSettings.SaveToTelephoneBook option:saveToTelephoneBook) {
            	if (options.get(i).getOptionId() == option.getOptionId()) {
            		selectedItems[i] = true;
				}
			}
        }

        // For example, with three options, a stored set of three shows "all", two or one shows
        // "some", and zero shows "none".
        String summary=getString(R.string.none);
        if (saveToTelephoneBook.size() == options.size()) {
        	summary = getString(R.string.all);
		} else if (saveToTelephoneBook.size() > 0) {
        	summary = getString(R.string.some);
		}
        SettingsFragment.setupSettingRow(mSaveToTelephoneBook,getString(R.string.select_groups_to_sync_dialog_title), summary, 0);

		mSaveToTelephoneBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// As with contact lookup, the multi-choice dialog opens only after the permission
				// is granted.
				rxPermissions.request(Manifest.permission.WRITE_CONTACTS).subscribe(granted -> {
					if (granted) {
						try {
							new AlertDialog.Builder(getActivity())
									.setMultiChoiceItems(items, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
										public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
											// The dialog writes ticks straight into the shared
											// selectedItems array, which the OK handler then
											// reads.
											selectedItems[whichButton] = isChecked;
										}
									})
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
											// A new set is built from the ticked indices, so
											// options the user unticked are dropped from the saved
											// value.
											Set<UserSettings.SaveToTelephoneBook> saveToTelephoneBook = new HashSet<>();
											for (int i = 0; i < selectedItems.length; i++) {
												if (selectedItems[i]) {
													saveToTelephoneBook.add(options.get(i));
												}
											}
											ValtatixApplication.getUserSettings().setSaveToTelephoneBook(ValtatixApplication.getLoggedInKey(), saveToTelephoneBook);
											// Existing account numbers are deleted before sync is
											// reactivated with the new selection.
											ContactManager.deleteValtatixAccountNumbers(getActivity(), false);
											String username = Utils.getPreferenceString(getActivity(), "tvx-username", null);
											// Sync is reactivated only if a username is stored
											// under "tvx-username". Without one, the numbers are
											// deleted and nothing is re-synced.
											if (username != null) {
												ContactHelper.activateSyncContacts(getActivity(), username, true);
											}
											setupSaveToTelephoneBook();
										}
									}).create().show();
						} catch (Exception ex) {
							ThrowableExtension.printStackTrace(ex);
						}
					}
				});
			}
		});
	}


	private void setupShowExternalContacts() {

		mExternalContacts.setVisibility(View.VISIBLE);
		mExternalContactsSeparator.setVisibility(View.VISIBLE);
		boolean showExternalContacts=ValtatixApplication.getUserSettings().getShowExternalContacts(ValtatixApplication.getLoggedInKey());

		ValtatixSwitch ts=(ValtatixSwitch)mExternalContacts.findViewById(R.id.external_contacts_value);
		// The initial state is set before the listener is attached, so loading the stored value
		// does not write it back.
		ts.setCheckedSilent(showExternalContacts);
		// Each toggle is saved immediately, with no confirmation step.
		ts.setOnCheckedChangeListener((button,checked) -> ValtatixApplication.getUserSettings().setShowExternalContacts(ValtatixApplication.getLoggedInKey(), checked));
		TextView textView=(TextView)mExternalContacts.findViewById(R.id.external_contacts_title);
		textView.setText(getString(R.string.settings_show_external_contacts));
		mExternalContacts.findViewById(R.id.external_contacts_option_image).setVisibility(View.GONE);
	}


    private void setupGroupOnDepartment() {

        mGroupOnDepartment.setVisibility(View.VISIBLE);
        mGroupOnDepartmentSeparator.setVisibility(View.VISIBLE);
        boolean groupColleague=ValtatixApplication.getUserSettings().getGroupColleagues(ValtatixApplication.getLoggedInKey());

        ValtatixSwitch ts=(ValtatixSwitch)mGroupOnDepartment.findViewById(R.id.group_on_department_value);
        ts.setCheckedSilent(groupColleague);
        // Toggling saves the grouping flag and then re-runs setupGroupsToHide, so the hide-groups
        // row appears or disappears at once.
        ts.setOnCheckedChangeListener((button,checked) -> {
            ValtatixApplication.getUserSettings().setGroupColleagues(ValtatixApplication.getLoggedInKey(),checked);
            setupGroupsToHide();
        });
        TextView textView=(TextView)mGroupOnDepartment.findViewById(R.id.group_on_department_title);
        textView.setText(getString(R.string.settings_group_colleagues_summary));
        mGroupOnDepartment.findViewById(R.id.group_on_department_option_image).setVisibility(View.GONE);
    }

    /**
     * Builds a multi-choice dialog that ticks each group already present in hiddenGroups. On OK,
     * it rewrites the stored string from the ticked names.
     */
    private Dialog createMultipleChoiceDialogForGroupsToHide(String title, final String[] groups, final String hiddenGroups)
    {
        final boolean[] checkedItems = new boolean[groups.length];
        // Holds the names that are currently ticked. It starts with the groups that are already
        // hidden and is kept in step with each tick change.
        final ArrayList mSelectedItems = new ArrayList();
        // When hiddenGroups is null, every entry keeps Java's default of false, so nothing starts
        // ticked.
        if(hiddenGroups!=null)
        {
            for(int i=0; i<groups.length; i++)
            {
                String group=groups[i];
                LOG.debug("Group: "+group);
                // The asterisk delimiters keep partial names from matching. For example, "Sales"
                // does not match a stored "*Sales North* ".
                if(hiddenGroups.contains("*"+group+"*"))
                {
                    checkedItems[i]=true;
                    mSelectedItems.add(group);
                }
                else
                    checkedItems[i]=false;
            }
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title)
                .setMultiChoiceItems(groups, checkedItems, new DialogInterface.OnMultiChoiceClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked)
                    {
                        if(isChecked==true)
                        {
                            mSelectedItems.add(groups[which]);
                        }
                        else if(mSelectedItems.contains(groups[which]))
                        {
                            mSelectedItems.remove(groups[which]);
                        }
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        // The stored string is rebuilt from scratch in tick order. For example,
                        // ticking A then B saves "*A* *B* ", and ticking nothing saves an empty
                        // string.
                        String hiddenGroups="";

                        Iterator it=mSelectedItems.iterator();
                        while(it.hasNext())
                        {
                            hiddenGroups+="*"+(String)it.next()+"* ";
                        }

                        ValtatixApplication.getUserSettings().setHiddenGroups(ValtatixApplication.getLoggedInKey(), hiddenGroups);

                        setupGroupsToHide();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Cancel only closes the dialog, so the stored hidden groups stay
                        // unchanged.
                        dialog.dismiss();
                    }
                });
        return dialog.create();
    }



    /**
     * Collects the distinct, non-empty department names from the cached extensions, sorts them,
     * and brackets them with the two fixed entries before showing the dialog.
     */
    private void showGroupsToHideDialog()
    {
        Set<String> siteSet=new HashSet<String>();

        // If the cache has no extensions, the dialog lists only the suggestions and colleagues
        // entries.
        if(ValtatixApplication.getAPIClient().getCache().getExtensions()!=null)
        {
            for (ExtensionDTO ext : ValtatixApplication.getAPIClient().getCache().getExtensions())
            {
                if(ext.getContact()!=null&&ext.getContact().getDepartment()!=null&&!ext.getContact().getDepartment().isEmpty())
                {
                    siteSet.add(ext.getContact().getDepartment());
                }
            }
        }
        final String[] sites=new String[siteSet.size()];
        siteSet.toArray(sites);
        Arrays.sort(sites);

        // Departments go between the suggestions entry (first) and the colleagues entry (last)
        final String[] groups=new String[sites.length+2];
        int cnt=0;
        // The pre-increment starts filling at index 1. For example, with two departments, groups
        // has length 4: suggestions at 0, the departments at 1 and 2, and colleagues at 3.
        for(String site:sites)
            groups[++cnt]=site;


        groups[0]=getString(R.string.suggestions);
        groups[groups.length-1]=getString(R.string.extensions_group_colleagues);

        String hiddenGroups=ValtatixApplication.getUserSettings().getHiddenGroups(ValtatixApplication.getLoggedInKey());


        Dialog dialog=createMultipleChoiceDialogForGroupsToHide(getString(R.string.select_hide_groups_dialog_title),groups,hiddenGroups);
        dialog.show();
    }


	@Override
	public void onResume() {
		super.onResume();
		SubscriberErrorHandler.okRequest(getActivity());
	}
}
