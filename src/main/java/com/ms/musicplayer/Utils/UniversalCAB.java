/*
 * Carries out contextual action bar commands on selected songs: adding them to a MediaStore
 * playlist, deleting their media store rows after a confirmation, sharing them, removing them from
 * a playlist and reading their tags. Songs arrive either as MediaStore audio ids or as file paths
 * from the DATA column, and every method works through a ContentResolver. Most methods finish the
 * ActionMode they receive once the work or the dialog choice is done. The two playlist methods
 * clear the caller's selection list afterwards.
 */
package com.ms.musicplayer.Utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ms.musicplayer.Fragments.Playlists.PlaylistsFragment;
import com.ms.musicplayer.R;

import java.io.IOException;
import java.util.ArrayList;

import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

public class UniversalCAB {

    /**
     * Lists every playlist name from the media store in a dialog; tapping one appends all of
     * idOfSongs to that playlist. The listener reads the same playlistsArray the adapter shows, so
     * the tapped index maps straight to a name.
     */
    public static void showPlaylists(final ArrayList<Long> idOfSongs, final Context context, final ContentResolver resolver, final View view, final ActionMode actionMode) {
        final AlertDialog alertDialog;
        ListView listView = new ListView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);

        final ArrayList<String> playlistsArray = new ArrayList<>();
        Uri musicUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = resolver.query(musicUri, null, null, null, null, null);
        // A null cursor or no playlists leaves playlistsArray empty, and the dialog then shows an
        // empty list.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int nameColumn = musicCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
            do {
                playlistsArray.add(musicCursor.getString(nameColumn));
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null) musicCursor.close();
        ArrayAdapter<String> playlistsAdapter = new ArrayAdapter<>
                (context, android.R.layout.simple_list_item_1, playlistsArray);
        listView.setAdapter(playlistsAdapter);
        alertDialog = new AlertDialog.Builder(context)
                .setTitle("Select Playlist")
                .setView(listView)
                .show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long id) {
                // The id is found again by name, so playlists that share a name resolve to
                // whichever one getPlaylistId returns.
                Long playlistId = PlaylistsFragment.getPlaylistId(resolver, playlistsArray.get(i));
                for (Long song : idOfSongs) {
                    // content://media/external/audio/playlists/playlistid/members
                    final String[] cols = {"count(*)"};
                    final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
                    // The member count is queried again for each song, so each insert sees the
                    // rows added in earlier passes of the loop.
                    final Cursor cur = resolver.query(uri, cols, null, null, null);
                    // base stays 0 when the cursor is null, and that song then gets PLAY_ORDER 1.
                    int base = 0;
                    if (cur != null) {
                        cur.moveToFirst();
                        base = cur.getInt(0);
                        cur.close();
                    }
                    ContentValues contentValues = new ContentValues();
                    // PLAY_ORDER follows the current count, so each song goes after the last one:
                    // base 3 gives 4.
                    contentValues.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + 1);
                    contentValues.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song);
                    resolver.insert(uri, contentValues);
                }
                // The number shown counts the selected ids, not the rows actually inserted, and it
                // is read before the list is cleared below.
                Snackbar.make(view, "Added " + idOfSongs.size() + " songs to the playlist", Snackbar.LENGTH_SHORT).show();
                // This empties the caller's own list, because the same ArrayList reference was
                // passed in.
                idOfSongs.clear();
                // The action mode ends and the dialog closes only after a playlist is tapped and
                // all inserts are done; closing the dialog any other way leaves both open.
                actionMode.finish();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows a yes/no confirmation. Only yes deletes, and both answers finish the action mode.
     */
    public static void deleteSongsPermanently(final ArrayList<String> dataOfSongs, final Context context, final ActionMode actionMode) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.are_you_sure))
                .setMessage(context.getString(R.string.delete_alert_message))
                .setPositiveButton(context.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                deleteFunction(dataOfSongs, context);
                                actionMode.finish();
                            }
                        })
                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        actionMode.finish();
                    }
                })
                .show();
    }

    /**
     * Deletes from the general Files table instead of the audio table, matching rows whose DATA
     * equals each path exactly. The delete count is ignored, so a path with no row is passed over
     * without notice.
     */
    private static void deleteFunction(ArrayList<String> dataOfSongs, Context context) {
        ContentResolver contentRes = context.getContentResolver();
        Uri mediaUri = MediaStore.Files.getContentUri("external");
        for (String songToDelete : dataOfSongs) {
            final String whereDelete = MediaStore.Audio.Media.DATA + "=?";
            final String[] stringArgs = new String[]{songToDelete};
            contentRes.delete(mediaUri, whereDelete, stringArgs);
        }
    }

    /**
     * Each path is shared as its media store content Uri, which the receiving app is allowed to
     * read; the action mode ends right after launching the chooser.
     */
    public static void shareSong(ArrayList<String> dataOfSongs, Context context, ActionMode actionMode) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        ArrayList<Uri> songUris = new ArrayList<>();
        for (String song : dataOfSongs) {
            // Each path is turned into an audio id with one query per song; a path missing from
            // the media store gets id 0 and so becomes a Uri ending in "/0".
            songUris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SongDetails.getSongIdFromMediaStore(song, context)));
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, songUris);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(shareIntent);
        actionMode.finish();
    }

    /**
     * Deletes each selected id from the playlist's members and then clears the list. A null view
     * just skips the Snackbar, and because no action mode is passed in, ending it is left to the
     * caller.
     */
    public static void removeFromPlaylist(ArrayList<Long> idOfSongsSelected, Context context, Long playlistId, View view) {
        ContentResolver contentResolver = context.getContentResolver();
        final String[] cols = {"count(*)"};
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        final Cursor cur = contentResolver.query(uri, cols, null, null, null);
        if (cur != null) {
            cur.moveToFirst();
            cur.getInt(0);
            cur.close();
        }
        for (Long song : idOfSongsSelected) {
            // Each delete removes every member row with that audio id, so a song listed twice in
            // the playlist loses both entries.
            contentResolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = " + song.longValue(), null);
        }

        if (view != null) {
            Snackbar.make(view, "Removed " + idOfSongsSelected.size() + " songs from the playlist", Snackbar.LENGTH_SHORT).show();
        }
        idOfSongsSelected.clear();
    }

    /**
     * Extracts six metadata keys from songData with MediaMetadataRetriever, releases the retriever
     * and finishes the action mode. If setDataSource throws, the method stops before the action
     * mode is finished.
     */
    public static void editTags(String songData, Context context, ActionMode actionMode) throws TagException, ReadOnlyFileException, CannotReadException, InvalidAudioFrameException, IOException, CannotWriteException {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(songData);
        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
        metaRetriever.release();
        actionMode.finish();
    }
}
