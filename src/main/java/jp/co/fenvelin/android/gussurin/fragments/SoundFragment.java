/*
 * Shows the sound screen: a pager of background-music pages with a position indicator, a seek bar
 * tied to the device music-stream volume, and buttons for clearing, pausing or resuming,
 * favorites, a sleep timer and sharing. Button handlers reach the playback service through
 * MediaPlayerServiceManager, and those that need it show a toast when no service is available yet.
 * Once the activity exists, the fragment subscribes to the service's status changes, or leaves a
 * manager listener so that connected() subscribes later. It then mirrors the service's start and
 * stop into the play button and isPlaying. Volume moves both ways: from the seek bar into
 * AudioManager, and from volume broadcasts back into the seek bar.
 */
package jp.co.fenvelin.android.gussurin.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvelin.library.core.PRAbstractFragment;
import com.fenvelin.library.core.PRAnalytics;

import java.util.List;

import jp.co.fenvelin.android.gussurin.MediaPlayerService;
import jp.co.fenvelin.android.gussurin.MediaPlayerServiceManager;
import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.adapter.MusicPagerAdapter;
import jp.co.fenvelin.android.gussurin.ads.PresentButton;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusic;
import jp.co.fenvelin.android.gussurin.models.SharedCondition;
import jp.co.fenvelin.android.gussurin.utils.ShareManager;
import jp.co.fenvelin.android.gussurin.views.IndicatorView;

/**
 * 音ボタン
 */
