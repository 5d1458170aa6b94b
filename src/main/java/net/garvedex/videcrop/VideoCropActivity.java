/*
 * Plays the input video in a loop and, on a button press, hands the input path, the output path
 * and the checked shape's ratio to VideoCompress.cropVideo. Callers must build the Intent through
 * createIntent, which keeps the calling context in a static field when it implements Notifier;
 * onSuccess tells that notifier and finishes. While the crop runs, the button is disabled and the
 * progress bar shown; a failure re-enables the button, hides the bar and shows a toast.
 */
package net.garvedex.videcrop;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.sdsmdg.tastytoast.TastyToast;

import image.compressor.R;

import java.io.File;

import video.compressor.VideoCompress;

/**
 * Plays the input video and crops it to the chosen centred shape. The starting screen is told
 * through its Notifier once the crop has finished; the activity result carries nothing.
 */
public class VideoCropActivity extends AppCompatActivity {
    private static final String INPUT_PATH = "input_path";
    private static final String OUTPUT_PATH = "output_path";
    // Kept from createIntent, since a Notifier cannot travel in the Intent.
    private static Notifier notifier;
    private ProgressBar progress;
    private Button cropButton;
    private RadioGroup shapes;

    public static Intent createIntent(Context context, String inputPath, String outputPath) {
        // Overwritten on each createIntent, so only the latest caller is told; a context that is
        // not a Notifier clears it.
        notifier = context instanceof Notifier ? (Notifier) context : null;
        return new Intent(context, VideoCropActivity.class)
                .putExtra(INPUT_PATH, inputPath)
                .putExtra(OUTPUT_PATH, outputPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop);
        progress = findViewById(R.id.crop_progress);
        shapes = findViewById(R.id.crop_shape);
        cropButton = findViewById(R.id.crop_button);

        VideoView videoView = findViewById(R.id.crop_video);
        videoView.setVideoPath(getIntent().getStringExtra(INPUT_PATH));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the preview running while a shape is picked.
                mp.setLooping(true);
                mp.start();
            }
        });

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
    }

    private void crop() {
        // Each shape's tag holds its ratio, for example "16:9".
        String[] ratio = ((String) findViewById(shapes.getCheckedRadioButtonId()).getTag()).split(":");
        String outputPath = getIntent().getStringExtra(OUTPUT_PATH);
        // The output folder is created before the crop so that the writable channel for the output
        // file can be opened.
        new File(outputPath).getParentFile().mkdirs();
        // cropVideo returns at once and works on its own thread; these callbacks are posted to the
        // main thread, so they can touch views directly.
        VideoCompress.cropVideo(Integer.parseInt(ratio[0]), Integer.parseInt(ratio[1]),
                getIntent().getStringExtra(INPUT_PATH), outputPath, new VideoCompress.CompressListener() {
                    @Override
                    public void onStart() {
                        cropButton.setEnabled(false);
                        progress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess() {
                        if (notifier != null) {
                            notifier.success();
                        }
                        // On success nothing is reset, since the activity closes.
                        finish();
                    }

                    @Override
                    public void onFail() {
                        cropButton.setEnabled(true);
                        progress.setVisibility(View.GONE);
                        TastyToast.makeText(VideoCropActivity.this, "Crop failed", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    }

                    @Override
                    public void onProgress(float percent) {
                        // percent runs 0..100, from frames encoded over the track's frame count,
                        // so it matches a bar whose max is 100.
                        progress.setProgress((int) percent);
                    }
                });
    }
}
