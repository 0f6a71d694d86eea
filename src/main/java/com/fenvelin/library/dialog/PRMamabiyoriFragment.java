/*
 * Builds a full-screen, title-less dialog that shows one of two fixed messages, with a close
 * button and a button that opens another app or, if that fails, its Google Play page. Callers set
 * mode, from and the listener before the dialog is created, because onCreateDialog reads them once
 * while it builds the views. The from value is used only as the store link's referrer. Both
 * buttons notify the listener first, when one is set, and then dismiss the dialog.
 */
package com.fenvelin.library.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvelin.library.R;

/**
 * ママびより案内ダイアログ
 */
public class PRMamabiyoriFragment extends DialogFragment {
    /**
     * Only MODE_NINSHIN selects the ninshin message. Any other value, including the default 0,
     * gets the ikuji text.
     */
    public static final int MODE_NINSHIN = 1;
    public static final int MODE_IKUJI = 2;

    /**
     * These are plain fields and are not written to saved state, so a fragment the system
     * recreates starts with mode 0, from null and no listener.
     */
    private int mode;
    private String from;
    private Listener listener = null;

    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setFrom(String from) {
        this.from = from;
    }

    public interface Listener {
        void onClickOk();
        void onClickShow();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = new Dialog( getActivity() );
        // Android throws if a window feature is requested after setContentView, so the title must
        // be removed before the layout is set.
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        dialog.setContentView( R.layout.pr_dialog_mamabiyori );

        // メッセージ設定
        if( mode == MODE_NINSHIN ) {
            ((TextView)dialog.findViewById( R.id.pr_mamabiyori_message )).setText( R.string.pr_mamabiyori_ninshin );
        }
        else {
            ((TextView)dialog.findViewById( R.id.pr_mamabiyori_message )).setText( R.string.pr_mamabiyori_ikuji );
        }

        // 閉じるボタン設定
        dialog.findViewById( R.id.close ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // A null listener is allowed; the dialog still closes.
                if( listener != null ) listener.onClickOk();
                dialog.dismiss();
            }
        } );

        // ボタン設定
        dialog.findViewById( R.id.show ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry. Starting that null intent fails, and the catch opens the
                // store page instead. Any other failure to start also falls back to the store.
                try {
                    // ママびより起動
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage( "jp.co.fenvelin.android.ninshin" );
                    getActivity().startActivity( intent );
                }
                catch( Exception e ) {
                    // Google Play に飛ばす
                    Intent intent = new Intent( Intent.ACTION_VIEW,
                            Uri.parse( "market://details?id=jp.co.fenvelin.android.ninshin&referrer=" + from ) );
                    // from is appended by string concatenation, so if it was never set the
                    // referrer becomes the text null.
                    getActivity().startActivity( intent );
                }
                // Runs after either launch path, including the store fallback.
                if( listener != null ) listener.onClickShow();
                dialog.dismiss();
            }
        } );

        // Called after setContentView so that the window fills the screen in both directions.
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        );
        // ダイアログの外側をタッチしても消えないようにする
        dialog.setCanceledOnTouchOutside( false );
        return dialog;
    }

    @NonNull
    protected String getScreenName() {
        return "タイトル変更お知らせ";
    }
}
