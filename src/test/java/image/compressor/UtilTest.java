/*
 * ImageCompressHome.getSelectedVideos must turn a picker result or a share intent into file paths,
 * in their given order. util.getFilePath must resolve file Uris and external storage document
 * Uris, and give null for an unknown authority.
 */
package image.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import image.compressor.imgui.ImageCompressHome;
import image.compressor.utils.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Uri a = Uri.parse("file:///sdcard/a.mp4"), b = Uri.parse("file:///sdcard/b.mp4");

    @Test
    public void selectedVideosComeFromAPickOrAShareInOrder() {
        // A two-item ClipData gives both paths in clip order.
        Intent multi = Media.picked(new File("/sdcard/a.mp4"), new File("/sdcard/b.mp4"));
        assertEquals(Arrays.asList("/sdcard/a.mp4", "/sdcard/b.mp4"), ImageCompressHome.getSelectedVideos(context, multi));

        // A single pick arrives as the intent's data.
        assertEquals(Arrays.asList("/sdcard/b.mp4"), ImageCompressHome.getSelectedVideos(context, new Intent().setData(b)));

        // A single share arrives as one EXTRA_STREAM Uri.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, a);
        assertEquals(Arrays.asList("/sdcard/a.mp4"), ImageCompressHome.getSelectedVideos(context, send));

        Intent sendMultiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(b, a)));
        // The stream list's order is kept, so b comes before a.
        assertEquals(Arrays.asList("/sdcard/b.mp4", "/sdcard/a.mp4"), ImageCompressHome.getSelectedVideos(context, sendMultiple));
    }

    @Test
    public void filePathsComeFromFileAndStorageDocumentUris() {
        assertEquals("/sdcard/a.mp4", util.getFilePath(context, a));
        // The document id primary:Movies/a.mp4 maps to Movies/a.mp4 under external storage.
        Uri document = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Movies/a.mp4");
        assertEquals(Environment.getExternalStorageDirectory() + "/Movies/a.mp4", util.getFilePath(context, document));
        // An authority that matches no known case gives null.
        assertNull(util.getFilePath(context, Uri.parse("content://unknown/1")));
    }
}
