/*
 * A single button plays and pauses one audio file through a MediaPlayer that setAudioPath creates
 * and prepares and stopPlayingAudio releases. The button text follows the player: Pause while
 * playing, and Play after a pause, on completion, on stop or once a new file is set. A click
 * before any file has loaded, or after loading failed, does nothing because the player is then
 * null.
 */
package image.compressor.audioui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;

/**
 * The audio view of SinglePhotoView: one button that plays and pauses the file.
 */
public class AudioPlayerView extends LinearLayout {
    private final Button playPause;
    /**
     * Null until setAudioPath prepares a file, and again after stopPlayingAudio or a failed
     * prepare.
     */
    private MediaPlayer mediaPlayer;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        playPause = new Button(context);
        playPause.setText("Play");
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPause.setText("Play");
                } else {
                    mediaPlayer.start();
                    playPause.setText("Pause");
                }
            }
        });
        addView(playPause);
    }

    public void setAudioPath(String path) {
        // Releases any earlier player first, so the previous file is not left playing when a new
        // one is set.
        stopPlayingAudio();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playPause.setText("Play");
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // prepare() blocks until the file is ready, so a click can start playback as soon as
            // this returns.
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.e("AudioPlayerView", e.toString());
            // A player that failed to prepare is released and dropped, which leaves later clicks
            // as no-ops.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void stopPlayingAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playPause.setText("Play");
        }
    }
}
