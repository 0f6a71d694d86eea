/*
 * Prepares app data and sound files before the home screen opens. On a first launch it builds the
 * music list, a default favorite group and the shared conditions. On later launches it first reads
 * favorites from the old database, then rebuilds or repairs from them. It then compares the count
 * of .mp3 files with the music list: if they match it waits one second and moves on; otherwise it
 * starts MusicDownloadService and shows its progress until FINISH_DOWNLOAD. A failure reaching
 * mReceiver calls failed(), which offers to run load() again or to close; moving on sets the
 * analytics key and opens HomeActivity.
 */
package jp.co.fenvelin.android.gussurin.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.fenvelin.library.core.PRAnalytics;

import java.io.File;
import java.util.List;

import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.lib.KNFirebaseUtil;
import jp.co.fenvelin.android.gussurin.migratedb.FavoriteMusic;
import jp.co.fenvelin.android.gussurin.migratedb.FavoriteMusicGroup;
import jp.co.fenvelin.android.gussurin.migratedb.OldDatabase;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.models.SharedCondition;
import jp.co.fenvelin.android.gussurin.utils.BackgroundMusicFactory;
import jp.co.fenvelin.android.gussurin.utils.CommonUtils;
import jp.co.fenvelin.android.gussurin.utils.FragmentPerformanceTracer;
import jp.co.fenvelin.android.gussurin.utils.MusicDownloadService;
import jp.co.fenvelin.android.gussurin.utils.SharedConditionFactory;
import jp.co.fenvelin.android.gussurin.utils.SharedPreferenceWrapper;
import jp.co.fenvelin.android.gussurin.views.MusicDownloadReceiver;

/*
 * スプレッシュ画面
 * ＜やること＞
 * データベース更新（初回起動時のみ）
 * 音ファイルダウンロード
 * 共有条件を作成（初回起動時のみ）
 *
 */
public class SplashActivity extends AppCompatActivity implements MusicDownloadReceiver.OnDownloadFinishListener{

    /**
     * Registered in onCreate and unregistered in onDestroy; it reports download failure back
     * through failed().
     */
    private MusicDownloadReceiver mReceiver;
    /**
     * Started in onCreate and stopped in onDestroy, so it spans the whole life of the splash.
     */
    private FragmentPerformanceTracer performanceTracer = new FragmentPerformanceTracer();

    @BindView(R.id.donut_progress) DonutProgress mProgress;

    /**
     * Filled by load() from the old database on non-first launches and left null on a first launch
     * or when the database returns null. The background task migrates or repairs favorites only
     * when both lists are non-null.
     */
    private List<FavoriteMusicGroup> favoriteMusicGroupList;
    private List<FavoriteMusic> favoriteMusicList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ButterKnife.bind(this);
        performanceTracer.start(SplashActivity.this);

        // Only broadcasts with this action and the default category reach mReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction("jp.co.fenvelin.android.gussurin.action.DOWNLOAD_FINISHED");

        mReceiver = new MusicDownloadReceiver(this);
        registerReceiver(mReceiver, filter);

