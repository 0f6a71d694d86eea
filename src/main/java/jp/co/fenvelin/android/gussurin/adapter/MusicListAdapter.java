/*
 * Fills a page grid of background music. Each cell gets an image from music_button_list, a
 * selected state, the song name and, for locked songs, a lock icon overlay. The selected state is
 * taken from the media player service when the song is not already marked. Tapping a lock overlay
 * opens ReleaseDialogFragment for that song's lock type; the cells themselves have no listener
 * here.
 */
package jp.co.fenvelin.android.gussurin.adapter;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import jp.co.fenvelin.android.gussurin.MediaPlayerService;
import jp.co.fenvelin.android.gussurin.MediaPlayerServiceManager;
import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.dialogs.ReleaseDialogFragment;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;
import jp.co.fenvelin.android.gussurin.models.SharedCondition;

public class MusicListAdapter extends ArrayAdapter<BackgroundMusic> {

    private static final String TAG = "MusicListAdapter";

    private int mResourceId;
    private FragmentActivity mActivity;
    private MediaPlayerService mService;
    private TypedArray mMusicButtonList;

    public MusicListAdapter(FragmentActivity activity, int resource, List<BackgroundMusic> list){
        super(activity.getApplicationContext(), resource, list);
        mActivity = activity;
        mResourceId = resource;
        // Indexed with getImageResourceId() - 1, so image id 1 reads entry 0; a missing entry
        // falls back to resource 0.
        mMusicButtonList = activity.getResources().obtainTypedArray(R.array.music_button_list);
        mService = MediaPlayerServiceManager.getService();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(mActivity).inflate(mResourceId, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.image.setImageResource(mMusicButtonList.getResourceId(getItem(position).getImageResourceId() - 1, 0));

        // A song already marked selected keeps the mark. The service is asked only about
        // unselected songs, and only when the service exists.
        if(MediaPlayerServiceManager.getService() != null && !getItem(position).isSelect()) {
            int musicId = getItem(position).getMusicId();
            getItem(position).setSelect(MediaPlayerServiceManager.getService().playingMusic(musicId));
        }
        holder.image.setSelected(getItem(position).isSelect());
        holder.name.setText(getItem(position).getName());

        // Lock type 0 means always available. Any other type is locked until its condition is met.
        // The cast requires the row layout's root to be a FrameLayout; a lock overlay added when
        // this row was bound before is removed first, so only the cell itself stays.
        ((FrameLayout)convertView).removeViews(1, ((FrameLayout)convertView).getChildCount() - 1);
        // A lock overlay is added only when the type is non-zero and SharedCondition reports its
        // condition unmet.
        if(getItem(position).getLockType() != 0 && !SharedCondition.checkAppInstalled(mActivity, getItem(position).getLockType())){
            setLockImage((FrameLayout)convertView, getItem(position));
        }
        return convertView;
    }

    /**
     * Types 1 to 5 each map to their own icon; any other type returns before anything is added, so
     * such a song shows no overlay. The overlay is added as the last child, above the cell, and
     * only the overlay receives the click.
     */
    private void setLockImage(FrameLayout baseLayout, final BackgroundMusic music){
        ImageView lockImage = new ImageView(mActivity);
        switch(music.getLockType()){
            case 1:
                lockImage.setImageResource(R.mipmap.lock_icon_01);
                break;
            case 2:
                lockImage.setImageResource(R.mipmap.lock_icon_02);
                break;
            case 3:
                lockImage.setImageResource(R.mipmap.lock_icon_03);
                break;
            case 4:
                lockImage.setImageResource(R.mipmap.lock_icon_04);
                break;
            case 5:
                lockImage.setImageResource(R.mipmap.lock_icon_05);
                break;
            default:
                return;
        }
        baseLayout.addView(lockImage);
        lockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReleaseDialogFragment fragment = ReleaseDialogFragment.createNewInstance(music.getLockType());
                fragment.show(mActivity.getSupportFragmentManager(), "release_dialog");
            }
        });

    }

    /**
     * Also used by FavoriteMusicGridAdapter, so its row layout needs the same two view ids.
     */
    static class ViewHolder{
        public ImageView image;
        public TextView name;

        public ViewHolder(View view){
            image = view.findViewById(R.id.grid_image);
            name = view.findViewById(R.id.grid_text);
        }
    }
}
