/*
 * Robolectric tests of the Albums tab on the host's library. Setup opens the tab, checks the three
 * album titles in order and opens the second one, Neon Atlas. The tests then check its track list,
 * random play, leaving by up and by back, and deleting tracks, including leaving the screen right
 * after confirming a delete.
 */
package com.ms.musicplayer.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    private MainActivity activity;

    @Before
    public void openNeonAtlas() throws Exception {
        Host.setUp();
        activity = Host.launch().get();
        MainActivity.tabLayout.getTabAt(1).select();
        Host.idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // The titles are in alphabetical order, so row 1, tapped below, is Neon Atlas.
        assertEquals(Arrays.asList("Blue Hours", "Neon Atlas", "Salt and Cedar"), Screens.rowTexts(grid, R.id.albums_title));
        Screens.tapRow(grid, 1);
    }

    /**
     * The main toolbar, tabs and pager are hidden while a single album screen is open and are
     * shown again after it closes.
     */
    private void assertMainScreenShown(boolean shown) {
        for (int id : new int[]{R.id.toolbar, R.id.sliding_tabs, R.id.pager}) {
            assertEquals(shown, activity.findViewById(id).isShown());
        }
    }

    @Test
    public void anAlbumShowsItsNumberedTracksPlaysAtRandomAndReturnsByUpAndBack() {
        ListView tracks = (ListView) activity.findViewById(R.id.tracks_lv_album);
        assertEquals("Neon Atlas", ((TextView) activity.findViewById(R.id.single_album_album_name)).getText().toString());
        assertEquals(Arrays.asList("Night Drive", "Circuit Bloom"), Screens.rowTexts(tracks, R.id.songs_title_tv));
        assertEquals(Arrays.asList("1", "2"), Screens.rowTexts(tracks, R.id.album_art_text));
        // Durations are shown as zero-padded mm:ss.
        assertEquals(Arrays.asList("04:24", "05:05"), Screens.rowTexts(tracks, R.id.songs_subHeadingDuration));
        assertMainScreenShown(false);

        Screens.tap(activity.findViewById(R.id.fab_album));
        assertTrue(MainActivity.musicService.isPlaying());
        // Because the order is random, the test only checks that the track picked belongs to the
        // album.
        assertTrue(Arrays.asList("Night Drive", "Circuit Bloom").contains(MainActivity.songs.get(MainActivity.musicService.songPosn).getTitle()));

        Screens.up((Toolbar) activity.findViewById(R.id.toolbarSingleAlbum));
        assertMainScreenShown(true);

        // Second way out: open the first album and leave with back, which pops the back stack in
        // MainActivity.onBackPressed.
        Screens.tapRow((GridView) activity.findViewById(R.id.gridView), 0);
        assertMainScreenShown(false);
        activity.onBackPressed();
        Host.idle();
        assertMainScreenShown(true);
    }

    @Test
    public void deletingATrackOnTheAlbumScreenTakesItsRowAwayAlsoWhenTheScreenIsLeftAtOnce() {
        ListView tracks = (ListView) activity.findViewById(R.id.tracks_lv_album);
        Screens.action(Screens.select(tracks, 1), R.id.delete_menu);
        Screens.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The 2200 ms wait covers the delay before the track list is reloaded.
        Screens.wait(Duration.ofMillis(2200));

        assertEquals(Arrays.asList("Circuit Bloom"), Screens.rowTexts(tracks, R.id.songs_title_tv));
        assertFalse(Host.screen(activity).contains("Night Drive"));

        // leaving the screen before the list is reloaded
        Screens.action(Screens.select(tracks, 1), R.id.delete_menu);
        Screens.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Back is pressed before that reload runs, so the delayed reload must cope with the album
        // screen being gone; the test only requires the tabs to come back.
        activity.onBackPressed();
        Screens.wait(Duration.ofMillis(2200));
        assertMainScreenShown(true);
    }
}
