/*
 * Robolectric tests of the Artists tab. They cover track counts and initials per artist, the
 * counts after songs are removed from the media store, an artist's songs and picture from the web,
 * playing and deleting one of those songs, and an artist for whom the web search yields no
 * picture.
 */
package com.ms.musicplayer.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ArtistsTest {

    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        Host.setUp();
        activity = Host.launch().get();
    }

    private ListView artists() {
        // Tab index 2 is Artists; the list is looked up after idling so that it has been built.
        MainActivity.tabLayout.getTabAt(2).select();
        Host.idle();
        return (ListView) activity.findViewById(R.id.artistsListView);
    }

    @Test
    public void artistsShowTheirTrackCountsAndInitials() {
        ListView artists = artists();
        assertEquals(Arrays.asList("Amber Coast", "Lumen Drive", "Velvet Harbor"), Screens.rowTexts(artists, R.id.artists_title_tv));
        // Wording of the count: "1 track" for one, the plural for more, and "no track" for 0.
        assertEquals(Arrays.asList("5 tracks", "2 tracks", "1 track"), Screens.rowTexts(artists, R.id.artists_subHeading));
        assertEquals(Arrays.asList("A", "L", "V"), Screens.rowTexts(artists, R.id.artist_initial));

        // Removing the paths at fixture indexes 6 and 7 lowers Lumen Drive to one track and Velvet
        // Harbor to none.
        for (String path : new String[]{Host.mediaStore.paths().get(6), Host.mediaStore.paths().get(7)}) {
            activity.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
        }
        // The activity is launched again so that the tab reads the changed store.
        activity = Host.launch().get();
        assertEquals(Arrays.asList("5 tracks", "1 track", "no track"), Screens.rowTexts(artists(), R.id.artists_subHeading));
    }

    @Test
    public void anArtistShowsTheirSongsAndTheirPictureFromTheWebAndLosesADeletedSong() throws Exception {
        Screens.tapRow(artists(), 1);
        ListView songs = (ListView) activity.findViewById(R.id.tracks_lv_artist);
        assertEquals(Arrays.asList("Night Drive", "Circuit Bloom"), Screens.rowTexts(songs, R.id.songs_title_tv));

        ImageView header = (ImageView) activity.findViewById(R.id.album_art_open_artist);
        // Polls until Glide has replaced the header with a loaded bitmap, which ArtistImageFetcher
        // does once the search returns a picture.
        Screens.until(() -> header.getDrawable() instanceof GlideBitmapDrawable);
        Drawable picture = header.getDrawable();
        assertEquals(300, picture.getIntrinsicWidth());

        // Row 2 plays Circuit Bloom and row 1 is Night Drive, so the row indexes here are one
        // higher than the positions in the rowTexts list.
        Screens.tapRow(songs, 2);
        assertEquals("Circuit Bloom", MainActivity.songs.get(MainActivity.musicService.songPosn).getTitle());
        assertTrue(MainActivity.musicService.isPlaying());

        Screens.action(Screens.select(songs, 1), R.id.delete_menu);
        Screens.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.wait(Duration.ofMillis(2200));
        assertEquals(Arrays.asList("Circuit Bloom"), Screens.rowTexts(songs, R.id.songs_title_tv));
    }

    @Test
    public void anArtistWithoutAPictureOnTheWebKeepsTheHeaderAsItIs() throws Exception {
        Screens.tapRow(artists(), 2);
        ImageView header = (ImageView) activity.findViewById(R.id.album_art_open_artist);
        // The fetch runs on AsyncTask's pool, so once that pool has no active or queued work, the
        // search has finished.
        ThreadPoolExecutor fetches = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Screens.until(() -> fetches.getActiveCount() == 0 && fetches.getQueue().isEmpty());
        // When no picture is found, the header keeps no drawable, because onPostExecute ignores a
        // null result.
        assertNull(header.getDrawable());
    }
}
