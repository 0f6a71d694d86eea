/*
 * Shows one page of background sounds in a grid. Each tap adds the sound to the shared
 * MediaPlayerService or removes it again. createNewInstance stores the list in the arguments, and
 * onCreateView reads it back, fills the grid, caches the service and schedules a one-time tutorial
 * check. The service refuses a new sound once it already holds five. After each added sound, a
 * popup seek bar sets that sound's volume. mCurrentMusicId links the click handler to the seek bar
 * callbacks, so volume changes and finished() act on the sound tapped last.
 */
package jp.co.fenvelin.android.gussurin.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvelin.library.core.PRAnalytics;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import jp.co.fenvelin.android.gussurin.MediaPlayerService;
import jp.co.fenvelin.android.gussurin.MediaPlayerServiceManager;
import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.adapter.MusicListAdapter;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.utils.CommonUtils;
import jp.co.fenvelin.android.gussurin.utils.TutorialManager;
import jp.co.fenvelin.android.gussurin.views.PopupSeekBar;

public class MusicsPageFragment extends Fragment implements
												AdapterView.OnItemClickListener,
												SeekBar.OnSeekBarChangeListener,
												PopupSeekBar.OnSeekBarListener
{

	/* Constants */
	private static final String TAG = MusicsPageFragment.class.getSimpleName();
	/**
	 * Bundle key shared by createNewInstance and onCreateView.
	 */
	private static final String ARGS_MUSIC_LIST = "args_music_list";

	@BindView(R.id.music_gridview)	GridView		mGridView;
	@BindView(R.id.music_page_root)
	FrameLayout	mPageBase;

	private TypedArray          mMusicRowList;

	/**
	 * Cached in onCreateView and fetched again in onItemClick if it was still null then.
	 */
	private MediaPlayerService 	mBoundService;
	/**
	 * The single popup currently shown, if any. It is replaced on each new selection.
	 */
	private PopupSeekBar		mSeekBar;
	/**
	 * Id of the last tapped sound. stopMusic and onProgressChanged both act on it.
	 */
	private int					mCurrentMusicId;

	private View mView;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.page_fragment_music, null);
		ButterKnife.bind(this, v);

		// Reads back the list that createNewInstance stored, so the fragment must be created
		// through that method.
		mMusicList = (List<BackgroundMusic>) getArguments().getSerializable(ARGS_MUSIC_LIST);
		MusicListAdapter musicListAdapter = new MusicListAdapter(getActivity(), R.layout.item_grid_music, mMusicList);
		mGridView.setAdapter(musicListAdapter);
		mGridView.setOnItemClickListener(this);

		setTutorialHandler();

		mBoundService = MediaPlayerServiceManager.getService();

		return v;
	}

	private void setTutorialHandler() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(() -> {
			// Runs once, 1000 ms later on the main thread. It shows the tutorial only when the
			// first item's id is 1 and the fragment is still attached to an activity.
			if (((BackgroundMusic)mGridView.getAdapter().getItem(0)).getMusicId() == 1
					&& getActivity() != null) {
				mView = mGridView.getChildAt(0);
				TutorialManager.showMusicTutorial(getActivity());
			}
		}, 1000);
	}

	public static MusicsPageFragment createNewInstance(List<BackgroundMusic> list) {
		Bundle args = new Bundle();
		// The cast requires the caller's List implementation to be Serializable.
		args.putSerializable(ARGS_MUSIC_LIST, (Serializable) list);

		MusicsPageFragment fragment = new MusicsPageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private List<BackgroundMusic> mMusicList;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mBoundService == null) {
			mBoundService = MediaPlayerServiceManager.getService();
		}

		final BackgroundMusic music = mMusicList.get(position);
		// Set before either branch, so stopMusic below removes the sound that was just tapped.
		mCurrentMusicId = music.getMusicId();

		// The grid image's selected state decides the direction. A selected cell is turned off; an
		// unselected one is turned on. The model's select flag is kept in step with the view.
		if (view.findViewById(R.id.grid_image).isSelected()) {
			view.findViewById(R.id.grid_image).setSelected(false);
			((BackgroundMusic)parent.getAdapter().getItem(position)).setSelect(false);
			stopMusic();
		} else {

			if (MediaPlayerServiceManager.getService() == null) {
				Toast.makeText(getActivity(),
						getString(R.string.music_add_limit_get_service_failed),
						Toast.LENGTH_LONG)
						.show();
				return;
			}

			// Five or more added sounds block a new one. Only deselecting, in the branch above,
			// lowers the count.
			if (MediaPlayerServiceManager.getService().getAddedMusicCount() >= 5) {
				Toast.makeText(getActivity(), getString(R.string.music_add_limit_text), Toast.LENGTH_LONG).show();
				return;
			}

			view.findViewById(R.id.grid_image).setSelected(true);
			((BackgroundMusic)parent.getAdapter().getItem(position)).setSelect(true);

			CommonUtils commonUtils = new CommonUtils(getActivity());
			// The full file path is the app's music directory followed by the sound's resource
			// path.
			String path = commonUtils.getMusicDir() + music.getMusicResourcePath();

			try {
				// Each listed exception is printed to the stack trace and the method continues, so
				// the seek bar below is shown either way.
				mBoundService.addMusic(music.getMusicId(), path);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			// Show SeekBar
			if (mSeekBar != null && mSeekBar.getParent() != null) {
				mPageBase.removeView(mSeekBar);
			}

			// Passing this as the listener routes the popup's finished() back here.
			mSeekBar = new PopupSeekBar(getActivity(), this);
			mSeekBar.setPosition(view);

			SeekBar seekbar = mSeekBar.getSeekBar();
			seekbar.setOnSeekBarChangeListener(this);
			mPageBase.addView(mSeekBar);

			PRAnalytics.getInstance().
					log("ユーザー操作",
							"音選択_" + music.getName(),
							"");
		}
	}

	/**
	 * Removes the sound with id mCurrentMusicId from the service and takes the popup off the page.
	 */
	private void stopMusic() {
		mBoundService.removeMusic(mCurrentMusicId);
		mPageBase.removeView(mSeekBar);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.d(TAG, "" + progress);
		// Each progress value goes straight to the service as the volume of the last tapped sound.
		mBoundService.setVolume(mCurrentMusicId, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "Start");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "Stop");
	}

	@Override
	public void finished() {
		// The popup signals that it is done. That stops the last tapped sound and removes the
		// popup.
		stopMusic();
	}
}
