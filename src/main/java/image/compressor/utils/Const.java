/*
 * Central holders for the app's output folders, sharing text and name. Every editor saves into a
 * named subfolder of saveLocation, which sits on external storage.
 */
package image.compressor.utils;

import android.os.Environment;

import java.io.File;

public class Const {
    public static File saveLocation = new File( Environment.getExternalStorageDirectory(),"MediaEditor");
    /**
     * This is the last path segment of saveLocation, so it always matches the folder name passed
     * to the File constructor above.
     */
    public static String filename = saveLocation.getName();
    public static String shareAppLink="Check this app for Edit Media Easily. \nhttps://play.google.com/store/apps/details?id=image.compressor";
    public static String APP_NAME = "Media Editor";
    //Image
    public static String ic_COMPRESS_NAME = "CompressedImages";
    public static String ic_CROP_NAME = "CropImages";
    public static String ic_RESIZE_NAME = "ResizedImages";
    //Video
    public static String vc_COMPRESS_NAME = "CompressedVideos";
    public static String vc_CROP_NAME = "CropVideos";
    //Audio
    public static String ac_CONVERTED_NAME = "ConvertedAudios";
    /**
     * Each of these names is joined onto saveLocation to make the folder for that editing action.
     */
    public static String ac_TRIM_NAME = "TrimAudios";
}
