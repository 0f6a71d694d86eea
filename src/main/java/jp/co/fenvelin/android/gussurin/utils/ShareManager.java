package jp.co.fenvelin.android.gussurin.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.dialogs.ReleaseCompleteDialogFragment;
import jp.co.fenvelin.android.gussurin.models.SharedCondition;

/**
 * アプリのシェア
 */
public class ShareManager {

    /**
     * Offers the share chooser. Sharing is the condition of the green sounds, so they open, and
     * a dialog tells which ones.
     */
    public static void invitationMyApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)));

        SharedCondition.shareMyApp(SharedCondition.Green);

        ReleaseCompleteDialogFragment.createNewInstance(SharedCondition.Green)
                .show(((FragmentActivity) activity).getSupportFragmentManager(), "release_complete");
    }
}
