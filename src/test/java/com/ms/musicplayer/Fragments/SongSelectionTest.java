/*
 * Checks the long-press actions on the Songs list: add to playlist, share, delete and edit. Setup
 * keeps the ActivityController so that one test can pause, stop and destroy the activity. countOf
 * runs a count(*) query on a MediaStore URI to compare what is stored with what the list shows.
 * song reads the Song at a row, so the expected share URIs use the ids the list holds.
 */
package com.ms.musicplayer.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.widget.ListView;

import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Screens;
import com.ms.musicplayer.Utils.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

/**
 * The selection actions of a song list (long press), on the Songs tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SongSelectionTest {

    /**
     * Kept so that deleteRemovesTheSongsOnlyWhenConfirmed can take the activity through the end of
     * its lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;

    @Before
    public void launch() throws Exception {
        Host.setUp();
        controller = Host.launch();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.songsListView);
    }

    private Song song(int position) {
        return (Song) list.getItemAtPosition(position);
    }

    private int countOf(Uri uri) {
        // Asks for a single count(*) column; the cursor's first row holds the number of rows at
        // the URI.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{"count(*)"}, null, null, null);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    @Test
    public void addToPlaylistAddsTheCheckedSongsToTheChosenPlaylist() {
        // Builds the members URI of the Favourites playlist from its id on the external volume.
        Uri favourites = MediaStore.Audio.Playlists.Members.getContentUri("external", 
                com.ms.musicplayer.Fragments.Playlists.PlaylistsFragment.getPlaylistId(activity.getContentResolver(), "Favourites"));
        // Favourites starts with three songs.
        assertEquals(3, countOf(favourites));

        ActionMode mode = Screens.select(list, 3, 6);
        // The action mode's title is the number of checked rows, which is 2 here.
        assertEquals("2", mode.getTitle());
        Screens.action(mode, R.id.add_playlist_menu);
        ListView playlists = Screens.find(Screens.dialog().getWindow().getDecorView(), ListView.class);
        // Row 0 of the chooser dialog is Favourites.
        Screens.tapDialogRow(playlists, 0);

        // 3 + 2 = 5 members after the add.
        assertEquals(5, countOf(favourites));
        assertTrue(Host.screen(activity).contains("Added 2 songs to the playlist"));
        // appended after the playlist's songs, in the order added (the checked rows from the last)
        Cursor members = activity.getContentResolver().query(favourites, null, null, null, null);
        List<String> titles = new ArrayList<>();
        while (members.moveToNext()) titles.add(members.getString(members.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE)));
        // Row 3 is Golden Hour and row 6 is Circuit Bloom in the album order shown, so Circuit
        // Bloom, the later row, is appended first.
        assertEquals(Arrays.asList("Morning Light", "Night Drive", "Cedar Smoke", "Circuit Bloom", "Golden Hour"), titles);
    }

    @Test
    public void shareSendsTheMediaStoreUrisOfTheCheckedSongs() {
        Screens.action(Screens.select(list, 0, 5), R.id.share_menu);

        // The share intent is read from the activity's shadow.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Rows 0 and 5 give their URIs in reverse order, song 5's first; each URI is the song id
        // appended to the external audio URI.
        assertEquals(Arrays.asList(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song(5).getId()),
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song(0).getId())), streams);
    }

    @Test
    public void deleteRemovesTheSongsOnlyWhenConfirmed() {
        // Cancelling with the negative button must leave all 8 songs.
        Screens.action(Screens.select(list, 0), R.id.delete_menu);
        Screens.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Waiting 2200 ms lets any reload run, so an unchanged count shows that nothing was
        // deleted.
        Screens.wait(Duration.ofMillis(2200));
        assertEquals(8, list.getCount());

        String deleted = song(0).getTitle();
        Screens.action(Screens.select(list, 0), R.id.delete_menu);
        Screens.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.wait(Duration.ofMillis(2200));
        assertEquals(7, list.getCount());
        // The list and MediaStore must both show 7, so the row is removed from the store and not
        // just from the screen.
        assertEquals(7, countOf(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        assertTrue(!Host.screen(activity).contains(deleted));

        // leaving the app before the list is reloaded
        Screens.action(Screens.select(list, 0), R.id.delete_menu);
        Screens.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The controller pauses, stops and destroys the activity before the reload can run; the
        // delete must still reach the store, which leaves 6 rows.
        controller.pause().stop().destroy();
        Screens.wait(Duration.ofMillis(2200));
        assertEquals(6, countOf(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void editShowsTheNoticeForOneSongAndAsksForOneOtherwise() {
        Screens.action(Screens.select(list, 3), R.id.edit_menu);
        // With one song checked, edit shows the "Coming soon..." notice; with two, it shows the
        // one-song warning.
        assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());

        Screens.action(Screens.select(list, 3, 4), R.id.edit_menu);
        assertEquals("Please select only one song", ShadowToast.getTextOfLatestToast());
    }
}
