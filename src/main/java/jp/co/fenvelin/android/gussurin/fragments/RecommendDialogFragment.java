/*
 * Shows the music list tutorial as an alert dialog with one OK button; its null listener means OK
 * just dismisses the dialog.
 */
package jp.co.fenvelin.android.gussurin.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.fenvelin.android.gussurin.R;

/**
 * 音楽一覧画面のチュートリアルダイアログ(TutorialManager shows it once)
 */
public class RecommendDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.music_tutorial_text)
                .setPositiveButton("OK", null)
                .create();
    }
}
