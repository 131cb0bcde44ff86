/*
 * Connects MusicSearchActivity's annotated fields to views found in a source view, and sends
 * clicks on the pause, music, previous and next views to its onClick. The constructor fills the
 * fields and installs the listeners; unbind undoes both and can run only once.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galrarel.honeybot.honeybotapplication.R;

public class MusicSearchActivity_ViewBinding<T extends MusicSearchActivity> implements Unbinder {
  protected T target;

  /**
   * These four views are kept only so unbind can remove their click listeners.
   */
  private View nextView;

  private View pauseView;

  private View musicView;

  private View lastView;

  public MusicSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field description when the id is missing or has
    // another type, so a layout without these ids cannot bind.
    target.rlMusicPopup = Utils.findRequiredViewAsType(source, R.id.rl_music_popup, "field 'rlMusicPopup'", RelativeLayout.class);
    target.tvAudioName = Utils.findRequiredViewAsType(source, R.id.tv_audio_name, "field 'tvAudioName'", TextView.class);
    target.tvAudioPlayText = Utils.findRequiredViewAsType(source, R.id.tv_audio_play_text, "field 'tvAudioPlayText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_pause, "field 'ivPause' and method 'onClick'");
    target.ivPause = Utils.castView(view, R.id.iv_pause, "field 'ivPause'", ImageView.class);
    pauseView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivAlbum = Utils.findRequiredViewAsType(source, R.id.iv_album, "field 'ivAlbum'", ImageView.class);
    target.rateLevel = Utils.findRequiredViewAsType(source, R.id.rate_level, "field 'rateLevel'", ImageView.class);
    // rl_music has no field; it is looked up only so its clicks reach onClick.
    view = Utils.findRequiredView(source, R.id.rl_music, "method 'onClick'");
    musicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_last, "method 'onClick'");
    lastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next, "method 'onClick'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws, because target is set to null at the end.
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.rlMusicPopup = null;
    target.tvAudioName = null;
    target.tvAudioPlayText = null;
    target.ivPause = null;
    target.ivAlbum = null;
    target.rateLevel = null;

    // Clearing the listeners stops the views from keeping onClick callbacks into the activity
    // after unbind.
    pauseView.setOnClickListener(null);
    pauseView = null;
    musicView.setOnClickListener(null);
    musicView = null;
    lastView.setOnClickListener(null);
    lastView = null;
    nextView.setOnClickListener(null);
    nextView = null;

    this.target = null;
  }
}
