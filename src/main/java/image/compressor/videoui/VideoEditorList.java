/*
 * Serves as a menu screen for history, video compression, video cropping and a locked entry, and
 * shows an interstitial ad around most actions. When started with an intent whose type contains
 * "video/", the shared paths are kept in fileList and given to the compressor or the cropper
 * instead of opening a picker. For cropping, callCrop launches VideoCropActivity with an input
 * path and an output path in cropLocation, and stores that output in outputName. success(), the
 * Notifier callback, then opens SinglePhotoView on that stored output.
 */
package image.compressor.videoui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sdsmdg.tastytoast.TastyToast;

import image.compressor.R;
import image.compressor.imgui.ImageCompressHome;
import image.compressor.imgui.SinglePhotoView;
import image.compressor.ui.History;
import image.compressor.utils.Const;
import image.compressor.utils.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import net.garvedex.videcrop.Notifier;
import net.garvedex.videcrop.VideoCropActivity;

public class VideoEditorList extends AppCompatActivity implements Notifier {
	InterstitialAd mInterstitialAd;
	private static final int CROP_REQUEST=200;
	/**
	 * This is the folder for cropped output; it is not created here.
	 */
	private File cropLocation = new File(Const.saveLocation.getAbsolutePath(),Const.vc_CROP_NAME);
	private File outputName;//use to pass in success method
	private ArrayList<String> fileList =new ArrayList<>();
	/**
	 * This is set only when onCreate receives a video share intent, and it switches the compress
	 * and crop actions from the picker to fileList.
	 */
	private boolean fromOtherApp =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_editor_list);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS , WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		initAd();
		Intent intent = getIntent();
		if (intent.getType() != null) {
			if (intent.getType().contains("video/")) {
				fileList = ImageCompressHome.getSelectedVideos(VideoEditorList.this, intent);
				fromOtherApp = true;
				TastyToast.makeText(this,"Select the action to performed.", TastyToast.LENGTH_LONG,TastyToast.DEFAULT);
			}
		}
	}

	/**
	 * A new InterstitialAd is built and loaded on each call. The ad listener calls this again
	 * after a close or a failed load, so a later showAd has a fresh ad.
	 */
	void initAd() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.video_i1));
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * If the ad has not loaded yet, nothing is shown this time. The listener is attached to the
	 * current instance after the show call.
	 */
	void showAd() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
		mInterstitialAd.setAdListener(new AdListener() {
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		util.animateSwipeRight(this);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public void onclick(View view) {
		// Dispatches on the clicked view's id; any other id does nothing.
		switch (view.getId()) {
			case R.id.cv_history:
				startActivity(new Intent(getBaseContext(), History.class).putExtra("listFor", 1));
				util.animateSwipeLeft(VideoEditorList.this);
				break;
			case R.id.cv_lock:
				TastyToast.makeText(VideoEditorList.this, "Early Access",TastyToast.LENGTH_SHORT,TastyToast.INFO);
				showAd();
				break;
			case R.id.v_compress:
				showAd();
				if (fromOtherApp) {
					// The shared paths go under the "list" key, which VideoCompressor reads in
					// onCreate.
					startActivity(new Intent(this, VideoCompressor.class).putExtra("list", fileList));
				} else {
					startActivity(new Intent(this, VideoCompressor.class));
				}
				util.animateSwipeLeft(VideoEditorList.this);
				break;

			case R.id.v_crop:
				showAd();
				if (fromOtherApp) {
					//file from intent
					callCrop(null,true);
				} else {
					// Request code 101 is the one onActivityResult checks before starting a crop.
					selectVideo(101);
				}
				break;
		}
	}

	private void selectVideo(int code) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("video/*");
		startActivityForResult(intent, code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CROP_REQUEST results are not handled here; crop completion arrives through success()
		// instead.
		if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				callCrop(data.getData(), false);
			}
		}
	}

	/**
	 * When fromList is true, videoUri is ignored and fileList.get(0) is used. Otherwise the Uri is
	 * turned into a path by util.getFilePath, and requireNonNull throws a NullPointerException if
	 * no path comes back. In both cases the output keeps the source file name inside cropLocation.
	 */
	void callCrop(Uri videoUri, boolean fromList){
		if(fromList){
			File file = new File(fileList.get(0));
			outputName = new File(cropLocation.getAbsolutePath(),file.getName());
			startActivityForResult(VideoCropActivity.createIntent(this, file.getAbsolutePath(), outputName.getAbsolutePath()), CROP_REQUEST);
		}else{
			File file = new File( Objects.requireNonNull(util.getFilePath(this, videoUri)));
			outputName = new File(cropLocation.getAbsolutePath(),file.getName());
			startActivityForResult(VideoCropActivity.createIntent(this, file.getAbsolutePath(), outputName.getAbsolutePath()), CROP_REQUEST);
		}
		// The ad is posted 8000 ms later, after the crop screen has already been started.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showAd();
			}
		}, 8000);
	}

	@Override
	public void success() {

		TastyToast.makeText(getBaseContext(), "Successfully cropped!", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
		startActivity(new Intent(this, SinglePhotoView.class).putExtra("video_url", outputName.getAbsolutePath()).putExtra("details", util.getbasicDetails(outputName)));
		util.animateSplit(VideoEditorList.this);
	}

}
