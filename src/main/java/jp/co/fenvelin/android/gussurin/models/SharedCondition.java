/*
 * Stores one row per color, holding a share app's package name, display name, resource index and
 * whether it counts as installed. The class maps to the shared_conditions table through
 * ReActiveAndroid. Every static helper looks up the row whose color_id matches the given color,
 * then either reads the installed flag or sets it and saves the row. Lombok generates the
 * accessors and no-argument constructor, and leaves Model's fields out of equals and hashCode.
 */
package jp.co.fenvelin.android.gussurin.models;

import android.content.Context;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Select;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 色とアプリ名の情報保管Model
 */
@Table(database = AppDatabase.class, name = "shared_conditions")
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class SharedCondition extends Model {

    /**
     * Values stored in color_id: None is 0 and the five colors take 1 to 5.
     */
    public final static int None = 0;
    public final static int Green = 1;
    public final static int Pink = 2;
    public final static int Yellow = 3;
    public final static int Blue = 4;
    public final static int Orange = 5;


    @PrimaryKey(name = "_id")
    private Long id;

    @Column(name = "color_id")
    private int colorId;

    @Column(name = "resource_index")
    private int resourceIndex;

    @Column(name = "package_name")
    private String packageName;

    @Column(name = "app_name")
    private String appName;

    /**
     * Lombok drops the "is" prefix for a boolean field, so the accessors are isInstalled() and
     * setInstalled().
     */
    @Column(name = "installed")
    private boolean isInstalled;

    /**
     * The primary key is left unset here; it is filled in when the row is first saved.
     */
    public SharedCondition(
            int colorId,
            int resourceIndex,
            String packageName,
            String appName,
            boolean isInstalled
    ) {
        this.colorId = colorId;
        this.resourceIndex = resourceIndex;
        this.packageName = packageName;
        this.appName = appName;
        this.isInstalled = isInstalled;
    }

    /**
     * Returns the row for this color, or null when no row has that color_id.
     */
    public static SharedCondition getConditionById(int colorId) {
        return Select
                .from(SharedCondition.class)
                .where("color_id = " + colorId)
                .fetchSingle();
    }

    /**
     * カラーからシェアアプリのインストール状態をDBに保存する
     */
    public static boolean updateAppInstalled(Context context, int colorId) {
        // Only sets the flag to true, never back to false, and does nothing when no row exists for
        // the color.
        SharedCondition condition =
                Select.from(SharedCondition.class)
                        .where("color_id = " + colorId)
                        .fetchSingle();
        if (condition != null) {
            condition.setInstalled(true);
            condition.save();
        }
        // The result is true whether or not a row was found.
        return true;
    }

    /**
     * 自アプリのインストール状態を true にする
     */
    public static void shareMyApp(int colorId) {
        // A row for colorId must already exist, because the result is used directly.
        SharedCondition condition = Select
                .from(SharedCondition.class)
                .where("color_id = " + colorId)
                .fetchSingle();
        condition.setInstalled(true);
        condition.save();
    }

    /**
     * DBに保存されたシェアアプリのインストール状態を返す
     *
     * @return true インストールされている / false インストールされていない
     */
    public static boolean checkAppInstalled(Context context, int colorId) {

        SharedCondition condition = Select
                .from(SharedCondition.class)
                .where("color_id = " + colorId)
                .fetchSingle();

        // A color with no stored row counts as installed, so callers get true.
        if (condition != null) {
            return condition.isInstalled();
        } else {
            return true;
        }
    }
}
