/*
 * Shows the saved favorite groups in a list, with a header and an empty-state text, and starts
 * adding a new group. clickAddFavorite needs at least one playing sound. It opens
 * AddFavoriteFragment with this fragment as its target and REQUEST_FAVORITE_ADD as its request
 * code. When the user saves, that fragment calls onActivityResult here directly with the new group
 * id. This fragment then loads that group and appends it to mFavoriteMusicGroupList, the list
 * given to the adapter.
 */
package jp.co.fenvelin.android.gussurin.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvelin.library.core.PRAnalytics;

import java.util.List;

import jp.co.fenvelin.android.gussurin.MediaPlayerServiceManager;
import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.adapter.FavoriteMusicGroupAdapter;
import jp.co.fenvelin.android.gussurin.models.FavoriteMusicGroup;

public class FavoriteListFragment extends ListFragment {

    @BindView(R.id.empty_view)
    TextView mEmptyText;

    /**
     * Loaded in onViewCreated and extended in onActivityResult.
     */
    List<FavoriteMusicGroup> mFavoriteMusicGroupList;

    /**
     * Must match the code checked in onActivityResult, since it is passed as the target request
     * code.
     */
    private static final int REQUEST_FAVORITE_ADD = 10001;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorite_list, null);
        ButterKnife.bind(this, v);

        // Logs the screen view each time the view is created.
        PRAnalytics.getInstance().googleAnalytics(getString(R.string.analytics_screen_favorite));

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getListView() != null) {
            // mEmptyText is shown in place of the list while the adapter has no rows.
            getListView().setEmptyView(mEmptyText);

            TextView headerView = new TextView(getActivity());
            headerView.setText(getString(R.string.favorite_header_text));
            headerView.setTextColor(Color.WHITE);
            headerView.setBackgroundColor(getResources().getColor(R.color.green));
            // The header is added before setListAdapter below. On older platform versions, adding
            // a header after the adapter throws.
            getListView().addHeaderView(headerView);
        }
        mFavoriteMusicGroupList = FavoriteMusicGroup.getFavoriteMusicGroupList();
        FavoriteMusicGroupAdapter adapter = new FavoriteMusicGroupAdapter(requireActivity(), R.layout.item_favorite_music_group, mFavoriteMusicGroupList);
        setListAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts only to a successful result from the add screen that carries data. Any other
        // request code or result code is ignored.
        if (requestCode == REQUEST_FAVORITE_ADD &&
                resultCode == Activity.RESULT_OK &&
                data != null) {

            if (getListAdapter() != null) {
                // Falls back to 0 if the extra is missing.
                long groupId = data.getLongExtra("param_group_id", 0L);
                // Fetches the saved group by id, appends it, and redraws the list. There is no
                // full reload from storage.
                mFavoriteMusicGroupList.add(FavoriteMusicGroup.getFavoriteMusicGroup(groupId));
                ((FavoriteMusicGroupAdapter) getListAdapter()).notifyDataSetChanged();
                Toast.makeText(getActivity(), getString(R.string.favorite_add_finished), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick(R.id.close_button)
    public void clickClose(View v) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.add_favorite_button)
    public void clickAddFavorite(View v) {

        // With no playing sounds there is nothing to save, so a dialog asking the user to pick a
        // sound is shown and the add screen is not opened.
        if (MediaPlayerServiceManager.getService().getPlayingMusics().size() == 0) {
        	new AlertDialog.Builder(getActivity())
		    .setMessage("曲を選択してください")
		    .setPositiveButton("OK", (DialogInterface dialog, int which)->{
		    }).show();
			return;
        }

        AddFavoriteFragment add = new AddFavoriteFragment();
        // Sets this fragment as the receiver of the add screen's result.
        add.setTargetFragment(this, REQUEST_FAVORITE_ADD);
        // Adds the screen over the whole content area and puts it on the back stack, so its own
        // popBackStack brings the list back.
        getActivity()
            .getSupportFragmentManager()
            .beginTransaction()
            .add(android.R.id.content, add, "favorite_add")
            .addToBackStack("favorite_add")
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit();
    }
}
