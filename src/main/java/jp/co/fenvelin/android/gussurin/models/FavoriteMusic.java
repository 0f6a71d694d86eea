/*
 * ReactiveAndroid model for favorite_musics, where each row links a music id to a group id with a
 * volume. The name, image id and resource path are not columns. The two getFavoriteMusics queries
 * fill them by matching music ids against the full BackgroundMusic list, so rows fetched directly
 * through Select leave them unset. deleteFavoriteMusics removes the rows of one group, and
 * FavoriteMusicGroup calls it when a group is deleted.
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

@Data
@NoArgsConstructor
@Table(database = AppDatabase.class, name = "favorite_musics")
public class FavoriteMusic extends Model {
    @PrimaryKey(name = "_id")
    @Setter
    @Getter
    private Long id;
    @Column(name = "group_id")
    @Getter
    @Setter
    private int groupId;
    @Column(name = "music_id")
    @Getter
    @Setter
    private int musicId;
    @Column
    @Getter
    @Setter
    private int volume;
    /**
     * Filled only by getFavoriteMusics and never written to the table.
     */
    @Getter
    @Setter
    private String musicResourcePath;
    @Getter
    @Setter
    private int musicImageId;
    @Getter
    @Setter
    private String name;


    /**
     * The join is a nested loop over both lists, so its cost grows with favorites times tracks. A
     * favorite whose music id matches no track keeps a null name and path and image id 0.
     */
    public static List<FavoriteMusic> getFavoriteMusics(Long groupId) {
        List<FavoriteMusic> results = Select.from(FavoriteMusic.class)
                .where("group_id = " + groupId)
                .fetch();
        List<BackgroundMusic> musics = BackgroundMusic.getBackgroundMusicList();
        for (int i = 0; i < results.size(); i++) {
            for (int j = 0; j < musics.size(); j++) {
                // If several tracks share a music id, the last match in list order wins, because
                // later matches overwrite the fields set by earlier ones.
                if (results.get(i).getMusicId() == musics.get(j).getMusicId()) {
                    results.get(i).setMusicImageId(musics.get(j).getImageResourceId());
                    results.get(i).setMusicResourcePath(musics.get(j).getMusicResourcePath());
                    results.get(i).setName(musics.get(j).getName());
                }
            }
        }

        return results;
    }

    /**
     * Same join as the group version, but over every favorite row regardless of group.
     */
    public static List<FavoriteMusic> getFavoriteMusics() {
        List<FavoriteMusic> results = Select.from(FavoriteMusic.class).fetch();
        List<BackgroundMusic> musics = BackgroundMusic.getBackgroundMusicList();
        for (int i = 0; i < results.size(); i++) {
            for (int j = 0; j < musics.size(); j++) {
                if (results.get(i).getMusicId() == musics.get(j).getMusicId()) {
                    results.get(i).setMusicImageId(musics.get(j).getImageResourceId());
                    results.get(i).setMusicResourcePath(musics.get(j).getMusicResourcePath());
                    results.get(i).setName(musics.get(j).getName());
                }
            }
        }
        return results;
    }

    public static void deleteFavoriteMusics(Long groupId) {
        // Removes all rows whose group_id equals groupId; the group row itself is left to the
        // caller.
        Delete.from(FavoriteMusic.class).where("group_id = ?", groupId).execute();
    }
}