        // load() runs after the receiver is registered, so a failure broadcast sent during the
        // download is not missed.
        load();
    }

    private void load() {
        //初回起動でなければ古いdbからお気に入りを読み込む
        if (!SharedPreferenceWrapper.getBoolean(getApplicationContext(), "key_first_boot", true)) {
            OldDatabase db = new OldDatabase(this);
            favoriteMusicGroupList = db.getFavoriteGroupList();
            if(favoriteMusicGroupList != null) {
                // The printing below only logs what was read; nothing else depends on it.
                System.out.println("favorite count="+ favoriteMusicGroupList.size());
                for (int n = 0; n < favoriteMusicGroupList.size(); n++) {
                    System.out.println("favorite groupid="+ favoriteMusicGroupList.get(n).getId());
                    System.out.println("favorite name="+ favoriteMusicGroupList.get(n).getName());
                    System.out.println("favorite musics="+ favoriteMusicGroupList.get(n).getFavoriteMusics());

                }
            }
            favoriteMusicList = db.getFavoriteList();
            if(favoriteMusicList != null) {
                System.out.println("favorite music count="+ favoriteMusicList.size());
                for (int n = 0; n < favoriteMusicList.size(); n++) {
                    System.out.println("favorite music groupid=" + favoriteMusicList.get(n).getGroupId());
                    System.out.println("favorite music musicid=" + favoriteMusicList.get(n).getMusicId());
                    System.out.println("favorite music volume=" + favoriteMusicList.get(n).getVolume());
                }
            }
        }

        // Returns whether every sound file is already present; onPostExecute then runs on the main
        // thread and either moves on or starts the download.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean ret;
                //初回はここの中に入り条件を全て作成
                if (SharedPreferenceWrapper.getBoolean(getApplicationContext(), "key_first_boot", true)) {
                    //ここの中ならダウンロード前
                    PRAnalytics.getInstance().log("操作説明", "音声ファイルダウンロード前", "");
                    // These three steps run only while key_first_boot is still true, and the flag
                    // is saved as false right after them.
                    BackgroundMusicFactory.createMusicList();//MusicList作成
                    BackgroundMusicFactory.createDefaultFavoriteMusicGroup();
                    SharedConditionFactory.createCondition();//共有条件作成
                    //共有条件作成したかどうか
                    SharedPreferenceWrapper.saveBoolean(getApplicationContext(), "key_first_boot", false);
                } else {
                    // An empty list on a later launch means the list is rebuilt. Old favorites are
                    // copied in only when the new group list is also empty and both old lists were
                    // read.
                    if(BackgroundMusic.getBackgroundMusicList().size() == 0){//曲リストが空なら再作成
                        System.out.println("MusicList 再作成");
                        BackgroundMusicFactory.createMusicList();
                        if(jp.co.fenvelin.android.gussurin.models.FavoriteMusicGroup.getFavoriteMusicGroupList().size() == 0 && favoriteMusicGroupList != null && favoriteMusicList != null){
                            BackgroundMusicFactory.loadFavoriteMusicGroup(favoriteMusicGroupList, favoriteMusicList);
                        }
                    }else{
                        // favorite_repair defaults to true, and the line after this block always
                        // saves it as false, so a repair can happen on at most one non-first
                        // launch.
                        if(SharedPreferenceWrapper.getBoolean(getApplicationContext(), "favorite_repair", true)){
                            if(favoriteMusicGroupList != null && favoriteMusicList != null) {
                                BackgroundMusicFactory.repairFavoriteMusic(favoriteMusicGroupList, favoriteMusicList);
                            }
                        }
                    }
                    SharedPreferenceWrapper.saveBoolean(getApplicationContext(), "favorite_repair", false);
                    // Refreshes lock types 1 to 5, the same types MusicListAdapter draws lock
                    // icons for.
                    SharedCondition.updateAppInstalled(SplashActivity.this, 1);
                    SharedCondition.updateAppInstalled(SplashActivity.this, 2);
                    SharedCondition.updateAppInstalled(SplashActivity.this, 3);
                    SharedCondition.updateAppInstalled(SplashActivity.this, 4);
                    SharedCondition.updateAppInstalled(SplashActivity.this, 5);

                }
                // Runs after the list is created or rebuilt, so the count compared uses the
                // current list.
                ret = checkAllFilesMoved();
                if (ret) {//音ファイルがそろっている場合は1秒待ってから次へ
                    try {
                        // The pause applies only when no download is needed; an interrupt just
                        // cuts it short.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    toNext();
                } else {
                    // The progress bar appears only when a download is started.
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.setMax(100);
                    Intent intent = new Intent(SplashActivity.this, MusicDownloadService.class);
                    // The Handler is created on the main thread, so onReceiveResult runs there and
                    // may update mProgress directly.
                    intent.putExtra("receiver", new ResultReceiver(new Handler()){
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            // The service reports progress under "progress". FINISH_DOWNLOAD
                            // means done; any other value is a percentage for the 0 to 100 bar.
                            int p = resultData.getInt("progress");
                            if(p == MusicDownloadService.FINISH_DOWNLOAD){//ダウンロード完了
                                PRAnalytics.getInstance().log("操作説明", "音声ファイルダウンロード後", "");
                                toNext();
                            }else {
                                mProgress.setProgress(resultData.getInt("progress"));
                                System.out.println("現在" + resultData.getInt("progress") + "%です");
                            }
                        }
                    });
                    startService(intent);
                }
            }
        }.execute();
    }

    /**
     * Compares counts only: the number of directory entries whose path ends in .mp3 against the
     * size of the music list. A missing directory counts as zero files. Example: 30 songs and 29
     * .mp3 files give false, which starts the download; other file types are ignored.
     */
    private boolean checkAllFilesMoved() {
        int dbMusicCount = BackgroundMusic.getBackgroundMusicList().size();
        File dir = new File(new CommonUtils(SplashActivity.this).getMusicDir());
        int fileMusicCount = 0;
        if (dir.exists() && dir.isDirectory()) {
            File[] list = dir.listFiles();
            for (int i = 0; i < list.length; i++) {
                System.out.println("check 音ファイル:" + list[i].getPath());
                if (list[i].getPath().endsWith(".mp3")) {
                    fileMusicCount++;
                }
            }
        }

        System.out.println("check 音ファイル数:" + fileMusicCount);
        System.out.println("check 音楽数:" + dbMusicCount);
        return dbMusicCount == fileMusicCount;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only leaving the splash for good stops the download service: a download stopped when the
        // splash merely leaves the foreground would never start again when it comes back.
        Intent intent = new Intent(SplashActivity.this, MusicDownloadService.class);
        stopService(intent);
        unregisterReceiver(mReceiver);
        super.onDestroy();
        performanceTracer.stop(SplashActivity.this);
    }

    /**
     * Retry runs the whole of load() again, including the old-database read. Cancel finishes the
     * splash, and onDestroy then stops the download service.
     */
    @Override
    public void failed() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.transmission_error_dialog_text)
                .setPositiveButton("リトライ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        load();
                    }
                })
                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * showHome runs at once and does not wait for the installation id lookup in getMamabKey to
     * finish.
     */
    private void toNext() {
        getMamabKey();
        showHome();
    }

    /**
     * finish() removes the splash, so Back from the home screen does not return here.
     */
    private void showHome() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * A stored key is reused. Otherwise the Firebase installation id is fetched, stored as the key
     * and set as the analytics user property. The callback uses the application context because
     * the splash may already be finishing when it runs.
     */
    private void getMamabKey() {
        String key = KNFirebaseUtil.getMamabKey(this);
        if (key == null) {
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed lookup stores nothing, so the next launch asks again
                    if (!task.isSuccessful()) {
                        return;
                    }
                    String mamabKey = task.getResult();
                    KNFirebaseUtil.setMamabKey(getApplicationContext(), mamabKey);
                    setAnalyticsUserProperty(mamabKey);
                }
            });
        } else {
            setAnalyticsUserProperty(key);
        }
    }

    /**
     * Every path that gets a key ends here, passing it with 0L.
     */
    private void setAnalyticsUserProperty(String mamabKey) {
        PRAnalytics.getInstance().setUserProperty(getApplicationContext(), mamabKey, 0L);
    }
}
