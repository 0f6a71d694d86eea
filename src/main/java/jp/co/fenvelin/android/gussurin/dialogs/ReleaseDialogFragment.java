/*
 * Shows a dialog describing what unlocks a set of background music tracks and offers the action
 * that unlocks them. The condition id from the arguments is resolved to a SharedCondition. Its
 * resource index picks the main image, and its colour id selects both the text and the button's
 * behaviour: colour id 1 means sharing this app, and any other id means installing another app
 * from the store. Tapping the button runs that action through onClick and then dismisses the
 * dialog.
 */
package jp.co.fenvelin.android.gussurin.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.models.SharedCondition;
import jp.co.fenvelin.android.gussurin.utils.ShareManager;

public class ReleaseDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onCreateView and read later by onClick, so a click only works once the view has been
     * created.
     */
    private SharedCondition mCondition;
    private final static String CONDITION_ID = "condition_id";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        int conditionId = getArguments().getInt(CONDITION_ID);
        // conditionId comes from the bundle that createNewInstance fills.
        mCondition = SharedCondition.getConditionById(conditionId);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_release_condition, null);

        // mainImageの設定
        ImageView imageView = view.findViewById(R.id.main_image);
        // The typed array maps a condition's resource index to an image, and a missing entry gives
        // resource 0. The array is recycled right after use, as TypedArray requires.
        TypedArray releaseDialogMainImageIdArray = getResources().obtainTypedArray(R.array.release_dialog_image_array);
        imageView.setImageResource(releaseDialogMainImageIdArray.getResourceId(mCondition.getResourceIndex(), 0));
        releaseDialogMainImageIdArray.recycle();

        // 条件テキストの設定
        TextView conditionTextView = view.findViewById(R.id.condition_text);
        setReleaseConditionText(conditionTextView, mCondition);

        // ボタン
        TextView invitationButton = view.findViewById(R.id.button);
        // Colour id 1 marks the share condition and every other id a download condition, matching
        // the branches in onClick and setReleaseConditionText.
        invitationButton.setText(mCondition.getColorId() == 1 ? R.string.release_dialog_button_share : R.string.release_dialog_button_download);
        invitationButton.setOnClickListener(this);

        ImageView closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // ShareManager runs the share flow, and the dialog is dismissed afterwards in both
        // branches.
        if(mCondition.getColorId() == 1){
            ShareManager.invitationMyApp(getActivity());
        } else {
            // The market URI opens the store listing for the condition's package. With no store
            // app to take it, a toast says so.
            Uri uri = Uri.parse("market://details?id=" + mCondition.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getString(R.string.release_dialog_store_not_found), Toast.LENGTH_LONG).show();
            }
        }
        dismiss();
    }

    /**
     * 解放条件のテキストを設定する
     */
    private void setReleaseConditionText(TextView tv, SharedCondition cond) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        TextAppearanceSpan style = new TextAppearanceSpan(getActivity(), R.style.ReleaseMusicText);
        if (cond.getColorId() == 1) {
            text.append("この\u30A2\u30D7\u30EA\u3092\u30B7\u30A7\u30A2" + "すると".concat("\n"));
        } else {
            text.append("無料アプリ" + "「" + cond.getAppName() + "」" + "をダウンロード" + "すると".concat("\n"));
        }
        // start marks where the track names begin, so the span below styles only the names and not
        // the leading condition sentence.
        int start = text.length();

        List<BackgroundMusic> musics = BackgroundMusic.getBackgroundMusicById(cond.getColorId());
        String musicText = "";
        for (BackgroundMusic music : musics) {
            musicText += "「" + music.getName() + "」";
        }
        text.append(musicText);
        text.setSpan(style, start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appended after setSpan and outside the exclusive span, so this line is unstyled; with
        // three tracks it states the count 3.
        text.append("\n" + "の" + musics.size() + "つの音が聴けるようになります！");

        tv.setText(text);
    }

    /**
     * Stores the condition id in the arguments so that onCreateView can read it, including after
     * the fragment is re-created.
     */
    public static ReleaseDialogFragment createNewInstance(int conditionId) {
        Bundle args = new Bundle();
        args.putInt(CONDITION_ID, conditionId);
        ReleaseDialogFragment ft = new ReleaseDialogFragment();
        ft.setArguments(args);
        return ft;
    }
}
