/*
 * Reads single metadata fields from an audio file path with MediaMetadataRetriever, and finds a
 * file's MediaStore row id by its path. Each getter builds its own retriever, extracts one key and
 * then releases it, so reading several fields opens the file several times. The getters do not use
 * their Context parameter.
 */
package com.ms.musicplayer.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

public class SongDetails {

    public static String getTitle(String path, Context context) throws Exception {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(path);
        // extractMetadata returns null when the file has no value for this key, and that null goes
        // straight back to the caller.
        String s = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        metaRetriever.release();
        return s;
    }

    public static String getArtistName(String path, Context context) throws Exception {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(path);
        String s = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        metaRetriever.release();
        return s;
    }

    public static String getAlbumName(String path, Context context) throws Exception {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(path);
        String s = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        metaRetriever.release();
        return s;
    }

    public static String getSongDuration(String path, Context context) throws Exception {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(path);
        // The duration comes back as text in milliseconds, for example "215000" for 3:35, so
        // callers must parse it.
        String s = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        metaRetriever.release();
        return s;
    }

    /**
     * Matches the DATA column exactly against path and returns the _ID of a matching row; a null
     * cursor or no match returns 0.
     */
    public static long getSongIdFromMediaStore(String path, Context context) {
        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = new String[]{path};
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        // Only _ID is selected; the title sort only decides which row comes last when several rows
        // share the path.
        Cursor musicCursor = musicResolver.query(musicUri, new String[]{MediaStore.Audio.Media._ID}, selection, selectionArgs, sortOrder);

        long songId=0;

        //iterate over results if valid
        if (musicCursor != null) {
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);

            //keep the id of the last matching row
            while (musicCursor.moveToNext()) {
                songId = musicCursor.getLong(idColumn);
            }
            musicCursor.close();
        }
        return  songId;
    }
}
