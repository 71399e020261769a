/*
 * Base for the main activity's top-level tab fragments: it finds the activity's main toolbar when
 * created and offers a null-tolerant way to stop a swipe-refresh spinner.
 */
package se.valtatix.android.otg.shared.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixMainToolbar;

public class MainActivityFragment extends SearchableFragment {

    /**
     * Names the main screen sections.
     */
    public enum FragmentType
    {
        COLLEAGUES, CHAT, SERVICES, HISTORY, SETTINGS
    }

    protected ValtatixMainToolbar valtatixMainToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup needs the host activity's layout to already contain the toolbar; the cast
        // result is null if that id is absent.
        valtatixMainToolbar = (ValtatixMainToolbar) getActivity().findViewById(R.id.valtatix_main_toolbar);
    }

    /**
     * Accepts null, so callers can pass a layout that is not bound yet.
     */
    protected void terminateRefreshing(SwipeRefreshLayout swipeRefreshLayout) {
        if(null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

}
