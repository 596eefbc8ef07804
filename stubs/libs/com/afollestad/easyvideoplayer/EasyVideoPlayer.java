/*
 * Stand-in for EasyVideoPlayer (see EasyVideoCallback): a plain player view that hands the source
 * to an android.widget.VideoView and reports to the callback.
 */
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Uses the platform MediaController and starts as soon as the video is prepared, while the library
 * draws its own controls and starts by itself only when auto-play is set.
 */
public class EasyVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private EasyVideoCallback callback;
    private Uri source;

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        videoView.setMediaController(new MediaController(context));
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(mp -> {
            if (callback != null) callback.onPrepared(this);
            videoView.start();
            if (callback != null) callback.onStarted(this);
        });
        videoView.setOnCompletionListener(mp -> {
            if (callback != null) callback.onCompletion(this);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (callback != null) callback.onError(this, new Exception("Cannot play " + source + " (" + what + ")"));
            return true;
        });
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setSource(Uri source) {
        this.source = source;
        if (callback != null) callback.onPreparing(this);
        videoView.setVideoURI(source);
    }

    public void pause() {
        videoView.pause();
        if (callback != null) callback.onPaused(this);
    }
}
