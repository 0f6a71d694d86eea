/*
 * Splits the song list into pages of nine songs, each shown by a MusicsPageFragment built from
 * that page's slice. Page count and page contents are read from mList on each call.
 */
package jp.co.fenvelin.android.gussurin.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenvelin.android.gussurin.fragments.MusicsPageFragment;
import jp.co.fenvelin.android.gussurin.models.BackgroundMusic;

public class MusicPagerAdapter extends FragmentStatePagerAdapter {

    private static final int ONE_PAGE_ITEM_COUNT = 9;
    /**
     * Same list object as passed in; changes to it appear after the pager is told its data
     * changed.
     */
    List<BackgroundMusic> mList;

    public MusicPagerAdapter(FragmentManager fm, List<BackgroundMusic> list){
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        List<BackgroundMusic> pageList = new ArrayList<>();
        // Example: with 20 songs, position 2 starts at index 18 and stops once index 20 is past
        // the end, so the page holds 2 songs. The index is advanced inside the add call.
        for(int i = position * ONE_PAGE_ITEM_COUNT; i < (position + 1) * ONE_PAGE_ITEM_COUNT;){
            if(mList.size() < i + 1) break;
            pageList.add(mList.get(i++));
        }
        return MusicsPageFragment.createNewInstance(pageList);
    }

    @Override
    public int getCount() {
        // Rounds up: 20 songs give (20 + 8) / 9 = 3 pages, 18 songs give 2.
        return (mList.size() + ONE_PAGE_ITEM_COUNT - 1) / ONE_PAGE_ITEM_COUNT;
    }

    @Override
    public int getItemPosition(Object object) {
        //常に作り直させる
        return POSITION_NONE;
    }
}
