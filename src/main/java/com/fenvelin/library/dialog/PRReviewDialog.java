/*
 * Counts launches in the system database. Once enough launches and enough time have passed, and no
 * review is recorded, it shows an alert asking the user to rate the app on Google Play. show is
 * meant to be called once per launch, because each call increments the counter before any check.
 * The buttons and cancel write back to the same rows. Reviewing or declining sets the done flag
 * for good. Postponing or cancelling resets the counter to zero and the start time to now, so both
 * waits begin again.
 */
package com.fenvelin.library.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvelin.library.R;
import com.fenvelin.library.core.PRSystemDatabase;

/**
 * @file        PRReviewDialog
 * @brief       レビュー依頼ダイアログ
 */
public class PRReviewDialog {
    /**
     * 起動回数の閾値
     */
    private final static long LAUNCH_TIMES = 15;
    /**
     * 初回起動からの閾値
     */
    private final static long INSTALL_DATE = 5 * 24 * 60 * 60 * 1000;

    /**
     * Returns true only when the dialog was shown. Rows 3 and 4 must hold numeric text, because
     * parseLong throws on an empty or non-numeric value.
     */
    public static boolean show(final Context context, String appName) {
        final PRSystemDatabase db = PRSystemDatabase.getInstance();
        // 起動回数インクリメント
        long launchCount = Long.parseLong(db.selectSystem(4L));
        ++launchCount;
        db.updateSystem(4L, String.valueOf(launchCount));

        // ダイアログ表示するか確認
        // すでにレビューしたことがある場合はダイアログ出さない
        if (Boolean.parseBoolean(db.selectSystem(5L))) {
            // parseBoolean is false for anything other than true (ignoring case), so an empty row
            // counts as not yet reviewed. The counter has already been incremented at this point.
            return false;
        }
        // 起動回数が満たない場合はダイアログ出さない
        if (Long.parseLong(db.selectSystem(4L)) < LAUNCH_TIMES) {
            // The counter is re-read after the update, so the launch just counted is included.
            // Starting from 0, the 15th call is the first that can pass.
            return false;
        }
        // 初回インストールから5日経過していない場合はダイアログ出さない
        if (System.currentTimeMillis() -
                Long.parseLong(db.selectSystem(3L)) < INSTALL_DATE) {
            // INSTALL_DATE is 5 × 86,400,000 = 432,000,000 ms. For example, a start time 4 days
            // ago gives 345,600,000 ms elapsed, which is below the threshold, so no dialog is
            // shown.
            return false;
        }

        // ダイアログ表示
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("レビューをお願い致します！");
        String message = String.format("%sをご利用いただきありがとうございます！<br/>この" +
                "アプリはいかがでしたか？もし、お役に立てたならばレビューで☆5つつけて" +
                "いただけたら幸いです！運営スタッフ一同皆様のあたたかいご意見、ご感想を" +
                "励みに精一杯頑張ります！", appName);
        // appName fills %s before Html.fromHtml runs, so any markup in the name is rendered as
        // well, and <br/> becomes a line break.
        builder.setMessage(Html.fromHtml(message));

        // A centred row of five stars, padded by pr_padding_normal on every side, is placed below
        // the message as decoration.
        TextView spaceView = new TextView(context);
        spaceView.setText("☆☆☆☆☆");
        spaceView.setGravity(Gravity.CENTER);
        spaceView.setPadding(
                context.getResources().getDimensionPixelSize(R.dimen.pr_padding_normal),
                context.getResources().getDimensionPixelSize(R.dimen.pr_padding_normal),
                context.getResources().getDimensionPixelSize(R.dimen.pr_padding_normal),
                context.getResources().getDimensionPixelSize(R.dimen.pr_padding_normal));

        builder.setView(spaceView);
        builder.setPositiveButton("レビューを書く！", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                // The reviewed flag is written only after startActivity returns.
                context.startActivity(intent);

                // レビュー済みに設定する
                db.updateSystem(5L, String.valueOf(true));
            }
        });
        // Postponing restarts both waits: the start time becomes now and the counter 0, so another
        // 15 launches and 5 days must pass.
        builder.setNeutralButton("後で見る", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // システムデータに現在時刻を保存
                db.updateSystem(3L, String.valueOf(System.currentTimeMillis()));
                // システムデータに起動回数0回を保存
                db.updateSystem(4L, String.valueOf(0));
            }
        });
        // Declining sets the same flag as reviewing, so later calls return false before checking
        // the launch count or elapsed time, though they still increment the counter.
        builder.setNegativeButton("今後表示しない", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // レビュー済みに設定する
                db.updateSystem(5L, String.valueOf(true));
            }
        });
        // Back or any other cancel is handled the same way as postponing.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // システムデータに現在時刻を保存
                db.updateSystem(3L, String.valueOf(System.currentTimeMillis()));
                // システムデータに起動回数0回を保存
                db.updateSystem(4L, String.valueOf(0));
            }
        });
        builder.create().show();
        // Returns as soon as the dialog is shown; the rows are written later, when the user
        // chooses.
        return true;
    }
}
