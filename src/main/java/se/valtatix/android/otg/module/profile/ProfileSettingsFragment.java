/*
 * Fragment for profile settings. It reads the element and the show-queue flag from its arguments,
 * inflates its layout, and wires a ProfilePresenter to the settings view and the avatar view. The
 * presenter is created in onViewCreated, and its subscribe runs on every onResume. The fragment
 * also acts as the BaseContract.View that the presenter registers its subscriptions with, passing
 * those calls to the parent fragment's handling.
 */
package se.valtatix.android.otg.module.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.disposables.Disposable;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.basecontracts.BaseContract;
import se.valtatix.android.otg.module.profile.content.ProfileSettingsAvatarView;
import se.valtatix.android.otg.module.profile.content.ProfileSettingsView;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;

public class ProfileSettingsFragment extends ValtatixSecondPaneFragment implements BaseContract.View {

    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_DATA_SHOW_QUEUE = "EXTRA_DATA_SHOW_QUEUE";
    public static final String FRAGMENT_TAG = "PROFILESETTINGSFRAGMENT";

    ProfileSettingsInterface.Presenter profilePresenter;
    ProfileSettingsView profileSettingsView;
    @BindView(R.id.profile_avatar_view)
    ProfileSettingsAvatarView profileSettingsAvatarView;

    Object mElement;
    boolean showQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mElement stays null and showQueue stays false.
        if(getArguments() != null) {
            mElement = getArguments().getSerializable(EXTRA_DATA);
            // getBoolean returns false when the key is missing.
            showQueue = getArguments().getBoolean(EXTRA_DATA_SHOW_QUEUE);
        }
    }

    @Override
    protected void setupToolbar() {
        valtatixToolbarView.setUp(this, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_settings_fragment, container, false);
        // The inherited view and unbinder fields are set before delegating to the parent's
        // onCreateView, whose returned view is the one used.
        unbinder = ButterKnife.bind(this, view);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        profileSettingsView = (ProfileSettingsView) view.findViewById(R.id.fragment_profile_settings_view);

        // The presenter gets this fragment as its BaseContract.View and the settings view as its
        // ProfileSettingsInterface.View. It needs both, because saving calls back into each.
        profilePresenter = new ProfilePresenter(getActivity(), mElement, showQueue, this, profileSettingsView);
        profileSettingsView.setup(mElement, getActivity(), profilePresenter, showQueue, this);
        profileSettingsAvatarView.setup(mElement, this, this);
        // Registers the avatar view for lifecycle events of this fragment.
        getLifecycle().addObserver(profileSettingsAvatarView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. The presenter removes its stored pollers before starting new ones.
        profilePresenter.subscribe();
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public Context getAppContext() {
        return ValtatixApplication.getAppContext();
    }

    @Override
    public void handleSubscription(Disposable subscription) {
        super.handleSubscription(subscription);
    }

    @Override
    public void removeSubscription(Disposable subscription) {
        super.removeSubscription(subscription);
    }
}
