/*
 * Plays the video whose path comes in the "video" extra on a VideoView, looping it once the media
 * player is ready.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

public class VideoViewActivity extends BaseActivity {
    VideoView videoView;

    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.activity_video_view);

        this.videoView = findViewById(R.id.videoView);

        String videoPath = this.getIntent().getStringExtra("video");
        String description = this.getIntent().getStringExtra("description");

        try {
            videoView.setVideoPath(videoPath);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Looping is set in onPrepared because the MediaPlayer is only handed out once
                    // the video is prepared.
                    mediaPlayer.setLooping(true);
                    System.out.println("Starting...");
                }
            });
            // Called right after the path is set; any exception from this setup is only printed.
            videoView.start();
        } catch (Exception e) {
            System.out.println("GG: " + e.toString());
        }
    }
}
