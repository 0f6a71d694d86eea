/*
 * ReactiveAndroid model for the musics table, with one row per background track holding its music
 * id, name, image resource, file path and lock type. The static queries return all rows or the
 * rows of one lock type. getMusicPathList joins each stored path onto the music directory from
 * CommonUtils. The isSelect flag has no column, so it lives only in memory and is not saved.
 */
package jp.co.fenvelin.android.gussurin.models;

import android.content.Context;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Select;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenvelin.android.gussurin.utils.CommonUtils;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@NoArgsConstructor
@Table(database = AppDatabase.class, name = "musics")
public class BackgroundMusic extends Model implements Serializable {
    @PrimaryKey(name = "_id")
    @Setter
    @Getter
    private Long id;
    @Column(name = "music_id")
    @Getter
    private int musicId;
    @Column
    @Getter
    private String name;
    @Column(name = "image_resource_id")
    @Getter
    private int imageResourceId;
    /**
     * Despite the column name, this holds a path relative to the music directory; getMusicPathList
     * adds the directory prefix.
     */
    @Column(name = "music_resource_id")
    @Getter
    private String musicResourcePath;
    @Column(name = "lock_type")
    @Setter
    private int lockType;

    @Setter
    @Getter
    private boolean isSelect;


    public BackgroundMusic(int musicId, String musicName, int imageResourceId, String musicResourcePath, int lockType) {
        this.musicId = musicId;
        this.name = musicName;
        this.imageResourceId = imageResourceId;
        this.musicResourcePath = musicResourcePath;
        this.lockType = lockType;
    }

    public int getLockType() {
        return lockType;
    }

    public static List<BackgroundMusic> getBackgroundMusicList() {
        return Select.from(BackgroundMusic.class)
                .fetch();
    }
    /**
     * Despite its name, this filters on lock type and returns every track whose lock_type equals
     * the argument.
     */
    public static List<BackgroundMusic> getBackgroundMusicById(int lockType) {
        return Select.from(BackgroundMusic.class)
                .where("lock_type = " + lockType)
                .fetch();
    }



    /**
     * Does not use this instance's fields: it queries all rows and returns full paths in fetch
     * order, e.g. music dir /data/m and path a.mp3 give /data/m/a.mp3.
     */
    public List<String> getMusicPathList(Context context) {
        CommonUtils commonUtils = new CommonUtils(context);
        List<String> musicList = new ArrayList<>();
        // The separator is added once here, so each entry is the directory, one separator, then
        // the stored path.
        final String musicDirPath = commonUtils.getMusicDir() + File.separator;
        for (BackgroundMusic music : Select.from(BackgroundMusic.class)
                .fetch()) {
            musicList.add(musicDirPath + music.getMusicResourcePath());
        }
        return musicList;
    }

}
