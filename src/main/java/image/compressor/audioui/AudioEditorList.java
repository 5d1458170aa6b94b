/*
 * Screen for audio tools, with buttons for trimming, extracting audio from videos, a locked
 * feature and a history list; each tool button first tries to show an interstitial ad. Trimming
 * opens a picker for one audio file, then starts AudioCutterActivity with that file's path and a
 * fixed save path. Converting opens a picker for several videos, stores their paths in
 * selectedFile, and converts only the first one. AudioExtractor is built with this activity as its
 * AudioUpdated callback. MultiAudioNotify advances the shared fileIndex and then either converts
 * the next file or closes the progress dialog. fileIndex, selectedFile, mp3Name and dialog are the
 * state shared across this chain.
 */
package image.compressor.audioui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import androin.audiocutter.AudioCutterActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sdsmdg.tastytoast.TastyToast;

import image.compressor.R;
import image.compressor.imgui.ImageCompressHome;
import image.compressor.imgui.SinglePhotoView;
import image.compressor.interfaces.AudioUpdated;
import image.compressor.ui.History;
import image.compressor.utils.Const;
import image.compressor.utils.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AudioEditorList extends AppCompatActivity implements AudioUpdated {

    /*<--Converter-->*/
    Dialog dialog;
    TextView pTitle;
    String mp3Name;
    /**
     * Index in selectedFile of the file being converted. It goes back to 0 when a batch finishes
     * or fails.
     */
    int fileIndex = 0;
    /**
     * Folder for the converted mp3 files. It is created on the first conversion if it is missing.
     */
    File cfile = new File(Const.saveLocation.getAbsolutePath(), Const.ac_CONVERTED_NAME);
    private ArrayList<String> selectedFile = new ArrayList<>();


    /**
     * These request codes only need to differ from each other so that onActivityResult can tell
     * the two pickers apart.
     */
    private static final int A_TRIM = 458;
    private static final int A_CONVERT = 278;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_editor_list);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        initAd();
    }

    /**
     * Each call builds a new ad object and starts loading it, because an interstitial can be shown
     * only once.
     */
    void initAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.audio_i1));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * If no ad has loaded yet, nothing is shown and a new load starts. The listener then goes on
     * whichever ad object is current, so closing the ad or failing to load it starts another load.
     */
    void showAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            initAd();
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
        util.animateSwipeRight(AudioEditorList.this);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.a_trim:
                showAd();
                selectAudio(A_TRIM);
                break;
            case R.id.a_convert:
                showAd();
                // Audio conversion starts from videos, so this opens the video picker rather than
                // the audio picker.
                selectVideo(A_CONVERT);
                break;
            case R.id.a_lock:
                showAd();
                TastyToast.makeText(AudioEditorList.this, "Early Access", TastyToast.LENGTH_SHORT, TastyToast.INFO);
                break;
            case R.id.a_history:
                Intent intent = new Intent(getBaseContext(), History.class);
                intent.putExtra("listFor", 2);
                startActivity(intent);
                util.animateSwipeLeft(AudioEditorList.this);
                break;
        }
    }

    /**
     * CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream.
     */
    private void selectAudio(int requestCode) {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        startActivityForResult(intent, requestCode);
    }


    private void selectVideo(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("video/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == A_TRIM && resultCode == RESULT_OK) {
            File file = new File(Const.saveLocation.getAbsolutePath(), Const.ac_TRIM_NAME);
            Intent intent = new Intent(AudioEditorList.this, AudioCutterActivity.class);
            intent.putExtra("FILE_PATH", util.getFilePath(AudioEditorList.this, data.getData()));
            intent.putExtra("SAVE_PATH", file.getAbsolutePath());
            startActivity(intent);
            util.animateSwipeLeft(AudioEditorList.this);
        }

        if (requestCode == A_CONVERT && resultCode == RESULT_OK) {
            // Only the first path is converted here; each later file is started from
            // MultiAudioNotify.
            selectedFile = ImageCompressHome.getSelectedVideos(this, data);
            if (!cfile.exists()) {
                cfile.mkdirs();
            }
            // The dialog must exist before convertAudio, which shows it and writes to pTitle.
            setProgressDialog();
            convertAudio(selectedFile.get(0));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("DefaultLocale")
    void convertAudio(String srcPath) {
        File file = new File(srcPath);
        // The output keeps the video's base name, so "clip.mp4" becomes "clip.mp3" in the cfile
        // folder.
        mp3Name = cfile.getAbsolutePath() + "/" + file.getName().split(".mp4")[0] + ".mp3";
        // One dialog stays open across all files of a batch, so it is shown only if it is not
        // already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // One-based counter. With fileIndex = 0 and 3 files it reads "Converting (1/3)".
        pTitle.setText(String.format("Converting (%d/%d)", fileIndex + 1, selectedFile.size()));

        // The Handler posts to the calling main thread, and the 500 ms delay gives the dialog and
        // title time to draw before the work starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AudioExtractor mpegToMp3 = new AudioExtractor(AudioEditorList.this, fileIndex);
                    mpegToMp3.genVideoUsingMuxer(srcPath, mp3Name, -1, -1, true, false);
                } catch (IOException e) {
                    TastyToast.makeText(getBaseContext(), "Bad Media!", TastyToast.LENGTH_SHORT, TastyToast.CONFUSING);
                    // The batch ends here, so the next one starts from its first file.
                    dialog.dismiss();
                    fileIndex = 0;
                    e.printStackTrace();
                }
            }
        }, 500);

    }

    @Override
    public void Notify() {
        TastyToast.makeText(AudioEditorList.this, "Converted", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
    }

    /**
     * fileIndex goes up on every call. With 3 files, the call with loops_count 2 ends the batch,
     * and the earlier calls convert files 1 and 2.
     */
    @Override
    public void MultiAudioNotify(int loops_count) {
        fileIndex = fileIndex + 1;

        if (loops_count == selectedFile.size() - 1) {
            dialog.dismiss();
            TastyToast.makeText(AudioEditorList.this, "Converted", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
            fileIndex = 0;
            // The result opens in the viewer only for a one-file batch, where mp3Name still holds
            // that file's output path.
            if (selectedFile.size()==1){
                Intent intent = new Intent(AudioEditorList.this, SinglePhotoView.class);
                intent.putExtra("mp3_url", mp3Name)
                        .putExtra("details", util.getbasicDetails(new File(mp3Name)));
                startActivity(intent);
                util.animateSplit(AudioEditorList.this);
            }

        } else {
            // fileIndex was already advanced above, so this converts the next file.
            convertAudio(selectedFile.get(fileIndex));
        }

    }

    /**
     * A new, non-cancelable dialog is built for each batch, so the user cannot dismiss it during a
     * conversion.
     */
    private void setProgressDialog() {
        dialog = new Dialog(AudioEditorList.this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.progress_dialog);
        pTitle = dialog.findViewById(R.id.p_title);

    }
}
