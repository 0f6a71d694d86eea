/*
 * Bound service that plays several looping sound tracks at once, each held in a MediaPlayer keyed
 * by a track id, with a volume percentage kept per id in a second map. Binding creates the maps
 * and arms a three-hour sleep timer that pauses every player, and unbinding stops and releases the
 * players. Tracks are added one at a time through addMusic, or as a saved group through
 * startFavoriteMusicGroup, which starts one track every 100 ms on a Handler. An optional listener
 * hears start when addMusic adds a track, and stop when removeMusic leaves no players.
 */
package jp.co.fenvelin.android.gussurin;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusic;
import jp.co.fenvelin.android.gussurin.utils.CommonUtils;

public class MediaPlayerService extends Service {
    /**
     * Returned from onBind, so a client in the same process can cast the binder and call the
     * service directly.
     */
    public class MediaPlayerServiceBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }
    private static final String TAG = MediaPlayerService.class.getSimpleName();
    /**
     * Seconds the sleep timer was last armed with; 0 means no countdown is pending.
     */
    private int timerSeconds = 0;
    private Handler timerHandler;
    private Runnable runnable;
    /**
     * Handler that paces group loading; removeAllMusics clears its pending posts.
     */
    private Handler addHandler;

    private OnMusicStatusChangeListener mListener;

    private final IBinder mBinder = new MediaPlayerServiceBinder();

    /**
     * Players by track id. The map is created in onBind, so every other method needs the service
     * bound first.
     */
    private HashMap<Integer, MediaPlayer> mediaPlayerHashMap;
    /**
     * Last volume percentage per track id, set to 100 by addMusic and otherwise by setVolume.
     */
    private HashMap<Integer, Integer> volumeHashMap;
    private HashMap<Integer, Runnable> runnableHashMap;

    @Override
    public IBinder onBind(Intent intent) {
        mediaPlayerHashMap = new HashMap<>();
        volumeHashMap = new HashMap<>();
        runnableHashMap = new HashMap<>();
        // 3*60*60 = 10800 seconds, so the players are paused three hours after binding unless the
        // timer is reset or rearmed.
        setTimer(3*60*60);

        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // バインドし直したときのためnull判定を行う
        if (mediaPlayerHashMap == null) {
            mediaPlayerHashMap = new HashMap<>();
        }
        if (volumeHashMap == null) {
            volumeHashMap = new HashMap<>();
        }

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        removeAllMusics();

        // Returning true asks the system to call onRebind rather than onBind when a client binds
        // again.
        return true;
    }

    public void addMusic(int resourceId, String resourcePath) throws IOException, ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        // Rearming with the current value restarts the countdown each time a track is added; after
        // resetTimer the value is 0 and nothing is posted.
        setTimer(timerSeconds);
        MediaPlayer mediaPlayer = MediaPlayer.create(this.getApplicationContext(), Uri.parse(resourcePath));
        // create returns null when the file cannot be opened
        if (mediaPlayer == null) {
            throw new IOException("cannot open " + resourcePath);
        }
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        mediaPlayerHashMap.put(resourceId, mediaPlayer);
        // The percentage is only recorded here; the player's own gain is left as created.
        volumeHashMap.put(resourceId, 100);

        if (mListener != null) {
            mListener.start();
        }
    }

    /**
     * Linear search for the id whose player is target; returns 0 when no entry matches.
     */
    private int getMediaPlayerKey(MediaPlayer target) {
        for (int key: mediaPlayerHashMap.keySet()) {
            MediaPlayer m = mediaPlayerHashMap.get(key);
            if (m != null && m.equals(target)) {
                return key;
            }
        }

        return 0;
    }

    public void removeMusic(int musicId) {
        MediaPlayer mediaPlayer = mediaPlayerHashMap.get(musicId);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();

            mediaPlayerHashMap.remove(musicId);

            volumeHashMap.remove(musicId);
        }

        // This check also runs when musicId was not present, so the listener hears stop whenever
        // the map is empty after the call.
        if (mediaPlayerHashMap.size() == 0 && mListener != null) {
            mListener.stop();
        }
    }

    public int getAddedMusicCount() {
        return mediaPlayerHashMap.size();
    }

    /**
     * Unlike playingMusic, this asks the player itself, so a paused track reports false.
     */
    public boolean isPlayingMusic(int musicId) {
        MediaPlayer mediaPlayer = mediaPlayerHashMap.get(musicId);
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public void setVolume(int musicId, int percentage) {
        MediaPlayer mediaPlayer = mediaPlayerHashMap.get(musicId);
        if (mediaPlayer != null) {
            // Logarithmic curve from percentage to gain: 0 gives 1 - log100/log100 = 0, 90 gives 1
            // - log10/log100 = 0.5, and 99 gives 1 - 0 = 1.0, so the gain stays low until the
            // upper percentages.
            final float volume = 1.0F - (float) (Math.log(100 - percentage) / Math.log(100));

            mediaPlayer.setVolume(volume, volume);

            // The percentage, not the computed gain, is kept for getPlayingMusics.
            volumeHashMap.put(musicId, percentage);
        }
    }

    public void stopAllMusics() {
        for (Map.Entry<Integer, MediaPlayer> entry : mediaPlayerHashMap.entrySet()) {
            MediaPlayer mediaPlayer = entry.getValue();

            // pause rather than stop, so startAllMusics can resume the same players; the sleep
            // timer ends here.
            mediaPlayer.pause();
        }
    }

    public void startAllMusics() {
        for (Map.Entry<Integer, MediaPlayer> entry : mediaPlayerHashMap.entrySet()) {
            MediaPlayer mediaPlayer = entry.getValue();
            mediaPlayer.start();
        }
    }

    /**
     * Each player is stopped and released, and only the player map is cleared here. Volume entries
     * stay and the listener is not told. A group's tracks still waiting to be added are dropped.
     */
    public void removeAllMusics() {
        if (addHandler != null) {
            addHandler.removeCallbacksAndMessages(null);
        }
        for (Map.Entry<Integer, MediaPlayer> entry : mediaPlayerHashMap.entrySet()) {
            MediaPlayer mediaPlayer = entry.getValue();
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayerHashMap.clear();
    }

    /**
     * True when a player exists for the id, whether it is playing or paused.
     */
    public boolean playingMusic(int musicId) {
        Log.d(TAG, musicId+":"+mediaPlayerHashMap.size());
        return mediaPlayerHashMap.containsKey(musicId);
    }

    public List<FavoriteMusic> getPlayingMusics() {
        List<FavoriteMusic> favoriteMusics = new ArrayList<>();

        for (Map.Entry<Integer, MediaPlayer> entry : mediaPlayerHashMap.entrySet()) {
            FavoriteMusic favoriteMusic = new FavoriteMusic();

            favoriteMusic.setMusicId(entry.getKey());
            favoriteMusic.setVolume(volumeHashMap.get(entry.getKey()));

            // Scans the whole catalogue for the id. Name and image come from the last match and
            // stay unset when nothing matches.
            for (BackgroundMusic obj : BackgroundMusic.getBackgroundMusicList()) {
                if (favoriteMusic.getMusicId() == obj.getMusicId()) {
                    favoriteMusic.setName(obj.getName());
                    favoriteMusic.setMusicImageId(obj.getImageResourceId());
                }
            }

            favoriteMusics.add(favoriteMusic);
        }

        return favoriteMusics;
    }

    public void startFavoriteMusicGroup(List<FavoriteMusic> favoriteMusics) {
        // A new Handler on each call ties the pacing to the calling thread's looper and replaces
        // the one that removeAllMusics cancels.
        addHandler = new Handler();

        addMusicSimultaneously(favoriteMusics.iterator());
    }

    /**
     * Adds one track from the iterator, then posts itself 100 ms later for the next, so n tracks
     * take about (n-1)*100 ms to start. Unlike addMusic, it neither notifies the listener nor
     * rearms the timer.
     */
    private void addMusicSimultaneously(final Iterator<FavoriteMusic> iterator) {
        if (iterator.hasNext()) {
            FavoriteMusic favoriteMusic = iterator.next();
            CommonUtils commonUtils = new CommonUtils(getApplicationContext());
            // Stored paths are relative to the app's music directory.
            String musicResourcePath = commonUtils.getMusicDir() + favoriteMusic.getMusicResourcePath();
            MediaPlayer mediaPlayer = MediaPlayer.create(this.getApplicationContext(), Uri.parse(musicResourcePath));
            // A file that cannot be opened is skipped, and the next track is added
            if (mediaPlayer == null) {
                addMusicSimultaneously(iterator);
                return;
            }
            mediaPlayer.setLooping(true);

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // 音源追加に失敗した場合のアラート
                    // 音源追加数が上限に達していることが想定されるため
                    // A service has no window for a dialog, so the message is shown as a toast
                    Toast.makeText(getApplicationContext(), R.string.music_add_limit_text, Toast.LENGTH_LONG).show();

                    return false;
                }
            });

            // Started at once, because create returns a player that is already prepared.
            mediaPlayer.start();

            mediaPlayerHashMap.put(favoriteMusic.getMusicId(), mediaPlayer);
            // Must come after the put, because setVolume looks the player up in the map and
            // ignores unknown ids.
            setVolume(favoriteMusic.getMusicId(), favoriteMusic.getVolume());

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (iterator.hasNext()) {
                        addMusicSimultaneously(iterator);
                    }
                }
            };

            addHandler.postDelayed(task, 100);
        }
    }

    public void setTimer(int second) {
        this.timerSeconds = second;
        // Cancels the previous countdown, so only one is pending.
        if (timerHandler != null && runnable != null) {
            timerHandler.removeCallbacks(runnable);
        }

        // Each call makes a fresh Handler on the calling thread's looper.
        timerHandler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                stopAllMusics();
            }
        };

        // A value of 0 or less leaves no countdown pending. second * 1000 is computed as int
        // milliseconds, so second must stay below 2,147,484.
        if (second > 0) {
            timerHandler.postDelayed(runnable, second * 1000);
        }
    }

    public void resetTimer() {
        // Zeroing also means that later addMusic calls rearm nothing.
        this.timerSeconds = 0;
        if (timerHandler != null && runnable != null) {
            timerHandler.removeCallbacks(runnable);
        }
    }

    public int getTimer() {
        return timerSeconds;
    }

    /**
     * Holds a single listener; a new call replaces the old one.
     */
    public void addMusicStatusChangeListener(OnMusicStatusChangeListener listener) {
        this.mListener = listener;
    }

    public interface OnMusicStatusChangeListener{
        void start();
        void stop();
    }
}
