/*
 * Seeds and migrates the music tables. createMusicList inserts the 46 built-in tracks in one
 * transaction. createDefaultFavoriteMusicGroup adds a starter group with two entries.
 * loadFavoriteMusicGroup copies groups from the migratedb lists, and saveFavoriteMusic copies each
 * group's entries under the id the new group received. checkFavoriteMusicGroup only prints what is
 * stored. repairFavoriteMusic rewrites the group ids of copied entries, assuming the new groups
 * were numbered 1, 2, 3 in list order.
 */
package jp.co.fenvelin.android.gussurin.utils;

import com.reactiveandroid.ReActiveAndroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenvelin.android.gussurin.models.AppDatabase;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusicGroup;

public class BackgroundMusicFactory {

    public static List<BackgroundMusic> createMusicList() {

        List<BackgroundMusic> list = new ArrayList<>();

        // The arguments follow BackgroundMusic's constructor. The first and third values both run
        // 1 to 46 in order, and the last value ranges from 0 to 5.
        list.add(new BackgroundMusic(1, "夜のオルゴール", 1, "yoruno_orgel.mp3", 0));
        list.add(new BackgroundMusic(2, "やさしい雨", 2, "yasashii_ame.mp3", 0));
        list.add(new BackgroundMusic(3, "眠れる街", 3, "nemurerumachi.mp3", 0));
        list.add(new BackgroundMusic(4, "豪雨", 4, "gouu.mp3", 0));
        list.add(new BackgroundMusic(5, "海面", 5, "kaimen.mp3", 0));
        list.add(new BackgroundMusic(6, "風", 6, "kaze.mp3", 0));
        list.add(new BackgroundMusic(7, "波", 7, "nami.mp3", 0));
        list.add(new BackgroundMusic(8, "小川", 8, "kawa.mp3", 0));
        list.add(new BackgroundMusic(9, "夜", 9, "yoru.mp3", 0));
        list.add(new BackgroundMusic(10, "電車内", 10, "train.mp3", 0));
        list.add(new BackgroundMusic(11, "滝", 11, "taki.mp3", 0));
        list.add(new BackgroundMusic(12, "鍾乳洞", 12, "doukutsu.mp3", 0));
        list.add(new BackgroundMusic(13, "オルゴール", 13, "orgel.mp3", 0));
        list.add(new BackgroundMusic(14, "潜水", 14, "sensui.mp3", 0));
        list.add(new BackgroundMusic(15, "雨", 15, "ame.mp3", 0));
        list.add(new BackgroundMusic(16, "小鳥", 16, "tori.mp3", 0));
        list.add(new BackgroundMusic(17, "街", 17, "machi.mp3", 0));
        list.add(new BackgroundMusic(18, "森", 18, "mori.mp3", 0));
        list.add(new BackgroundMusic(19, "ホワイトノイズ", 19, "whitenoiz.mp3", 0));
        list.add(new BackgroundMusic(20, "コオロギ", 20, "kourogi.mp3", 0));
        list.add(new BackgroundMusic(21, "ひぐらし", 21, "higurashi.mp3", 1));
        list.add(new BackgroundMusic(22, "ジャズ", 22, "jazz.mp3", 0));
        list.add(new BackgroundMusic(23, "ピアノ", 23, "piano.mp3", 0));
        list.add(new BackgroundMusic(24, "水琴窟", 24, "suikinkutsu.mp3", 1));
        list.add(new BackgroundMusic(25, "カエル", 25, "kaeru.mp3", 0));
        list.add(new BackgroundMusic(26, "ハープ", 26, "harp.mp3", 1));
        list.add(new BackgroundMusic(27, "秒針", 27, "byoushin.mp3", 1));
        list.add(new BackgroundMusic(28, "オルゴール2", 28, "orgel2.mp3", 2));
        list.add(new BackgroundMusic(29, "鈴の音", 29, "suzunone.mp3", 2));
        list.add(new BackgroundMusic(30, "夏の夜", 30, "natsunoyoru.mp3", 3));
        list.add(new BackgroundMusic(31, "風鈴", 31, "huurin.mp3", 2));
        list.add(new BackgroundMusic(32, "ギター", 32, "guitar.mp3", 3));
        list.add(new BackgroundMusic(33, "たき火", 33, "takibi.mp3", 3));
        list.add(new BackgroundMusic(34, "きらきら", 34, "kirakira.mp3", 2));
        list.add(new BackgroundMusic(35, "野鳥", 35, "yatyou.mp3", 3));
        list.add(new BackgroundMusic(36, "木魚", 36, "mokugyo.mp3", 3));
        list.add(new BackgroundMusic(37, "メトロノーム", 37, "metronome.mp3", 4));
        list.add(new BackgroundMusic(38, "ハト", 38, "hato.mp3", 4));
        list.add(new BackgroundMusic(39, "雷雨", 39, "raiu.mp3", 5));
        list.add(new BackgroundMusic(40, "料理", 40, "ryouri.mp3", 4));
        list.add(new BackgroundMusic(41, "氷", 41, "koori.mp3", 4));
        list.add(new BackgroundMusic(42, "雨どい", 42, "amadoi.mp3", 5));
        list.add(new BackgroundMusic(43, "鼓動", 43, "kodou.mp3", 4));
        list.add(new BackgroundMusic(44, "さざ波", 44, "sazanami.mp3", 5));
        list.add(new BackgroundMusic(45, "強風", 45, "kyouhuu.mp3", 5));
        list.add(new BackgroundMusic(46, "小雨", 46, "kosame.mp3", 5));

        // All 46 saves commit together. If a save throws, setTransactionSuccessful is never
        // reached, and endTransaction in the finally block then discards the whole batch.
        ReActiveAndroid.getDatabase(AppDatabase.class).beginTransaction();
        try {

            for (BackgroundMusic item : list) {
                item.save();
            }

            ReActiveAndroid.getDatabase(AppDatabase.class).getWritableDatabase().
                    setTransactionSuccessful();
        } finally {
            ReActiveAndroid.getDatabase(AppDatabase.class).endTransaction();
        }

        // The returned items are the same objects that were just saved.
        return list;
    }

