/*
 * Shows one media item passed in the launching intent. It picks the first of the extras
 * "video_url", "img_uri" and "mp3_url" that is present and shows, in that order, a video with
 * playback controls, a zoomable and rotatable image, or an audio player with a logo. hideOtherView
 * leaves only the chosen view visible and records the kind in isFor, which onBackPressed reads to
 * decide whether audio must be stopped. An interstitial ad is requested as soon as the views are
 * bound and is shown 1.5 seconds later if it has loaded by then. Closing it, or a failed load,
 * requests a fresh one.
 */
package image.compressor.imgui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import image.compressor.R;
import image.compressor.audioui.AudioPlayerView;
import image.compressor.utils.util;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SinglePhotoView extends AppCompatActivity {
    private PhotoView imgVIEW;
    private VideoView videoView;
    private TextView details;
    private RelativeLayout linear;
    private PhotoViewAttacher mAttacher;

    InterstitialAd mInterstitialAd;
    ImageView logo;
    AudioPlayerView audioView;

    /**
     * Kind of media on screen: 0 until hideOtherView runs, then 1 for video, 2 for image and 3 for
     * audio.
     */
    int isFor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_phot_view);

        imgVIEW = findViewById(R.id.imgVIEW);
        details = findViewById(R.id.details);
        videoView = findViewById(R.id.videoView);
        audioView = findViewById(R.id.audio);
        logo = findViewById(R.id.logo);
        linear = findViewById(R.id.linear);
        // Raised above the media views so the details panel is drawn on top of whichever one is
        // showing.
        linear.bringToFront();
        // The ad must be requested here, before the delayed showAd runs, because showAd reads
        // mInterstitialAd without a null check.
        initAd();

        // The 1500 ms delay gives the ad request time to load; if it has not loaded by then,
        // showAd shows nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showAd();
            }
        },1500);

        Intent intent = getIntent();

        //VIDEO
        if (intent.hasExtra("video_url")) {
            hideOtherView(1);
            String videoURI = intent.getStringExtra("video_url");

            //play video using media controller and videoView
            try {
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);
                // A failure while parsing the URI or wiring the controller is only logged, so the
                // screen still opens with the video view shown.
                Uri video = Uri.parse(videoURI);
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(video);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            videoView.requestFocus();
            // Playback starts on its own once the media is prepared; nothing else in this class
            // calls start.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });

        }

        //IMAGE
        else if (intent.hasExtra("img_uri")) {

            // The attacher adds pinch zoom to the view, with rotation enabled and setToRightAngle
            // applied to it.
            mAttacher = new PhotoViewAttacher(imgVIEW);
            mAttacher.setRotatable(true);
            mAttacher.setToRightAngle(true);
            mAttacher.update();
            hideOtherView(2);
            // Disk and memory caching are both off, so an image rewritten at the same path is
            // decoded again rather than served from a cache.
            Glide.with(this)
                    .load(intent.getStringExtra("img_uri"))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                    .into(imgVIEW);
        }

        //MP3
        else if (intent.hasExtra("mp3_url"))
        {
            hideOtherView(3);
            audioView.setAudioPath(intent.getStringExtra("mp3_url"));
            // hideOtherView(3) has just made the logo visible; this sets the picture it shows on
            // the audio screen.
            logo.setImageResource(R.drawable.a_convert);
        }

        //show the details text over the media
        if (intent.hasExtra("details")) {
            // Details show for any media kind, but only when the extra is present; otherwise the
            // panel keeps the visibility set in the layout.
            details.setText(intent.getStringExtra("details"));
            linear.setVisibility(View.VISIBLE);
        }

    }

    void showAd()
    {
        // If the ad has not finished loading, nothing is shown now and no later attempt to show it
        // is scheduled.
        if (mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }

        // After a close or a failed load, initAd replaces mInterstitialAd with a new instance and
        // starts loading it.
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                initAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                initAd();
            }
        });
    }

    void initAd()
    {
        // Each call builds a new ad object and starts its load; the earlier object is simply
        // dropped.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.photo_i));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Values other than 1, 2 or 3 change nothing and leave isFor as it was.
     */
    void hideOtherView(int what_to_show)
    {
        switch (what_to_show)
        {
            case 1:
                isFor = 1;
                audioView.setVisibility(View.GONE);
                imgVIEW.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                break;

            case 2:
                isFor = 2;
                audioView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                imgVIEW.setVisibility(View.VISIBLE);
                break;

            case 3:
                isFor = 3;
                videoView.setVisibility(View.GONE);
                imgVIEW.setVisibility(View.GONE);
                audioView.setVisibility(View.VISIBLE);
                logo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        util.animateSplit(this);
        // Only the audio player is stopped here; the video and image views get no teardown in this
        // method.
        if (isFor == 3)
        {
            audioView.stopPlayingAudio();
        }
    }
}
