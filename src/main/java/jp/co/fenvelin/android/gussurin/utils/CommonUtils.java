/*
 * Holds assorted helpers. The one instance method builds a path under the app's files directory.
 * The static methods compute view positions, ask PackageManager about packages, hide the soft
 * keyboard, read the version code, delete a file tree recursively and convert dp to px.
 */
package jp.co.fenvelin.android.gussurin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class CommonUtils {

    private Context mContext;

    public static final String ARGS_URL = "args_url";
    public static final String PARAM_GROUP_ID = "param_group_id";

    public static final int HORIZONTAL_MARGIN = 18;

    public CommonUtils(Context context) {
        mContext = context;
    }

    public String getMusicDir() {
        // Ends with a separator so a file name can be appended directly, e.g. the files directory
        // followed by "name.mp3".
        return mContext.getFilesDir() + File.separator;
    }

    /**
     * 矩形の中心座標を返す
     */
    public static Point calcCenterPosition(int left, int top, int right, int bottom) {
        Point point = new Point();
        // Integer division truncates: left 10 and right 15 give 10 + 2 = 12.
        point.x = left + ((right - left) / 2);
        point.y = top + ((bottom - top) / 2);
        return point;
    }

    /**
     * Centers the bar horizontally on center and places it a quarter of the way from center down
     * to bottom. Example: center (540, 800), width 540, bottom 1200 and density 3 give a margin of
     * 54, x = 270 and y = 900. The margin is 18 dp converted to px.
     */
    public static Point calcSeekBarMargin(Point center, int seekbarWidth, int bottom, float density) {

        int marginHorizontal = (int) (HORIZONTAL_MARGIN * density);

        Point point = new Point();
        point.x = center.x - (seekbarWidth / 2);
        point.y = center.y + ((bottom - center.y) / 4);
        // Keeps the bar at least the margin away from the left edge, and, as the bar is half the
        // screen wide, from the right edge.
        if (point.x < marginHorizontal) point.x = marginHorizontal;
        if (point.x > seekbarWidth - marginHorizontal) point.x = seekbarWidth - marginHorizontal;
        return point;
    }

    public static Point calcTrianglePosition(Point center) {
        Point point = new Point();
        return point;
    }

    /**
     * Succeeds only when the package is known to PackageManager; NameNotFoundException yields
     * false.
     */
    public static boolean checkAppInstall(Context context, String pkg) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(pkg,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * context must be an Activity, or the cast throws. The method does nothing when no view has
     * focus.
     */
    public static void hideKeyboard(Context context) {

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View focusView = ((Activity) context).getCurrentFocus();

        if (focusView == null) return;

        inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    /**
     * Versionコードを返す。
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays 0 if the app's own package lookup fails.
        int versionCode = 0;
        try {
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * ディレクトリ・ファイル削除
     */
    public static void deleteDir(File root) {
        // Files are deleted directly. A directory's children are removed depth-first before the
        // directory itself, because File.delete cannot remove a non-empty directory.
        if (!root.exists()) return;
        if (root.isFile() && root.exists()) {
            root.delete();
        }
        if (root.isDirectory()) {
            File file[] = root.listFiles();
            for (int i = 0; i < file.length; i++) {
                deleteDir(file[i]);
            }
            root.delete();
        }
    }

    /**
     * dp → px 単位変換
     */
    public static float convertDp2Px(float valueDp, Context context) {
        // For example, a density of 3.0 turns 16 dp into 48 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return valueDp * scale;
    }
}
