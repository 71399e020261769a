/*
 * Fragment that shows the app name with version text and renders the bundled license file in a
 * WebView. onCreateView inflates the layout and binds the text and web views into its fields.
 * onViewCreated then fills them, so the bound fields are only used after binding.
 */
package se.valtatix.android.otg.features.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.fragments.ValtatixSecondPaneFragment;

public class AboutFragment extends ValtatixSecondPaneFragment
{
    public static String FRAGMENT_TAG = "ABOUT_FRAGMENT";
    private final Logger LOG = LoggerFactory.getLogger(AboutFragment.class);
    @BindView(R.id.about_version_value)
    TextView aboutVersionValue;
    @BindView(R.id.about_webview)
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view and the unbinder are stored in inherited fields before the
        // superclass's onCreateView returns.
        view = inflater.inflate(R.layout.fragment_about, container, false);

        unbinder = ButterKnife.bind(this, view);

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The version text is appended after the localized app name with a single space between
        // them.
        aboutVersionValue.setText(getString(R.string.app_name) + " 5.5.5.8.2");

        // Each WebView step has its own try block, so a failure in the settings still lets the
        // license load, and both failures are only logged.
        try
        {
            // Overview mode with a wide viewport fits the loaded page to the screen width.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
        }
        catch(Exception e)
        {
            LOG.error("Error webView.getSettings() on about page " + e);
        }

        try
        {
            webView.loadUrl("file:///android_asset/license.txt");
        }
        catch(Exception e)
        {
            LOG.error("Error loadUrl license.txt on about page " + e);
        }

    }

}
