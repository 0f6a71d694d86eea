/*
 * Fills a read-only grid with the songs of one favorite group: each cell gets an image from
 * favorite_music_button_list and the song name in black. It reuses MusicListAdapter.ViewHolder, so
 * item_grid_music must contain the grid_image and grid_text views. Every cell reports itself
 * disabled, so the grid's cells cannot be selected or clicked through it.
 */
package jp.co.fenvelin.android.gussurin.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusic;

public class FavoriteMusicGridAdapter extends ArrayAdapter<FavoriteMusic>{

    private LayoutInflater mInflater;
    private TypedArray mFavoriteMusicImageList;

    public FavoriteMusicGridAdapter(Context context, int resource, List<FavoriteMusic> objects) {
        super(context, resource, objects);
        // Image ids are 1-based: getMusicImageId() 1 reads index 0. When an entry holds no
        // resource, getResourceId falls back to 0.
        mFavoriteMusicImageList = context.getResources().obtainTypedArray(R.array.favorite_music_button_list);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicListAdapter.ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_grid_music, null);
            holder = new MusicListAdapter.ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            // Recycled cells keep the holder stored in their tag, so the views are not looked up
            // again.
            holder = (MusicListAdapter.ViewHolder)convertView.getTag();
        }
        FavoriteMusic music = getItem(position);
        holder.image.setImageResource(mFavoriteMusicImageList.getResourceId(music.getMusicImageId() - 1, 0));
        holder.name.setText(music.getName());

        holder.name.setTextColor(Color.BLACK);
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
