/*
 * Calls a number of app helpers directly against the Robolectric application and checks what each
 * returns or stores. The popup-ad call goes through the app's network layer, so it starts
 * AndroidHost first to get a campaign answer. The other tests work on shared preferences, the
 * database models and the shadow package manager. The last test captures System.out to read the
 * report printed by the favourite-group check, and puts the stream back in a finally block so
 * later output is not lost.
 */
package jp.co.fenvelin.android.gussurin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.AndroidHost;
import jp.co.fenvelin.android.gussurin.lib.KNConst;
import jp.co.fenvelin.android.gussurin.lib.KNFirebaseUtil;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.models.CampaignData;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusicGroup;
import jp.co.fenvelin.android.gussurin.networks.KaradanoteApi;
import jp.co.fenvelin.android.gussurin.networks.PopupAd;
import jp.co.fenvelin.android.gussurin.utils.BackgroundMusicFactory;
import jp.co.fenvelin.android.gussurin.utils.CampaignPref;
import jp.co.fenvelin.android.gussurin.utils.CommonUtils;

/** The calls the app holds but does not make yet, each made the way its code says. */
@RunWith(RobolectricTestRunner.class)
public class UnusedCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void popupAdInstanceFetchesTheCampaign() throws Exception {
        // execute() makes the request on this thread, and body() is the answer parsed into a
        // PopupAd.
        AndroidHost.start();
        PopupAd ad = KaradanoteApi.newPopupAdInstance(app).create(KaradanoteApi.Method.class)
                .getCampaign("sleep_baby", "uid1", 2).execute().body();
        assertEquals("お知らせ", ad.title);
        assertEquals("ぐっすり眠れる新しい音が届きました。", ad.text);
        assertEquals("https://ads.example/campaign/sleep", ad.url);
        assertEquals("stand-in-01", ad.code);
    }

    @Test
    public void campaignPrefStoresAndReturnsCampaignData() {
        // Nothing is stored yet, so the read gives null. Each step below uses a new CampaignPref,
        // so the data only survives through what the preferences store.
        assertNull(new CampaignPref(app).getCampaignData());
        CampaignData data = new CampaignData();
        data.setCurrent_code("c1");
        data.setCurrentClickUrl("https://ads.example/c1");
        data.setHashMapHist(new HashMap<>(Map.of("c0", 3, "c1", 1)));
        new CampaignPref(app).setCampaignData(data);

        CampaignData stored = new CampaignPref(app).getCampaignData();
        assertEquals("c1", stored.getCurrent_code());
        assertEquals("https://ads.example/c1", stored.getCurrentClickUrl());
        assertEquals(Map.of("c0", 3, "c1", 1), stored.getHashMapHist());
    }

    @Test
    public void firebaseUtilKeepsEachKeyUnderItsName() {
        // Nothing is stored yet, so the read gives null.
        assertNull(KNFirebaseUtil.getMamabKey(app));
        KNFirebaseUtil.setMamabKey(app, "m1");
        KNFirebaseUtil.setUserKey(app, "u1");
        KNFirebaseUtil.setUuid(app, "id1");
        assertEquals("m1", KNFirebaseUtil.getMamabKey(app));
        assertEquals("u1", KNFirebaseUtil.getUserKey(app));
        assertEquals("id1", KNFirebaseUtil.getUuid(app));
        // The three setters write exactly these three keys into the KNConst.PREF_NAME preferences,
        // and nothing else.
        assertEquals(Map.of("mamab_key", "m1", "user_key", "u1", "uuid", "id1"),
                app.getSharedPreferences(KNConst.PREF_NAME, 0).getAll());
    }

    @Test
    public void musicPathsAndTheInstallAndVersionHelpers() {
        // Two saved sounds give two paths, in saved order, each being the sound's file name under
        // the app's files directory.
        new BackgroundMusic(1, "雨", 1, "ame.mp3", 0).save();
        new BackgroundMusic(2, "波", 2, "nami.mp3", 0).save();
        List<String> paths = new BackgroundMusic().getMusicPathList(app);
        assertEquals(2, paths.size());
        assertEquals(new File(app.getFilesDir(), "ame.mp3"), new File(paths.get(0)));
        assertEquals(new File(app.getFilesDir(), "nami.mp3"), new File(paths.get(1)));

        // The check is false until the shadow package manager holds a package with that name.
        assertFalse(CommonUtils.checkAppInstall(app, "jp.co.fenvelin.android.ninshin"));
        PackageInfo ninshin = new PackageInfo();
        ninshin.packageName = "jp.co.fenvelin.android.ninshin";
        shadowOf(app.getPackageManager()).installPackage(ninshin);
        assertTrue(CommonUtils.checkAppInstall(app, "jp.co.fenvelin.android.ninshin"));
        assertEquals(1, CommonUtils.getVersionCode(app));
    }

    @Test
    public void favouriteCheckReportsAGroupWithoutSounds() {
        // The default group is created first, so the empty group saved after it gets id 2.
        BackgroundMusicFactory.createDefaultFavoriteMusicGroup();
        FavoriteMusicGroup empty = new FavoriteMusicGroup();
        empty.setName("空");
        empty.save();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Auto-flush makes sure every printed line has reached the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            BackgroundMusicFactory.checkFavoriteMusicGroup();
        } finally {
            System.setOut(out);
        }
        String report = printed.toString();
        assertTrue(report.contains("group check groupid=2, name=空" + System.lineSeparator() + "group check musics not found"));
        // split with limit -1 keeps a trailing empty part, so the number of parts minus one is the
        // exact number of "musics not found" lines: one, for the empty group only.
        assertEquals(1, report.split("musics not found", -1).length - 1);
    }
}
