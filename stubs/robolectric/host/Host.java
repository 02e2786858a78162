/*
 * The host's part under Robolectric, shared by the start and the tests: it registers the media
 * store stand-in filled from stubs/data/library.tsv, tells the player each song's duration, starts
 * the web stand-in and points both API settings at it, creates MusicService and hands its binder
 * to bindService (Robolectric creates no service by itself), and launches MainActivity.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.MusicService;
import com.ms.musicplayer.Utils.ArtistImageFetcher;

import org.jmusixmatch.MusixMatch;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class Host {

    public static final File LIBRARY = new File("stubs/data/library.tsv");
    public static final File WEB = new File("stubs/web");

    public static MediaStoreStandIn mediaStore;
    public static WebStandIn web;

    private Host() {
    }

    /** Sets up the host for a run and answers the created MusicService. */
    public static MusicService setUp() throws IOException {
        final Application app = RuntimeEnvironment.getApplication();
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        fill(app.getContentResolver());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            for (String path : mediaStore.paths()) {
                if (DataSource.toDataSource(app, Uri.parse(path)).equals(dataSource)) {
                    // The player's duration comes from the library row rather than the file,
                    // unlike a real player, which reads it from the audio; fill creates every song
                    // file empty.
                    return new ShadowMediaPlayer.MediaInfo(mediaStore.durationOf(path), 0);
                }
            }
            return null;
        });
        if (web == null) web = WebStandIn.start(WEB);
        System.setProperty(MusixMatch.API_ROOT, web.root() + "/ws/1.1");
        System.setProperty(ArtistImageFetcher.ARTIST_API_ROOT, web.root());

        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // The binder comes from calling onBind directly with a null intent and is handed to
        // Robolectric, rather than the system creating the service and binding it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }

    /** Launches MainActivity and lets the main looper run until it is idle. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the window shows, one a line: views that are visible and on the screen. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Loads the sample library: songs (their files made under external storage), genres, playlists, folders. */
    private static void fill(ContentResolver resolver) throws IOException {
        File root = Environment.getExternalStorageDirectory();
        Map<String, String> art = new HashMap<>();
        Map<String, Uri> genres = new HashMap<>();
        Map<String, Long> songIds = new HashMap<>();
        for (String line : Files.readAllLines(LIBRARY.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("art")) art.put(f[1], new File(f[2]).getAbsolutePath());
        }
        for (String line : Files.readAllLines(LIBRARY.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("song")) {
                File file = new File(root, f[5]);
                file.getParentFile().mkdirs();
                file.createNewFile();
                ContentValues song = new ContentValues();
                song.put("title", f[1]);
                song.put("artist", f[2]);
                song.put("album", f[3]);
                song.put("duration", Integer.parseInt(f[4]));
                song.put("_data", file.getAbsolutePath());
                if (art.containsKey(f[3])) song.put("album_art", art.get(f[3]));
                long id = Long.parseLong(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song).getLastPathSegment());
                songIds.put(f[1], id);
                if (!f[6].isEmpty()) {
                    if (!genres.containsKey(f[6])) {
                        ContentValues genre = new ContentValues();
                        genre.put("name", f[6]);
                        genres.put(f[6], resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genre));
                    }
                    ContentValues member = new ContentValues();
                    member.put("audio_id", id);
                    resolver.insert(Uri.withAppendedPath(genres.get(f[6]), "members"), member);
                }
            } else if (f[0].equals("playlist")) {
                ContentValues playlist = new ContentValues();
                playlist.put("name", f[1]);
                Uri members = Uri.withAppendedPath(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist), "members");
                int order = 0;
                for (String title : f[2].split(",")) {
                    ContentValues member = new ContentValues();
                    member.put("audio_id", songIds.get(title));
                    member.put("play_order", order++);
                    resolver.insert(members, member);
                }
            } else if (f[0].equals("folder")) {
                new File(root, f[1]).mkdirs();
            }
        }
    }
}
