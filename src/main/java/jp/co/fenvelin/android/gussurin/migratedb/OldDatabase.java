/*
 * Opens the SQLite file gussurin.db at schema version 1 and reads two of its tables into
 * FavoriteMusicGroup and FavoriteMusic objects. The helper creates and upgrades nothing. Each read
 * method first counts the table in sqlite_master and returns null, not an empty list, when the
 * table is absent, so callers must handle null apart from an empty table. Both methods close their
 * cursors and the database on every path before returning.
 */
package jp.co.fenvelin.android.gussurin.migratedb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class OldDatabase extends SQLiteOpenHelper {
    public OldDatabase(Context context) {
        // 第3引数はCursorFactory。
        // 特殊なCursorを使用しない場合はnullでOK
        super(context, "gussurin.db", null, 1);
    }

    /**
     * With an empty onCreate, a device that has no such file gets a new empty database, and both
     * read methods then return null.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // DBのversionが上がった時にカラム追加などの際に使用します
    }

    public List<FavoriteMusicGroup> getFavoriteGroupList() {
        SQLiteDatabase db = getReadableDatabase();

        List<FavoriteMusicGroup> groups = new ArrayList();

        //テーブルがあるかチェック
        String sqlcheck = "select count(*) FROM sqlite_master WHERE type='table' AND name='favorite_mucis_groups';";
        Cursor cursor = db.rawQuery(sqlcheck, null);
        cursor.moveToFirst();
        // count(*) is read as text, so "0" means the table does not exist; "1" continues to the
        // full select.
        if (cursor.getString(0).equals("0")) {
            cursor.close();
            db.close();
            return null;
        }
        cursor.close();
        String sql = "select * from favorite_mucis_groups";
        Cursor cs = db.rawQuery(sql, new String[]{});
        while (cs.moveToNext()) {
            FavoriteMusicGroup favoriteMusicGroup = new FavoriteMusicGroup();
            // Columns are read by position, so the old table must keep _id at 0, the favorite list
            // string at 1 and the name at 2.
            favoriteMusicGroup.setId(cs.getLong(0));
            favoriteMusicGroup.setFavoriteMusics(cs.getString(1));
            favoriteMusicGroup.setName(cs.getString(2));
            // The playing state has no column, so every loaded group starts as not playing.
            favoriteMusicGroup.setPlaying(false);
            groups.add(favoriteMusicGroup);
        }

        cs.close();
        db.close();
        return groups;
    }
    public List<FavoriteMusic> getFavoriteList() {
        SQLiteDatabase db = getReadableDatabase();

        List<FavoriteMusic> musics = new ArrayList<>();
        //テーブルがあるかチェック
        String sqlcheck = "select count(*) FROM sqlite_master WHERE type='table' AND name='favorite_musics';";
        Cursor cursor = db.rawQuery(sqlcheck, null);
        cursor.moveToFirst();
        if (cursor.getString(0).equals("0")) {
            cursor.close();
            db.close();
            return null;
        }
        cursor.close();
        String sql = "select * from favorite_musics";
        Cursor cs = db.rawQuery(sql, new String[]{});
        while (cs.moveToNext()) {
            FavoriteMusic favoriteMusic = new FavoriteMusic();
            // Positions are 0 id, 1 group id, 2 music id, 3 volume; the setters run out of order,
            // but each reads its own index.
            favoriteMusic.setId(cs.getLong(0));
            favoriteMusic.setVolume(cs.getInt(3));
            favoriteMusic.setGroupId(cs.getInt(1));
            favoriteMusic.setMusicId(cs.getInt(2));
            musics.add(favoriteMusic);
        }

        cs.close();
        db.close();
        return musics;
    }
}
