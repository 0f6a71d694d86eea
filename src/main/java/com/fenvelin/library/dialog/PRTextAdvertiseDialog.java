/*
 * Fetches a text advertisement from a remote server in the background and, when a valid JSON reply
 * arrives, shows it as an alert whose positive button opens the ad URL in PRWebActivity. The
 * static show records the time in system row 3001 and creates a new instance. That instance
 * increments the launch counter in row 3000, logs that count to analytics at most once per
 * calendar day, and then runs LoadTask. showOnce skips all of this within 30 minutes of the last
 * recorded show. The OnFinishListener learns whether a dialog was shown, even when the request or
 * parse fails, unless the activity is finishing.
 */
package com.fenvelin.library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenvelin.library.R;
import com.fenvelin.library.activity.PRWebActivity;
import com.fenvelin.library.core.PRAnalytics;
import com.fenvelin.library.core.PRApplication;
import com.fenvelin.library.core.PRSystemDatabase;
import com.fenvelin.library.util.PRAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file        PRTextAdvertiseDialog
 * @brief       広告ダイアログ
 */
public class PRTextAdvertiseDialog {
    /**
     * In this class, only NO_DIALOD and SHOW_TEXTAD are passed to onFinish.
     */
    public static final int ONFINISH_NO_DIALOD = 0;
    public static final int ONFINISH_SHOW_TEXTAD = 1;
    public static final int ONFINISH_SHOW_AMOAD = 2;
    public static final int ONFINISH_SHOW_MTBURN = 3;

    /**
     * Key in the default preferences for the time the launch count was last logged.
     */
    public static final String COUNT_PUSH_TIME = "count_push_time";

    // 処理終了リスナー
    private OnFinishListener onFinishListener = null;

    // textadに入れるWebViewIntent
    private Intent intentWebView = null;

    // 購入時のリスナー
    private OnBillingListener onBillingListener = null;

    // 表示画面
    private Activity activity = null;

    // インスタンス変数
    private static PRTextAdvertiseDialog instance;

    /**
     * The format slots are filled in order with from, the launch count as interval, and uid.
     */
    private final String URL = "https://ads.example/app/PopupAdvertisement/advertisement.php?from=%s&interval=%s&uid=%s";

    /**
     * 広告表示
     *
     * @param activity 表示アクティビティ
     * @param onFinishListener 終了リスナー
     * @param theme テーマ
     * @param event イベント種別
     * @param days イベント経過日数
     */
    public static void show(Activity activity, OnFinishListener onFinishListener, int theme, int event, int days) {
        show(activity, onFinishListener, theme, event, days, null);
    }

    /**
     * 広告表示
     *
     * @param activity 表示アクティビティ
     * @param onFinishListener 終了リスナー
     * @param theme テーマ
     * @param event イベント種別
     * @param days イベント経過日数
     * @param onBillingListener 購入時コールバック
     */
    public static void show(Activity activity, OnFinishListener onFinishListener, int theme, int event, int days, OnBillingListener onBillingListener) {
        // An empty row means no show has been recorded yet, so the row is inserted instead of
        // updated. The time is recorded before the fetch, so showOnce's 30-minute window counts
        // from the attempt even when no ad comes back.
        if( PRSystemDatabase.getInstance().selectSystem( 3001L ).equals( "" ) ) {
            PRSystemDatabase.getInstance().insertSystem( 3001L,
                    String.valueOf( System.currentTimeMillis() ) );
        }
        else {
            PRSystemDatabase.getInstance().updateSystem( 3001L,
                    String.valueOf( System.currentTimeMillis() ) );
        }

        // Each call replaces the static instance with a new one.
        instance = new PRTextAdvertiseDialog(activity, onFinishListener, theme, onBillingListener);
        instance.show(event, days);
    }

    /**
     * 広告一度だけ表示
     *
     * @param activity 表示アクティビティ
     * @param onFinishListener 終了リスナー
     * @param theme テーマ
     * @param event イベント種別
     * @param days イベント経過日数
     */
    public static void showOnce(Activity activity, OnFinishListener onFinishListener, int theme, int event, int days) {
        showOnce(activity, onFinishListener, theme, event, days, null);
    }

