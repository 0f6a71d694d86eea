/*
 * Sends analytics to Google Analytics and Firebase Analytics from one process-wide instance.
 * createInstance builds the instance that getInstance returns, holding a tracker plus the week,
 * referrer and weeks-from-birthday values that hits carry as custom dimensions; setUserProperty
 * then stores the user key and sets Firebase user properties. send, sendUserEvent and sendScreen
 * go through the tracker, while log goes to Firebase and then to a hand-built Measurement Protocol
 * request, as googleAnalytics does for page views. The hand-built requests go out only after
 * setUserProperty has stored a non-null key.
 */
package com.fenvelin.library.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenvelin.library.util.PRLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PRAnalytics {

    private static PRAnalytics instance = null;

    /**
     * Shared across instances; when true, tracker sends and hand-built requests are also written
     * to the log.
     */
    private static boolean isDebug = false;

    // 共通分析トラッカー
    private Tracker mCommonTracker = null;
    // ま〜まーブキー
    private String mamabKey = null;
    /**
     * -1 means no week was given; tracker and Firebase sends then fill only dimension 1, from
     * system value 8 when that is non-empty, instead of dimensions 1 to 3 and metric 1. The
     * hand-built requests put the week in cd1 whatever its value.
     */
    private int week = -1;
    private int weekFromBirthday = 0;
    private String referrer = null;
    // FAトラッカー
    private FirebaseAnalytics firebaseAnalytics = null;

    /**
     * コンストラクタ
     */
    public PRAnalytics(Context context, int commonTrackerResId, int week, String referrer, int weekFromBirthday) {
        mCommonTracker = GoogleAnalytics.getInstance(context).newTracker(commonTrackerResId);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.week = week;
        this.referrer = referrer;
        this.weekFromBirthday = weekFromBirthday;
    }

    /**
     * Replaces any earlier instance; until it runs getInstance returns null.
     */
    public static void createInstance(Context context, int commonTrackerResId, int week, String referrer, int weekFromBirthday) {
        instance = new PRAnalytics(context, commonTrackerResId, week, referrer, weekFromBirthday);
    }

    public static void setDebugMode(boolean mode) {
        isDebug = mode;
    }

    public static PRAnalytics getInstance() {
        return instance;
    }

    /**
     * The key is stored even when empty, so only a null key stops the hand-built requests, while
     * Firebase gets mamab_key only when it is non-empty. The install time is formatted to the
     * second in the default time zone; if the package lookup fails the error is printed and the
     * other properties are still set. A birthday of zero or less is skipped.
     */
    public void setUserProperty(Context context, String mamabUkey, long childBirthDayTimeMillis) {
        mamabKey = mamabUkey;
        try {
            PackageManager pm = context.getPackageManager();
            long installTime = pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            SimpleDateFormat simpleDateFormatInstall = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            firebaseAnalytics.setUserProperty("install_timestamp", simpleDateFormatInstall.format(new Date(installTime)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mamabUkey != null && !mamabUkey.equals("")) {
            firebaseAnalytics.setUserProperty("mamab_key", mamabUkey);
        }

        if (childBirthDayTimeMillis > 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            firebaseAnalytics.setUserProperty("child_birthday", simpleDateFormat.format(new Date(childBirthDayTimeMillis)));
        }
    }

    /**
     * イベント送信
     *
     * @param category String
     * @param action   String
     * @param label    String
     * @param value    long
     */
    public void send(String category, String action, String label, long value) {

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        builder.setValue(value);

        // Metric 1 carries the week as a number while dimension 1 carries it as text.
        if (week != -1) {
            builder.setCustomMetric(1, week);
            builder.setCustomDimension(1, String.valueOf(week));
            builder.setCustomDimension(2, referrer);
            builder.setCustomDimension(3, String.valueOf(weekFromBirthday));
        } else {
            if (!PRSystemDatabase.getInstance().selectSystem(8).equals("")) {
                builder.setCustomDimension(1, PRSystemDatabase.getInstance().selectSystem(8));
            }
        }

        mCommonTracker.send(builder.build());
        if (isDebug) {
            PRLog.d(getClass().getSimpleName(), "send to Google Analytics: Event is (" + category + "," + action + "," + label + "," + value + ")");
        }
    }

    /**
     * ユーザインタラクション送信
     *
     * @param category String
     * @param action   String
     */
    public void sendUserEvent(String category, String action) {

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);

        if (week != -1) {
            builder.setCustomMetric(1, week);
            builder.setCustomDimension(1, String.valueOf(week));
            builder.setCustomDimension(2, referrer);
            builder.setCustomDimension(3, String.valueOf(weekFromBirthday));
        } else {
            if (!PRSystemDatabase.getInstance().selectSystem(8).equals("")) {
                builder.setCustomDimension(1, PRSystemDatabase.getInstance().selectSystem(8));
            }
        }

        mCommonTracker.send(builder.build());
        if (isDebug) {
            PRLog.d(getClass().getSimpleName(), "send to Google Analytics: Event is (" + category + "," + action + ")");
        }
    }

    /**
     * スクリーンビュー送信
     * 送信されるタイミングは適宜選択。onCreateやonStartなど
     *
     * @param name String
     */
    public void sendScreen(String name) {

        // The screen name is set on the tracker itself, so it stays on later hits from this
        // tracker until another screen is sent.
        mCommonTracker.setScreenName(name);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        if (week != -1) {
            builder.setCustomMetric(1, week);
            builder.setCustomDimension(1, String.valueOf(week));
            builder.setCustomDimension(2, referrer);
            builder.setCustomDimension(3, String.valueOf(weekFromBirthday));
        } else {
            if (!PRSystemDatabase.getInstance().selectSystem(8).equals("")) {
                builder.setCustomDimension(1, PRSystemDatabase.getInstance().selectSystem(8));
            }
        }

        mCommonTracker.send(builder.build());
        if (isDebug) {
            PRLog.d(getClass().getSimpleName(), "send to Google Analytics: Screen name is " + name);
        }
    }


    /**
     * Firebase Analytics送信
     *
     * @param category String
     * @param action   String
     * @param label    String
     */
    public void log(String category, String action, String label) {
        // Firebase gets the category as the event name, with action, label and week fields as
        // parameters.
        Bundle bundle = new Bundle();

        setBundleFA(bundle, "action", action);
        if (!label.isEmpty()) setBundleFA(bundle, "label", label);

        if (week != -1) {
            setBundleFA(bundle, "cd1", String.valueOf(week));
            // String.valueOf turns a null referrer into the text null here, whereas the hand-built
            // requests send it as an empty value.
            setBundleFA(bundle, "cd2", String.valueOf(referrer));
            setBundleFA(bundle, "cd3", String.valueOf(weekFromBirthday));
        } else {
            if (!PRSystemDatabase.getInstance().selectSystem(8).equals("")) {
                setBundleFA(bundle, "cd1", PRSystemDatabase.getInstance().selectSystem(8));
            }
        }
        firebaseAnalytics.logEvent(category, bundle);
        // The same event also goes out as a hand-built request, which sends nothing until a user
        // key has been stored.
        googleAnalytics(category, action, label);
    }

    /**
     * Null or empty values add nothing. Values under 100 characters go in under key unchanged.
     * Longer ones are split into 100-character pieces under key_0, key_1 and so on, the last piece
     * holding the rest, so a 150-character value becomes key_0 and key_1 with no plain key.
     */
    private void setBundleFA(Bundle bundle, String key, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        int max = 100;
        int length = value.length();
        // 99 characters give count 0 and one plain key, while exactly 100 give count 1 and only
        // key_0.
        int count = (int) Math.floor(length / max);
        if (count == 0) {
            // そのまま入れる
            bundle.putString(key, value);
        } else {
            // 切る
            for (int i = 0; i * max < length; i++) {
                String presetKeyIndex = key + "_" + i;
                // Piece i covers characters i*100 up to the next hundred or the end; 250
                // characters give key_0 and key_1 with 100 each and key_2 with the last 50.
                String presetValues = value.substring(i * max, Math.min((i + 1) * max, length));
                bundle.putString(presetKeyIndex, presetValues);
            }
        }
    }

    /**
     * Analytics送信
     *
     * @param pageName String
     */
    public void googleAnalytics(String pageName) {

        // Without a user key there is no client id for the request, so nothing is sent.
        if (mamabKey == null) {
            return;
        }
        try {
            String utf8PageName = URLEncoder.encode(pageName, "UTF-8");

            // Builds a form-encoded page view: each text value is URL-encoded in UTF-8, the user
            // key is the client id, and the week numbers are added as they are, so a missing week
            // goes out as cd1=-1.
            String body = "v=1" +
                    "&t=pageview" +
                    "&tid=UA-XXXXXXXX-X" +
                    "&dp=" + utf8PageName +
                    "&cid=" + URLEncoder.encode(mamabKey, "UTF-8") +
                    "&cd1=" + week +
                    "&cd2=" + URLEncoder.encode(referrer == null ? "" : referrer, "UTF-8") +
                    "&cd3=" + weekFromBirthday;

            if (isDebug) {
                Log.d(getClass().getSimpleName(), "send page to Google Analytics: body is " + body);
            }
            sendGoogleAnalytics(body);

        } catch (UnsupportedEncodingException ignore) {
        }
    }

    /**
     * Analytics送信
     *
     * @param category String
     * @param action   String
     * @param label    String
     */
    private void googleAnalytics(String category, String action, String label) {

        try {
            if (mamabKey == null) {
                return;
            }
            // Unlike the Firebase parameters in log, the label is sent even when empty, as an
            // empty el value.
            String utf8Category = URLEncoder.encode(category, "UTF-8");
            String utf8Action = URLEncoder.encode(action, "UTF-8");
            String utf8Label = URLEncoder.encode(label, "UTF-8");

            String cid = mamabKey;
            String body = "v=1" +
                    "&t=event" +
                    "&tid=UA-XXXXXXXX-X" +
                    "&ec=" + utf8Category +
                    "&ea=" + utf8Action +
                    "&el=" + utf8Label +
                    "&cid=" + URLEncoder.encode(cid, "UTF-8") +
                    "&cd1=" + week +
                    "&cd2=" + URLEncoder.encode(referrer == null ? "" : referrer, "UTF-8") +
                    "&cd3=" + weekFromBirthday;

            if (isDebug) {
                Log.d(getClass().getSimpleName(), "send event to Google Analytics: body is " + body);
            }
            sendGoogleAnalytics(body);

        } catch (UnsupportedEncodingException ignore) {
        }
    }

    private void sendGoogleAnalytics(final String body) {

        // Each hit gets its own new thread, so callers return at once and hits may reach the
        // server in any order.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try {
                    URL url = new URL("https://www.google-analytics.com/collect");
                    // The connection is wrapped by Firebase Performance Monitoring, so the request
                    // is also measured.
                    httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();
                    // The body is written and the writer closed before the response code is read,
                    // since reading the code completes the request.
                    PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
                    out.print(body);
                    out.close();

                    BufferedReader br;
                    // The response body, normal or error, is read only to finish the exchange and
                    // is then dropped. Failures are only printed, with no retry. An answer with no
                    // error body has nothing to read.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    } else if (httpURLConnection.getErrorStream() != null) {
                        br = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream()));
                    } else {
                        return;
                    }
                    String line;
                    StringBuilder response = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                    br.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the early return when an error answer has no
                    // body.
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }
            }
        });

        thread.start();
    }

}
