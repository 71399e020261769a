/*
 * Provides dialog fragments with a Glide RequestManager that is created on first request and then
 * reused for the fragment's lifetime.
 */
package se.valtatix.android.otg.shared.fragments;

import android.support.v4.app.DialogFragment;

import com.bumptech.glide.RequestManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.features.colleague.ColleagueContract;

public class BaseDialogFragment extends DialogFragment implements ColleagueContract.GlideInterface {

    private static final Logger LOG = LoggerFactory.getLogger(BaseDialogFragment.class);
    protected RequestManager mRequestManager;

    @Override
    public void onStop() {
        super.onStop();
        clear("onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        clear("onPause");
    }

    private void clear(final String from) {
    }

    @Override
    public RequestManager getRequestManager() {
        // The manager is built lazily, on the first call, from this fragment, which ties Glide's
        // requests to the fragment's lifecycle.
        if (null != mRequestManager) return mRequestManager;
        mRequestManager = GlideApp.with(this);
        return mRequestManager;
    }
}
