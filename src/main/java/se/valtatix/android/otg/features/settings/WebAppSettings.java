/*
 * Full-screen activity that hosts WebAppFragment. It passes the URL extra on as the fragment's
 * argument and sets a listener that closes the activity when the fragment reports it is done. If
 * the URL extra is missing, the activity finishes at once.
 */
package se.valtatix.android.otg.features.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.Utils;

public class WebAppSettings extends FragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_container_layout);
		Intent intent = getIntent();

        // Without the URL extra there is nothing to show, so the else branch closes the activity.
        if(intent.hasExtra(WebAppFragment.EXTRA_URL)){

            String URL = intent.getExtras().getString(WebAppFragment.EXTRA_URL);

            FragmentManager fragmentManager = getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString(WebAppFragment.EXTRA_URL, URL);

            WebAppFragment webAppFragment =  new WebAppFragment();
            webAppFragment.setArguments(args);
            webAppFragment.setListener(new WebAppFragment.WebappFragmentListener() {

                @Override
                public void onWebappSettingsFinish() {
                    // Runs when the page calls exit or needAuth, or when the fragment receives an
                    // empty URL.
                    finish();
                }
            });

            Utils.replaceFragment(fragmentManager, webAppFragment, R.id.fragment_container_root_view, WebAppFragment.FRAGMENT_TAG, false);
        }else finish();

	}
}
