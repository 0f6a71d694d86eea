/*
 * Shows a list of favorite groups. Each row holds the group name, a nested grid of its songs
 * sorted with the longest names first, and a check mark for the group marked as playing. Tapping a
 * row needs the media player service: it marks only that group as playing, hands the group's songs
 * to the service and tells the "tab_sound" fragment. Long press asks for confirmation and then
 * deletes the group from storage and from this adapter. mList is the same list given to
 * ArrayAdapter, so the playing flags set through it are the ones getView reads.
 */
package jp.co.fenvelin.android.gussurin.adapter;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.Collections;
import java.util.List;

import jp.co.fenvelin.android.gussurin.MediaPlayerServiceManager;
import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.fragments.SoundFragment;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusicGroup;
import jp.co.fenvelin.android.gussurin.views.NonScrollableGridView;

public class FavoriteMusicGroupAdapter extends ArrayAdapter<FavoriteMusicGroup> {

    private LayoutInflater mInflater;
    private FragmentActivity mActivity;
    private List<FavoriteMusicGroup> mList;

    public FavoriteMusicGroupAdapter(FragmentActivity acitivity, int resource, List<FavoriteMusicGroup> list){
        // The adapter itself gets the application context, while the activity is kept separately
        // for dialogs, toasts and the fragment manager.
        super(acitivity.getApplicationContext(), resource, list);
        mActivity = acitivity;
        mInflater = LayoutInflater.from(acitivity.getApplicationContext());
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_favorite_music_group, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.name.setText(getItem(position).getName());
        setFavoriteMusics(holder, getItem(position));
        holder.check.setVisibility(getItem(position).isPlaying() ? View.VISIBLE : View.INVISIBLE);
        // Listeners are set again on every bind because rows are recycled; each bind replaces the
        // previous group's handlers.
        setClickListener(parent, holder.clickView, getItem(position));
        setLongClickListener(holder.clickView, getItem(position));

        return convertView;
    }

    private void setClickListener(final ViewGroup viewGroup, View view, final FavoriteMusicGroup group){
        view.setOnClickListener(v -> {
            // With no service the tap changes nothing and only shows a toast.
            if (MediaPlayerServiceManager.getService() == null) {
                Toast.makeText(mActivity, mActivity.getString(R.string.music_add_limit_get_service_failed), Toast.LENGTH_LONG).show();
                return;
            }
            // Clearing every flag first leaves at most one group marked playing;
            // notifyDataSetChanged then redraws the check marks.
            for(FavoriteMusicGroup m : mList) {
                m.setPlaying(false);
            }
            group.setPlaying(true);
            notifyDataSetChanged();
            Log.d("test", "Click!");
            List<FavoriteMusic> list = FavoriteMusic.getFavoriteMusics(group.getId());
            // removeAllMusics is called before startFavoriteMusicGroup, with the same song list
            // that is passed to the fragment.
            MediaPlayerServiceManager.getService().removeAllMusics();
            MediaPlayerServiceManager.getService().startFavoriteMusicGroup(list);
            // The fragment is looked up by the "tab_sound" tag and skipped when it is not present.
            SoundFragment fragment = (SoundFragment)mActivity
                    .getSupportFragmentManager()
                    .findFragmentByTag("tab_sound");
            if(fragment != null) {
                fragment.addedFavoriteMusics(list);
            }
        });
    }

    private void setLongClickListener(View view, final FavoriteMusicGroup item) {
        view.setOnLongClickListener(v -> {
            new AlertDialog.Builder(mActivity).setTitle(R.string.favorite_dialog_delete_title)
                    .setMessage(R.string.favorite_dialog_delete_text)
                    .setPositiveButton("OK", (dialog, which) -> deleteItem(item)).setNegativeButton("Cancel", (di, i) -> {})
                    .show();
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
    }

    /**
     * The group is deleted from storage first, then removed from the adapter's list and the view
     * is redrawn.
     */
    private void deleteItem(FavoriteMusicGroup item) {
        FavoriteMusicGroup.deleteFavoriteCascading(item);
        remove(item);
        notifyDataSetChanged();
    }

    private void setFavoriteMusics(ViewHolder holder, FavoriteMusicGroup item) {
        // The songs are fetched again on each bind, and a new grid adapter is set each time.
        List<FavoriteMusic> list = FavoriteMusic.getFavoriteMusics(item.getId());
        //名前の長い順に並べる
        Collections.sort(list, (FavoriteMusic o1, FavoriteMusic o2) -> o2.getName().length() - o1.getName().length());
        FavoriteMusicGridAdapter adapter = new FavoriteMusicGridAdapter(getContext(), R.layout.item_grid_music, list);
        holder.musicImageContainer.setAdapter(adapter);
    }

    static class ViewHolder{
        private NonScrollableGridView musicImageContainer;
        private TextView name;
        private View clickView;
        private ImageView check;

        public ViewHolder(View view){
            clickView           = view.findViewById(R.id.click_view);
            name                = view.findViewById(R.id.favorite_group_name);
            musicImageContainer = view.findViewById(R.id.favorite_group_music_container);
            check               = view.findViewById(R.id.playing_check);
        }
    }


}
