/*
 * Connects SoundFragment to its inflated layout. The constructor looks up each required view by
 * id, stores the three widget fields on the fragment, and wires five views to the fragment's click
 * methods through debouncing listeners. unbind() undoes all of this and may run only once, after
 * which the fragment's fields and the stored views are null.
 */
package jp.co.fenvelin.android.gussurin.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.fenvelin.android.gussurin.R;
import jp.co.fenvelin.android.gussurin.views.IndicatorView;

public class SoundFragment_ViewBinding implements Unbinder {
  private SoundFragment target;

  /**
   * The clickable views are kept only so unbind can detach their listeners.
   */
  private View playStopButtonView;

  private View clearButtonView;

  private View favoriteButtonView;

  private View timerButtonView;

  private View shareButtonView;

  public SoundFragment_ViewBinding(final SoundFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when source lacks the id; the description
    // string names the field and method in that message.
    view = Utils.findRequiredView(source, R.id.music_play_stop_button, "field 'mPlayStopButton' and method 'play'");
    target.mPlayStopButton = Utils.castView(view, R.id.music_play_stop_button, "field 'mPlayStopButton'", CheckBox.class);
    playStopButtonView = view;
    // The debouncing listener drops clicks that arrive before the library re-enables clicks on the
    // main thread, so a quick double tap reaches play once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play(p0);
      }
    });
    target.mHardwareSeekbar = Utils.findRequiredViewAsType(source, R.id.hardware_volume, "field 'mHardwareSeekbar'", SeekBar.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", IndicatorView.class);
    view = Utils.findRequiredView(source, R.id.clear_button, "method 'clickClear'");
    clearButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClear(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.favorite_button, "method 'clickFavorite'");
    favoriteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFavorite(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.timer_button, "method 'clickTimer'");
    timerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTimer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_button, "method 'clickShare'");
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickShare(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SoundFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayStopButton = null;
    target.mHardwareSeekbar = null;
    target.mIndicator = null;

    // Removing the listeners stops a late click from reaching a fragment whose bindings are gone.
    playStopButtonView.setOnClickListener(null);
    playStopButtonView = null;
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
    favoriteButtonView.setOnClickListener(null);
    favoriteButtonView = null;
    timerButtonView.setOnClickListener(null);
    timerButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
  }
}
