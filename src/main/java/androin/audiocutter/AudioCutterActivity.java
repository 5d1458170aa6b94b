package androin.audiocutter;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sdsmdg.tastytoast.TastyToast;

import image.compressor.R;
import image.compressor.audioui.AudioExtractor;
import image.compressor.interfaces.AudioUpdated;

import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp3.MPEGAudioDemuxer;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Saves the part of an audio file between a start and an end into SAVE_PATH, under the same
 * name. MP3 frames are copied as they are. The app's own converted files (AAC in MP4, even when
 * named .mp3) go through AudioExtractor.
 */
public class AudioCutterActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, AudioUpdated {

    String filePath, savePath;
    SeekBar start, end;
    TextView startTime, endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cutter);
        filePath = getIntent().getStringExtra("FILE_PATH");
        savePath = getIntent().getStringExtra("SAVE_PATH");
        start = findViewById(R.id.ac_start);
        end = findViewById(R.id.ac_end);
        startTime = findViewById(R.id.ac_start_time);
        endTime = findViewById(R.id.ac_end_time);
        int length;
        try {
            length = length(filePath);
        } catch (Exception e) {
            TastyToast.makeText(this, "Bad Media!", TastyToast.LENGTH_SHORT, TastyToast.CONFUSING);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.ac_name)).setText(new File(filePath).getName());
        ((TextView) findViewById(R.id.ac_length)).setText(time(length));
        start.setMax(length);
        end.setMax(length);
        end.setProgress(length);
        start.setOnSeekBarChangeListener(this);
        end.setOnSeekBarChangeListener(this);
        onProgressChanged(start, 0, false);
        findViewById(R.id.ac_save).setOnClickListener(v -> save(start.getProgress(), end.getProgress()));
    }

    /** Writes the part from startMs to endMs into SAVE_PATH and finishes. */
    void save(int startMs, int endMs) {
        if (endMs <= startMs) {
            TastyToast.makeText(this, "End must be after start", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            return;
        }
        File dir = new File(savePath);
        dir.mkdirs();
        File out = new File(dir, new File(filePath).getName());
        try {
            if (isMp4(filePath)) {
                new AudioExtractor(this, 0).genVideoUsingMuxer(filePath, out.getPath(), startMs, endMs, true, false);
            } else {
                try (OutputStream os = new FileOutputStream(out)) {
                    mp3(filePath, os, startMs, endMs);
                }
            }
        } catch (Exception e) {
            TastyToast.makeText(this, "Bad Media!", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            return;
        }
        TastyToast.makeText(this, "Saved", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
        finish();
    }

    /** An MP4 file has 'ftyp' at offset 4. */
    static boolean isMp4(String path) throws IOException {
        byte[] head = new byte[8];
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            return f.read(head) == 8 && new String(head, 4, 4, "ISO-8859-1").equals("ftyp");
        }
    }

    /** Length in ms: the audio track's duration for MP4, the sum of the frames for MP3. */
    static int length(String path) throws IOException {
        if (!isMp4(path)) return mp3(path, null, 0, 0);
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(path))) {
            return (int) (MP4Demuxer.createRawMP4Demuxer(in).getAudioTracks().get(0).getMeta().getTotalDuration() * 1000);
        }
    }

    /**
     * Writes to out (if not null) the MP3 frames that start from startMs to before endMs, and
     * returns the length of the whole file in ms.
     */
    static int mp3(String path, OutputStream out, int startMs, int endMs) throws IOException {
        ByteBuffer buf = NIOUtils.fetchFromFile(new File(path));
        // ID3v2 at the start: a 10-byte header and a size of four 7-bit bytes.
        if (buf.limit() > 10 && buf.get(0) == 'I' && buf.get(1) == 'D' && buf.get(2) == '3') {
            buf.position(10 + ((buf.get(6) & 0x7f) << 21 | (buf.get(7) & 0x7f) << 14 | (buf.get(8) & 0x7f) << 7 | buf.get(9) & 0x7f));
        }
        // ID3v1 is the last 128 bytes; the demuxer would take it for frames.
        int v1 = buf.limit() - 128;
        if (v1 >= buf.position() && buf.get(v1) == 'T' && buf.get(v1 + 1) == 'A' && buf.get(v1 + 2) == 'G') {
            buf.limit(v1);
        }
        MPEGAudioDemuxer demuxer = new MPEGAudioDemuxer(ByteBufferSeekableByteChannel.readFromByteBuffer(buf.slice()));
        double ms = 0;
        boolean first = true;
        for (Packet p; (p = demuxer.nextFrame()) != null; first = false) {
            byte[] frame = NIOUtils.toArray(p.getData());
            // A Xing/Info/VBRI frame holds no audio, only facts about the whole file.
            String head = new String(frame, 0, Math.min(frame.length, 40), "ISO-8859-1");
            if (first && (head.contains("Xing") || head.contains("Info") || head.contains("VBRI"))) continue;
            // JCodec times every frame as 1152 samples, so read the header instead. Version 3 is
            // MPEG-1, 2 is MPEG-2, 0 is MPEG-2.5; layer 3 is Layer I, 1 is Layer III.
            int version = frame[1] >> 3 & 3, layer = frame[1] >> 1 & 3;
            int rate = new int[]{44100, 48000, 32000}[frame[2] >> 2 & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int samples = layer == 3 ? 384 : layer == 1 && version != 3 ? 576 : 1152;
            if (out != null && ms >= startMs && ms < endMs) out.write(frame);
            ms += samples * 1000.0 / rate;
        }
        return (int) ms;
    }

    static String time(int ms) {
        return String.format(Locale.US, "%d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        startTime.setText(time(start.getProgress()));
        endTime.setText(time(end.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void Notify() {
    }

    @Override
    public void MultiAudioNotify(int loops_count) {
    }
}
