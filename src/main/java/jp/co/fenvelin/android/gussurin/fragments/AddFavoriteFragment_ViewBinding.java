/*
 * Connects AddFavoriteFragment to its inflated layout. The constructor finds the grid and the name
 * field and assigns them to the fragment's fields; Butter Knife fails right away if any required
 * view is missing. It also attaches debounced click listeners that forward the back and save
 * buttons to clickBack and clickSave. unbind reverses all of this.
 */
package jp.co.fenvelin.android.gussurin.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.fenvelin.android.gussurin.R;

public class AddFavoriteFragment_ViewBinding implements Unbinder {
  private AddFavoriteFragment target;

  /**
   * Holds the back button so unbind can detach its listener.
   */
  private View view2131296343;

  /**
   * Holds the save button so unbind can detach its listener.
   */
  private View view2131296624;

  public AddFavoriteFragment_ViewBinding(final AddFavoriteFragment target, View source) {
    this.target = target;

    View view;
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.music_grid_view, "field 'mGridView'", GridView.class);
    target.mGroupNameEditText = Utils.findRequiredViewAsType(source, R.id.favorite_group_title, "field 'mGroupNameEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'clickBack'");
    view2131296343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_button, "method 'clickSave'");
    view2131296624 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSave(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddFavoriteFragment target = this.target;
    // A second call to unbind fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
    target.mGroupNameEditText = null;

    // Removing the listeners stops the detached buttons from calling into a fragment whose views
    // are gone.
    view2131296343.setOnClickListener(null);
    view2131296343 = null;
    view2131296624.setOnClickListener(null);
    view2131296624 = null;
  }
}