public class SoundFragment extends PRAbstractFragment implements
        SeekBar.OnSeekBarChangeListener,
        ViewPager.OnPageChangeListener,
        MediaPlayerService.OnMusicStatusChangeListener, MediaPlayerServiceManager.OnServiceListener {

    /**
     * Checked means stopped: start() unchecks it and stop() checks it, the inverse of isPlaying.
     */
    @BindView(R.id.music_play_stop_button) CheckBox mPlayStopButton;
    @BindView(R.id.hardware_volume) SeekBar mHardwareSeekbar;
    @BindView(R.id.indicator) IndicatorView mIndicator;

    private View rootView;

    private static final String TAG = "SoundFragment";
    private MusicPagerAdapter mMusicAdapter;
    private List<BackgroundMusic> mMusicList;
    private AudioManager mAudioManager;
    /**
     * Starts true, so the first tap of the play button stops all music; start() and stop() keep it
     * in step with what the service reports.
     */
    private boolean isPlaying = true;

    public SoundFragment() {
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.analytics_screen_sound);
    }

    @Override
    public View onCreateViewLogic(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sound, null);
        // Binding has to come before the seek bar and indicator are used below, since those fields
        // stay null until then.
        ButterKnife.bind(this, rootView);

        // The same list backs the pager adapter; clickClear and addedFavoriteMusics change its
        // selection flags in place and then call notifyDataSetChanged.
        mMusicList = BackgroundMusic.getBackgroundMusicList();
        ViewPager pager = rootView.findViewById(R.id.music_pager);
        pager.setOnPageChangeListener(this);
        mMusicAdapter = new MusicPagerAdapter(getChildFragmentManager(), mMusicList);
        pager.setAdapter(mMusicAdapter);

        mAudioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        // The seek bar range copies the music stream's, so progress values are raw volume steps; a
        // stream maximum of 15 gives progress 0 to 15.
        mHardwareSeekbar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mHardwareSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        mHardwareSeekbar.setOnSeekBarChangeListener(this);
        // One indicator dot per page, starting on the first; onPageSelected moves it afterwards.
        mIndicator.setNumOfViews(mMusicAdapter.getCount());
        mIndicator.setPosition(0);
        mIndicator.setScale(5);

        IntentFilter filter = new IntentFilter();
        // Lets mVolumeReceiver pull the seek bar back in step when the music volume changes other
        // than through this seek bar.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // Registered on the activity here and unregistered in onDestroy.
        getActivity().registerReceiver(mVolumeReceiver, filter);

        PresentButton.show(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With the service already present it subscribes at once; otherwise the manager listener
        // is set, and connected() subscribes when the service arrives.
        if(MediaPlayerServiceManager.getService() != null) {
            MediaPlayerServiceManager.getService().addMusicStatusChangeListener(this);
        } else {
            MediaPlayerServiceManager.setListener(this);
        }
    }

    @OnClick(R.id.clear_button)
    public void clickClear(View v) {
        // Without a service the method returns before touching anything, so page selections stay
        // as they were.
        if (MediaPlayerServiceManager.getService() == null) {
            Toast.makeText(getActivity(), getString(R.string.music_add_limit_get_service_failed), Toast.LENGTH_LONG).show();
            return;
        }
        // The null check covers a click arriving before onCreateViewLogic has set the list and
        // adapter; every page ends unselected.
        if(mMusicList != null && mMusicAdapter != null) {
            for (BackgroundMusic music : mMusicList) {
                if (music.isSelect()) {
                    music.setSelect(false);
                }
            }
            mMusicAdapter.notifyDataSetChanged();
        }

        MediaPlayerServiceManager.getService().removeAllMusics();

        PRAnalytics.getInstance().log(
                "\u30e6\u30fc\u30b6\u30fc\u64cd\u4f5c",
                "\u30db\u30fc\u30e0_\u5168\u97f3\u89e3\u9664",
                "");
    }

    @OnClick(R.id.music_play_stop_button)
    public void play(View v) {
        MediaPlayerService service = MediaPlayerServiceManager.getService();
        if (service == null) {
            Toast.makeText(getActivity(), getString(R.string.music_add_limit_get_service_failed), Toast.LENGTH_LONG).show();
            return;
        }
        // isPlaying flips only after a service call and never on the toast path, so a missing
        // service leaves it unchanged.
        if (isPlaying) {
            service.stopAllMusics();
        } else {
            service.startAllMusics();
        }
        isPlaying = !isPlaying;
    }

    @OnClick(R.id.favorite_button)
    public void clickFavorite(View v) {
        FavoriteListFragment fragment = new FavoriteListFragment();
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "favorite_list")
                .addToBackStack("favorite_list")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();

    }

    @OnClick(R.id.timer_button)
    public void clickTimer(View v) {
        if (MediaPlayerServiceManager.getService() == null) {
            Toast.makeText(getActivity(), getString(R.string.music_add_limit_get_service_failed), Toast.LENGTH_LONG).show();
            return;
        }
        String[] timerlist = getResources().getStringArray(R.array.timer_list);
        TextView titleView = new TextView(getActivity());
        titleView.setGravity(Gravity.CENTER);
        // Converts 10 dp of top padding to pixels, so a density of 2.0 gives 20 px.
        final float scale = getResources().getDisplayMetrics().density;
        int px = (int)(10.0f * scale);
        titleView.setPadding(0, px, 0, 0);
        titleView.setTextColor(Color.GRAY);
        titleView.setTextSize(14);
        // The title divides the timer by 60, matching the setTimer values below; 5400 reads as 90,
        // with integer division dropping leftover seconds, and 0 shows the no-timer text.
        int timer = MediaPlayerServiceManager.getService().getTimer();
        if (timer == 0) {
            titleView.setText(R.string.timer_no_set_text);
        } else {
            titleView.setText(getString(R.string.timer_set_pre_text) + timer / 60 + getString(R.string.timer_set_post_text));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(titleView);
        // which is the tapped index into timer_list; only indices 0 to 5 are handled, and any
        // other index does nothing.
        builder.setItems(timerlist, (dialogInterface, which) -> {
            switch (which) {
                case 0:
                    // Item 0 calls resetTimer rather than setting a zero timer.
                    MediaPlayerServiceManager.getService().resetTimer();
                    PRAnalytics.getInstance().log(
                            "\u30e6\u30fc\u30b6\u30fc\u64cd\u4f5c",
                            "\u30bf\u30a4\u30de\u30fc\u9078\u629e_\u306a\u3057",
                            "");
                    break;
                case 1:
                    // Items 1 to 5 set 1800, 3600, 5400, 10800 and 18000, each a minute count
                    // times 60, which the title above divides back.
                    MediaPlayerServiceManager.getService().setTimer(30 * 60);
                    PRAnalytics.getInstance().log(
                            "\u30e6\u30fc\u30b6\u30fc\u64cd\u4f5c",
                            "\u30bf\u30a4\u30de\u30fc\u9078\u629e_30\u5206",
                            "");
                    break;
                case 2:
                    MediaPlayerServiceManager.getService().setTimer(60 * 60);
                    PRAnalytics.getInstance().log(
                            "\u30e6\u30fc\u30b6\u30fc\u64cd\u4f5c",
                            "\u30bf\u30a4\u30de\u30fc\u9078\u629e_60\u5206",
                            "");
                    break;
                case 3:
                    MediaPlayerServiceManager.getService().setTimer(60 * 90);
                    PRAnalytics.getInstance().log(
                            "\u30e6\u30fc\u30b6\u30fc\u64cd\u4f5c",
                            "\u30bf\u30a4\u30de\u30fc\u9078\u629e_90\u5206",
                            "");
                    break;
                case 4:
                    MediaPlayerServiceManager.getService().setTimer(60 * 180);
                    PRAnalytics.getInstance().log(
                            "\u30e6\u30fc\u30b6\u30fc\u64cd\u4f5c",
                            "\u30bf\u30a4\u30de\u30fc\u9078\u629e_180\u5206",
                            "");
                    break;
                case 5:
                    MediaPlayerServiceManager.getService().setTimer(60 * 300);
                    PRAnalytics.getInstance().log(
                            "\u30e6\u30fc\u30b6\u30fc\u64cd\u4f5c",
                            "\u30bf\u30a4\u30de\u30fc\u9078\u629e_300\u5206",
                            "");
                    break;
                }
            });
            builder.show();
        }

    @OnClick(R.id.share_button)
    public void clickShare(View v) {
        ShareManager.invitationMyApp(getActivity());

        PRAnalytics.getInstance().log(
                "\u30e6\u30fc\u30b6\u30fc\u64cd\u4f5c",
                "\u30db\u30fc\u30e0_\u30b7\u30a7\u30a2",
                "");
    }

    /**
     * Marks exactly the pages whose music id is in the list: every selection is cleared first, a
     * match sets it, and a duplicate id only sets it again. An empty list leaves every page
     * unselected. mMusicList must already be loaded by onCreateViewLogic, and a null list makes
     * the loop throw NullPointerException.
     */
    public void addedFavoriteMusics(List<FavoriteMusic> list) {
        for (BackgroundMusic music : mMusicList) {
            music.setSelect(false);
            for (FavoriteMusic favmusic : list) {
                if (music.getMusicId() == favmusic.getMusicId()) {
                    music.setSelect(true);
                    System.out.println("true:" + favmusic.getVolume());
                }
            }
        }
        mMusicAdapter.notifyDataSetChanged();
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, progress + "");
        // Runs for user drags and for the receiver's setProgress alike, because fromUser is not
        // checked; in the receiver case it writes back the volume just read. Flags 0 asks for no
        // system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.setPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 updates the installed state; every result still reaches the
        // superclass first.
        if (requestCode == 10001) {
            SharedCondition.updateAppInstalled(getActivity(), 1);
            System.out.println("更新");
        }
    }

    @Override
    protected int getScreenId() {
        return 0;
    }

    @Override
    public void start() {
        // The service reports that playback started, so the button shows unchecked and the next
        // tap stops.
        mPlayStopButton.setChecked(false);
        isPlaying = true;
    }

    @Override
    public void stop() {
        // The service reports that playback stopped, so the button shows checked and the next tap
        // resumes.
        mPlayStopButton.setChecked(true);
        isPlaying = false;
    }

    /**
     * Reads the current music volume instead of intent extras; the null check covers a broadcast
     * before onCreateViewLogic has set mAudioManager.
     */
    private BroadcastReceiver mVolumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAudioManager != null) {
                mHardwareSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    };

    /**
     * Leaves the service and the manager, which subscribed in onActivityCreated. A sound tab tapped
     * again subscribes its new fragment before this view goes, so a fragment whose tag a new one
     * holds leaves the listeners to it.
     */
    @Override
    public void onDestroyView() {
        Fragment current = getParentFragmentManager().findFragmentByTag(getTag());
        // A null lookup result also clears the listeners, covering a fragment that is no longer in
        // the manager.
        if (current == null || current == this) {
            if (MediaPlayerServiceManager.getService() != null) {
                MediaPlayerServiceManager.getService().addMusicStatusChangeListener(null);
            }
            MediaPlayerServiceManager.setListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Needs the activity still attached, since requireActivity throws otherwise; it pairs with
        // the registration in onCreateViewLogic.
        requireActivity().unregisterReceiver(mVolumeReceiver);
        super.onDestroy();
    }

    @Override
    public void connected() {
        // Reached through the manager listener set in onActivityCreated; it assumes getService()
        // is no longer null when the connection is reported.
        MediaPlayerServiceManager.getService().addMusicStatusChangeListener(this);
    }

    public void closePresentList() {
        // rootView is the view inflated in onCreateViewLogic, so this must only be called after
        // that.
        PresentButton.closeList(rootView);
    }
}
