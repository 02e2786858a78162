/*
 * Stand-in for the device's media store (the "media" content provider), which is part of the host
 * and missing under Robolectric. It keeps the library in memory and answers what the app asks, in
 * the real provider's column names: audio, albums, artists, genres and playlists with their
 * members, deletes through the files table, and album art files.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreStandIn extends ContentProvider {

    private static final String[] AUDIO_COLUMNS =
            {"_id", "title", "artist", "artist_id", "album", "album_id", "duration", "_data"};
    private static final String[] MEMBER_COLUMNS =
            {"audio_id", "title", "artist", "artist_id", "album", "album_id", "duration", "_data", "play_order"};
    private static final Pattern EQUALITY = Pattern.compile("\\s*(\\w+)\\s*=\\s*(\\?|-?\\d+)\\s*");

    private static final int AUDIO = 1, ALBUMS = 2, ARTISTS = 3, GENRES = 4, GENRE_MEMBERS = 5,
            PLAYLISTS = 6, PLAYLIST_MEMBERS = 7, FILES = 8, ALBUM_ART = 9;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI("media", "external/audio/media", AUDIO);
        URIS.addURI("media", "external/audio/albums", ALBUMS);
        URIS.addURI("media", "external/audio/artists", ARTISTS);
        URIS.addURI("media", "external/audio/genres", GENRES);
        URIS.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
        URIS.addURI("media", "external/audio/playlists", PLAYLISTS);
        URIS.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
        URIS.addURI("media", "external/file", FILES);
        URIS.addURI("media", "external/audio/albumart/#", ALBUM_ART);
    }

    /** Rows by _id, in insertion order. */
    private final Map<Long, Map<String, Object>> audio = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> albums = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> artists = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> genres = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> playlists = new LinkedHashMap<>();
    /** Member rows (audio_id, play_order) of each genre and playlist. */
    private final Map<Long, List<Map<String, Object>>> genreMembers = new LinkedHashMap<>();
    private final Map<Long, List<Map<String, Object>>> playlistMembers = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The duration of the song stored under this path, or -1. */
    public synchronized int durationOf(String path) {
        for (Map<String, Object> song : audio.values()) {
            if (path.equals(song.get("_data"))) return ((Number) song.get("duration")).intValue();
        }
        return -1;
    }

    public synchronized List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (Map<String, Object> song : audio.values()) paths.add((String) song.get("_data"));
        return paths;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String[] columns;
        switch (URIS.match(uri)) {
            // Neither this case nor any other applies sortOrder: rows come back in insertion
            // order, unlike the real provider, which sorts by it.
            case AUDIO:
                rows.addAll(audio.values());
                columns = AUDIO_COLUMNS;
                break;
            case ALBUMS:
                rows.addAll(albums.values());
                columns = new String[]{"_id", "album", "album_art"};
                break;
            case ARTISTS:
                for (Map<String, Object> artist : artists.values()) {
                    Map<String, Object> row = new LinkedHashMap<>(artist);
                    row.put("number_of_tracks", count(audio.values(), "artist_id", artist.get("_id")));
                    rows.add(row);
                }
                columns = new String[]{"_id", "artist", "number_of_tracks"};
                break;
            case GENRES:
                rows.addAll(genres.values());
                columns = new String[]{"_id", "name"};
                break;
            case GENRE_MEMBERS:
                // A genre member row is the song's own audio row, its _id being the song's id.
                for (Map<String, Object> member : members(genreMembers, uri)) rows.add(audio.get(member.get("audio_id")));
                columns = AUDIO_COLUMNS;
                break;
            case PLAYLISTS:
                rows.addAll(playlists.values());
                columns = new String[]{"_id", "name"};
                break;
            case PLAYLIST_MEMBERS:
                List<Map<String, Object>> members = new ArrayList<>(members(playlistMembers, uri));
                members.sort((a, b) -> Long.compare(((Number) a.get("play_order")).longValue(), ((Number) b.get("play_order")).longValue()));
                for (Map<String, Object> member : members) {
                    Map<String, Object> row = new LinkedHashMap<>(audio.get(member.get("audio_id")));
                    row.put("audio_id", member.get("audio_id"));
                    row.put("play_order", member.get("play_order"));
                    rows.add(row);
                }
                columns = MEMBER_COLUMNS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        rows = select(rows, selection, selectionArgs);
        // A count is answered only when "count(*)" is the sole projected column; the real provider
        // evaluates any SQL expression in a projection.
        if (projection != null && projection.length == 1 && projection[0].equalsIgnoreCase("count(*)")) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{rows.size()});
            return cursor;
        }
        if (projection == null) projection = columns;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Songs take title, artist, album, duration and _data (and, for filling, album_art: the
     * album's art file); album_id and artist_id follow from the names.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : values.keySet()) row.put(key, values.get(key));
        switch (URIS.match(uri)) {
            case AUDIO:
                Map<String, Object> album = named(albums, "album", values.getAsString("album"));
                if (values.containsKey("album_art")) album.put("album_art", row.remove("album_art"));
                row.put("album_id", album.get("_id"));
                row.put("artist_id", named(artists, "artist", values.getAsString("artist")).get("_id"));
                return add(audio, uri, row);
            case GENRES:
                return add(genres, uri, row);
            case PLAYLISTS:
                return add(playlists, uri, row);
            case GENRE_MEMBERS:
                row.put("audio_id", values.getAsLong("audio_id"));
                members(genreMembers, uri).add(row);
                // This returns the members URI it was given, not a URI for the new member row.
                return uri;
            case PLAYLIST_MEMBERS:
                row.put("audio_id", values.getAsLong("audio_id"));
                members(playlistMembers, uri).add(row);
                return uri;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only playlist rows can be updated here, and only their name; the real provider also
        // updates audio rows and other columns and does not throw for them.
        if (URIS.match(uri) != PLAYLISTS) throw new IllegalArgumentException("Unknown URI " + uri);
        List<Map<String, Object>> rows = select(new ArrayList<>(playlists.values()), selection, selectionArgs);
        for (Map<String, Object> row : rows) row.put("name", values.getAsString("name"));
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // Songs can be deleted only through the files table; a delete on the audio media URI
        // throws here, while the real provider accepts it.
        switch (URIS.match(uri)) {
            case FILES:
                int deleted = 0;
                for (Map<String, Object> song : select(new ArrayList<>(audio.values()), selection, selectionArgs)) {
                    Object id = song.get("_id");
                    audio.remove(id);
                    for (List<Map<String, Object>> list : genreMembers.values()) removeWhere(list, "audio_id", id);
                    for (List<Map<String, Object>> list : playlistMembers.values()) removeWhere(list, "audio_id", id);
                    deleted++;
                }
                return deleted;
            case PLAYLISTS:
                int removed = 0;
                for (Map<String, Object> row : select(new ArrayList<>(playlists.values()), selection, selectionArgs)) {
                    playlists.remove(row.get("_id"));
                    playlistMembers.remove(row.get("_id"));
                    removed++;
                }
                return removed;
            case PLAYLIST_MEMBERS:
                List<Map<String, Object>> members = members(playlistMembers, uri);
                List<Map<String, Object>> gone = select(new ArrayList<>(members), selection, selectionArgs);
                members.removeAll(gone);
                return gone.size();
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The album's art file; an album without one has none to open. */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Map<String, Object> album = URIS.match(uri) == ALBUM_ART ? albums.get(ContentUris.parseId(uri)) : null;
        Object art = album == null ? null : album.get("album_art");
        if (art == null) throw new FileNotFoundException("No album art for " + uri);
        return ParcelFileDescriptor.open(new File((String) art), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null type here, while the real media provider answers a MIME type for
        // its audio URIs.
        return null;
    }

    private Uri add(Map<Long, Map<String, Object>> table, Uri uri, Map<String, Object> row) {
        long id = nextId++;
        row.put("_id", id);
        table.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The row of this name, added when there is none yet. */
    private Map<String, Object> named(Map<Long, Map<String, Object>> table, String column, String name) {
        for (Map<String, Object> row : table.values()) {
            if (row.get(column).equals(name)) return row;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(column, name);
        add(table, Uri.EMPTY, row);
        return row;
    }

    private static List<Map<String, Object>> members(Map<Long, List<Map<String, Object>>> table, Uri uri) {
        long id = Long.parseLong(uri.getPathSegments().get(3));
        List<Map<String, Object>> members = table.get(id);
        if (members == null) table.put(id, members = new ArrayList<>());
        return members;
    }

    /**
     * The rows that a selection of the form "column=?" or "column = number" picks; no selection
     * picks all of them.
     */
    private static List<Map<String, Object>> select(List<Map<String, Object>> rows, String selection, String[] args) {
        if (selection == null) return rows;
        Matcher matcher = EQUALITY.matcher(selection);
        // Only one equality of a column with "?" or an integer is understood, and only the first
        // argument is read; the real provider accepts any SQL WHERE clause, so a selection with
        // AND, LIKE or several arguments throws here instead.
        if (!matcher.matches()) throw new IllegalArgumentException("Unsupported selection " + selection);
        String value = matcher.group(2).equals("?") ? args[0] : matcher.group(2);
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (value.equals(String.valueOf(row.get(matcher.group(1))))) picked.add(row);
        }
        return picked;
    }

    private static int count(Iterable<Map<String, Object>> rows, String column, Object value) {
        int count = 0;
        for (Map<String, Object> row : rows) if (value.equals(row.get(column))) count++;
        return count;
    }

    private static void removeWhere(List<Map<String, Object>> rows, String column, Object value) {
        for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext(); ) {
            if (value.equals(it.next().get(column))) it.remove();
        }
    }
}
