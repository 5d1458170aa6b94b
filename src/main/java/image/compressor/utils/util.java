/*
 * Static helpers shared by the screens: slide and split transitions that need the Context to be an
 * Activity, a resolver from Uri to file path, and a multi-line description of a file. getFilePath
 * returns a file Uri's path directly, maps external-storage document ids to a path on primary
 * storage, turns media document ids into a MediaStore lookup by _ID, and otherwise queries the Uri
 * itself for its DATA column.
 */
package image.compressor.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import image.compressor.R;
import image.compressor.imgui.ImageCompressHome;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class util {

    /**
     * Transition as a screen opens. The context must be the activity itself.
     */
    public static void animateSwipeLeft(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Transition going back.
    public static void animateSwipeRight(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    // Transition of the viewers.
    public static void animateSplit(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.split_enter, android.R.anim.fade_out);
    }

    /**
     * The file path behind a Uri, or null when there is none.
     */
    public static String getFilePath(Context context, Uri uri) {
        // A file Uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        // Document ids read "primary:relative/path" or "video:ID".
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Only the primary volume maps to a path; for example "primary:Music/a.mp3" gives the
            // external storage directory plus "/Music/a.mp3", and any other volume gives null.
            return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
        }
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Ids whose type is neither video nor audio fall back to the images table.
            if ("video".equals(split[0])) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            selection = MediaStore.MediaColumns._ID + "=?";
            selectionArgs = new String[]{split[1]};
        }
        // Any exception from the query is swallowed and ends in null, as does a null or empty
        // cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The size comes from getReadableFileSize and the date from the default locale's date-time
     * format.
     */
    public static String getbasicDetails(File file) {
        return "Name: " + file.getName()
                + "\nSize: " + ImageCompressHome.getReadableFileSize(file.length())
                + "\nModified: " + DateFormat.getDateTimeInstance().format(new Date(file.lastModified()))
                + "\nFolder: " + file.getParent();
    }
}
