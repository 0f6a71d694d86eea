/*
 * Connects SettingFragment to its inflated layout by assigning the settings ListView, and fails if
 * that view is missing. unbind clears the field, and fails if it is called again after the
 * bindings were already cleared.
 */
package jp.co.fenvelin.android.gussurin.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.fenvelin.android.gussurin.R;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.setting_list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // A second unbind fails because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
