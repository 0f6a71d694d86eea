/*
 * Shows the recommendation dialog only on the first call, using a preference flag that defaults to
 * true and is set to false before the dialog is shown.
 */
package jp.co.fenvelin.android.gussurin.utils;

import androidx.fragment.app.FragmentActivity;

import jp.co.fenvelin.android.gussurin.fragments.RecommendDialogFragment;

public class TutorialManager {

    public static void showMusicTutorial(FragmentActivity activity) {
        // 音楽一覧画面のチュートリアルダイアログを表示
        if(SharedPreferenceWrapper.getBoolean(activity, SharedPreferenceWrapper.KEY_SHOW_MUSIC_TUTORIAL, true)) {
            // すでにダイアログは表示されたことを記録
            SharedPreferenceWrapper.saveBoolean(activity, SharedPreferenceWrapper.KEY_SHOW_MUSIC_TUTORIAL, false);

            // 画面上に表示
            RecommendDialogFragment dialog = new RecommendDialogFragment();
            // The "recommend" tag identifies the dialog in the fragment manager.
            dialog.show(activity.getSupportFragmentManager(), "recommend");
        }
    }
}
