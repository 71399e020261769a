/*
 * Web activity that loads the url held by its BaseWebActivity parent and exposes a JavaScript
 * bridge named Android to the page. The page calls closeWebView to end the flow as completed,
 * while back press or the toolbar home button end it as cancelled. Both paths remove the bridge,
 * log an analytics event and finish the activity.
 */
package se.valtatix.android.otg.features.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.AnalyticsHelper;

public class PremiumWebview extends BaseWebActivity {

    public static final String PREMIUM_URL = "https://shop.example/sv-se/premium-features/";

    private static final Logger LOG = LoggerFactory.getLogger(PremiumWebview.class);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the url field once super.onCreate has run.
        mWebView.loadUrl(url);
    }

    @Override
    public void addJsHandler() {

        AndroidJSHandler androidJSHandler = new AndroidJSHandler(mWebView);
        // Scripts in the page reach the handler as Android, for example Android.closeWebView().
        mWebView.addJavascriptInterface(androidJSHandler, "Android");
    }

    public class AndroidJSHandler {
        private View mView;

        AndroidJSHandler(final View view) {
            mView = view;
        }

        @JavascriptInterface
        public void closeWebView() {
            // JavaScript interface methods are called on a WebView background thread, so the work
            // is handed to closeActivity, which moves it onto the UI thread.
            closeActivity();
        }

        class Error {
            private String message;

            public String getMessage() {
                return message;
            }

            public void setMessage(final String message) {
                this.message = message;
            }
        }
    }

    private void closeActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unregisterJSInterface();
                AnalyticsHelper.trackEvent(getResources().getString(R.string.analytics_category_premium_license_upgrade),
                        getString(R.string.analytics_label_click_premium_license_upgrade_complete),
                        getResources().getString(R.string.analytics_action_click_premium_license_upgrade_complete));
                finish();
            }
        });
    }


    /**
     * The null check lets this run even when the WebView is gone.
     */
    private void unregisterJSInterface() {
        if (mWebView != null) {
            mWebView.removeJavascriptInterface("Android");
        }
    }

    @Override public void onBackPressed() {
        AnalyticsHelper.trackEvent(getResources().getString(R.string.analytics_category_premium_license_upgrade),
                getString(R.string.analytics_label_click_Premium_license_upgrade_cancelled),
                getResources().getString(R.string.analytics_action_click_premium_license_upgrade_cancelled));
        unregisterJSInterface();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // Home is routed through onBackPressed, so it also logs the cancelled event and
            // finishes.
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
