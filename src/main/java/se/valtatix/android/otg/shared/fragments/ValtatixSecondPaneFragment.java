/*
 * Base for second-pane fragments that carry their own toolbar view. Subclasses inflate the layout
 * and bind views first; this class then sets the toolbar up, returns the view, and releases the
 * bindings when the view is destroyed. The click handlers are empty defaults for subclasses,
 * except that back forwards to the activity.
 */
package se.valtatix.android.otg.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.Unbinder;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixToolbarView;

public class ValtatixSecondPaneFragment extends BaseFragment implements ValtatixToolbarView.ToolbarViewInterface {

    @BindView(R.id.valtatix_toolbar_view)
    protected ValtatixToolbarView valtatixToolbarView;

    protected View view;
    /**
     * Set by subclasses when they bind views; it is released in onDestroyView.
     */
    protected Unbinder unbinder;

    /**
     * Subclasses must inflate, assign view and bind valtatixToolbarView before calling this.
     * setupToolbar dereferences the toolbar, and the returned view is the field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setupToolbar();
        return view;
    }

    protected void setupToolbar() {
        // The second argument is the negation of Utils.criteriaMetForAddingSecondPaneFragment for
        // the host activity.
        valtatixToolbarView.setUp(this, !Utils.criteriaMetForAddingSecondPaneFragment(this.getActivity()));
    }

    /**
     * The three icon and text handlers do nothing here, so subclasses override only the ones their
     * toolbar uses.
     */
    @Override
    public void onLeftIconClicked() {

    }

    @Override
    public void onRightIconClicked() {

    }

    @Override
    public void onRightTextClicked() {

    }

    @Override
    public void onBackBtnClicked() {
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super.onDestroyView clears the bound toolbar field; the null check
        // covers subclasses that never bound.
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    @Override
    public void setToolbarTitle(String title) {
        // A null title or an unbound toolbar leaves the title unchanged.
        if(valtatixToolbarView != null && title != null) {
            valtatixToolbarView.setTitle(title);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
