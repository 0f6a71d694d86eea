package jp.co.fenvelin.android.gussurin.migratedb;

import lombok.Data;

/**
 * One row of favorite_mucis_groups in the old gussurin.db, as OldDatabase reads it.
 */
@Data
public class FavoriteMusicGroup {
    private long id;
    private String favoriteMusics;
    private String name;
    private boolean isPlaying;
}
