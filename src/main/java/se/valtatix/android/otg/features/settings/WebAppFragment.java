/*
 * Shows a web page inside a WebView. It loads the URL passed in its arguments with an HTTP Basic
 * Authorization header and JSESSIONID cookies taken from stored account and session data. Links
 * whose host matches a known base or the start URL's host stay in the WebView, and all other links
 * go to an external ACTION_VIEW activity. While the fragment is resumed, a JavaScript bridge named
 * "Android" lets the page read serialized app data, hide the loading overlay and, through exit or
 * needAuth, ask the host listener to finish. mDestroyed is true between onStop and the next
 * onStart, and it stops that finish callback from firing after the fragment has stopped.
 */
package se.valtatix.android.otg.features.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jboss.resteasy.util.BasicAuthHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.android.otg.shared.utils.AccountException;
import se.valtatix.android.otg.shared.utils.AccountUtils;
import se.valtatix.android.otg.shared.utils.Utils;

public class WebAppFragment extends MainActivityFragment {


    /**
     * Lets the host close this screen when the page asks to leave, or when no URL was given.
     */
    public interface WebappFragmentListener{
        void onWebappSettingsFinish();
    }

    /**
     * Can be null. Every call to it is guarded, so without a listener the page cannot close the
     * screen.
     */
    private WebappFragmentListener mListener;

    public static final String EXTRA_URL = "URL";

    /**
     * These hosts count as in-app in isAppUrl, where any "/" is stripped, and they receive the
     * session cookie in clearAndSetupCookies, where they are passed as written.
     */
    private final String BASE_URL = "app.example";
    private final String BASE_URL2 = "portal-a.example/";
    private final String BASE_URL3 = "portal-b.example/";
    private final String BASE_URL4 = "app-test.example";
    private final String BASE_URL5 = "service.example/";
    /**
     * The page calls the bridge under this name, for example Android.exit(). The same name is used
     * to add and remove it.
     */
    private final String JS_INTERFACE_NAME = "Android";

    private WebView mWebView;

    /**
     * Set in onStop and onDestroy, cleared in onStart. leaveWebApp checks it on the UI thread
     * before notifying the listener.
     */
    private boolean mDestroyed = false;

    private FrameLayout progressBarContainer;

    public static String FRAGMENT_TAG = "WEB_APP_FRAGMENT";

    /**
     * setupWebView reads the progress overlay from this root, so it must be inflated first.
     */
    private View view;

    public void setListener(WebappFragmentListener listener){
        mListener = listener;
    }

    private static final Logger LOG = LoggerFactory.getLogger(WebAppFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        //inflate web app view

        view = inflater.inflate(R.layout.activity_web_app_settings, container, false );


        // Lets cookies also be set for file: scheme URLs.
        android.webkit.CookieManager.setAcceptFileSchemeCookies(true);


        mWebView = (WebView) view.findViewById(R.id.webview);

        // setupWebView also sets the layer type on the mWebView field rather than on its
        // parameter, so mWebView must be assigned before this call.
        setupWebView(mWebView);


        // Runs before loadUrl so the first request already carries the session cookie. On API 22
        // and up it also needs mWebView for third-party cookies.
        clearAndSetupCookies();

        String url = getArguments().getString(EXTRA_URL);

        //if we don't get any url from extra we're probably doing something wierd
        if(url.isEmpty() && mListener != null){
            mListener.onWebappSettingsFinish();
        }

        // Empty when no account is found, in which case the page loads without an Authorization
        // header.
        Map<String, String> headers = getBasicAuthAdditionalHeader();

        mWebView.loadUrl(url, headers);

        return view;
    }

    public void setupWebView(WebView webView){
        //show animation while loading
        progressBarContainer = (FrameLayout) view.findViewById(R.id.progressbar_container);
        // Stays visible until the page calls finishedLoading on the bridge, which hides it after a
        // short delay.
        progressBarContainer.setVisibility(View.VISIBLE);

        LOG.debug("PROGRESS STARTING...");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        //cache for faster load
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        File dir = new File(getActivity().getCacheDir(), "webcache");
        // The result of mkdir is ignored. The path is used whether the directory was just made or
        // already existed.
        dir.mkdir();
        settings.setAppCachePath(dir.getAbsolutePath());
        // With LOAD_NO_CACHE every load goes to the network and the cache is not used for reading.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //render priority
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);


