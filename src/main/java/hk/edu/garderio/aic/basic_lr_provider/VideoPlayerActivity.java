/*
 * Plays a local video file, whose path comes in the "filePath" intent extra, through
 * EasyVideoPlayer with this activity as its callback. A missing path shows an error toast and
 * closes the activity. Playback pauses whenever the activity pauses, and none of the player
 * callbacks add further behavior.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;

import java.io.File;

public class VideoPlayerActivity extends AppCompatActivity implements EasyVideoCallback {
    private EasyVideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String videoPath = getIntent().getStringExtra("filePath");
        // Returning before setContentView leaves player unset; the activity is already finishing.
        if (videoPath == null) {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_easy_player);

        player = findViewById(R.id.player);
        player.setCallback(this);
        // Uri.fromFile turns the plain path into a file URI for the player.
        player.setSource(Uri.fromFile(new File(videoPath)));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Make sure the player stops playing if the user presses the home button.
        player.pause();
    }

    /**
     * This and the remaining callbacks are empty, so start, errors, completion, retry and submit
     * events cause no action in this activity.
     */
    @Override
    public void onStarted(EasyVideoPlayer player) {
    }

    @Override
    public void onPaused(EasyVideoPlayer player) {
    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {
    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {
    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {
    }
}
