/*
 * Lets the user save the sounds that are currently playing as a named favorite group.
 * onCreateViewLogic binds the views and then calls setMusics, which reads the playing list from
 * the shared MediaPlayerService, sorts it and shows it in the grid. clickSave checks the name,
 * stores the group and then each music under its new id, and logs analytics. It hands the new id
 * back to the target fragment through onActivityResult, then closes itself. mList is filled by
 * setMusics and read by clickSave, so the view must be created before Save can work.
 */
package jp.co.fenvelin.android.gussurin.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvelin.library.core.PRAbstractFragment;
import com.fenvelin.library.core.PRAnalytics;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.fenvelin.android.gussurin.MediaPlayerServiceManager;
import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.adapter.FavoriteMusicGridAdapter;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusic;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusicGroup;
import jp.co.fenvelin.android.gussurin.utils.CommonUtils;

public class AddFavoriteFragment extends PRAbstractFragment {

    @BindView(R.id.music_grid_view)
    GridView mGridView;

    @BindView(R.id.favorite_group_title)
    EditText mGroupNameEditText;

    /**
     * The playing musics in the order shown in the grid. clickSave persists this same list, so the
     * stored id string follows the grid order.
     */
    List<FavoriteMusic> mList;

    @Override
    public View onCreateViewLogic(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_favorite, null);
        // Binding must come before setMusics, which writes to mGridView.
        ButterKnife.bind(this, view);

        setMusics();

        return view;
    }

    private void setMusics() {
        mList = MediaPlayerServiceManager.getService().getPlayingMusics();
        // Sorts longest name first because o2's length comes before o1's. For example, "Ocean
        // waves" (11) and "Rain" (4) give 4 - 11 = -7, so "Ocean waves" goes first. Equal lengths
        // compare as 0.
        Collections.sort(mList, new Comparator<FavoriteMusic>() {
            @Override
            public int compare(FavoriteMusic o1, FavoriteMusic o2) {
                return o2.getName().length() - o1.getName().length();
            }
        });
        FavoriteMusicGridAdapter adapter = new FavoriteMusicGridAdapter(getActivity(), R.layout.item_grid_music, mList);
        mGridView.setAdapter(adapter);
    }

    @OnClick(R.id.back_button)
    public void clickBack(View v) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.save_button)
    public void clickSave(View v) {

        // An empty name shows a dialog whose OK button only dismisses it. The method then returns,
        // so nothing is saved and the fragment stays open.
        if (mGroupNameEditText.getText().length() == 0) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.favorite_dialog_empty_title_text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return;
        }

        FavoriteMusicGroup group = new FavoriteMusicGroup();
        group.setName(mGroupNameEditText.getText().toString());
        // Stores the ids as one comma-joined string, built by getMusicIdsString.
        group.setFavoriteMusics(getMusicIdsString(mList));
        // The value returned by save is used as the group id for every music below and is sent
        // back to the caller.
        long groupId = group.save();

        String log = "";
        for (FavoriteMusic music : mList) {
            // The id is narrowed to int because setGroupId takes that type here.
            music.setGroupId((int)groupId);
            music.save();
            PRAnalytics.getInstance().
                    log(getString(R.string.category_favorite),
                            getString(R.string.action_save),
                            music.getName());
            // Joins the names with '_'. Each name is followed by one, so "Rain" and "Wind" give
            // "Rain_Wind_".
            log += music.getName() + "_";
        }
        // Drops the trailing '_', turning "Rain_Wind_" into "Rain_Wind".
        log = log.substring(0, log.length() - 1);
        PRAnalytics.getInstance().
                log(getString(R.string.category_favorite),
                        getString(R.string.action_save),
                        log);
        // A third event records how many musics were saved, as a string.
        PRAnalytics.getInstance().
                log(getString(R.string.category_favorite),
                        getString(R.string.action_save),
                        mList.size() + "");


        // FavoriteListFragment sets the target, with its request code, before opening this screen.
        // When no target is set, the result is simply not reported.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            Intent intent = new Intent();
            // FavoriteListFragment reads this key with getLongExtra to load the new group.
            intent.putExtra("param_group_id", groupId);
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }

        // Pops this fragment off the back stack first, then hides the keyboard left open by the
        // name field.
        getActivity().getSupportFragmentManager().popBackStack();

        CommonUtils.hideKeyboard(getActivity());
    }

    /**
     * Joins the music ids with commas and puts no comma after the last one, so ids 3, 7 and 12
     * give "3,7,12".
     */
    private String getMusicIdsString(List<FavoriteMusic> list) {
        StringBuilder sb = new StringBuilder();

        sb.setLength(0);
        for (int i = 0; i < list.size(); i++) {
            sb.append(String.valueOf(list.get(i).getMusicId()));
            if (i < list.size() - 1) {
                sb.append(",");
            }
        }

        return new String(sb);
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.analytics_screen_favorite_add);
    }

    @Override
    protected int getScreenId() {
        return 0;
    }
}