    /**
     * お気に入りグループのデフォルト値を作成
     */
    public static void createDefaultFavoriteMusicGroup() {

        // Meant for an empty group table, because the entries below hard-code group id 1 and so
        // rely on this group getting that id.
        FavoriteMusicGroup favoriteMusicGroup = new FavoriteMusicGroup();
        favoriteMusicGroup.setName("リラックス");
        // The comma-separated ids match the two music ids saved below, 17 and 18.
        favoriteMusicGroup.setFavoriteMusics("17,18");

        favoriteMusicGroup.save();

        FavoriteMusic favoriteMusic = new FavoriteMusic();
        favoriteMusic.setGroupId(1);
        favoriteMusic.setMusicId(17);
        favoriteMusic.setVolume(20);
        favoriteMusic.save();

        FavoriteMusic favoriteMusic2 = new FavoriteMusic();
        favoriteMusic2.setGroupId(1);
        favoriteMusic2.setMusicId(18);
        favoriteMusic2.setVolume(50);
        favoriteMusic2.save();
    }

    /**
     * SQLiteからデータ読み込み
     */
    public static void loadFavoriteMusicGroup(
            List<jp.co.fenvelin.android.gussurin.migratedb.FavoriteMusicGroup> groupList,
            List<jp.co.fenvelin.android.gussurin.migratedb.FavoriteMusic> musicList) {

        // Each old group is saved first so that save() yields its new id. That id, for example 1
        // for an old group 3, is then passed down so the old group's entries are stored under it.
        for (int i = 0; i < groupList.size(); i++) {

            FavoriteMusicGroup favoriteMusicGroup = new FavoriteMusicGroup();
            favoriteMusicGroup.setName(groupList.get(i).getName());
            favoriteMusicGroup.setFavoriteMusics(groupList.get(i).getFavoriteMusics());

            long favoriteMusicGroupId = favoriteMusicGroup.save().longValue();

            //旧グループのFavoriteMusicを新しいグループIDで保存する
            saveFavoriteMusic(musicList, groupList.get(i).getId(), favoriteMusicGroupId);
        }
    }