        //HW-accelleration for smoothness
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Hardware layers are used on KitKat and later. Older versions render the WebView in
        // software.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);



        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // In-app URLs load in this same WebView. Returning true means the WebView does not
                // also load the URL itself.
                if(isAppUrl(url)) {
                    view.loadUrl(url);
                    return true;
                }
                // Any other URL goes to whatever app handles ACTION_VIEW. If none exists, the link
                // is only logged. Either way the method returns true, so the WebView never leaves
                // for a foreign host.
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LOG.debug("No activity to open link");
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());


    }


    private boolean isAppUrl(String url){
        String host = Uri.parse(url).getHost();
        if(host == null) return false;
        for(String base : new String[]{BASE_URL, BASE_URL2, BASE_URL3, BASE_URL4, BASE_URL5}){
            if(host.equalsIgnoreCase(base.replace("/", ""))) return true;
        }
        String startUrl = getArguments() != null ? getArguments().getString(EXTRA_URL) : null;
        String startHost = startUrl != null ? Uri.parse(startUrl).getHost() : null;
        return host.equalsIgnoreCase(startHost);
    }

    /**
     * From API 22 on, cookies are accepted (including third-party cookies for mWebView), set for
     * each base and flushed to storage, while existing cookies are kept. Older versions sync
     * through CookieSyncManager: they first remove all cookies and session cookies, then set the
     * cookie for each base and for SettingsFragment.BASE_WEBAPP, and sync at the end.
     */
    public void clearAndSetupCookies(){
        //api22 and up has a new cookie manager
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            android.webkit.CookieManager.getInstance().setAcceptCookie(true);
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            // Each getSessionCookie call reads the session from preferences again.
            android.webkit.CookieManager.getInstance().setCookie(BASE_URL, getSessionCookie());
            android.webkit.CookieManager.getInstance().setCookie(BASE_URL2, getSessionCookie());
            android.webkit.CookieManager.getInstance().setCookie(BASE_URL3, getSessionCookie());
            android.webkit.CookieManager.getInstance().setCookie(BASE_URL4, getSessionCookie());
            android.webkit.CookieManager.getInstance().setCookie(BASE_URL5, getSessionCookie());
            android.webkit.CookieManager.getInstance().flush();

        }else{
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getActivity());
            cookieSyncManager.startSync();

            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(BASE_URL, getSessionCookie());
            cookieManager.setCookie(BASE_URL2, getSessionCookie());
            cookieManager.setCookie(BASE_URL3, getSessionCookie());
            cookieManager.setCookie(BASE_URL4, getSessionCookie());
            cookieManager.setCookie(BASE_URL5, getSessionCookie());
            cookieManager.setCookie(SettingsFragment.BASE_WEBAPP, getSessionCookie());

            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    /**
     * Created in stopLoadingAnimation, and each call replaces it. onPause removes pending
     * callbacks only from the latest one.
     */
    Handler stopLoadingAnimationHandler = null;
    Runnable stopLoadingAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // getActivity returns null once the fragment is detached, so the hide is skipped
            // rather than run on a missing activity.
            if(getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checks progressBarContainer for null, since the runnable can fire before
                    // setupWebView has assigned it.
                    if(progressBarContainer != null)
                        progressBarContainer.setVisibility(View.GONE);
                }
            });

        }
    };

    /**
     * Called from the JavaScript bridge. The Handler binds to whichever thread calls this, so the
     * runnable moves its work to the UI thread itself. The 120 ms delay runs before the overlay is
     * hidden.
     */
    public void stopLoadingAnimation(){
        //do this after a short delay to be sure

        stopLoadingAnimationHandler = new Handler();
        stopLoadingAnimationHandler.postDelayed(stopLoadingAnimationRunnable, 120);
    }

    private Map<String, String> getBasicAuthAdditionalHeader(){
        Map<String, String> headers = new HashMap<String, String>();

        try {
            // If no account is available, AccountException is printed and the map stays empty
            // instead of the load failing.
            Account account = AccountUtils.getAccount(getActivity().getApplicationContext());
            headers.put("Authorization", getBasicAuthHeader(account));
        } catch (AccountException e) {
            e.printStackTrace();
        }

        return headers;
    }

    /*
	*
	* Leaves webapp if triggered via javascript call
	* */
    private void leaveWebApp(){
        // Called from bridge methods, which do not run on the UI thread, so the work is posted to
        // the UI thread. It does nothing if the activity is already finishing. The bridge is
        // removed before the listener is notified, so the page gets no further Android calls.
        if(!getActivity().isFinishing()){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mDestroyed){
                        unregisterJSInterface();
                        if(mListener !=null)
                            mListener.onWebappSettingsFinish();

                    }
                }
            });
        }
    }

    private void unregisterJSInterface(){
        // mWebView is still null if onPause runs before the view has been created.
        if(mWebView !=null)
            mWebView.removeJavascriptInterface(JS_INTERFACE_NAME);
    }

    /**
     * Reads the account password from AccountManager. BasicAuthHelper joins it with account.name
     * into a Basic authorization header value.
     */
    private String getBasicAuthHeader(Account account){
        AccountManager am = AccountManager.get(getActivity());
        String password = am.getPassword(account);

        return BasicAuthHelper.createHeader(account.name,password);
    }

    static CookieManager msCookieManager = new CookieManager();

    /**
     * Reads "tvx-session" from the multi-process preferences and returns it in the form
     * "JSESSIONID=<session>" for each setCookie call.
     */
    private String getSessionCookie(){
        SharedPreferences sharedPreferences = Utils.getMultiProcessSharedPreferences(getActivity());
        String session = sharedPreferences.getString("tvx-session", null);

        return "JSESSIONID="+session;
    }

    @Override
    public void onStart(){
        super.onStart();

        // Re-arms leaveWebApp after a stop, so the bridge's exit can notify the listener again.
        mDestroyed = false;
    }
    @Override
    public void onStop(){
        super.onStop();
        mDestroyed = true;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        mDestroyed = true;
    }
    @Override
    public void onPause(){
        super.onPause();
        // The bridge is only present while the fragment is resumed. onResume adds it back.
        unregisterJSInterface();

        if( stopLoadingAnimationHandler != null && stopLoadingAnimationRunnable != null){
            // Cancels a pending overlay hide, so it does not run while the fragment is paused.
            stopLoadingAnimationHandler.removeCallbacks(stopLoadingAnimationRunnable);
        }

    }
    @Override
    public void onResume(){
        super.onResume();

        // Adds a new handler each time the fragment resumes, under the same name that onPause
        // removed.
        if(mWebView != null){
            AndroidJSHandler handler = new AndroidJSHandler(mWebView);
            mWebView.addJavascriptInterface(handler, JS_INTERFACE_NAME);
        }

    }



    /*
	* javascript handler interface
	* */
    public class AndroidJSHandler {
        private View mView;
        /**
         * Receives the WebView that this handler serves as a bridge for.
         */
        AndroidJSHandler(View view){
            mView = view;
        }

        /*
		* JS methods
		* */
        //exit via the exit button
        @JavascriptInterface
        public void exit() {
            //call main
            leaveWebApp();
        }

        //called when needing authentication
        @JavascriptInterface
        public void needAuth() {
            //call main
            leaveWebApp();
        }

        /**
         * The page signals that it has finished loading. The overlay is then hidden with a delay,
         * not right away.
         */
        @JavascriptInterface
        public void finishedLoading(){
            LOG.debug("androidfinishedloading");


            //stop loading animation
            stopLoadingAnimation();

        }

        @JavascriptInterface
        public String getExtensionKey(){
            // Returns the logged-in key serialized to a string by Utils, for the page to parse.
            return Utils.getObjectSerializedToString(ValtatixApplication.getLoggedInKey());
        }

        @JavascriptInterface
        public String getProfiles(){
            LOG.debug("Android.getProfiles");
            // Copies the list into a LinkedList before serializing it. A null list gives ""
            // instead of a serialized value. getExtensions, getQueues and getChats do the same.
            List profiles = ValtatixApplication.getLoggedInExtension().getProfiles();
            if(profiles!=null)
                return Utils.getObjectSerializedToString(new LinkedList<>(profiles));
            else return "";
        }

        @JavascriptInterface
        public String getExtensions(){
            LOG.debug("Android.getExtensions");
            List extensions = ValtatixApplication.getAPIClient().getCache().getExtensions();
            if(extensions!=null)
                return Utils.getObjectSerializedToString(new LinkedList<>(extensions));
            else return "";
        }

        @JavascriptInterface
        public String getQueues(){
            LOG.debug("Android.getQueues");

            List queues = ValtatixApplication.getAPIClient().getCache().getQueues();
            if(queues!=null)
                return Utils.getObjectSerializedToString(new LinkedList<>(queues));
            else return "";
        }

        @JavascriptInterface
        public String getChats(){
            LOG.debug("Android.getChats");
            List chatSessions = ValtatixApplication.getAPIClient().getCache().getChatSessions();
            if(chatSessions !=null)
                return Utils.getObjectSerializedToString(new LinkedList<>(chatSessions));
            else return "";
        }
        @JavascriptInterface
        public String getCustomer(){
            LOG.debug("Android.getCustomer");

            // Reads the customer from the cache once for the null check and again to serialize it.
            // "" means no customer is cached.
            if(ValtatixApplication.getAPIClient().getCache().getCustomer()!=null) {
                return Utils.getObjectSerializedToString((ValtatixApplication.getAPIClient().getCache().getCustomer()));
            }
            else return "";
        }
        @JavascriptInterface
        public String getExtension(){
            return Utils.getObjectSerializedToString(ValtatixApplication.getLoggedInExtension());
        }

        class Error{
            private String message;
            public Error(){

            }
            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }
        }
    }
}