    /**
     * 広告一度だけ表示
     *
     * @param activity 表示アクティビティ
     * @param onFinishListener 終了リスナー
     * @param theme テーマ
     * @param event イベント種別
     * @param days イベント経過日数
     * @param onBillingListener 購入時コールバック
     */
    public static void showOnce(Activity activity, OnFinishListener onFinishListener, int theme, int event, int days, OnBillingListener onBillingListener) {
        // 前回の広告を表示してから30分以上経っているかチェック
        if( PRSystemDatabase.getInstance() == null ) return;

        // 30 minutes is 1,800,000 ms. For example, a last show 20 minutes ago gives 1,200,000 ≤
        // 1,800,000, so the method returns without any callback. Because of abs, a stored time up
        // to 30 minutes in the future also suppresses the show.
        if( PRSystemDatabase.getInstance().selectSystem( 3001L ).equals( "" ) == false &&
                Math.abs( Long.parseLong( PRSystemDatabase.getInstance().selectSystem( 3001L ) ) - System.currentTimeMillis() ) <= 1000 * 60 * 30 ) return;

        show( activity, onFinishListener, theme, event, days, onBillingListener );
    }

    /**
     * コンストラクタ
     *
     * @param activity 表示アクティビティ
     * @param onFinishListener 終了リスナー
     * @param theme テーマ
     * @param onBillingListener 購入時コールバック
     */
    public PRTextAdvertiseDialog(Activity activity, OnFinishListener onFinishListener, int theme, OnBillingListener onBillingListener) {
        this.activity = activity;
        this.onFinishListener = onFinishListener;
        intentWebView = new Intent(activity, PRWebActivity.class);
        // -1 selects the default PRWebActivity style. The chosen theme travels as an extra on the
        // one intent that every click reuses.
        if(theme == -1) {
            theme = R.style.PRWebActivity;
        }
        intentWebView.putExtra("theme", theme);
        this.onBillingListener = onBillingListener;
    }

    /**
     * ダイアログ表示
     *
     * @param event イベント種別
     * @param days イベント経過日数
     */
    public void show(int event, int days) {
        // 起動回数インクリメント
        long count = Long.parseLong( PRSystemDatabase.getInstance().selectSystem( 3000L ) );
        // count still holds the value before the increment, so the analytics log below sends the
        // previous count, while LoadTask re-reads the row and sends the new one.
        PRSystemDatabase.getInstance().updateSystem( 3000L, String.valueOf( count + 1 ) );

        // 1日1回起動回数を送信
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The default of 0 falls on a different date from any current time, so the first call
        // logs.
        long before = preferences.getLong(COUNT_PUSH_TIME, 0);
        if(compareTime(System.currentTimeMillis(), before)) {
            PRAnalytics.getInstance().log("アプリデータ", "インターバル", "" + count);
            // 最後にプッシュした時刻を更新
            preferences.edit().putLong(COUNT_PUSH_TIME, System.currentTimeMillis()).commit();
        }

        // event and days become the Integer params; a value of -1 in either leaves it out of the
        // request.
        new LoadTask().executeTask( event, days );
    }

    /**
     * 広告表示を読み込み
     */
    private class LoadTask extends PRAsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                // Runs off the main thread. The activity's application must be a PRApplication for
                // this cast to succeed.
                String from = ((PRApplication)activity.getApplication()).getAppNameForAd();
                String counter = PRSystemDatabase.getInstance().selectSystem(3000L);
                // uid is taken from system row 0.
                String uid = PRSystemDatabase.getInstance().selectSystem(0L);

