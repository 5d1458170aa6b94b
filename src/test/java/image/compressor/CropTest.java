/*
 * Covers video cropping launched from VideoEditorList. One test picks a clip for result, runs
 * VideoCropActivity and checks the square output in the crop folder, its audio, the success toast
 * and the SinglePhotoView launch. The other shares a video in and checks that the cropper opens
 * straight away with its input and output paths.
 */
package image.compressor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import image.compressor.imgui.SinglePhotoView;
import image.compressor.utils.Const;
import image.compressor.videoui.VideoEditorList;

import net.garvedex.videcrop.VideoCropActivity;

import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    /**
     * Source clips are copied here first.
     */
    private final File movies = new File(Environment.getExternalStorageDirectory(), "Movies");

    @Test
    public void cropsAPickedVideoToASquareAndShowsIt() throws Exception {
        File source = Media.copy("clip.mp4", new File(movies, "crop.mp4"));
        VideoEditorList home = Robolectric.buildActivity(VideoEditorList.class).setup().get();
        home.findViewById(R.id.v_crop).performClick();
        // v_crop starts a picker for result, and 101 is the request code the test expects on it.
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        // The picker answers with the clip's file Uri as data, which makes the home screen start
        // the cropper.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoCropActivity.class.getName(), crop.getComponent().getClassName());

        VideoCropActivity cropper = Robolectric.buildActivity(VideoCropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.crop_button).performClick();
        // Pumps the main looper until the cropper finishes itself, which is when the crop has
        // ended.
        Media.runUntil(cropper::isFinishing);
        // The output is named after the source file inside the crop folder, e.g. crop.mp4 gives
        // …/crop.mp4.
        File result = new File(Const.saveLocation, Const.vc_CROP_NAME + "/crop.mp4");
        MP4Demuxer demuxer = Media.demux(result);
        Size size = demuxer.getVideoTrack().getMeta().getVideoCodecMeta().getSize();
        // Width and height are read from the encoded track's codec metadata. They must form a 240
        // by 240 square.
        assertEquals("240x240", size.getWidth() + "x" + size.getHeight());
        // The audio track must survive the crop.
        assertEquals(1, demuxer.getAudioTracks().size());

        assertEquals("Successfully cropped!", ShadowToast.getTextOfLatestToast());
        // The viewer intent is recorded on the home screen, not on the cropper.
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(SinglePhotoView.class.getName(), viewer.getComponent().getClassName());
        assertEquals(result.getAbsolutePath(), viewer.getStringExtra("video_url"));
    }

    @Test
    public void cropOpensForAVideoSharedFromAnotherApp() throws Exception {
        File source = Media.copy("clip.mp4", new File(movies, "shared.mp4"));
        Intent shared = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(source));
        VideoEditorList home = Robolectric.buildActivity(VideoEditorList.class, shared).setup().get();
        home.findViewById(R.id.v_crop).performClick();
        IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(VideoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The input path is the shared file Uri turned into a plain path.
        assertEquals(source.getPath(), crop.intent.getStringExtra("input_path"));
        // The output takes the source's file name inside the crop folder.
        assertEquals(new File(Const.saveLocation, Const.vc_CROP_NAME + "/shared.mp4").getPath(), crop.intent.getStringExtra("output_path"));
    }
}
