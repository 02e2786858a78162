/*
 * Exercises the Now Playing screen opened from the mini player. Setup plays the first song of the
 * Songs list and taps the mini player, so every test starts with Morning Light shown and the main
 * toolbar, tabs, pager and mini player hidden. Small helpers read labels and icon resources by
 * view id. Service state is checked on the MusicService returned by Host.setUp, which the screen's
 * buttons are expected to change. Time is advanced with Screens.wait, and Screens.until waits for
 * a condition to hold.
 */
package com.ms.musicplayer.Fragments.NowPlaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.MusicService;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Screens;
import com.ms.musicplayer.Utils.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    private MainActivity activity;
    /**
     * The service returned by Host.setUp; play, repeat and shuffle state are asserted on it
     * directly.
     */
    private MusicService service;

    @Before
    public void openNowPlaying() throws Exception {
        service = Host.setUp();
        activity = Host.launch().get();
        Screens.tapRow((ListView) activity.findViewById(R.id.songsListView), 0);
        Screens.tap(activity.findViewById(R.id.mini_player_fragment));
    }

    private String text(int id) {
        // Converts to String so that assertEquals compares plain text and not a CharSequence
        // object.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Gives the resource id that the button's current drawable was created from, which tells
        // which icon state is showing.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The three labels that change with the song: title, artist and total time in mm:ss.
     */
    private void assertShowing(String title, String artist, String total) {
        assertEquals(title, text(R.id.song_title_np));
        assertEquals(artist, text(R.id.song_artist_np));
        assertEquals(total, text(R.id.totalSongTime));
    }

    @Test
    public void nowPlayingShowsTheSongItsControlsDriveTheServiceAndItStopsWhenClosed() {
        for (int id : new int[]{R.id.toolbar, R.id.sliding_tabs, R.id.pager, R.id.mini_player_fragment}) {
            assertFalse(activity.findViewById(id).isShown());
        }
        // 03:35 is 215 seconds, or 215000 ms, which is the value the seek bar's max must hold.
        assertShowing("Morning Light", "Amber Coast", "03:35");
        assertEquals(215000, ((SeekBar) activity.findViewById(R.id.seekBar_now_playing)).getMax());
        // The position label uses m:ss with no leading zero on the minutes, unlike the total time.
        assertEquals("0:00", text(R.id.currentSeekPos));

        // The song is already playing after setup, so the first tap pauses it and shows the play
        // icon, and the second tap resumes it and shows pause.
        Screens.tap(activity.findViewById(R.id.playButtonNP));
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play_24dp, icon(R.id.playButtonNP));
        Screens.tap(activity.findViewById(R.id.playButtonNP));
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_pause_24dp, icon(R.id.playButtonNP));

        // Next from Morning Light goes to Paper Boats, the following song in the Songs order.
        Screens.tap(activity.findViewById(R.id.nextButtonNP));
        assertShowing("Paper Boats", "Amber Coast", "03:07");
        // The first press goes back to Morning Light and the second wraps round to Cedar Smoke,
        // the last song in the list.
        Screens.tap(activity.findViewById(R.id.prevButtonNP));
        Screens.tap(activity.findViewById(R.id.prevButtonNP));
        assertShowing("Cedar Smoke", "Velvet Harbor", "02:58");

        // Repeat toggles between one and off: the first tap sets repeat-one with ic_repeat_one,
        // and the second clears it back to ic_repeat_vector.
        Screens.tap(activity.findViewById(R.id.repeatButtonNP));
        assertTrue(service.isRepeatOne());
        assertEquals(R.drawable.ic_repeat_one, icon(R.id.repeatButtonNP));
        Screens.tap(activity.findViewById(R.id.repeatButtonNP));
        assertFalse(service.isRepeatOne());
        assertEquals(R.drawable.ic_repeat_vector, icon(R.id.repeatButtonNP));

        // Kept before closing, so this bar can still be read once the screen is gone.
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar_now_playing);
        // Screens.up presses the toolbar's Up button, which is expected to bring back the four
        // hidden main views.
        Screens.up((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbarNP));
        for (int id : new int[]{R.id.toolbar, R.id.sliding_tabs, R.id.pager, R.id.mini_player_fragment}) {
            assertTrue(activity.findViewById(id).isShown());
        }

        // the closed screen's seek bar is no longer polled, and its pages went with it
        int progress = seekBar.getProgress();
        Screens.wait(Duration.ofMillis(1000));
        assertTrue(service.isPlaying());
        assertEquals(progress, seekBar.getProgress());
        // No Player_Fragment may be left in the activity's fragment manager after closing.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof Player_Fragment);
        }
    }

    @Test
    public void shuffleKeepsTheCurrentSongAndOffSortsByTitle() {
        // Turning shuffle on must keep Morning Light as the song shown.
        Screens.tap(activity.findViewById(R.id.shuffleButtonNP));
        assertTrue(service.isShuffleOn());
        assertEquals(R.drawable.ic_shuffle_vector, icon(R.id.shuffleButtonNP));
        assertShowing("Morning Light", "Amber Coast", "03:35");

        Screens.tap(activity.findViewById(R.id.shuffleButtonNP));
        assertFalse(service.isShuffleOn());
        assertEquals(R.drawable.ic_shuffle_dark, icon(R.id.shuffleButtonNP));
        // Turning shuffle off sorts MusicService.songs by title, which puts After the Rain at
        // index 0, while Morning Light stays the song shown.
        assertEquals("After the Rain", MusicService.songs.get(0).getTitle());
        assertShowing("Morning Light", "Amber Coast", "03:35");

        // Back, like Up, is expected to close the screen and show the mini player and the pager
        // again.
        activity.onBackPressed();
        Host.idle();
        assertTrue(activity.findViewById(R.id.mini_player_fragment).isShown());
        assertTrue(activity.findViewById(R.id.pager).isShown());
    }

    @Test
    public void theLyricsOfTheShownSongComeFromTheLyricsServiceOrAreNotFound() throws Exception {
        // The lyrics arrive some time later, so the test waits for any text before checking the
        // first line of Morning Light's lyrics.
        Screens.until(() -> text(R.id.lyricsView).length() > 0);
        assertTrue(text(R.id.lyricsView).startsWith("The harbor wakes in shades of grey,"));

        Screens.tap(activity.findViewById(R.id.nextButtonNP));
        // After moving on to Paper Boats, the view is expected to show the literal text "lyrics
        // not found".
        Screens.until(() -> text(R.id.lyricsView).equals("lyrics not found"));
        assertEquals("lyrics not found", text(R.id.lyricsView));
    }

    @Test
    public void swipingToAnotherPagePlaysItsSongAndDraggingTheSeekBarSeeks() {
        CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.viewPagerNP);
        // Item 2 is the third song, Quiet Streets, and true asks the pager to scroll there
        // smoothly.
        pager.setCurrentItem(2, true);
        // Time passes around Screens.frames so the smooth scroll can settle before the page is
        // checked.
        Screens.wait(Duration.ofMillis(1000));
        Screens.frames(activity);
        Screens.wait(Duration.ofMillis(300));
        assertShowing("Quiet Streets", "Amber Coast", "04:02");
        // songPosn must point at the same song, so the swipe changed what is playing and not only
        // the labels.
        assertEquals("Quiet Streets", MusicService.songs.get(service.songPosn).getTitle());
        assertTrue(service.isPlaying());

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar_now_playing);
        // x is half the bar's width and y half its height, which is the centre of the bar.
        float x = seekBar.getWidth() / 2f, y = seekBar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point act as one tap in the middle of the
        // track.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.wait(Duration.ofMillis(200));
        // Quiet Streets lasts 242000 ms (04:02), so the middle is 121000 ms and the allowed error
        // is a tenth of the song, 24200 ms.
        int middle = 242000 / 2;
        assertTrue(Math.abs(service.currentSeekPos() - middle) < 242000 / 10);
        // 121000 ms is 2:01, so the label must start with "2:0".
        assertTrue(text(R.id.currentSeekPos).startsWith("2:0"));
    }
}
