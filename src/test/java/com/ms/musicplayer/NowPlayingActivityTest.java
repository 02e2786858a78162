/*
 * Checks that NowPlayingActivity's pause, resume, next, play-at-position, repeat and shuffle calls
 * reach the MusicService that Host creates and binds. A song is started from MainActivity's list
 * first, so the service already has a current song when the activity is built.
 */
package com.ms.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {

    @Test
    public void itsControlsDriveTheBoundService() throws Exception {
        MusicService service = Host.setUp();
        MainActivity main = Host.launch().get();
        Screens.tapRow((ListView) main.findViewById(R.id.songsListView), 0);

        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        nowPlaying.songPause();
        assertFalse(nowPlaying.isSongPlaying());
        nowPlaying.songResume();
        assertTrue(service.isPlaying());

        nowPlaying.songNext();
        // Next is checked only after the main looper runs the work it posted.
        Host.idle();
        assertEquals(1, nowPlaying.getCurrentSongPosn());
        // Position 3 is the fourth row of the sample library, so the play call that follows must
        // end on "Golden Hour".
        nowPlaying.setsongPos(3);
        nowPlaying.songPlay();
        Host.idle();
        assertEquals("Golden Hour", MainActivity.songs.get(service.songPosn).getTitle());
        assertTrue(service.isPlaying());

        nowPlaying.setRepeat(true);
        nowPlaying.setShuffle(true);
        assertTrue(service.isRepeatOne() && service.isShuffleOn());
    }
}
