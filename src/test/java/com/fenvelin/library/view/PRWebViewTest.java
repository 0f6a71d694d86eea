/*
 * Opens MyWebActivity with url, title, theme and data extras, then checks the PRWebView inside it
 * against Robolectric's shadows. It covers the header the screen shows, the headers sent with each
 * load, where each kind of link is sent, and the image chooser round trip. The theme passed to
 * open selects the behaviour: with R.style.MyWebActivity the left button and a redirect to another
 * app step back through history, and with R.style.PRWebActivity the left button closes the screen.
 * Links are tested by calling shouldOverrideUrlLoading directly and reading the next started
 * intent or the last loaded URL. install first makes a package look installed.
 */
package com.fenvelin.library.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.activities.MyWebActivity;

@RunWith(RobolectricTestRunner.class)
public class PRWebViewTest {
    private static final String URL = "https://ads.example/qa";

    /**
     * Builds the activity through its full setup with the given theme. The "data" extra is what
     * later arrives as the data header.
     */
    private static MyWebActivity open(int theme) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebActivity.class)
                .putExtra("url", URL).putExtra("title", "Q&A").putExtra("theme", theme).putExtra("data", "d1");
        return Robolectric.buildActivity(MyWebActivity.class, intent).setup().get();
    }

    @Test
    public void webActivityShowsTitleAndLoadingMarkAndStepsBackOrClosesByTheme() {
        MyWebActivity activity = open(R.style.MyWebActivity);
        PRWebView web = activity.findViewById(R.id.pr_web);
        assertEquals("Q&A", ((TextView) activity.findViewById(R.id.pr_title)).getText().toString());
        WebViewClient client = web.getWebViewClient();
        // The loading mark on the right is shown from page start until page finish.
        client.onPageStarted(web, URL, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pr_right).getVisibility());
        client.onPageFinished(web, URL);
        assertEquals(View.GONE, activity.findViewById(R.id.pr_right).getVisibility());

        // webLeftType false: the left button steps back while there is history; the back key too
        shadowOf(web).pushEntryToHistory("https://ads.example/1");
        shadowOf(web).pushEntryToHistory("https://ads.example/2");
        activity.findViewById(R.id.pr_left).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The activity takes the down press and returns true, but nothing closes until the key
        // comes up.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        // The left button has already used the one step back, so the history is on its first entry
        // and the key closes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // webLeftType true: the left button closes at once
        activity = open(R.style.PRWebActivity);
        web = activity.findViewById(R.id.pr_web);
        shadowOf(web).pushEntryToHistory("https://ads.example/1");
        shadowOf(web).pushEntryToHistory("https://ads.example/2");
        activity.findViewById(R.id.pr_left).performClick();
        // Here the history is ignored: no goBack is made even though a step back was possible.
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewSendsTheCommonHeaders() throws Exception {
        // Marks one of the listed apps as installed, so its InstallStatus entry reads true while
        // the others stay false.
        install("jp.co.fenvelin.android.ninshin");
        MyWebActivity activity = open(R.style.MyWebActivity);
        PRWebView web = activity.findViewById(R.id.pr_web);
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("android", headers.get("os"));
        assertEquals("1.0.0", headers.get("version"));
        assertEquals("sleep_baby", headers.get("app_name"));
        assertEquals("d1", headers.get("data"));
        // The install status travels as a JSON object with ten app entries.
        JSONObject install = new JSONObject(headers.get("InstallStatus"));
        assertEquals(10, install.length());
        assertTrue(install.getBoolean("jp.co.fenvelin.android.ninshin"));
        assertFalse(install.getBoolean("jp.co.fenvelin.android.gussurinbaby"));

        // a link to an outside site gets neither the data nor the install status; the own hosts do
        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/a");
        headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("sleep_baby", headers.get("app_name"));
        assertNull(headers.get("data"));
        assertNull(headers.get("InstallStatus"));
        // A subdomain of the own domain counts as an own host and gets the data header again.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://baby.health-notes.example/b");
        assertEquals("d1", shadowOf(web).getLastAdditionalHttpHeaders().get("data"));
    }

    @Test
    public void webViewRoutesLinksToTheRightIntents() throws Exception {
        install("jp.co.fenvelin.android.ninshin");
        MyWebActivity activity = open(R.style.PRWebActivity);
        PRWebView web = activity.findViewById(R.id.pr_web);
        // Each route is checked by action and data. Store and dynamic links are viewed as given,
        // an intent URI is turned into its https form, and mail links use SENDTO.
        assertRoute(activity, web, "market://details?id=a.b", Intent.ACTION_VIEW, "market://details?id=a.b");
        assertRoute(activity, web, "https://x.page.link/c", Intent.ACTION_VIEW, "https://x.page.link/c");
        assertRoute(activity, web, "intent://x.page.link/c#Intent;scheme=https;end", Intent.ACTION_VIEW, "https://x.page.link/c");
        assertRoute(activity, web, "mailto:a@mail.example", Intent.ACTION_SENDTO, "mailto:a@mail.example");
        // This app was not installed, so the link is sent to its store page, built from the
        // package name.
        assertRoute(activity, web, "https://media.health-notes.example/app_market?name=jintsu", Intent.ACTION_VIEW,
                "market://details?id=jp.co.fenvelin.android.jintsu");
        assertRoute(activity, web, "https://media.health-notes.example/login?to=a", Intent.ACTION_VIEW,
                "https://media.health-notes.example/login?to=a");
        assertRoute(activity, web, "https://baby.health-notes.example/echo_picture/entry", Intent.ACTION_VIEW,
                "https://baby.health-notes.example/echo_picture/entry");
        // This app was installed above, so the link launches it directly and the store is not
        // used.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://media.health-notes.example/app_market?name=ninshin");
        assertEquals("jp.co.fenvelin.android.ninshin", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // any other link loads in place, with the common headers
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://ads.example/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://ads.example/next", shadowOf(web).getLastLoadedUrl());
        assertEquals("sleep_baby", shadowOf(web).getLastAdditionalHttpHeaders().get("app_name"));
        assertFalse(activity.isFinishing());

        // webMode true: a redirect to another app steps back, here closing the screen
        activity = open(R.style.MyWebActivity);
        web = activity.findViewById(R.id.pr_web);
        // With no history to step back through, stepping back closes the activity.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=a.b");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkNoAppOpensTellsTheUserAndStaysOnThePage() {
        // With activity checking on, starting an intent that nothing resolves throws, and the view
        // answers that path with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MyWebActivity activity = open(R.style.MyWebActivity);
        PRWebView web = activity.findViewById(R.id.pr_web);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@mail.example"));
        assertEquals("メールアプリが見つかりません", ShadowToast.getTextOfLatestToast());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://media.health-notes.example/app_market?name=jintsu"));
        assertEquals("開けるアプリが見つかりません", ShadowToast.getTextOfLatestToast());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=a.b"));
        // Three failed links give three toasts: the mail link, the app_market link and the market
        // link.
        assertEquals(3, ShadowToast.shownToastCount());
        // a dynamic link no app takes is not loaded as a page either
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "intent://x.page.link/c#Intent;scheme=https;end"));
        // The start URL is still the last one loaded, so the failed link was not loaded as a page.
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPageImageInputOpensTheChooserAndHandsThePickOrTheCancelBack() {
        MyWebActivity activity = open(R.style.MyWebActivity);
        PRWebView web = activity.findViewById(R.id.pr_web);
        // A one-element array lets the lambda write the result that the test reads afterwards.
        Uri[][] picked = new Uri[1][];
        assertTrue(web.getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request code is the one PRWebView declares, which is how the result is matched back
        // to the chooser.
        assertEquals(PRWebView.INTENT_CODE, request.requestCode);
        assertEquals("画像選択", request.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri image = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked[0]);

        web.getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // picked still held the image from the first round, so null here shows the cancel passed
        // null to the callback.
        assertNull(picked[0]);
    }

    /**
     * Passing url as the assertion message names the link when the action differs.
     */
    private static void assertRoute(MyWebActivity activity, PRWebView web, String url, String action, String data) {
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, url));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, action, started.getAction());
        assertEquals(data, started.getDataString());
    }

    /**
     * Registers the package with a MAIN/LAUNCHER activity, so the package manager reports it
     * installed and can resolve a launch intent for it.
     */
    private static void install(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        pm.installPackage(info);
        ComponentName main = new ComponentName(name, name + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
