/*
 * Tests the question screen. With a null FAQ URL its button is hidden. Send builds a mailto intent
 * whose subject joins the app name and the chosen topic, and whose body puts device and app
 * details after the message. With no mail app a toast tells the user.
 */
package com.fenvelin.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenvelin.android.gussurin.R;

@RunWith(RobolectricTestRunner.class)
public class PRQuestionFragmentTest {

    /**
     * The three resource arguments are NO_RESOURCE; idling the main looper runs the commit, so the
     * fragment's view exists when it is returned.
     */
    private static View show(FragmentActivity activity, String faqUrl) {
        PRQuestionFragment fragment = PRQuestionFragment.newInstance(faqUrl, "ぐっすリン", "support@mail.example",
                PRQuestionFragment.NO_RESOURCE, PRQuestionFragment.NO_RESOURCE, PRQuestionFragment.NO_RESOURCE);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    @Test
    public void sendBuildsTheMailAndANullFaqUrlHidesItsButton() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View view = show(activity, null);
        assertEquals(View.GONE, view.findViewById(R.id.question_button).getVisibility());
        ((EditText) view.findViewById(R.id.mail_message)).setText("音が止まります");
        ((Spinner) view.findViewById(R.id.topic_spinner)).setSelection(1);
        view.findViewById(R.id.send_button).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("ぐっすリン(android):不具合の報告", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("音が止まります\n\n\nMODEL:"));
        // The body ends with the SDK level and version code and name of the test environment, each
        // after a blank line.
        assertTrue(body, body.endsWith("\n\nOS VERSION:35\n\nappVersionCode:1\n\nappVersionName:1.0.0"));

        // A second fragment is added over the first; with a URL its button is shown and opens that
        // URL as intent data.
        view = show(activity, "https://ads.example/faq");
        view.findViewById(R.id.question_button).performClick();
        assertEquals("https://ads.example/faq", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendWithNoMailAppTellsTheUser() {
        // With checkActivities on, starting an intent that no installed activity handles fails,
        // which here means no mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        show(activity, null).findViewById(R.id.send_button).performClick();
        assertEquals("メールアプリが見つかりません", ShadowToast.getTextOfLatestToast());
    }
}
