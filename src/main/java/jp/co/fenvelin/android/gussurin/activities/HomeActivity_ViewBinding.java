/*
 * Connects HomeActivity's two tab views to its click handlers. Each required view is found by id
 * in the source view, kept in a field and given a debouncing listener that passes the tapped view
 * to clickSound or clickSetting. unbind clears both listeners and references, and it may be called
 * only once.
 */
package jp.co.fenvelin.android.gussurin.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.fenvelin.android.gussurin.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  private View soundTabView;

  private View settingTabView;

  public HomeActivity_ViewBinding(HomeActivity target) {
    // Without a source view, the window's decor view is the root searched for the tabs.
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tab_sound, "method 'clickSound'");
    soundTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSound(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_setting, "method 'clickSetting'");
    settingTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSetting(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    soundTabView.setOnClickListener(null);
    soundTabView = null;
    settingTabView.setOnClickListener(null);
    settingTabView = null;
  }
}
