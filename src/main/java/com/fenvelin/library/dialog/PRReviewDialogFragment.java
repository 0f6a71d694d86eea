/*
 * Shows a themed review-request dialog with four buttons and records the user's choice in a
 * private SharedPreferences file. The static canShow reads that file to decide whether the host
 * may show the dialog again. The close button stores the current time, which hides the dialog for
 * 24 hours; the store, inquiry and hide buttons set a permanent hide flag. A listener, and
 * optionally a style, must be set before the dialog is created, because onCreateDialog checks the
 * listener and reads styleResource once. The inquiry button hands control back to the host through
 * the listener.
 */
package com.fenvelin.library.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvelin.library.R;
import com.fenvelin.library.core.PRAnalytics;

/**
 * 評価依頼ダイアログ
 *
 * サポート機能、レビューして頂ける機能、問い合わせ機能
 *
 */
public class PRReviewDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Must be set through setListener before the dialog is first created, or onCreateDialog
     * throws. A dialog the system restores (rotation, process death) has none.
     */
    private OnClickListener mListener;

    /**
     * Kept so that onClick dismisses the same dialog that onCreateDialog built.
     */
    private Dialog mDialog;

    /**
     * The default of 0 selects R.style.PRReviewDialog in onCreateDialog.
     */
    private int styleResource;

    /**
     * Assigned in onCreateDialog. onClick uses it, which works because clicks can only arrive
     * after creation.
     */
    SharedPreferences prefs;

    /**
     * canShow reads the same file and keys that onClick writes.
     */
    public static final String PREF = "review_pref";
    public static final String KEY_REVIEW_CLOSE_TIME_MILLIS = "key_review_close_time_millis";
    public static final String KEY_REVIEW_HIDE_FOREVER = "key_review_hide_forever";

    public interface OnClickListener{
        /**
         * 問い合せボタンが押された時に呼び出される
         */
        void onQuestionClicked();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The check is skipped when state is being restored, so a recreated dialog is built
        // without a listener.
        if(mListener == null && savedInstanceState == null){
            throw new IllegalArgumentException("not set listener.");
        }

        prefs = getActivity().getSharedPreferences(PREF, Context.MODE_PRIVATE);

        // ContextThemeWrapperを経由で設定したthemeを読み込ませる
        Context themedContext = new ContextThemeWrapper(getActivity(), styleResource==0?R.style.PRReviewDialog:styleResource);
        // Views inflated into this dialog take their styling from the wrapper's theme.
        mDialog = new Dialog(themedContext);

        // Must come before setContentView, or Android throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // レビュー促すViewをセット
        mDialog.setContentView(R.layout.dialogfragment_review);

        // Sets full width and content height; it is called after setContentView so the layout is
        // applied.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ダイアログの外をタッチしても消せないようにする
        mDialog.setCanceledOnTouchOutside(false);

        // 各イベントを設定
        mDialog.findViewById(R.id.close_button).setOnClickListener(this);
        mDialog.findViewById(R.id.support_button).setOnClickListener(this);
        // requeset_button is the inquiry button that onClick handles.
        mDialog.findViewById(R.id.requeset_button).setOnClickListener(this);
        mDialog.findViewById(R.id.hide_button).setOnClickListener(this);

        return mDialog;
    }

    /**
     * リスナーを設定する
     * @param listener
     */
    public void setListener(OnClickListener listener){
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // R ids in a library module are not compile-time constants, so they cannot be switch
        // cases; hence the if/else chain.
        int id = v.getId();
        // Close stores only the time, and canShow then hides the dialog until 24 hours later.
        // commit writes synchronously, before the dismiss.
        if(id == R.id.close_button){
            // 即時非表示ボタン
            prefs.edit().putLong(KEY_REVIEW_CLOSE_TIME_MILLIS, System.currentTimeMillis()).commit();
            mDialog.dismiss();
        }else if(id == R.id.support_button){
            // サポートボタン
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            // Uses the market: scheme for this app's own package. If no app handles it, a toast
            // replaces the launch and the hide flag is still set.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.pr_no_app, Toast.LENGTH_LONG).show();
            }

            PRAnalytics.getInstance().googleAnalytics("レビュー");

            prefs.edit().putBoolean(KEY_REVIEW_HIDE_FOREVER, true).commit();
            mDialog.dismiss();
        }else if(id == R.id.requeset_button){
            // 問い合わせボタン
            PRAnalytics.getInstance().log(getScreenName(), "お問い合わせ", "");
            // mListener is null only in a dialog the system restored.
            if (mListener != null) mListener.onQuestionClicked();

            // The inquiry also hides the dialog for good, whether or not a listener received the
            // call.
            prefs.edit().putBoolean(KEY_REVIEW_HIDE_FOREVER, true).commit();
            mDialog.dismiss();
        }else if(id == R.id.hide_button){
            // 非表示ボタン
            prefs.edit().putBoolean(KEY_REVIEW_HIDE_FOREVER, true).commit();
            mDialog.dismiss();
        }
    }

    public void setStyleResource(int resource){
        styleResource = resource;
    }

    /**
     * PREFの値から非表示にするかどうかをチェックする
     * @param context
     * @return ダイアログを表示してよい場合はTrue
     */
    public static boolean canShow(Context context){
        // Both keys fall back to defaults when unset: a close time of 0 makes the elapsed value
        // huge and the flag is false, so a fresh install may show the dialog at once.
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        long nowMillis = System.currentTimeMillis();
        long closeButtonMillis = pref.getLong(KEY_REVIEW_CLOSE_TIME_MILLIS, 0);
        long elapsedMillis = nowMillis - closeButtonMillis;
        // Integer division drops the remainder, so more than 86,400 whole seconds are needed. For
        // example, a close 24 h plus 500 ms ago gives 86,400,500 ms → 86,400 s, which is not
        // greater, so the result is false.
        long sec = elapsedMillis / 1000;
        boolean hideForever = pref.getBoolean(KEY_REVIEW_HIDE_FOREVER, false);
        // 暫定一時非表示から各々24時間後は再表示する
        if(!hideForever && sec > (24 * 60 * 60)){
            return true;
        }

        // Also reached when the clock is earlier than the stored close time, since the difference
        // is then negative.
        return false;
    }

    /**
     * スクリーン名を取得します
     * @return スクリーン名
     */
    @NonNull
    protected String getScreenName(){ return "レビューお願いダイアログ"; }
}
