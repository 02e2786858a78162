/*
 * Robolectric test of the Genres tab: genre titles and initials, the songs of the Pop genre, the
 * placeholder toast shown by the edit action, and deleting a checked song.
 */
package com.ms.musicplayer.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.ListView;

import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class GenresTest {

    @Test
    public void aGenreShowsItsMemberSongsActsOnTheCheckedOnesAndLosesADeletedOne() throws Exception {
        Host.setUp();
        MainActivity activity = Host.launch().get();
        MainActivity.tabLayout.getTabAt(3).select();
        Host.idle();
        ListView genres = (ListView) activity.findViewById(R.id.genreListView);
        assertEquals(Arrays.asList("Electronic", "Pop"), Screens.rowTexts(genres, R.id.genre_title_tv));
        assertEquals(Arrays.asList("E", "P"), Screens.rowTexts(genres, R.id.genre_initial));

        // Row 1 is Pop, whose five songs are expected in exactly this order.
        Screens.tapRow(genres, 1);
        ListView songs = (ListView) activity.findViewById(R.id.tracks_lv_genre);
        assertEquals(Arrays.asList("Morning Light", "Paper Boats", "Quiet Streets", "Golden Hour", "After the Rain"),
                Screens.rowTexts(songs, R.id.songs_title_tv));

        // On a selection, edit only shows "Coming soon..."; two different rows are tried to show
        // that this does not depend on the song.
        Screens.action(Screens.select(songs, 1), R.id.edit_menu);
        assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());
        Screens.action(Screens.select(songs, 3), R.id.edit_menu);
        assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());

        // Row 2 is Paper Boats. After the confirmed delete and the reload wait, its title is gone
        // from the screen and four songs remain.
        Screens.action(Screens.select(songs, 2), R.id.delete_menu);
        Screens.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.wait(Duration.ofMillis(2200));
        assertFalse(Host.screen(activity).contains("Paper Boats"));
        assertEquals(4, Screens.rowTexts(songs, R.id.songs_title_tv).size());
    }
}
