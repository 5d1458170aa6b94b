/*
 * Robolectric tests that drive the audio screens end to end on sample media: converting picked
 * videos to audio, opening a single converted file in the viewer, rejecting a file that is not an
 * MP4, and trimming both a plain MP3 and a converted file. Inputs are copied into the emulated
 * Movies folder first, and results are checked by demuxing the written files with JCodec. Work off
 * the main thread is awaited through Media.runUntil with a condition.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androin.audiocutter.AudioCutterActivity;

import image.compressor.audioui.AudioEditorList;
import image.compressor.imgui.SinglePhotoView;
import image.compressor.utils.Const;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp3.MPEGAudioDemuxer;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private final File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
    /**
     * The converter writes here, and each output keeps the input's base name with .mp3, as the
     * assertions below expect.
     */
    private final File converted = new File(Const.saveLocation, Const.ac_CONVERTED_NAME);

    @Test
    public void convertsPickedVideosToAudio() throws Exception {
        File a = Media.copy("clip.mp4", new File(movies, "a.mp4")), b = Media.copy("clip.mp4", new File(movies, "b.mp4"));
        AudioEditorList home = convert(Media.picked(a, b));
        Set<String> statuses = new LinkedHashSet<>();
        // Each check records the dialog title, so the set ends up with every distinct status seen,
        // in order, until the dialog closes.
        Media.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            statuses.add(((TextView) dialog.findViewById(R.id.p_title)).getText().toString());
            return !dialog.isShowing();
        });
        assertEquals(Arrays.asList("Converting (1/2)", "Converting (2/2)"), new ArrayList<>(statuses));
        assertEquals("Converted", ShadowToast.getTextOfLatestToast());
        for (String name : new String[]{"a.mp3", "b.mp3"}) {
            MP4Demuxer audio = Media.demux(new File(converted, name));
            assertEquals(0, audio.getVideoTracks().size());
            assertEquals(2.0, audio.getAudioTracks().get(0).getMeta().getTotalDuration(), 0.1);
        }
        // Converting two files opens no viewer; the single-file case below does.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void oneConvertedVideoOpensInTheViewerAndNoVideoIsBadMedia() throws Exception {
        AudioEditorList home = convert(new Intent().setData(Uri.fromFile(Media.copy("clip.mp4", new File(movies, "one.mp4")))));
        Media.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(SinglePhotoView.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new File(converted, "one.mp3").getAbsolutePath(), viewer.getStringExtra("mp3_url"));

        // An MP3 renamed to .mp4 has no MP4 structure, so the extractor fails and the screen must
        // report Bad Media and close its dialog.
        convert(new Intent().setData(Uri.fromFile(Media.copy("tone.mp3", new File(movies, "notes.mp4")))));
        Media.runUntil(() -> "Bad Media!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void trimsTheRangeOfAnMp3AndOfAConvertedFile() throws Exception {
        File song = Media.copy("tone.mp3", new File(movies, "song.mp3"));
        AudioEditorList home = Robolectric.buildActivity(AudioEditorList.class).setup().get();
        home.findViewById(R.id.a_trim).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        Intent open = shadowOf(home).getNextStartedActivity();
        File trims = new File(Const.saveLocation, Const.ac_TRIM_NAME);
        assertEquals(trims.getAbsolutePath(), open.getStringExtra("SAVE_PATH"));

        // End before start is refused with a toast and the screen stays open; the same intent with
        // a valid range then saves and finishes.
        AudioCutterActivity cutter = cut(open, 2500, 1000);
        assertEquals("End must be after start", ShadowToast.getTextOfLatestToast());
        assertFalse(cutter.isFinishing());
        assertTrue(cut(open, 1000, 2500).isFinishing());
        int frames = 0;
        // The trimmed file holds only the copied frames, so counting them measures the range kept.
        MPEGAudioDemuxer mp3 = new MPEGAudioDemuxer(NIOUtils.readableChannel(new File(trims, "song.mp3")));
        for (Packet p; (p = mp3.nextFrame()) != null; ) {
            frames++;
        }
        // 1152 samples at 44.1 kHz a frame: 1.5 s is 57 frames.
        assertEquals(57, frames, 1);

        // This part trims a converted file, which is AAC in MP4 despite its .mp3 name, so
        // AudioCutterActivity sends it through AudioExtractor.
        convert(new Intent().setData(Uri.fromFile(Media.copy("clip.mp4", new File(movies, "voice.mp4")))));
        // Waits for both the file and the Converted toast, so the file is complete before it is
        // read.
        Media.runUntil(() -> new File(converted, "voice.mp3").exists() && ShadowToast.getTextOfLatestToast().equals("Converted"));
        open.putExtra("FILE_PATH", new File(converted, "voice.mp3").getPath());
        // 500 to 1500 ms keeps about one second; the 0.1 s delta allows for the copy starting at
        // the key frame before 500 ms.
        assertTrue(cut(open, 500, 1500).isFinishing());
        assertEquals(1.0, Media.demux(new File(trims, "voice.mp3")).getAudioTracks().get(0).getMeta().getTotalDuration(), 0.1);
    }

    // Starts Convert and gives back the picker's result.
    private static AudioEditorList convert(Intent result) {
        AudioEditorList home = Robolectric.buildActivity(AudioEditorList.class).setup().get();
        home.findViewById(R.id.a_convert).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, result);
        return home;
    }

    private static AudioCutterActivity cut(Intent open, int startMs, int endMs) {
        // setup() runs onCreate, so the seek bars already have the file's length as max before the
        // progress is set and is not clamped.
        AudioCutterActivity cutter = Robolectric.buildActivity(AudioCutterActivity.class, open).setup().get();
        ((SeekBar) cutter.findViewById(R.id.ac_start)).setProgress(startMs);
        ((SeekBar) cutter.findViewById(R.id.ac_end)).setProgress(endMs);
        // The click reads both seek bars and calls save, which finishes the activity only on
        // success.
        cutter.findViewById(R.id.ac_save).performClick();
        return cutter;
    }
}
