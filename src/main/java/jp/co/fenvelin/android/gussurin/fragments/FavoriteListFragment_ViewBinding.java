/*
 * Connects FavoriteListFragment to its inflated layout. It assigns the empty-state text view and
 * attaches debounced click listeners that forward the close and add buttons to clickClose and
 * clickAddFavorite. unbind clears the field and the listeners, and fails if the bindings were
 * already cleared.
 */
package jp.co.fenvelin.android.gussurin.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.fenvelin.android.gussurin.R;

public class FavoriteListFragment_ViewBinding implements Unbinder {
  private FavoriteListFragment target;

  /**
   * Holds the close button so unbind can detach its listener.
   */
  private View view2131296380;

  /**
   * Holds the add button so unbind can detach its listener.
   */
  private View view2131296327;

  public FavoriteListFragment_ViewBinding(final FavoriteListFragment target, View source) {
    this.target = target;

    View view;
    target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'clickClose'");
    view2131296380 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_favorite_button, "method 'clickAddFavorite'");
    view2131296327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddFavorite(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FavoriteListFragment target = this.target;
    // Fails if unbind runs twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyText = null;

    // Removing the listeners stops clicks from reaching the fragment after unbind.
    view2131296380.setOnClickListener(null);
    view2131296380 = null;
    view2131296327.setOnClickListener(null);
    view2131296327 = null;
  }
}
