/*
 * Checks the path from a tap on a song row to playback: the service's MediaPlayer gets the song's
 * path as its data source and starts. The mini player shows the song's title and artist, and its
 * play button toggles pause and resume on the same service.
 */
package com.ms.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.musicplayer.Utils.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Test
    public void tappingASongPlaysItAndTheMiniPlayerShowsItAndPausesAndResumes() throws Exception {
        MusicService service = Host.setUp();
        MainActivity activity = Host.launch().get();
        ListView list = (ListView) activity.findViewById(R.id.songsListView);
        Song song = (Song) list.getItemAtPosition(2);

        // Row 2 is the third song of the sample library, and the expected title and artist below
        // belong to it.
        Screens.tapRow(list, 2);

        // The player is a private field of the service, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        // Both sides go through Robolectric's DataSource form of the song's path URI, the same
        // form Host's media info provider matches, so an equal source also means the player got a
        // duration.
        assertEquals(DataSource.toDataSource(activity, Uri.parse(song.getSongData())), shadowOf(player).getDataSource());
        assertTrue(service.isPlaying());
        assertEquals("Quiet Streets", ((TextView) activity.findViewById(R.id.mini_song_name)).getText().toString());
        assertEquals("Amber Coast", ((TextView) activity.findViewById(R.id.mini_artist_info)).getText().toString());

        // The same button pauses on the first tap and resumes on the second; each tap idles the
        // looper before the check.
        Screens.tap(activity.findViewById(R.id.mini_play_button));
        assertFalse(service.isPlaying());
        Screens.tap(activity.findViewById(R.id.mini_play_button));
        assertTrue(service.isPlaying());
    }
}
