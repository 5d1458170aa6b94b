/*
 * Drives video compression end to end under Robolectric, building each next screen by hand from
 * the intent the previous one recorded. Videos are picked, shared in or passed as a path list to
 * VideoCompressor, and the results under Const.saveLocation are checked. The flow then moves
 * through the outputVIEW list, the photoview comparison and sharing. The private compress helper
 * pumps the main looper through Media.runUntil and records each status the progress dialog shows,
 * until the compressor starts its next screen. Result files stay in the shared folder after each
 * test, so later tests can find them.
 */
package image.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.warkiz.widget.IndicatorSeekBar;

import image.compressor.imgui.ImageCompressHome;
import image.compressor.imgui.outputVIEW;
import image.compressor.imgui.photoview;
import image.compressor.utils.Const;
import image.compressor.videoui.VideoCompressor;
import image.compressor.videoui.VideoEditorList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CompressTest {
    /**
     * Source clips go here; Media.copy creates the folder when it is missing.
     */
    private final File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
    /**
     * Compressed videos are expected here under their source file's name, e.g. a.mp4 gives
     * results/a.mp4.
     */
    private final File results = new File(Const.saveLocation, Const.vc_COMPRESS_NAME);

    /**
     * Both sources are copies of one clip. Each must come out smaller with one audio track, be
     * listed, be compared with its original and be shared.
     */
    @Test
    public void compressesPickedVideosThenComparesAndSharesThem() throws Exception {
        File a = Media.copy("clip.mp4", new File(movies, "a.mp4")), b = Media.copy("clip.mp4", new File(movies, "b.mp4"));
        VideoEditorList home = Robolectric.buildActivity(VideoEditorList.class).setup().get();
        // Robolectric only records the started intent, so the test builds VideoCompressor from
        // that intent itself.
        home.findViewById(R.id.v_compress).performClick();
        VideoCompressor compressor = Robolectric.buildActivity(VideoCompressor.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Pressing ll3 before anything is picked only raises a toast and starts no run.
        compressor.findViewById(R.id.ll3).performClick();
        assertEquals("No Videos are Selected", ShadowToast.getTextOfLatestToast());

        compressor.findViewById(R.id.ll1).performClick();
        // The picker answers with ClipData holding both files, the multi-select path, so the run
        // covers two videos.
        shadowOf(compressor).receiveResult(shadowOf(compressor).getNextStartedActivity(), Activity.RESULT_OK, Media.picked(a, b));
        IndicatorSeekBar quality = compressor.findViewById(R.id.v_Quality);
        assertEquals(View.VISIBLE, quality.getVisibility());
        quality.setProgress(10);
        compressor.findViewById(R.id.ll3).performClick();
        // There is one status per file, numbered from 1 over the total. Two files give (1/2) then
        // (2/2), in pick order.
        assertEquals(Arrays.asList("Compressing(1/2)", "Compressing(2/2)"), compress(compressor));
        for (File source : new File[]{a, b}) {
            File compressed = new File(results, source.getName());
            // A strict check: a result of equal size fails, so compression must actually shrink
            // each file.
            assertTrue(compressed.length() < source.length());
            // demux parses the result as MP4, so this also fails if the output is not a valid MP4
            // container.
            assertEquals(1, Media.demux(compressed).getAudioTracks().size());
        }

        // compress only peeked at this intent, so it is still there to be taken here.
        outputVIEW output = Robolectric.buildActivity(outputVIEW.class, shadowOf(compressor).getNextStartedActivity()).setup().get();
        RecyclerView list = output.findViewById(R.id.recyclerItem);
        assertEquals(2, list.getAdapter().getItemCount());
        // The expected text comes from the app's own size formatter, so the check does not depend
        // on how units are rounded.
        String compressedSize = ImageCompressHome.getReadableFileSize(new File(results, "a.mp4").length());
        // Row 0 is a.mp4, because rows follow pick order.
        assertEquals("New Size   : " + compressedSize, ((TextView) list.getChildAt(0).findViewById(R.id.txt)).getText().toString());

        list.getChildAt(0).findViewById(R.id.img).performClick();
        photoview viewer = Robolectric.buildActivity(photoview.class, shadowOf(output).getNextStartedActivity()).setup().get();
        TextView size = viewer.findViewById(R.id.size), label = viewer.findViewById(R.id.original);
        assertEquals("Size: " + compressedSize, size.getText().toString());
        // Each tap on the label toggles between the original and the compressed file, together
        // with that file's size. The second tap brings back the compressed one.
        label.performClick();
        assertEquals("Original", label.getText().toString());
        assertEquals("Size: " + ImageCompressHome.getReadableFileSize(a.length()), size.getText().toString());
        label.performClick();
        assertEquals("Compressed", label.getText().toString());
        viewer.onBackPressed();

        output.findViewById(R.id.share_btn).performClick();
        // With no row ticked, sharing only shows this toast, whose text says image even for
        // videos.
        assertEquals("No image selected", ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        list.getChildAt(1).findViewById(R.id.checkbox).performClick();
        output.findViewById(R.id.share_btn).performClick();
        // Both ticked rows go out together in one intent.
        Intent share = shadowOf(output).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> shared = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, shared.size());
        // The first Uri must read back exactly as many bytes as the compressed a.mp4. This shows
        // it points at the result and not at the source.
        try (InputStream first = output.getContentResolver().openInputStream(shared.get(0))) {
            assertEquals(new File(results, "a.mp4").length(), first.readAllBytes().length);
        }

        // Going back clears the shared list, so no row may show a tick when the screen opens again.
        output.onBackPressed();
        // A second outputVIEW built with no extras. The check below assumes it still lists at
        // least one row.
        outputVIEW again = Robolectric.buildActivity(outputVIEW.class).setup().get();
        RecyclerView againList = again.findViewById(R.id.recyclerItem);
        assertFalse(((CheckBox) againList.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
    }

    /**
     * Here outputVIEW is given its data directly: compressed and original paths, and their size
     * texts, matched by index.
     */
    @Test
    public void outputListsAndComparesImagesGivenInItsExtras() {
        Intent images = new Intent()
                .putStringArrayListExtra("cPath", new ArrayList<>(Arrays.asList("/x/small.png")))
                .putStringArrayListExtra("oPath", new ArrayList<>(Arrays.asList("/x/big.png")))
                .putStringArrayListExtra("cSize", new ArrayList<>(Arrays.asList("1 KB")))
                .putStringArrayListExtra("oSize", new ArrayList<>(Arrays.asList("9 KB")));
        outputVIEW output = Robolectric.buildActivity(outputVIEW.class, images).setup().get();
        RecyclerView list = output.findViewById(R.id.recyclerItem);
        // txt2 shows the original size text as given in oSize.
        assertEquals("Actual Size: 9 KB", ((TextView) list.getChildAt(0).findViewById(R.id.txt2)).getText().toString());
        list.getChildAt(0).findViewById(R.id.img).performClick();
        Intent open = shadowOf(output).getNextStartedActivity();
        // The viewer gets the compressed path under cIMG.
        assertEquals("/x/small.png", open.getStringExtra("cIMG"));
        photoview viewer = Robolectric.buildActivity(photoview.class, open).setup().get();
        TextView size = viewer.findViewById(R.id.size), label = viewer.findViewById(R.id.original);
        // The viewer shows the size texts from the extras unchanged: the compressed one first, and
        // the original after a tap.
        assertEquals("Size: 1 KB", size.getText().toString());
        label.performClick();
        assertEquals("Size: 9 KB", size.getText().toString());
        assertEquals("Original", label.getText().toString());
        viewer.onBackPressed();
    }

    /**
     * Shares one video into VideoEditorList. The compress button must forward it as a plain path
     * list under list, and compressing it must give one status.
     */
    @Test
    public void videosSharedFromAnotherAppAreCompressed() throws Exception {
        File a = Media.copy("clip.mp4", new File(movies, "shared.mp4"));
        Intent shared = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(a))));
        VideoEditorList home = Robolectric.buildActivity(VideoEditorList.class, shared).setup().get();
        home.findViewById(R.id.v_compress).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Arrays.asList(a.getPath()), open.getStringArrayListExtra("list"));
        VideoCompressor compressor = Robolectric.buildActivity(VideoCompressor.class, open).setup().get();
        // The quality bar shows at once, because the videos come with the intent and no pick is
        // needed.
        assertEquals(View.VISIBLE, compressor.findViewById(R.id.v_Quality).getVisibility());
        compressor.findViewById(R.id.ll3).performClick();
        assertEquals(Arrays.asList("Compressing(1/1)"), compress(compressor));
        // The result must still hold a video track.
        assertEquals(1, Media.demux(new File(results, "shared.mp4")).getVideoTracks().size());
    }

    /**
     * MP3 bytes saved under an .mp4 name, so the name says video but the content does not.
     */
    @Test
    public void aPickedFileThatIsNoVideoEndsTheRun() throws Exception {
        File text = Media.copy("tone.mp3", new File(movies, "notes.mp4"));
        VideoCompressor compressor = Robolectric.buildActivity(VideoCompressor.class,
                new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(text.getPath())))).setup().get();
        compressor.findViewById(R.id.ll3).performClick();
        // The test waits until a dialog has appeared and then been dismissed, which marks the end
        // of the run.
        Media.runUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // Unlike a successful run, no result screen is started.
        assertNull(shadowOf(compressor).getNextStartedActivity());
    }

    // Runs the compression to its end and gives the dialog's texts in the order they showed.
    private static ArrayList<String> compress(VideoCompressor compressor) throws InterruptedException {
        // The dialog is polled many times per status, so a set that keeps first-seen order drops
        // the repeats. Polls that read A, A, B, B give [A, B].
        Set<String> statuses = new LinkedHashSet<>();
        // Stops once the compressor has started a screen; peek leaves that intent for the caller
        // to take.
        Media.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Text is read only while the dialog shows, so a dismissed dialog adds nothing.
            if (dialog != null && dialog.isShowing()) {
                statuses.add(((TextView) dialog.findViewById(R.id.cVideoNUM)).getText().toString());
            }
            return shadowOf(compressor).peekNextStartedActivity() != null;
        });
        // By the time the next screen starts, the dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return new ArrayList<>(statuses);
    }
}
