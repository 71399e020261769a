package se.valtatix.android.otg.features.settings;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;

/**
 * Shows the page given under the "URL" extra in a WebView with JavaScript on, titled by the
 * "TITLE" extra. Subclasses register their JavaScript interfaces in addJsHandler and load url.
 */
public abstract class BaseWebActivity extends ValtatixActivity {

    /**
     * Read only in onCreate. A missing "URL" extra leaves url null, and nothing here loads it.
     */
    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_TITLE = "TITLE";

    protected WebView mWebView;
    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);

        url = getIntent().getStringExtra(EXTRA_URL);
        // Needs a theme with an action bar. Otherwise getSupportActionBar gives null and the next
        // line throws.
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // Home is reported to onOptionsItemSelected as android.R.id.home.
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Runs last, so subclasses add their interfaces to a WebView that already has JavaScript
        // and its client set.
        addJsHandler();
    }

    public abstract void addJsHandler();
}
