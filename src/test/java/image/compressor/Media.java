package image.compressor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/**
 * Test media under src/test/resources/media, a picker's result, a look into MP4 results, and a
 * wait for work that ends on the main thread.
 */
public class Media {

    public static File copy(String resource, File target) throws Exception {
        target.getParentFile().mkdirs();
        try (InputStream in = Media.class.getResourceAsStream("/media/" + resource)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return target;
    }

    // A picker's result holding several files.
    public static Intent picked(File first, File second) {
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(first));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        Intent result = new Intent();
        result.setClipData(clip);
        return result;
    }

    public static MP4Demuxer demux(File file) throws Exception {
        return MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file));
    }

    // Runs the main looper until done holds, for at most a minute.
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
