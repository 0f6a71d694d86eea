/*
 * Attaches a common set of request headers to every page load and sends links that should leave
 * the view to other apps, the Play Store or the mailer. Both loadUrl overloads rebuild mHeader
 * through createHeader, then strip private entries with removePrivateHeaders before calling
 * WebView. Ordinary links caught by the client are reloaded through loadUrl(url, mHeader), so each
 * navigation gets a freshly built header map. File chooser requests go to the host Activity, which
 * must hand the result back through showImage.
 */
package com.fenvelin.library.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenvelin.library.R;
import com.fenvelin.library.core.PRAnalytics;
import com.fenvelin.library.core.PRSystemConsts;
import com.fenvelin.library.core.PRSystemDatabase;
import com.fenvelin.library.util.PRLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view that displays web pages.
 *
 * Adds common request headers and handles redirects to other apps.
 *
 */
public class PRWebView extends WebView {
    /**
     * Request code for showing the chosen image
     *
     */
    public static final int FILECHOOSER_RESULTCODE = 10000;

    /**
     * Intent Code
     *
     */
    public static final int INTENT_CODE = 10001;

    /**
     * Listener
     *
     */
    public interface Listener {
        /**
         * Callbacks run only while a listener is set; onRedirect's transition flag is true for
         * intent, market and dynamic links and false for the two fixed pages opened in another
         * activity.
         */
        void onPageStartedLogic(WebView view, String url, Bitmap favicon);
        void onPageFinishedLogic(WebView view, String url);
        void onRedirect(String url,boolean transition);
    }

    /**
     * Pending chooser callback, set by openFileChooser and consumed once in showImage; a second
     * request before a result overwrites it.
     */
    private ValueCallback<Uri> mUploadMessage = null;
    private String mImg = null;
    /**
     * Sent as the "data" header only when non-null, and only to the hosts allowed by
     * removePrivateHeaders.
     */
    private String mData = null;
    /**
     * Rebuilt on each load; because createHeader copies this map before setCommonHeader refills
     * it, entries removed for a foreign host are restored on the next load.
     */
    private Map<String, String> mHeader = null;
    /**
     * Fixed by the first load whose URL has a host; while the first URLs have no host it stays
     * null and the next real host becomes it.
     */
    private String mHost = null;
    private Listener listener = null;

    /**
     * WebViewClient that handles redirects and app links
     *
     */
    private class PRWebViewClient extends WebViewClient {
        // Kept in this order, so that openApp tries sleep_baby before sleep, its prefix.
        private final Map<String, String> appList = new LinkedHashMap<String, String>() {{
            // Keys are URL prefixes tested with startsWith in insertion order; values are the
            // package names to launch or look up in the store.
            put("https://media.health-notes.example/app_market?name=ninshin", "jp.co.fenvelin.android.ninshin");
            put("https://media.health-notes.example/app_market?name=jintsu", "jp.co.fenvelin.android.jintsu");
            put("https://media.health-notes.example/app_market?name=jyunyuhnote", "jp.co.fenvelin.android.babynote");
            put("https://media.health-notes.example/app_market?name=step_rinyushoku", "jp.co.fenvelin.android.stepbabyfood");
            put("https://media.health-notes.example/app_market?name=lovebaby", "jp.co.fenvelin.android.love_baby");
            put("https://media.health-notes.example/app_market?name=sleep_baby", "jp.co.fenvelin.android.gussurinbaby");
            put("https://media.health-notes.example/app_market?name=sleep", "jp.co.fenvelin.android.gussurin");
            put("https://media.health-notes.example/app_market?name=ketsuatsu", "jp.co.fenvelin.android.bpnote");
            put("https://media.health-notes.example/app_market?name=okusuri", "jp.co.fenvelin.android.okusurinote");
            put("https://media.health-notes.example/app_market?name=tsuuin_note", "jp.karadanote.tsuin_note");
        }};


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view,url,favicon);

