package image.compressor.imgui;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import image.compressor.utils.util;

import java.util.ArrayList;
import java.util.Locale;

public class ImageCompressHome {

    /**
     * File paths of the media an intent carries, in order: a picker's result (several in the
     * ClipData, one in getData()) or a share from another app (EXTRA_STREAM, one Uri or a list).
     */
    public static ArrayList<String> getSelectedVideos(Context context, Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (Intent.ACTION_SEND_MULTIPLE.equals(data.getAction())) {
            uris.addAll(data.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        } else if (Intent.ACTION_SEND.equals(data.getAction())) {
            uris.add(data.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        } else if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            paths.add(util.getFilePath(context, uri));
        }
        return paths;
    }

    // For example 1536 gives "1.5 KB".
    public static String getReadableFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        int unit = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, unit), "KMGT".charAt(unit - 1));
    }
}
