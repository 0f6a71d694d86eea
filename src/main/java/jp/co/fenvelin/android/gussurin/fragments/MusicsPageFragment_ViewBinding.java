/*
 * Connects MusicsPageFragment to its inflated layout. It assigns the grid and the root FrameLayout
 * that hosts the popup seek bar, failing if either view is missing. unbind clears both fields, and
 * fails if it is called a second time.
 */
package jp.co.fenvelin.android.gussurin.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.fenvelin.android.gussurin.R;

public class MusicsPageFragment_ViewBinding implements Unbinder {
  private MusicsPageFragment target;

  public MusicsPageFragment_ViewBinding(MusicsPageFragment target, View source) {
    this.target = target;

    target.mGridView = Utils.findRequiredViewAsType(source, R.id.music_gridview, "field 'mGridView'", GridView.class);
    target.mPageBase = Utils.findRequiredViewAsType(source, R.id.music_page_root, "field 'mPageBase'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MusicsPageFragment target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridView = null;
    target.mPageBase = null;
  }
}
