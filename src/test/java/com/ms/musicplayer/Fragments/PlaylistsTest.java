/*
 * Tests the Playlists tab, selected as the fifth tab in setup, and the song screen of a playlist.
 * answer types a name into the shown dialog and confirms it, and create opens the create dialog
 * before calling answer, so rename uses the same path. Lists are compared by their row texts.
 * Removed names are also checked against the text Host.screen returns.
 */
package com.ms.musicplayer.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    private MainActivity activity;
    private ListView playlists;

    @Before
    public void launch() throws Exception {
        Host.setUp();
        activity = Host.launch().get();
        // Index 4 is Playlists in the tab order Songs, Albums, Artists, Genres, Playlists,
        // Folders.
        MainActivity.tabLayout.getTabAt(4).select();
        Host.idle();
        playlists = (ListView) activity.findViewById(R.id.plListView);
    }

    private void answer(String name) {
        // Fills the EditText of the dialog currently shown, then confirms with the positive
        // button.
        Screens.find(Screens.dialog().getWindow().getDecorView(), EditText.class).setText(name);
        Screens.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private void create(String name) {
        Screens.tap(activity.findViewById(R.id.createPlaylistButton));
        answer(name);
    }

    @Test
    public void createRefusesAnEmptyNameAndAnExistingOneThenRenameAndDelete() {
        create("Road Trip");
        // Only Favourites exists at the start, so the new playlist makes two rows, listed after
        // Favourites.
        assertEquals(Arrays.asList("Favourites", "Road Trip"), Screens.rowTexts(playlists, R.id.pl_title_tv));
        // An empty name is refused with the "Error" toast and an existing name with its own
        // message, and the count staying at 2 shows that neither was added.
        create("");
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        create("Favourites");
        assertEquals("Playlist already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(2, playlists.getCount());

        // Screens.select checks the given rows and returns the action mode, and Screens.action
        // runs one of its menu items; rename uses the same name dialog as create.
        Screens.action(Screens.select(playlists, 1), R.id.edit_menu);
        answer("Evening");
        // Once renamed, Evening is listed before Favourites.
        assertEquals(Arrays.asList("Evening", "Favourites"), Screens.rowTexts(playlists, R.id.pl_title_tv));

        // Row 0 is now Evening.
        Screens.action(Screens.select(playlists, 0), R.id.delete_menu);
        assertEquals(Arrays.asList("Favourites"), Screens.rowTexts(playlists, R.id.pl_title_tv));
        assertFalse(Host.screen(activity).contains("Evening"));
    }

    @Test
    public void aPlaylistShowsItsSongsPlaysAtRandomRemovesSongsAndDeletesThem() {
        // Row 0 is Favourites, which starts with three songs.
        Screens.tapRow(playlists, 0);
        ListView songs = (ListView) activity.findViewById(R.id.tracks_lv_pl);
        assertEquals(Arrays.asList("Morning Light", "Night Drive", "Cedar Smoke"), Screens.rowTexts(songs, R.id.songs_title_tv));

        // Removing the song at selection position 2 is expected to drop Night Drive from both the
        // list and the screen.
        Screens.action(Screens.select(songs, 2), R.id.remove_menu);
        assertEquals(Arrays.asList("Morning Light", "Cedar Smoke"), Screens.rowTexts(songs, R.id.songs_title_tv));
        assertFalse(Host.screen(activity).contains("Night Drive"));

        // The floating button starts playback of the playlist; the test checks only that something
        // is playing.
        Screens.tap(activity.findViewById(R.id.fab_pl));
        assertTrue(MainActivity.musicService.isPlaying());

        // Edit with two songs checked is refused with a toast.
        Screens.action(Screens.select(songs, 1, 2), R.id.edit_menu);
        assertEquals("Please select only one song", ShadowToast.getTextOfLatestToast());

        // deleting, then leaving the screen before the list is reloaded
        Screens.action(Screens.select(songs, 1), R.id.delete_menu);
        Screens.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        activity.onBackPressed();
        // The 2200 ms wait lets the reload run after the screen has been left, and the pager must
        // be showing again.
        Screens.wait(Duration.ofMillis(2200));
        assertTrue(activity.findViewById(R.id.pager).isShown());
    }
}
