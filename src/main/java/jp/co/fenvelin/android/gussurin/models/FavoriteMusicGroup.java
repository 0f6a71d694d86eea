/*
 * ReactiveAndroid model for favorite_mucis_groups: a named group whose favorite_musics column
 * holds a string, plus an isPlaying flag kept only in memory. The queries fetch all groups or one
 * group by id. deleteFavoriteCascading removes the group row and then its FavoriteMusic rows.
 */
package jp.co.fenvelin.android.gussurin.models;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Delete;
import com.reactiveandroid.query.Select;

import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Data
@Table(database = AppDatabase.class, name = "favorite_mucis_groups")
public class FavoriteMusicGroup extends Model {
    @PrimaryKey(name = "_id")
    @Getter
    @Setter
    private Long id;
    @Column
    @Getter
    @Setter
    private String name;
    @Column(name = "favorite_musics")
    @Getter
    @Setter
    private String favoriteMusics;
    @Getter
    @Setter
    private boolean isPlaying;


    public static List<FavoriteMusicGroup> getFavoriteMusicGroupList() {
        return Select.from(FavoriteMusicGroup.class)
                .fetch();
    }

    /**
     * _id is the primary key, so at most one row can match the given id.
     */
    public static FavoriteMusicGroup getFavoriteMusicGroup(long groupId) {
        return Select.from(FavoriteMusicGroup.class)
                .where("_id = ?", groupId)
                .fetchSingle();
    }

    /**
     * The group row is deleted first, then every favorite with the same group id, as two separate
     * statements that both use the group's id.
     */
    public static void deleteFavoriteCascading(FavoriteMusicGroup favoriteMusicGroup) {
        Delete.from(FavoriteMusicGroup.class).where("_id = ?", favoriteMusicGroup.getId()).execute();
        FavoriteMusic.deleteFavoriteMusics(favoriteMusicGroup.getId());
    }
}
