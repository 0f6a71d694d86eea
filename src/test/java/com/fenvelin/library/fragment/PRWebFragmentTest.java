/*
 * Drives three web fragments inside a Robolectric FragmentActivity and checks their views against
 * a shadowed web view. Each fragment is added through show, which puts it on the back stack, so
 * popping it shows up as a back stack count of zero. The shadow keeps a history list and counts
 * goBack, goForward and reload calls. The tests push entries into that list and call the
 * WebViewClient callbacks themselves, then read the buttons, the spinner and the back stack.
 */
package com.fenvelin.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvelin.library.core.PRNoHeaderWebFragment;
import com.fenvelin.library.core.PRSimpleWebFragment;
import com.fenvelin.library.view.PRWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import jp.co.fenvelin.android.gussurin.R;

@RunWith(RobolectricTestRunner.class)
public class PRWebFragmentTest {
    private static final String URL = "https://ads.example/page";

    /**
     * Adds the fragment over the activity's content with a back stack entry, then runs the main
     * looper until idle. The commit is asynchronous, so getView would still be null right after
     * it.
     */
    private static FragmentManager show(FragmentActivity activity, Fragment fragment) {
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return fm;
    }

    @Test
    public void webFragmentButtonsFollowTheHistoryAndPullRefreshes() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a phone's screen is
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The test later expects "News" in the title, URL as the loaded page and "d1" sent as the
        // data header.
        PRWebFragment fragment = PRWebFragment.newInstance("News", URL, null, 0, "d1");
        FragmentManager fm = show(activity, fragment);
        View view = fragment.getView();
        PRWebView web = view.findViewById(R.id.pr_web);
        assertEquals("News", ((TextView) view.findViewById(R.id.pr_title)).getText().toString());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("d1", shadowOf(web).getLastAdditionalHttpHeaders().get("data"));

        // Two entries leave the history on the second one, so back is possible and forward is not.
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory(URL + "/2");
        // The fragment's client reads the history here, and nothing calls it on the test's behalf,
        // so each change of history is followed by this call.
        web.getWebViewClient().onPageFinished(web, URL);
        assertTrue(view.findViewById(R.id.pr_back).isEnabled());
        assertFalse(view.findViewById(R.id.pr_forward).isEnabled());
        // Moves the shadow history to the first entry, so after the next onPageFinished back turns
        // off and forward turns on.
        view.findViewById(R.id.pr_back).performClick();
        web.getWebViewClient().onPageFinished(web, URL);
        assertFalse(view.findViewById(R.id.pr_back).isEnabled());
        assertTrue(view.findViewById(R.id.pr_forward).isEnabled());
        view.findViewById(R.id.pr_forward).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());

        // a pull shows the spinner and, once it has settled, tells the layout's listener
        SwipeRefreshLayout swipe = view.findViewById(R.id.swipelayout);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its listener, so the private field is read and
        // onRefresh is called as a finished pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // The spinner stays on while the reload runs and is cleared only by the next finished
        // page.
        assertTrue(swipe.isRefreshing());
        web.getWebViewClient().onPageFinished(web, URL);
        assertFalse(swipe.isRefreshing());

        // the back key, as the activity's window dispatches it, steps back, then pops the fragment
        back(activity);
        // One goBack came from the button. Forward had moved the history back to the second entry,
        // so this key makes the second goBack.
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        back(activity);
        // The pop posted by the back press only takes effect once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fm.getBackStackEntryCount());
    }

    /**
     * The activity acts on the back key when it comes up after a tracked down press, so both
     * events are sent.
     */
    private static void back(FragmentActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void simpleAndNoHeaderWebFragmentsNeedAUrlAndBackPops() {
        // Created without arguments, neither fragment has a URL. Each is shown in its own new
        // activity and must throw before anything loads.
        for (Fragment bare : new Fragment[]{new PRSimpleWebFragment(), new PRNoHeaderWebFragment()}) {
            try {
                show(Robolectric.buildActivity(FragmentActivity.class).setup().get(), bare);
                fail(bare + " showed without a URL");
            } catch (IllegalArgumentException refused) {
                assertEquals("please set url!", refused.getMessage());
            }
        }

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PRSimpleWebFragment simple = PRSimpleWebFragment.createNewInstance(URL);
        FragmentManager fm = show(activity, simple);
        PRWebView web = simple.getView().findViewById(R.id.webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory(URL + "/2");
        // With two history entries the left button steps back, and the fragment stays: the back
        // stack still holds one entry.
        simple.getView().findViewById(R.id.left_button).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, fm.getBackStackEntryCount());
        // The history is now on its first entry with nothing left behind it, so the same button
        // pops the fragment.
        simple.getView().findViewById(R.id.left_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fm.getBackStackEntryCount());

        // the header-less one steps back on a redirect when the activity's theme says webMode
        PRNoHeaderWebFragment noHeader = PRNoHeaderWebFragment.createNewInstance(URL);
        show(activity, noHeader);
        web = noHeader.getView().findViewById(R.id.webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // Under the activity's default theme, a redirect to another app leaves the fragment on the
        // back stack.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=a.b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fm.getBackStackEntryCount());
        // After this theme is set, the same redirect steps back, and with no history that pops the
        // fragment.
        activity.setTheme(R.style.MyWebActivity);
        web.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=a.b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fm.getBackStackEntryCount());
    }
}
