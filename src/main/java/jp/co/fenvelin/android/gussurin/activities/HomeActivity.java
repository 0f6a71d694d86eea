/*
 * Home screen with two tabs, sound and setting, that swap a fragment inside tab_content and mark
 * the tapped tab as selected. Creating the activity binds the media player service and starts a
 * fragment tracer, and destroying it closes the service manager and stops the tracer. A back press
 * goes first to a fragment tagged web, then to the back stack, and otherwise finishes the
 * activity.
 */
package jp.co.fenvelin.android.gussurin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.co.fenvelin.android.gussurin.MediaPlayerServiceManager;
import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.fragments.SettingFragment;
import jp.co.fenvelin.android.gussurin.fragments.SoundFragment;
import jp.co.fenvelin.android.gussurin.fragments.WebViewFragment;
import jp.co.fenvelin.android.gussurin.utils.FragmentPerformanceTracer;

public class HomeActivity extends AppCompatActivity implements WebViewFragment.WebFragmentCallback {
    private FragmentPerformanceTracer performanceTracer = new FragmentPerformanceTracer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        ButterKnife.bind(this);

        performanceTracer.start(this);

        // Binding here and closing in onDestroy ties the players' life to this activity, because
        // the service removes its tracks when the last client unbinds.
        MediaPlayerServiceManager.start(this);

        // After recreation the fragment manager restores the previous fragment, so the sound tab
        // is set up only on a fresh start.
        if (savedInstanceState == null) {
            SoundFragment fragment = new SoundFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab_content, fragment, "tab_sound")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();

            selectTab(findViewById(R.id.tab_sound));
        }
    }

    @OnClick(R.id.tab_sound)
    public void clickSound(View v) {
        // Each tap builds a new fragment and replaces the current one, even when the same tab is
        // already shown.
        selectTab(v);

        SoundFragment fragment = new SoundFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tab_content, fragment, "tab_sound")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    @OnClick(R.id.tab_setting)
    public void clickSetting(View v) {
        selectTab(v);

        SettingFragment fragment = new SettingFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tab_content, fragment, "tab_setting")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds and stops the service, which releases the players through the service's
        // onUnbind.
        MediaPlayerServiceManager.close();

        performanceTracer.stop(this);
    }

    /**
     * Clears the selection on every child of tab_container before selecting tab, so one tab looks
     * selected when tab is one of those children.
     */
    private void selectTab(View tab) {
        LinearLayout tabContainer = findViewById(R.id.tab_container);
        for (int i=0; i<tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);

            child.setSelected(false);
        }

        tab.setSelected(true);
    }

    @Override
    public void onBackPressed() {
        // WebViewFragmentが存在する場合はWebViewFragment側の戻る処理に任せる
        if(getSupportFragmentManager().findFragmentByTag("web") != null) {
            ((WebViewFragment)getSupportFragmentManager().findFragmentByTag("web")).clickBack(null);
        } else {
            // Tab switches in this class add no back-stack entries, so back on a tab finishes the
            // activity unless another screen pushed an entry.
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
        }
    }

    /**
     * Called by WebViewFragment through its callback; the sound tab's list is closed only when
     * that fragment is still found under its tag.
     */
    @Override
    public void onBackClicked() {
        SoundFragment fragment = (SoundFragment) getSupportFragmentManager().findFragmentByTag("tab_sound");
        if (fragment != null) {
            fragment.closePresentList();
        }
    }
}
