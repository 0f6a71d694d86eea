/*
 * Downloads a password-protected zip archive from a fixed HTTPS URL into the app's music
 * directory, extracts its .mp3 entries there and then deletes the archive. onHandleIntent runs on
 * the IntentService worker thread and calls unzip only after the archive has been fully written
 * and closed. Every update reaches the ResultReceiver from the "receiver" extra with result code
 * PROGRESS and an int under "progress": 0 to 50 while downloading, 50 to 100 while extracting,
 * then FINISH_DOWNLOAD.
 */
package jp.co.fenvelin.android.gussurin.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.views.MusicDownloadReceiver;
import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipFile;

public class MusicDownloadService extends IntentService {

    public static final String SERVER_URL = "https://files.example/music/musics_01.zip";
    // 暗号化zipのパスワード
    public static final String ZIP_PASSWORD = "<ZIP_PASSWORD>";

    /**
     * Name the archive is saved under inside the music directory; unzip deletes it once every
     * entry has been read.
     */
    public static final String ZIP_FILE_NAME01 = "gussurin_musics_01.zip";
    // ダウンロード進捗
    public static final int PROGRESS = 1001;
    /**
     * Sent as the "progress" value, not as a result code, so a receiver must test for -1 before
     * treating the value as a percentage.
     */
    public static final int FINISH_DOWNLOAD = -1;

    public MusicDownloadService() {
        super("MusicDownloadService");
    }

    public MusicDownloadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every progress update goes through this receiver, so the starting intent must carry it
        // under "receiver".
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        // ディレクトリの用意
        File destFile = new File(new CommonUtils(this.getApplicationContext()).getMusicDir());
        if (!destFile.exists()) {
            destFile.mkdirs();
        }

        System.out.println("ダウンロード開始");
        // 接続
        try {

            URL url = new URL(SERVER_URL);

            // Wrapped so Firebase Performance Monitoring records the request; the cast restores
            // the URLConnection type.
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();
            int fileLength = connection.getContentLength();

            // ダウンロードファイルのストリーム
            InputStream input = new BufferedInputStream(connection.getInputStream());
            // ダウンロード先のストリーム
            OutputStream output = new FileOutputStream(destFile + File.separator + ZIP_FILE_NAME01);

            // ByteDownload
            byte data[] = new byte[1024];
            // A long, so total * 50 cannot overflow; with an int the product would pass
            // 2,147,483,647 once about 43,000,000 bytes had arrived.
            long total = 0;
            int count;
            int oldProgress = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // ダウンロードは全体の前半50%
                int progress = (int)(total * 50 / fileLength);
                if(progress - oldProgress >= 1) {

                    // receiver
                    Bundle resultData = new Bundle();
                    resultData.putInt("progress", progress);
                    receiver.send(PROGRESS, resultData);
                    oldProgress = progress;
                }
                output.write(data, 0, count);
            }
            input.close();

            output.flush();
            output.close();

            // ダウンロード完了
            Bundle resultData = new Bundle();
            // Sent unconditionally so the receiver reaches 50 before extraction starts, whatever
            // the loop last reported.
            resultData.putInt("progress", 50);
            receiver.send(PROGRESS, resultData);

            // Receiver
            unzip(getApplicationContext(), receiver);
        } catch (IOException e) {
            e.printStackTrace();
            // Download, write and extraction failures go out as a broadcast, not through the receiver.
            // MusicDownloadReceiver treats every such broadcast as a failure.
            Intent failed = new Intent();
            failed.setAction(MusicDownloadReceiver.ACTION_MUSIC_DOWNLOAD_FINISH);
            failed.addCategory(Intent.CATEGORY_DEFAULT);
            sendBroadcast(failed);
        }
    }

    private static void unzip(Context context, ResultReceiver receiver) throws IOException {

        // The BackgroundMusic list size stands for the expected number of tracks and is the
        // denominator for the second half of progress.
        int max = BackgroundMusic.getBackgroundMusicList().size();
        // zipファイルの用意
        String zipFile = new CommonUtils(context).getMusicDir() + ZIP_FILE_NAME01;

        // 解凍先の準備
        File destDir = new File(new CommonUtils(context).getMusicDir());
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        // i counts written .mp3 files; file sits outside the try so the catch can reach the file
        // in progress.
        int i = 0;
        File file = null;
        try {
            ZipFile zipArchive = new ZipFile(new File(zipFile), "UTF-8");
            zipArchive.setPassword(ZIP_PASSWORD.getBytes("UTF-8"));
            // Asks the library to verify each entry's CRC as it is read. Read errors surface as
            // IOException and end in the catch below, which hands them on to onHandleIntent.
            zipArchive.setCheckCrc(true);
            Iterator<ZipEntry> entryIterator = zipArchive.getEntriesIterator();

            while (entryIterator.hasNext()) {
                ZipEntry zipEntry = entryIterator.next();
                InputStream inputStream = zipArchive.getInputStream(zipEntry);

                // getFileName drops any folders in the entry name, so every file lands directly in
                // destDir.
                file = new File(destDir + File.separator + getFileName(zipEntry.getName()));
                System.out.println("ファイル:" + file.getPath());

                // Other entries, folder entries included, are skipped after closing their stream
                // and do not advance i.
                if (!file.getPath().endsWith(".mp3")) {
                    inputStream.close();
                    continue;
                }

                System.out.println("音ファイル:" + file.getPath());
                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                byte[] buf = new byte[1024];
                int size;
                while ((size = inputStream.read(buf)) != -1) {
                    os.write(buf, 0, size);
                }

                inputStream.close();
                os.close();
                i++;

                // 解凍は全体の後半50%
                Bundle progress = new Bundle();
                // With max 10, the third .mp3 gives 3 * 50 / 10 + 50 = 65; once i reaches max the
                // value is 100.
                progress.putInt("progress", (i * 50 / max) + 50);
                receiver.send(PROGRESS, progress);
            }
            zipArchive.close();

            File downloadedZip = new File(zipFile);
            if(downloadedZip.exists()) {
                downloadedZip.delete();
            }

            Bundle progress = new Bundle();
            progress.putInt("progress", FINISH_DOWNLOAD);
            receiver.send(PROGRESS, progress);
        } catch (IOException e) {
            e.printStackTrace();

            // 削除: the zip and the file being written, not the rest of the files directory
            if (file != null) {
                CommonUtils.deleteDir(file);
            }
            CommonUtils.deleteDir(new File(zipFile));
            throw e;
        }
    }

    /**
     * Returns the segment after the last File.separator; for "musics/a.mp3" that is "a.mp3". A
     * name with no separator, or a folder entry such as "musics/" whose split yields one piece,
     * comes back unchanged.
     */
    private static String getFileName(String fileName) {
        String[] splitFilePath = fileName.split(File.separator);
        if (splitFilePath.length <= 1) {
            return fileName;
        }
        return splitFilePath[splitFilePath.length - 1];
    }
}
