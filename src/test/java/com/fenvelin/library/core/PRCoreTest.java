/*
 * Robolectric tests for the core library: the system rows the application's onCreate writes on
 * first run, the system, setting and alarm tables of PRSystemDatabase, and the hits PRAnalytics
 * sends to the Tracker log, to the measurement SDK and, once a user key is set, straight to a
 * local analytics server. Robolectric creates the application and runs its onCreate before each
 * test, so the database and analytics singletons already exist.
 */
package com.fenvelin.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.fenvelin.library.entity.AlarmTbl;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import host.AnalyticsServer;
import host.AndroidHost;
import jp.co.fenvelin.android.gussurin.R;

@RunWith(RobolectricTestRunner.class)
public class PRCoreTest {

    @Test
    public void firstRunStoresTheSystemRowsAndASecondStartKeepsThem() {
        Application app = RuntimeEnvironment.getApplication();
        PRSystemDatabase db = PRSystemDatabase.getInstance();
        String uid = db.selectSystem(0L);
        // The uid is a random UUID string: 32 hex digits and 4 hyphens make 36 characters.
        assertEquals(36, uid.length());
        assertEquals("sleep_baby", db.selectSystem(1L));
        // The install time is stored as epoch milliseconds when onCreate first ran, so it is less
        // than a minute old here.
        assertTrue(System.currentTimeMillis() - Long.parseLong(db.selectSystem(3L)) < 60_000);
        assertEquals("0", db.selectSystem(4L));
        assertEquals("false", db.selectSystem(5L));
        assertEquals("0", db.selectSystem(3000L));

        db.updateSystem(4L, "7");
        // A second onCreate finds row 0 filled, so it inserts nothing: the uid stays and the count
        // 7 set just before survives.
        app.onCreate();
        // Fetched again because onCreate calls createInstance.
        db = PRSystemDatabase.getInstance();
        assertEquals(uid, db.selectSystem(0L));
        assertEquals("7", db.selectSystem(4L));
    }

    @Test
    public void systemSettingAndAlarmTablesStoreWhatIsGiven() {
        PRSystemDatabase db = PRSystemDatabase.getInstance();
        // A row that was never inserted reads as the empty string, the same test onCreate uses on
        // row 0.
        assertEquals("", db.selectSystem(8L));
        db.insertSystem(8L, "a");
        db.updateSystem(8L, "b");
        assertEquals("b", db.selectSystem(8L));

        assertFalse(db.isExistSetting(1L));
        assertEquals("", db.selectSetting(1L));
        db.insertSetting(1L, "on");
        assertTrue(db.isExistSetting(1L));
        db.updateSetting(1L, "off");
        assertEquals("off", db.selectSetting(1L));

        // Both alarms share tableId 2 but differ in key and date, so selecting by the first date
        // returns only the first.
        db.insertAlarm(new AlarmTbl(2, 10L, 20240101L, 730L, "a.B", 5, "title", "text"));
        db.insertAlarm(new AlarmTbl(2, 11L, 20240102L, 800L, "a.C", 6, "t2", "x2"));
        List<AlarmTbl> day = db.selectAlarm(20240101L);
        assertEquals(1, day.size());
        AlarmTbl alarm = day.get(0);
        assertEquals(List.of(2, 10L, 20240101L, 730L, "a.B", 5, "title", "text"),
                List.of(alarm.getTableId(), alarm.getTableKey(), alarm.getAlarmDate(), alarm.getAlarmTime(),
                        alarm.getClassName(), alarm.getNotificationIcon(), alarm.getNotificationTitle(), alarm.getNotificationText()));
        assertEquals("a.C", db.selectAlarmById(2, 11L).getClassName());
        // Deleting by the id pair removes only that row; the alarm on the other date is still
        // found.
        db.deleteAlarm(2, 11L);
        assertNull(db.selectAlarmById(2, 11L));
        assertEquals(1, db.selectAlarm(20240101L).size());
    }

