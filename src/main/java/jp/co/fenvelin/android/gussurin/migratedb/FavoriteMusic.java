package jp.co.fenvelin.android.gussurin.migratedb;

import lombok.Data;

/**
 * One row of favorite_musics in the old gussurin.db, as OldDatabase reads it.
 */
@Data
public class FavoriteMusic {
    private long id;
    private int groupId;
    private int musicId;
    private int volume;
}