            // The super call runs first, so the listener sees the page after the default handling.
            if (listener != null) {
                listener.onPageStartedLogic(view,url,favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view,url);

            if (listener != null) {
                listener.onPageFinishedLogic(view,url);
            }

        }
        /**
         * Handle the URL loading ourselves
         *
         * @param webView webView
         * @param request request
         * @return true if the loading was handled
         */
        @Override        
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // Both overloads funnel into one method, so newer and older WebView versions route
            // links the same way.
            return doOverrideUrlLoading(webView, request.getUrl().toString());
        }
		
        @Override        
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return doOverrideUrlLoading(webView, url);
        }

        /**
         * Handle the URL loading ourselves
         *
         * Opens other apps, the mailer or reloads inside this view with the common headers
         *
         * @param webView webView
         * @param url URL
         * @return true if the loading was handled
         */
        private boolean doOverrideUrlLoading(WebView webView, String url) {
            // Debug log of the URL and whether the view has back history.
            PRLog.d("appmaker",String.format("---%s---%s---",url,String.valueOf(webView.canGoBack())));

            // intent://形式のFirebaseリンクは外部アプリで遷移
            if(url.startsWith("intent://") && isDynamicLink(Uri.parse(url))){
                // Any exception from parsing or starting the activity is swallowed; the method
                // still returns true, so an intent link that fails is dropped rather than loaded
                // as a page.
                try{
                    // URLスキームからIntent生成
                    Intent intent = Intent.parseUri(url , Intent.URI_INTENT_SCHEME);
                    if (intent != null){
                        // データURLを取り出す
                        String browserFallbackUrl = intent.getDataString();

                        // Only the intent's data URL is opened with ACTION_VIEW; if no activity
                        // handles it, the catch below skips onRedirect.
                        if (browserFallbackUrl != null) {
                            // データURLを外部アプリで開く
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(browserFallbackUrl));
                            getContext().startActivity(intent2);

                            if(listener != null) listener.onRedirect(url, true);

                            return true;
                        }
                    }
                } catch (Exception ignored){}

                // 何もせずreturn (handled: the view does not load the intent: scheme itself)
                return true;
            }

            // google PlayストアかFirebaseDeepLinkの場合は別アプリで遷移
            if(url.startsWith("market:") || isDynamicLink(Uri.parse(url))){
                // リンク先のアプリを起動
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // With no app for the link a toast is shown and onRedirect is skipped, but the
                // link is still reported as handled.
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), R.string.pr_no_app, Toast.LENGTH_LONG).show();
                    return true;
                }

                if(listener != null) listener.onRedirect(url, true);
                return true;
            }

            // Returns true whether or not a mail app was found, so a mailto link never loads in
            // the view.
            if (url.startsWith("mailto:")) {
                // 標準のメーラーを起動
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), R.string.pr_no_mail_app, Toast.LENGTH_LONG).show();
                }
                return true;
            }

            Uri urlUri = Uri.parse(url);
            if (urlUri != null) {
                // This page must match exactly, while the login page below matches any URL with
                // that prefix; both leave the view without loading it here.
                if (url.equals("https://baby.health-notes.example/echo_picture/entry")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, urlUri);                             
                    getContext().startActivity(intent);

                    if(listener != null) listener.onRedirect(url, false);
                } else if (url.startsWith("https://media.health-notes.example/login")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, urlUri);
                    getContext().startActivity(intent);

                    if(listener != null) listener.onRedirect(url, false);
                } else if (!openApp(url)) {
                    if(urlUri.getHost() != null && urlUri.getHost().endsWith("health-notes.example")){
                        PRAnalytics.getInstance().log("WebView", url, "");
                    }

                    // Loads with the current headers as a base; the final return true stops
                    // WebView from also loading the original request without them.
                    loadUrl(url, mHeader);
                }
            }

            return true;

        }

        /**
         * True for the dynamic-link host itself or any subdomain, so "x.page.link" matches but
         * "notpage.link" does not; a null URI or host gives false.
         */
        private boolean isDynamicLink(Uri uri) {
            String host = (uri != null) ? uri.getHost() : null;
            return host != null && (host.equals("page.link") || host.endsWith(".page.link"));
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            handler.proceed("YOUR_AUTH_USER", "YOUR_AUTH_PASSWORD");
        }

        /**
         * The first matching prefix wins. An installed app is launched; if the package is missing,
         * its store page opens instead, and a toast shows if no store app exists. Returns true
         * whenever a prefix matched, whatever happened next.
         */
        private boolean openApp(String url) {
            for (String key : appList.keySet()) {
                if (url.startsWith(key)) {
                    String packageName = appList.get(key);
                    try {
                        getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
                        getContext().startActivity(getContext().getPackageManager().getLaunchIntentForPackage(packageName));
                    } catch (PackageManager.NameNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + packageName));
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            Toast.makeText(getContext(), R.string.pr_no_app, Toast.LENGTH_LONG).show();
                        }
                    }

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attributes
     */
    public PRWebView(Context context, AttributeSet attrs) {
        // Only the XML-inflation constructor exists, so the view is created from a layout.
        super(context, attrs);

        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollbarOverlay(true);
        setHorizontalScrollbarOverlay(true);
        setHorizontalScrollbarOverlay(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setGeolocationEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        // Remote debugging is enabled only for debuggable builds, read from the application flags.
        setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        setWebViewClient(new PRWebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog,
                                          boolean isUserGesture, final Message resultMsg) {
                // The popup WebView is not added to any layout; its client hands each URL to this
                // view's loadUrl, so popup content opens here with the common headers.
                WebView result = new WebView(getContext());
                result.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        loadUrl(url);
                        return true;
                    }
                });

                // The new view must be placed in the transport before sendToTarget, which delivers
                // it to the page that asked for the window.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(result);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Adapts the single-Uri chooser to the array callback; a cancelled pick passes
                // null, which WebView reads as no file chosen.
                openFileChooser(uri -> filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri}));
                return true;
            }

            // These overloads carry no @Override; they match signatures older WebView versions
            // call, and all lead to the single-argument version.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            // The context must be an Activity or the cast throws; the result comes back to that
            // Activity with INTENT_CODE, and it must forward it to showImage.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "画像選択"), INTENT_CODE);
            }
        });
    }

    /**
     * Load URL
     *
     * @param url URL
     */
    @Override
    public void loadUrl(String url) {
        // Starts from an empty map, so headers from earlier loads are not kept.
        createHeader();
        removePrivateHeaders(url);

        super.loadUrl(url,mHeader);
    }

    /**
     * Load URL
     *
     * @param url URL
     */
    @Override
    public void loadUrl(java.lang.String url, java.util.Map<java.lang.String,java.lang.String> additionalHttpHeaders) {
        // The caller's map is copied, not changed; a null map would make the HashMap constructor
        // throw.
        createHeader(additionalHttpHeaders);
        removePrivateHeaders(url);

        super.loadUrl(url,mHeader);
    }

    /**
     * Dispatches on request code and ignores any other. For INTENT_CODE the picked Uri, or null
     * when cancelled or without data, is delivered once and the callback cleared.
     */
    public void showImage(final int requestCode, final int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The javascript: URL has no host, so removePrivateHeaders keeps every header for
                // it.
                loadUrl("javascript:showImage('" + mImg + "');");
            }
        } else if (requestCode == INTENT_CODE) {
            // Null when no chooser is pending, such as a repeated result.
            if (mUploadMessage == null) {
                return;
            }

            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    public void createHeader() {
        mHeader = new HashMap<>();

        setCommonHeader();
    }

    public void createHeader(Map<String, String> orgHeader) {
        mHeader = new HashMap<>(orgHeader);

        setCommonHeader();
    }

    /**
     * Common entries overwrite same-named keys from a caller's map. "version" is left out if the
     * package lookup fails; "app_name" comes from system record 1.
     */
    private void setCommonHeader() {
        mHeader.put("os","android");
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            // バージョン名の取得
            mHeader.put("version", info.versionName);
        } catch (PackageManager.NameNotFoundException ignored){
        }

        mHeader.put("app_name", PRSystemDatabase.getInstance().selectSystem(1L));

        if (mData != null) {
            mHeader.put("data", mData);
        }

        // Other app
        JSONObject installJson = new JSONObject();
        // Each listed package maps to true if installed or false if not, giving a JSON text such
        // as {"pkgA":true,"pkgB":false}.
        for (int i = 0; i < PRSystemConsts.INSTALL_MY_APP_LIST.length; ++i) {
            try {
                getContext().getPackageManager().getPackageInfo(PRSystemConsts.INSTALL_MY_APP_LIST[i], PackageManager.GET_META_DATA);
                installJson.put(PRSystemConsts.INSTALL_MY_APP_LIST[i], true);
            } catch (JSONException ignored) {
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    installJson.put(PRSystemConsts.INSTALL_MY_APP_LIST[i], false);
                } catch (JSONException ignored) {}
            }
        }
        mHeader.put("InstallStatus", installJson.toString());
    }

    /**
     * The data header and the install status of the sister apps go only to the app's own hosts:
     * the host of the first URL this view is given, and the company's health-notes.example.
     */
    private void removePrivateHeaders(String url) {
        String host = (url != null) ? Uri.parse(url).getHost() : null;
        // Example: a first load of a.com sets mHost; a later load of b.org drops "data" and
        // "InstallStatus"; loading a.com again rebuilds and keeps them.
        if (mHost == null) mHost = host;
        // A URL without a host, such as a javascript: call, keeps the full header set.
        if (host == null || host.equals(mHost) || host.equals("health-notes.example") || host.endsWith(".health-notes.example")) {
            return;
        }
        mHeader.remove("data");
        mHeader.remove("InstallStatus");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next load, when the headers are rebuilt.
     */
    public void setmData(String mData) {
        this.mData = mData;
    }
}