    @Test
    public void hitsCarryTheDimensionsOfTheirRules() {
        PRAnalytics analytics = PRAnalytics.getInstance();
        // Each call logs one line under the Tracker tag; with the application's settings every hit
        // carries cd1 and cd3 as 0, an empty cd2 and cm1 as 0.0.
        analytics.send("c", "a", "l", 3);
        analytics.sendUserEvent("c", "u");
        analytics.sendScreen("Top");
        List<String> hits = trackerHits();
        assertEquals(3, hits.size());
        assertTrue(hits.get(0), hits.get(0).contains("cd1=0, cd2=, cd3=0, cm1=0.0, ea=a, ec=c, el=l, ev=3, t=event"));
        assertTrue(hits.get(1), hits.get(1).contains("cd1=0, cd2=, cd3=0, cm1=0.0, ea=u, ec=c, t=event"));
        assertTrue(hits.get(2), hits.get(2).startsWith("screen=Top hit={cd1=0, cd2=, cd3=0, cm1=0.0, t=screenview"));

        // without a week, dimension 1 is the system row 8, and only once it holds a value
        ShadowLog.clear();
        // Week -1 means no pregnancy week, so dimension 1 comes from system row 8 instead.
        PRAnalytics.createInstance(RuntimeEnvironment.getApplication(), R.xml.analytics_common, -1, "ref", 4);
        PRAnalytics.getInstance().sendScreen("A");
        PRSystemDatabase.getInstance().insertSystem(8L, "12");
        PRAnalytics.getInstance().send("c", "a", "l", 1);
        PRAnalytics.getInstance().sendUserEvent("c", "a");
        hits = trackerHits();
        // Row 8 is still empty here, so the screen hit has no custom dimensions at all.
        assertEquals("screen=A hit={t=screenview}", hits.get(0));
        assertTrue(hits.get(1), hits.get(1).contains("hit={cd1=12, ea=a"));
        assertTrue(hits.get(2), hits.get(2).contains("hit={cd1=12, ea=a"));
    }

    @Test
    public void logSplitsLongValuesAndDirectHitsWaitForAKey() throws Exception {
        AndroidHost.start();
        AnalyticsServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Bundle> events = new ConcurrentHashMap<>();
        // Records each event the SDK logs under its name, with a copy of its parameters.
        AppMeasurementSdk.getInstance(app).setEventInterceptor((origin, name, params, time) -> events.put(name, new Bundle(params)));
        PRAnalytics analytics = PRAnalytics.getInstance();

        analytics.log("short", "act", "");
        // A 150-character label splits into label_0 of 100 and label_1 of 50, while the
        // 99-character action stays whole; the empty label in the short event adds no label key.
        analytics.log("long", "a".repeat(99), "x".repeat(100) + "y".repeat(50));
        analytics.googleAnalytics("Top");
        AndroidHost.waitUntil(() -> events.containsKey("short") && events.containsKey("long"), 10_000);
        assertEquals("{action=act, cd1=0, cd3=0}", text(events.get("short")));
        assertEquals("{action=" + "a".repeat(99) + ", cd1=0, cd3=0, label_0=" + "x".repeat(100)
                + ", label_1=" + "y".repeat(50) + "}", text(events.get("long")));
        // No user key is set yet, so nothing is sent to the analytics server directly.
        assertTrue(AnalyticsServer.HITS.isEmpty());

        // From here the direct hits use key1 as their cid.
        analytics.setUserProperty(app, "key1", 0);
        analytics.googleAnalytics("Top");
        analytics.log("c", "a", "l");
        AndroidHost.waitUntil(() -> AnalyticsServer.HITS.size() >= 2, 10_000);
        // The two hits can arrive in either order; sorted, the event comes first because "t=e"
        // sorts before "t=p".
        List<String> hits = AnalyticsServer.HITS.stream().sorted().collect(Collectors.toList());
        assertEquals(2, hits.size());
        assertEquals("v=1&t=event&tid=UA-XXXXXXXX-X&ec=c&ea=a&el=l&cid=key1&cd1=0&cd2=&cd3=0", hits.get(0));
        assertEquals("v=1&t=pageview&tid=UA-XXXXXXXX-X&dp=Top&cid=key1&cd1=0&cd2=&cd3=0", hits.get(1));
    }

    @Test
    public void aHitAnsweredWithNoBodyEndsQuietly() throws Exception {
        AndroidHost.start();
        AnalyticsServer.start();
        // The server now answers with 204 and no body.
        AnalyticsServer.answer(204);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Catches any exception thrown on a background thread while the hit is handled, so a crash
        // shows up in the list.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            PRAnalytics.getInstance().setUserProperty(RuntimeEnvironment.getApplication(), "key1", 0);
            PRAnalytics.getInstance().googleAnalytics("Top");
            AndroidHost.waitUntil(() -> AnalyticsServer.HITS.size() == 1, 10_000);
            // Gives the response handling time to finish after the server has seen the hit.
            Thread.sleep(500);
        } finally {
            // Restored in finally so later tests keep the normal handler even when the wait fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    private static List<String> trackerHits() {
        return ShadowLog.getLogsForTag("Tracker").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static String text(Bundle bundle) {
        // Sorted keys make the string the same whatever order the bundle holds them in.
        return new TreeMap<>(bundle.keySet().stream().collect(Collectors.toMap(k -> k, bundle::getString))).toString();
    }
}
