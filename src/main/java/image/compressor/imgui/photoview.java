/*
 * Full-screen viewer for one compressed result, switching between the compressed and the original
 * version each time the size label is tapped. An image arrives as two paths and two size strings
 * in the extras; a video arrives only as a position into VideoCompressor's static lists. The
 * static flag cIMG says which version to show next: true shows the compressed one. Each show flips
 * the flag, and the label click passes it back in, so the two versions alternate. The flag is
 * saved across rotation and reset to true on back, so the next opening starts on the compressed
 * version.
 */
package image.compressor.imgui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import image.compressor.R;
import image.compressor.utils.util;
import image.compressor.videoui.VideoCompressor;

import uk.co.senab.photoview.PhotoViewAttacher;

public class photoview extends AppCompatActivity {
    private ImageView imgVIEW;
    private VideoView videoVIEW;
    private TextView size, original;
    private String cPath, oPath, sizeC, sizeO;
    /**
     * Prefix put in front of every size string shown in the size label.
     */
    private static String SIZE = "Size: ";
    /**
     * Static, so one value is shared by every instance of this screen and outlives it until
     * onBackPressed resets it to true.
     */
    private static boolean cIMG = true;
    private PhotoViewAttacher mAttacher;
    /**
     * Index into VideoCompressor's cVideo, mSelectPath, cvSIZE and svSIZE lists; static like cIMG.
     */
    private static int vPosition;
    private RelativeLayout linear;
    MediaController videoMediaController;
    boolean isForImg = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);

        imgVIEW = findViewById(R.id.imgVIEW);
        videoVIEW = findViewById(R.id.videoVIEW);
        size = findViewById(R.id.size);
        original = findViewById(R.id.original);

        linear = findViewById(R.id.linear);
        linear.bringToFront();

        // After a rotation the version that was on screen shows again.
        if (savedInstanceState != null) {
            cIMG = savedInstanceState.getBoolean("cIMG");
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            //VIDEO
            if (getIntent().hasExtra("position")) {
                videoVIEW.setVisibility(View.VISIBLE);
                imgVIEW.setVisibility(View.GONE);
                isForImg = false;
                vPosition = getIntent().getIntExtra("position", 0);
                setVIDEO(cIMG);
            } else {
                videoVIEW.setVisibility(View.GONE);
                imgVIEW.setVisibility(View.VISIBLE);
                isForImg = true;
                cPath = bundle.getString("cIMG");
                oPath = bundle.getString("oIMG");
                // The size strings get their prefix once here, so setIMG can put them in the label
                // as they are.
                sizeC = SIZE + bundle.getString("cSIZE");
                sizeO = SIZE + bundle.getString("oSIZE");
                setIMG(cIMG);
            }
        }

        original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForImg)
                setIMG(cIMG);
                else
                    setVIDEO(cIMG);
            }
        });


    }

    @SuppressLint("SetTextI18n")
    private void setVIDEO(boolean showCompressed) {
          // A new controller is built on every toggle and attached to the view before the new path
          // is set.
          videoMediaController = new MediaController(this);
          videoMediaController.setMediaPlayer(videoVIEW);
          videoVIEW.setMediaController(videoMediaController);

        if (showCompressed)
        {
            videoVIEW.setVideoPath(VideoCompressor.cVideo.get(vPosition));
            videoVIEW.seekTo(100);
            size.setText(SIZE + VideoCompressor.cvSIZE.get(vPosition));
            original.setText(R.string.compress_size);
            // Green marks the compressed version; white (below) marks the original.
            original.setTextColor(Color.GREEN);
            cIMG = false;
        }
        else
        {
            videoVIEW.setVideoPath(VideoCompressor.mSelectPath.get(vPosition));
            size.setText(SIZE + VideoCompressor.svSIZE.get(vPosition));
            videoVIEW.seekTo(100);
            original.setText(R.string.original);
            original.setTextColor(Color.WHITE);
            cIMG = true;
        }

        videoVIEW.requestFocus();
    }

    /**
     * Example: opened with cIMG true, this shows cPath and sets cIMG to false; the next tap calls
     * setIMG(false), which shows oPath and sets cIMG back to true.
     */
    private void setIMG(boolean showCompressed) {
        if (showCompressed) {
            // Drawable.createFromPath returns null when the path is null or the file cannot be
            // decoded, which leaves the view empty.
            imgVIEW.setImageDrawable(Drawable.createFromPath(cPath));
            size.setText(sizeC);
            original.setText(R.string.compress_size);
            original.setTextColor(Color.GREEN);
            cIMG = false;
        } else {
            imgVIEW.setImageDrawable(Drawable.createFromPath(oPath));
            size.setText(sizeO);
            original.setText(R.string.original);
            original.setTextColor(Color.WHITE);
            cIMG = true;
        }

        // A new attacher is made on every toggle, after the one before it is cleaned up.
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        mAttacher = new PhotoViewAttacher(imgVIEW);
        mAttacher.setRotatable(true);
        mAttacher.setToRightAngle(true);
        mAttacher.update();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // cIMG was flipped after the last show, so its opposite shows that version again.
        outState.putBoolean("cIMG", !cIMG);
    }

    @Override
    public void onBackPressed() {
        // Reset here so the next opening of this screen begins on the compressed version.
        cIMG = true;
        // Image mode creates an attacher and video mode creates a controller, so only the one for
        // the current mode is released.
        if (isForImg) {
            mAttacher.cleanup();
        }
        else {
            videoMediaController.clearFocus();
        }
        super.onBackPressed();
        util.animateSplit(this);
    }
}
