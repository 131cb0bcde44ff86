/*
 * Binds MusicAudioActivity's popup views to its fields, routes four click views to its onClick
 * method, and undoes both in unbind. The constructor looks up each view by id in source and fails
 * when a required view is missing or of the wrong type. The four click views are kept in fields so
 * that unbind can clear their listeners. unbind may run only once: a second call finds target
 * cleared and throws.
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

/**
 * MusicAudioActivity的视图绑定类
 */

public class MusicAudioActivity_ViewBinding<T extends MusicAudioActivity> implements Unbinder {
    protected T target;

    private View pauseView;
    private View musicView;
    private View lastView;
    private View nextView;

    public MusicAudioActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.rlMusicPopup = Utils.findRequiredViewAsType(source, R.id.rl_music_popup, "field 'rlMusicPopup'", RelativeLayout.class);
        target.tvAudioName = Utils.findRequiredViewAsType(source, R.id.tv_audio_name, "field 'tvAudioName'", TextView.class);
        target.tvAudioPlayText = Utils.findRequiredViewAsType(source, R.id.tv_audio_play_text, "field 'tvAudioPlayText'", TextView.class);

        // iv_pause is both a bound field and a click source, so it is looked up once, cast for the
        // field, and given a listener.
        View pauseView = Utils.findRequiredView(source, R.id.iv_pause, "field 'ivPause' and method 'onClick'");
        target.ivPause = Utils.castView(pauseView, R.id.iv_pause, "field 'ivPause'", ImageView.class);
        this.pauseView = pauseView;
        // Each click goes through ButterKnife's DebouncingOnClickListener, which debounces
        // repeated clicks before calling target.onClick.
        this.pauseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        target.ivAlbum = Utils.findRequiredViewAsType(source, R.id.iv_album, "field 'ivAlbum'", ImageView.class);
        target.rateLevel = Utils.findRequiredViewAsType(source, R.id.rate_level, "field 'rateLevel'", ImageView.class);
        // rl_music only gets a listener; the activity has no field for it.
        View musicView = Utils.findRequiredView(source, R.id.rl_music, "method 'onClick'");
        this.musicView = musicView;
        musicView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View lastView = Utils.findRequiredView(source, R.id.iv_last, "method 'onClick'");
        this.lastView = lastView;
        lastView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View nextView = Utils.findRequiredView(source, R.id.iv_next, "method 'onClick'");
        this.nextView = nextView;
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Field references are cleared first. Then each listener is removed before its view
        // reference is dropped.
        target.rlMusicPopup = null;
        target.tvAudioName = null;
        target.tvAudioPlayText = null;
        target.ivPause = null;
        target.ivAlbum = null;
        target.rateLevel = null;

        this.pauseView.setOnClickListener(null);
        this.pauseView = null;
        this.musicView.setOnClickListener(null);
        this.musicView = null;
        this.lastView.setOnClickListener(null);
        this.lastView = null;
        this.nextView.setOnClickListener(null);
        this.nextView = null;

        this.target = null;

    }
}
