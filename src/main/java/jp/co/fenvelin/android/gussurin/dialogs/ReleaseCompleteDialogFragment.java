/*
 * Shows a dialog announcing that a set of background music tracks can now be played, listing the
 * tracks for the colour id passed in its arguments. createNewInstance stores that id, and
 * onCreateView reads it back and builds the text. Both buttons only dismiss the dialog;
 * ButterKnife.bind attaches them.
 */
package jp.co.fenvelin.android.gussurin.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;

public class ReleaseCompleteDialogFragment extends DialogFragment {
    private final static String COLOR_ID = "color_id";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This runs before the dialog receives its content view, which requestFeature requires;
        // the transparent background lets the layout draw its own frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // getArguments returns null for a fragment that was not created through createNewInstance.
        final int colorId = getArguments().getInt(COLOR_ID);

        View view = inflater.inflate(R.layout.dialog_fragment_release_complete, null);
        ButterKnife.bind(this, view);
        setText(view, colorId);

        return view;
    }

    public void setText(View view, int colorId) {
        SpannableStringBuilder text = new SpannableStringBuilder();

        TextAppearanceSpan style = new TextAppearanceSpan(getActivity(), R.style.ReleaseMusicText);
        List<BackgroundMusic> musics = BackgroundMusic.getBackgroundMusicById(colorId);
        String musicText = "";
        for (BackgroundMusic music : musics) {
            musicText += "「" + music.getName() + "」";
        }
        text.append(musicText);
        // The span covers only the track names appended so far, and the sentence added next falls
        // outside it. With tracks A and B, only 「A」「B」 is styled, followed by an unstyled line
        // giving the count 2.
        text.setSpan(style, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append("\n" + "の" + musics.size() + "つの音が聴けるようになりました！");
        TextView tv = view.findViewById(R.id.complete_text);
        tv.setText(text);
    }

    @OnClick(R.id.close_button)
    public void clickClose(View view) {
        dismiss();
    }

    @OnClick(R.id.ok_button)
    public void clickOK(View view) {
        dismiss();
    }

    /**
     * Putting the id in the arguments bundle rather than a field lets it survive re-creation of
     * the fragment.
     */
    public static ReleaseCompleteDialogFragment createNewInstance(int colorId) {
        Bundle args = new Bundle();
        args.putInt(COLOR_ID, colorId);
        ReleaseCompleteDialogFragment ft = new ReleaseCompleteDialogFragment();
        ft.setArguments(args);

        return ft;
    }
}