    //sqliteからデータコピー
    public static void saveFavoriteMusic(
            List<jp.co.fenvelin.android.gussurin.migratedb.FavoriteMusic> musicList,
            long oldGroupId, long newGroupId) {

        // Scans the whole entry list once per group, copying only the entries whose group id
        // equals oldGroupId. Other entries are skipped and picked up by the call for their own
        // group.
        for (int i = 0; i < musicList.size(); i++) {

            FavoriteMusic favoriteMusic = new FavoriteMusic();

            System.out.println("music save old groupid=" + oldGroupId + ", new groupid=" + musicList.get(i).getGroupId());
            if (musicList.get(i).getGroupId() == oldGroupId) {
                System.out.println("music save 置き換え groupid " + oldGroupId + "-->" + newGroupId);
                // The new id is a long but the column setter takes an int, so the value is
                // narrowed.
                favoriteMusic.setGroupId((int) newGroupId);
                favoriteMusic.setMusicId(musicList.get(i).getMusicId());
                favoriteMusic.setVolume(musicList.get(i).getVolume());

                favoriteMusic.save().longValue();
            }
        }
    }

    /**
     * Diagnostics only: prints every group with its entry count state, then every entry's group
     * id, and writes nothing.
     */
    public static void checkFavoriteMusicGroup() {

        //FavoriteMusicGroup check
        List<FavoriteMusicGroup> groupList = FavoriteMusicGroup.getFavoriteMusicGroupList();
        for (int i = 0; i < groupList.size(); i++) {
            FavoriteMusicGroup group = groupList.get(i);

            List<FavoriteMusic> musics = FavoriteMusic.getFavoriteMusics(group.getId());

            System.out.println("group check groupid=" + group.getId() + ", name=" + group.getName());

            // A group with no entries is reported but left in place.
            if (musics.size() == 0) {
                System.out.println("group check musics not found");
            }

        }

        //FavoriteMusic check
        List<FavoriteMusic> musicList = FavoriteMusic.getFavoriteMusics();
        for (int i = 0; i < musicList.size(); i++) {
            FavoriteMusic music = musicList.get(i);
            System.out.println("music check groupid=" + music.getGroupId());
        }

    }

    /**
     * お気に入り修復
     */
    public static void repairFavoriteMusic(
            List<jp.co.fenvelin.android.gussurin.migratedb.FavoriteMusicGroup> groupList,
            List<jp.co.fenvelin.android.gussurin.migratedb.FavoriteMusic> musicList) {

        //FavoriteMusicGroup id 修正
        Map<Long, Long> groupMap = new HashMap<>();
        // Maps an old group id to its 1-based position only when the two differ. For old ids [1,
        // 3, 4] the map is {3→2, 4→3}, and group 1 needs no change.
        for (int i = 0; i < groupList.size(); i++) {

            long orgId = groupList.get(i).getId();
            long newId = i + 1;

            if (orgId != newId) {
                groupMap.put(groupList.get(i).getId(), newId);
            }

            System.out.println("repair:誤groupid=" + groupList.get(i).getId() + ",正groupid=" + newId);
        }

        // Skipped when the old list had no entries. For example, with 5 old entries only stored
        // entries with ids 1 to 5 are examined.
        if (musicList.size() > 0) {
            List<FavoriteMusic> musics = FavoriteMusic.getFavoriteMusics();
            for (int i = 0; i < musics.size(); i++) {
                FavoriteMusic music = musics.get(i);

                //favoriteMusicのidが紐づく FavoriteMusicGroupから誤idは削除済みのため
                //idを使ってFavoriteMusicGroup id の誤りを判断する
                if (music.getId() <= musicList.size()) {

                    System.out.println("repair:置き換え前 musics id=" + music.getId() + ",groupid=" + music.getGroupId());

                    // The key is cast to long so it boxes as Long like the map keys; an Integer
                    // key would never match. Entries whose group id is not in the map are left
                    // untouched.
                    if (groupMap.containsKey((long) music.getGroupId())) {
                        long newId = groupMap.get((long) music.getGroupId());

                        System.out.println("repair:" + music.getGroupId() + "を" + newId + "に置き換えました");

                        // The entry already has an id, so save() updates the existing row rather
                        // than adding one.
                        music.setGroupId((int) newId);
                        music.save();
                    }

                }
            }
        }

    }

}
