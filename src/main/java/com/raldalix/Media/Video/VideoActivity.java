/*
 * Plays a single video whose location, kind and title come from the launching intent, with the
 * title shown above the player and a back control that closes the screen. The kind decides whether
 * the string is handed over as a file path or parsed as a URI, and the static flag only supplies
 * the kind when the intent has none. Playback pauses in onPause and is released in onDestroy.
 */
package com.raldalix.Media.Video;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.galrarel.honeybot.honeybotapplication.R;

/**
 * Plays one video full screen. Extras: "VIDEO_URL" (an http URL or a local path), "VIDEO_TYPE"
 * (-99 remote URL, -111 local file) and "VIDEO_TITLE".
 */
public class VideoActivity extends AppCompatActivity {

    public static final int TYPE_REMOTE = -99;
    public static final int TYPE_LOCAL = -111;

    /**
     * Set by the caller with the type; only used when the intent carries no VIDEO_TYPE.
     */
    public static boolean playingLocal = false;

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        String url = getIntent().getStringExtra("VIDEO_URL");
        // The default applies only when the extra is absent. For example, with no VIDEO_TYPE and
        // playingLocal true, type becomes TYPE_LOCAL (-111) and the string is used as a file path.
        int type = getIntent().getIntExtra("VIDEO_TYPE", playingLocal ? TYPE_LOCAL : TYPE_REMOTE);
        ((TextView) findViewById(R.id.txt_video_title)).setText(getIntent().getStringExtra("VIDEO_TITLE"));
        findViewById(R.id.txt_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Finishing here leaves videoView unassigned, which is why onPause and onDestroy check it
        // for null.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // Only -111 selects a file path. Every other value, including unknown ones, is parsed as a
        // URI.
        if (type == TYPE_LOCAL)
            videoView.setVideoPath(url);
        else
            videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null)
            videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null)
            videoView.stopPlayback();
    }
}
