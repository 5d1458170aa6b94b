/*
 * Opens SinglePhotoView with video_url, then img_uri, then mp3_url, and checks which views each
 * one shows. For audio, playing and then pressing Back must reset the button and finish the
 * screen. open builds the screen and idles the looper so that posted setup runs.
 */
package image.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import image.compressor.audioui.AudioPlayerView;
import image.compressor.imgui.SinglePhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Test
    public void viewerShowsEachKindWithItsDetailsAndStopsAudioOnBack() throws Exception {
        // The details extra is shown as given, and the linear view is visible.
        SinglePhotoView video = open(new Intent().putExtra("video_url", "/x/a.mp4").putExtra("details", "Name: a.mp4"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.imgVIEW).getVisibility());
        assertEquals("Name: a.mp4", ((TextView) video.findViewById(R.id.details)).getText().toString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.linear).getVisibility());

        SinglePhotoView image = open(new Intent().putExtra("img_uri", "/x/c.jpg"));
        assertEquals(View.VISIBLE, image.findViewById(R.id.imgVIEW).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.videoView).getVisibility());

        // ShadowMediaPlayer only plays a data source it knows. Here that is 4000 ms of audio with
        // no preparation delay.
        File mp3 = Media.copy("tone.mp3", new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.mp3"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        SinglePhotoView audio = open(new Intent().putExtra("mp3_url", mp3.getAbsolutePath()));
        AudioPlayerView player = audio.findViewById(R.id.audio);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.logo).getVisibility());
        assertEquals(View.GONE, audio.findViewById(R.id.videoView).getVisibility());
        // Play and pause is the player's first child view.
        Button playPause = (Button) player.getChildAt(0);
        playPause.performClick();
        assertEquals("Pause", playPause.getText().toString());
        // Back stops playback, which sets the button back to Play, and finishes the screen.
        audio.onBackPressed();
        assertEquals("Play", playPause.getText().toString());
        assertTrue(audio.isFinishing());
    }

    private static SinglePhotoView open(Intent intent) {
        SinglePhotoView viewer = Robolectric.buildActivity(SinglePhotoView.class, intent).setup().get();
        // Runs work the screen posted during setup, so the views reach their final visibility.
        shadowOf(viewer.getMainLooper()).idle();
        return viewer;
    }
}
