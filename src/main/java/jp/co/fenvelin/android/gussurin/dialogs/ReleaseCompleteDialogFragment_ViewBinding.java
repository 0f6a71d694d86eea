/*
 * Connects the close and OK buttons of ReleaseCompleteDialogFragment to its clickClose and clickOK
 * methods, and removes those listeners again on unbind.
 */
package jp.co.fenvelin.android.gussurin.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.fenvelin.android.gussurin.R;

public class ReleaseCompleteDialogFragment_ViewBinding implements Unbinder {
  private ReleaseCompleteDialogFragment target;

  private View closeButtonView;

  private View okButtonView;

  @UiThread
  public ReleaseCompleteDialogFragment_ViewBinding(final ReleaseCompleteDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the layout lacks the id, and the given text names the method in
    // the error message.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'clickClose'");
    closeButtonView = view;
    // The debouncing listener ignores repeat taps that arrive in quick succession, so a fast
    // double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'clickOK'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOK(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