                // アプリバージョン指定用
                String url = String.format(URL, from, counter, uid);
                // If the package is not found, or its versionName is not of the form below,
                // appversion is simply left out of the request.
                try {
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    // Packs major.minor.patch into one number. For example, 2.13.5 gives 2*10000 +
                    // 13*100 + 5 = 21305, and any fourth component is ignored.
                    int appVersion =  Integer.parseInt( packageInfo.versionName.split("\\.")[0] )*10000
                            + Integer.parseInt( packageInfo.versionName.split("\\.")[1] )*100
                            + Integer.parseInt( packageInfo.versionName.split("\\.")[2] );
                    url += "&appversion=" + appVersion;
                } catch (PackageManager.NameNotFoundException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                }

                // POST送信 event, days指定
                if (params[0] != -1) {
                    // Appended after appversion, so the query order is from, interval, uid,
                    // appversion, event, days.
                    url += "&event=" + params[0];
                }
                if (params[1] != -1) {
                    url += "&days=" + params[1];
                }

                // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                // Performance records it. The parameters stay in the query string; the request
                // uses POST but writes no body.
                HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setDoInput(true);

                // Any status other than 200 falls through to return null, which onPostExecute
                // reports as no dialog.
                if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    // readLine strips line breaks, so the lines are joined with no separator,
                    // which still leaves the JSON parseable.
                    for(String line = reader.readLine(); line != null; line = reader.readLine()) {
                        builder.append(line);
                    }
                    reader.close();
                    return builder.toString();
                }
            }
            catch( MalformedURLException e ) {
                e.printStackTrace();
            }
            catch( IOException e ) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if ( result == null ){
                // ダイアログを出さない場合でもコールバックをかえす
                if(onFinishListener != null) onFinishListener.onFinish( ONFINISH_NO_DIALOD );
                return;
            }

            try {
                // All four keys are required. If any is missing, a JSONException is thrown and the
                // catch reports no dialog.
                JSONObject json = new JSONObject(result);
                String title = json.getString("title");
                String text = json.getString("text");
                final String url = json.getString("url");
                final String code = json.getString("code");

                // A finishing activity gets neither a dialog nor a callback.
                if(activity.isFinishing()) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title)
                        .setMessage(text)
                        .setPositiveButton("見てみる", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PRAnalytics.getInstance().log("ダイアログ広告", code, "click");
                                // The shared intent is reused, and putExtra replaces url on each
                                // click.
                                intentWebView.putExtra("url", url);
                                activity.startActivity(intentWebView);
                            }
                        })
                        .setNegativeButton("キャンセル",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PRAnalytics.getInstance().log("ダイアログ広告", code, "close");
                            }
                        })
                        .create().show();

                // view is logged as soon as the dialog is shown; click or close is logged later by
                // the button the user presses.
                PRAnalytics.getInstance().log("ダイアログ広告", code,"view");

                if(onFinishListener != null) onFinishListener.onFinish( ONFINISH_SHOW_TEXTAD );

            } catch (JSONException e) {
                // ダイアログを出さない場合でもコールバックをかえす
                if(onFinishListener != null) onFinishListener.onFinish( ONFINISH_NO_DIALOD );
            }
        }
    }

    /**
     * 時刻比較.
     *
     * @param now 基準となる時刻
     * @param target 比較する時刻
     * @return 日付が異なるならばtrue
     */
    private boolean compareTime(long now, long target) {
        // Calendar.getInstance uses the default time zone, so dates are compared in local time.
        // For example, 23:59 and 00:01 the next day differ in DATE and give true, though only two
        // minutes apart.
        Calendar now_c = Calendar.getInstance();
        now_c.setTimeInMillis(now);
        Calendar target_c = Calendar.getInstance();
        target_c.setTimeInMillis(target);

        return now_c.get(Calendar.YEAR) != target_c.get(Calendar.YEAR) ||
                now_c.get(Calendar.MONTH) != target_c.get(Calendar.MONTH) ||
                now_c.get(Calendar.DATE) != target_c.get(Calendar.DATE);
    }

    /**
     * 広告表示処理の終了通知
     */
    public interface OnFinishListener {
        /**
         * result is one of the ONFINISH_ constants defined above.
         */
        void onFinish( int result );
    }

    /**
     * 購入時のコールバック
     */
    public interface OnBillingListener {
        void onClick();
    }
}
