/*
 * Empties both video result folders, then puts a video, an audio and an image file in the compress
 * folder. The image file holds MP3 bytes, so a row's kind can only come from the file name.
 * History opens with listFor 1 and is recreated, then its tabs, rows, viewer extras, sharing and
 * deletion are checked. Last, the tab titles for listFor 2 are checked. tab and row find a page
 * fragment by its pager tag and a row by its title.
 */
package image.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import image.compressor.imgui.SinglePhotoView;
import image.compressor.ui.History;
import image.compressor.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void historyListsOpensSharesAndDeletesResults() throws Exception {
        File folder = new File(Const.saveLocation, Const.vc_COMPRESS_NAME);
        // Other tests leave their results in these folders.
        for (File old : new File[]{folder, new File(Const.saveLocation, Const.vc_CROP_NAME)}) {
            // listFiles gives null when the folder does not exist, and the loop condition covers
            // that case.
            File[] files = old.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        File video = Media.copy("clip.mp4", new File(folder, "a.mp4"));
        File audio = Media.copy("tone.mp3", new File(folder, "b.mp3"));
        File image = Media.copy("tone.mp3", new File(folder, "c.jpg"));
        // With listFor 1, page 0 lists the compress folder and page 1 is titled with the crop
        // folder's name.
        ActivityController<History> controller = Robolectric.buildActivity(History.class, new Intent().putExtra("listFor", 1)).setup();
        // A rotation makes the tabs again from their saved state.
        controller.recreate();
        History history = controller.get();
        ViewPager pager = history.findViewById(R.id.pager);
        assertEquals(Const.vc_CROP_NAME, pager.getAdapter().getPageTitle(1));
        // The crop folder was emptied above, so its page shows the empty text.
        assertEquals(View.VISIBLE, tab(history, 1).getView().findViewById(R.id.tv_empty).getVisibility());

        View tab = tab(history, 0).getView();
        assertEquals(View.GONE, tab.findViewById(R.id.tv_empty).getVisibility());
        RecyclerView list = tab.findViewById(R.id.media_list);
        // One row per file, whatever its kind.
        assertEquals(3, list.getAdapter().getItemCount());

        // Pairs each file name with the extra it must reach SinglePhotoView under: .mp4 gives
        // video_url, .mp3 gives mp3_url and .jpg gives img_uri.
        String[][] kinds = {{"a.mp4", "video_url"}, {"b.mp3", "mp3_url"}, {"c.jpg", "img_uri"}};
        for (String[] kind : kinds) {
            row(list, kind[0]).performClick();
            Intent viewer = shadowOf(history).getNextStartedActivity();
            assertEquals(SinglePhotoView.class.getName(), viewer.getComponent().getClassName());
            assertEquals(new File(folder, kind[0]).getAbsolutePath(), viewer.getStringExtra(kind[1]));
            assertTrue(viewer.getStringExtra("details").contains(kind[0]));
        }

        // Sharing the audio row gives a single ACTION_SEND with an audio type.
        row(list, "b.mp3").findViewById(R.id.btn_vshare).performClick();
        Intent share = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        // The shared Uri must read back the whole file through the content resolver.
        try (InputStream shared = history.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(audio.length(), shared.readAllBytes().length);
        }

        for (File file : new File[]{video, audio, image}) {
            row(list, file.getName()).findViewById(R.id.btn_vdelete).performClick();
            // Idling runs the main-thread work the delete click posted, before the file is
            // checked.
            shadowOf(history.getMainLooper()).idle();
            assertFalse(file.exists());
        }
        // Once all three rows are deleted, the empty text shows again.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_empty).getVisibility());

        // With listFor 2, the pages are the audio converted and trim folders.
        History audioHistory = Robolectric.buildActivity(History.class, new Intent().putExtra("listFor", 2)).setup().get();
        ViewPager audioPager = audioHistory.findViewById(R.id.pager);
        assertEquals(Const.ac_CONVERTED_NAME, audioPager.getAdapter().getPageTitle(0));
        assertEquals(Const.ac_TRIM_NAME, audioPager.getAdapter().getPageTitle(1));
    }

    /**
     * A ViewPager adapter tags its fragments android:switcher:<pager id>:<position>, so that tag
     * finds the fragment of each page.
     */
    private static Fragment tab(History history, int position) {
        return history.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /**
     * Searches only the rows now attached to the list and matches on the vtitle text. It fails the
     * test when no row matches.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((android.widget.TextView) row.findViewById(R.id.vtitle)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
