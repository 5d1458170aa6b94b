/*
 * Each launcher screen is also checked for its lock button, which must answer with an Early Access
 * toast.
 */
package image.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: opens each launcher screen that the manifest names and saves a picture of it under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launchersOpenAndTheirLockButtonsSayEarlyAccess() throws Exception {
        // setPackage limits the query to this app's own launcher entries.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The manifest must name exactly two launchers.
        assertEquals(2, launchers.size());
        for (ResolveInfo info : launchers) {
            // Loads the screen class by the name the manifest gives.
            Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
            View root = activity.getWindow().getDecorView();
            // Uses the decor view's laid-out size; createBitmap throws if that is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file is written relative to the working directory, so target must already exist
            // there.
            try (FileOutputStream out = new FileOutputStream(new File("target", info.activityInfo.name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // VideoEditorList carries its lock under cv_lock, and the other launcher carries it
            // under a_lock.
            View lock = activity.findViewById(info.activityInfo.name.endsWith("VideoEditorList") ? R.id.cv_lock : R.id.a_lock);
            assertNotNull(lock);
            lock.performClick();
            // Idling lets the click's posted work run before the toast is read.
            shadowOf(activity.getMainLooper()).idle();
            assertEquals("Early Access", ShadowToast.getTextOfLatestToast());
        }
    }
}
