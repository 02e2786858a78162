/*
 * Covers the sort, search and shuffle controls of the Songs tab. shownTitles reads the Song at
 * each adapter position, so it follows the adapter's current data, including rows not drawn on
 * screen. The sort choice is checked again after a second Host.launch to show it is kept. Search
 * results are awaited with Screens.until before they are compared.
 */
package com.ms.musicplayer.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Screens;
import com.ms.musicplayer.Utils.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SongsFragmentTest {

    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        Host.setUp();
        activity = Host.launch().get();
    }

    private List<String> shownTitles() {
        ListView list = (ListView) activity.findViewById(R.id.songsListView);
        List<String> titles = new ArrayList<>();
        // Uses getItemAtPosition up to getCount instead of child views, so rows off screen are
        // counted too.
        for (int i = 0; i < list.getCount(); i++) titles.add(((Song) list.getItemAtPosition(i)).getTitle());
        return titles;
    }

    @Test
    public void songsAreSortedByAlbumUntilTitleIsChosenAndTheChoiceIsKeptOnTheNextLaunch() {
        // The default order groups the songs by album, so these titles are not in alphabetical
        // order.
        assertEquals(Arrays.asList("Morning Light", "Paper Boats", "Quiet Streets", "Golden Hour", "After the Rain",
                "Night Drive", "Circuit Bloom", "Cedar Smoke"), shownTitles());

        Screens.tap(activity.findViewById(R.id.songs_sort));
        // Row 0 of the sort dialog picks title, and the positive button confirms it.
        Screens.tapDialogRow(Screens.dialog().getListView(), 0);
        Screens.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        List<String> byTitle = Arrays.asList("After the Rain", "Cedar Smoke", "Circuit Bloom", "Golden Hour",
                "Morning Light", "Night Drive", "Paper Boats", "Quiet Streets");
        assertEquals(byTitle, shownTitles());

        // A second launch must load the saved sort and give the same title order.
        activity = Host.launch().get();
        assertEquals(byTitle, shownTitles());
    }

    @Test
    public void searchFiltersByTitleArtistOrAlbumAndCloseRestoresTheWholeList() throws Exception {
        Screens.tap(activity.findViewById(R.id.songs_search));
        EditText search = (EditText) activity.findViewById(R.id.searchEditText);
        assertTrue(search.isShown());

        // Neither matching title contains LUMEN, so the match comes from another field, and the
        // uppercase input shows that the filter ignores case.
        search.setText("LUMEN");
        Screens.until(() -> shownTitles().size() == 2);
        assertEquals(Arrays.asList("Night Drive", "Circuit Bloom"), shownTitles());
        // "salt and" matches only Cedar Smoke, again not through its title.
        search.setText("salt and");
        Screens.until(() -> shownTitles().size() == 1);
        assertEquals(Arrays.asList("Cedar Smoke"), shownTitles());

        Screens.tap(activity.findViewById(R.id.songs_search_close));
        // Close brings back all 8 songs.
        assertEquals(8, shownTitles().size());

        // a search after Close still reaches the rows shown
        Screens.tap(activity.findViewById(R.id.songs_search));
        // "golden" matches the title Golden Hour in lower case.
        search.setText("golden");
        Screens.until(() -> shownTitles().size() == 1);
        assertEquals(Arrays.asList("Golden Hour"), shownTitles());
    }

    @Test
    public void shufflePlaysOneOfTheSongs() {
        // Shuffle must start playback, and the song at the service's songPosn must be the one
        // named on screen.
        Screens.tap(activity.findViewById(R.id.songs_shuffle));

        assertTrue(MainActivity.musicService.isPlaying());
        Song playing = MainActivity.songs.get(MainActivity.musicService.songPosn);
        assertTrue(Host.screen(activity).contains(playing.getTitle()));
    }
}
