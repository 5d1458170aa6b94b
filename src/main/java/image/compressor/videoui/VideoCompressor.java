/*
 * Runs batch video compression: it takes a list of video paths, either from a "list" extra or from
 * the document picker, reads a quality value from the seek bar, and compresses the videos one at a
 * time through VideoCompress. The public static lists hold the inputs and the per-video results,
 * so they stay reachable after this activity opens outputVIEW. The chain is v_Compress(View), then
 * v_Compress(int), and each onSuccess starts the next video until the shared counter passes the
 * list size. A non-cancelable dialog shows the progress for the whole batch.
 */
package image.compressor.videoui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.sdsmdg.tastytoast.TastyToast;
import com.warkiz.widget.IndicatorSeekBar;

import image.compressor.R;
import image.compressor.components.GameButton;
import image.compressor.imgui.ImageCompressHome;
import image.compressor.imgui.outputVIEW;
import image.compressor.utils.Const;
import image.compressor.utils.util;

import java.io.File;
import java.util.ArrayList;

import video.compressor.VideoCompress;

public class VideoCompressor extends AppCompatActivity {

	private static final int REQUEST_VIDEO = 1;
	/**
	 * mSelectPath holds the input paths. cVideo, cvSIZE and svSIZE hold each video's output path,
	 * output size and source size, all at the same zero-based index as its input.
	 */
	public static ArrayList<String> cVideo , mSelectPath, cvSIZE, svSIZE,selectedVideos ;
	// 1-based position of the video currently being compressed
	private static int currentIndex = 1;
	private Dialog dialog;
	private TextView cStatus;
	private NumberProgressBar numberProgressBar;
	private	IndicatorSeekBar indicatorSeekBar;
	RelativeLayout root;
	//buttons
	LinearLayout vc_select,vc_compress;
	GameButton  vc_quality;

	//File
	private File vfile = new File(Const.saveLocation, Const.vc_COMPRESS_NAME);
	/**
	 * findIDs must run first, because initList resets mSelectPath to empty and would overwrite a
	 * list taken from the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_compressor);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS , WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		findIDs();

		// A caller that passes the paths under "list" has already made the selection, so the
		// quality bar is shown straight away.
		if (getIntent().hasExtra("list")) {
			TastyToast.makeText(this,"Set the Quality of Videos",TastyToast.LENGTH_LONG,TastyToast.DEFAULT);
			mSelectPath = getIntent().getStringArrayListExtra("list");
			showQualityBar();

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		util.animateSwipeRight(this);
	}

	/**
	 * This creates the lists and the dialog, so it must run before any compression or picker
	 * result touches them.
	 */
	private void findIDs() {

		vc_select = findViewById(R.id.ll1);
		vc_quality = findViewById(R.id.vc_quality);

		vc_compress = findViewById(R.id.ll3);
		indicatorSeekBar = findViewById(R.id.v_Quality);
		root = findViewById(R.id.root);
		initList();
	}

	private void initList() {
		indicatorSeekBar.setVisibility(View.GONE);
		selectedVideos = new ArrayList<>();
		mSelectPath = new ArrayList<>();
		cVideo = new ArrayList<>();
		cvSIZE = new ArrayList<>();
		svSIZE = new ArrayList<>();

		if (!vfile.exists()) {
			vfile.mkdirs();
		}

		setProgressDialog();
	}

	public void multi(View v) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		intent.setType("video/*");
		// The picked documents come back in onActivityResult under REQUEST_VIDEO, with multiple
		// selection allowed.
		startActivityForResult(intent, REQUEST_VIDEO);
	}

	/**
	 * The result lists are emptied before each run, so the add(currentIndex - 1, ...) calls start
	 * again at position 0.
	 */
	private void cleanVdata() {
		if (mSelectPath != null) {
			cVideo.clear();
			cvSIZE.clear();
			svSIZE.clear();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker keeps the previous selection untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_VIDEO) {
				mSelectPath = ImageCompressHome.getSelectedVideos(this,data);
				showQualityBar();
			}
		}
	}

	private void showQualityBar() {
		vc_quality.setVisibility(View.GONE);
		indicatorSeekBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Compresses the video at position currentIndex - 1. The next video is started only from
	 * onSuccess, so the videos run one after another. For example, with three paths the indexes go
	 * 1, 2, 3, and then 4 > 3 ends the batch.
	 */
	private void v_Compress(int quality) {

		final File input =new File( mSelectPath.get(currentIndex -1));
		final File output = new File(vfile + "/" + input.getName());


		VideoCompress.compressVideo(quality,input.toString(), output.toString(), new VideoCompress.CompressListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onStart() {
				// The dialog opens once per batch; each later video only resets the bar and the
				// counter text.
				if (!dialog.isShowing()) {
					dialog.show();
				}
				numberProgressBar.setProgress(0);
				cStatus.setText(String.format("Compressing(%d/%d)", currentIndex, mSelectPath.size()));
			}

			@Override
			public void onSuccess() {

				// Inserting at currentIndex - 1 keeps the three result lists aligned with the
				// order of mSelectPath.
				cVideo.add(currentIndex -1, output.toString());
				cvSIZE.add(currentIndex -1, ImageCompressHome.getReadableFileSize(output.length()));
				svSIZE.add(currentIndex -1, ImageCompressHome.getReadableFileSize(input.length()));

				try {
					currentIndex++;
					if (currentIndex <= mSelectPath.size()) {

						v_Compress(quality);

					}//compress is completed

					else {
						// The counter is static, so it is reset here; otherwise the next batch
						// would start past the first path.
						currentIndex = 1;
						dialog.dismiss();
						startActivity(new Intent(VideoCompressor.this, outputVIEW.class));
						util.animateSwipeLeft(getBaseContext());
					}

				} catch (Exception err) {
					Log.e("Home", err.toString());
				}
			}

			@Override
			public void onFail() {
				// A failure stops the batch: the remaining videos are skipped and outputVIEW is
				// not opened, but results already added stay in the lists.
				currentIndex = 1;
				dialog.dismiss();
			}

			@Override
			public void onProgress(float percent) {

				// The +1 shifts the truncated percent up by one; for example, 99.4 becomes 99 + 1
				// = 100, the bar's maximum.
				numberProgressBar.setProgress(((int) percent) + 1);
			}
		});
	}

	private void setProgressDialog() {

		dialog = new Dialog(VideoCompressor.this);
		dialog.setContentView(R.layout.custom_progress);
		// Since the dialog cannot be cancelled, only onSuccess at the end of the batch or onFail
		// closes it.
		dialog.setCancelable(false);
		cStatus = dialog.findViewById(R.id.cVideoNUM);
		numberProgressBar = dialog.findViewById(R.id.progressNUM);
		numberProgressBar.setMax(100);
	}

	public void v_Compress(View v) {
		cleanVdata();

		if(!mSelectPath.isEmpty()) {
			// The seek bar's current progress is passed on as the quality for every video in the
			// batch.
			v_Compress(indicatorSeekBar.getProgress());
		}else
			TastyToast.makeText(this, "No Videos are Selected",TastyToast.LENGTH_SHORT,TastyToast.ERROR);


	}

}
