/*
 * Tests MusicService's controls outside the Now Playing screen: notification actions, the
 * noisy-audio and headset broadcasts, media session callbacks, audio focus, what happens at the
 * end of a song, playback errors and saving on destroy. Setup plays Morning Light from the Songs
 * tab and makes the private player's shadow fail on calls made in a wrong state. playing maps the
 * player's data source back to a song title. Each test sends an intent or calls a callback, runs
 * Host.idle or Screens.wait, and then checks the state. Song lengths in milliseconds set the waits
 * at the end of a track.
 */
package com.ms.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ms.musicplayer.Utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

/**
 * The player service's own controls, with a song of the Songs tab playing.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private Context app;
    private MusicService service;

    @Before
    public void playTheFirstSong() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = Host.setUp();
        MainActivity activity = Host.launch().get();
        Screens.tapRow((ListView) activity.findViewById(R.id.songsListView), 0);
        // a call in a wrong state fails as on a device
        shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "player")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    }

    private String playing() {
        // Reads the private player field by reflection; if no song's path matches the data source,
        // the method returns null.
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        for (int i = 0; i < MusicService.songs.size(); i++) {
            String path = MusicService.songs.get(i).getSongData();
            // Converts each path into a DataSource, the same form the shadow records, so equal
            // URIs compare as equal.
            if (DataSource.toDataSource(app, Uri.parse(path)).equals(shadowOf(player).getDataSource())) {
                return MusicService.songs.get(i).getTitle();
            }
        }
        return null;
    }

    @Test
    public void theNotificationShowsTheSongAndItsActionsActOnThePlayer() throws Exception {
        // The notification is read after 600 ms have passed since the song started.
        Screens.wait(Duration.ofMillis(600));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is checked; its title and text carry the song and the artist.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Morning Light", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Amber Coast", notification.extras.getString(Notification.EXTRA_TEXT));
        // Three actions, which the sends below show to be 0 previous, 1 play/pause and 2 next.
        assertEquals(3, notification.actions.length);

        // Sending action 1 twice pauses and then resumes; action 2 then moves to Paper Boats, and
        // action 0 goes back to Morning Light.
        notification.actions[1].actionIntent.send();
        Host.idle();
        assertFalse(service.isPlaying());
        notification.actions[1].actionIntent.send();
        Host.idle();
        assertTrue(service.isPlaying());
        notification.actions[2].actionIntent.send();
        Host.idle();
        assertEquals("Paper Boats", playing());
        notification.actions[0].actionIntent.send();
        Host.idle();
        assertEquals("Morning Light", playing());
    }

    @Test
    public void becomingNoisyPausesAndTheHeadsetButtonToggles() {
        // ACTION_AUDIO_BECOMING_NOISY is the system broadcast sent when audio output is about to
        // move to the speaker, for example when headphones are unplugged; the service must pause
        // on it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.idle();
        assertFalse(service.isPlaying());

        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Each KEYCODE_HEADSETHOOK down event sent in ACTION_MEDIA_BUTTON toggles between play and
        // pause.
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        app.sendBroadcast(button);
        Host.idle();
        assertTrue(service.isPlaying());
        app.sendBroadcast(button);
        Host.idle();
        assertFalse(service.isPlaying());
    }

    /** The system hands the transport controls to the session's callback, as here. */
    private MediaSession.Callback sessionCallback() {
        // The service's mediaSession field gives the framework MediaSession object through this
        // cast.
        MediaSession session = (MediaSession) service.mediaSession.getMediaSession();
        // The session's mCallback field holds its own inner mCallback, which is the app's
        // Callback; both fields are read by reflection.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mCallback"), "mCallback");
    }

    @Test
    public void theMediaSessionsTransportControlsDriveThePlayer() {
        sessionCallback().onPause();
        Host.idle();
        assertFalse(service.isPlaying());
        sessionCallback().onPlay();
        Host.idle();
        assertTrue(service.isPlaying());
        // After seeking to 60000 ms and waiting 100 ms of playback, the position must be at least
        // 60000.
        sessionCallback().onSeekTo(60000);
        Screens.wait(Duration.ofMillis(100));
        assertTrue(service.currentSeekPos() >= 60000);
        sessionCallback().onSkipToNext();
        Host.idle();
        assertEquals("Paper Boats", playing());
        sessionCallback().onSkipToPrevious();
        Host.idle();
        assertEquals("Morning Light", playing());
        // After onStop, onPlay resumes the same song, Morning Light, and does not move on.
        sessionCallback().onStop();
        Host.idle();
        assertFalse(service.isPlaying());
        sessionCallback().onPlay();
        Host.idle();
        assertTrue(service.isPlaying());
        assertEquals("Morning Light", playing());
    }

    @Test
    public void losingAudioFocusPausesAndWithoutFocusASongWaitsForPlay() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener of the last focus request directly with AUDIOFOCUS_LOSS, as the
        // system would.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());

        // With the next focus request refused, nextSong loads Paper Boats but does not play it;
        // once focus is granted, resumeSong plays it.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        service.nextSong();
        Host.idle();
        assertFalse(service.isPlaying());
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        service.resumeSong();
        Host.idle();
        assertTrue(service.isPlaying());
        assertEquals("Paper Boats", playing());
    }

    @Test
    public void atTheEndTheNextSongPlaysOrTheSameOneWithRepeatOneAndTheLastWrapsToTheFirst() {
        // Morning Light lasts 215000 ms, so 100 ms more takes playback past its end and the next
        // song, Paper Boats, plays.
        Screens.wait(Duration.ofMillis(215000 + 100));
        assertEquals("Paper Boats", playing());
        assertTrue(service.isPlaying());

        service.setRepeat(true);
        // Paper Boats lasts 187000 ms (03:07), and with repeat-one on it starts again at its end.
        Screens.wait(Duration.ofMillis(187000 + 100));
        assertEquals("Paper Boats", playing());
        assertTrue(service.isPlaying());

        service.setRepeat(false);
        // With repeat off, the end of Paper Boats moves on to Quiet Streets.
        Screens.wait(Duration.ofMillis(187000 + 100));
        assertEquals("Quiet Streets", playing());

        // From the last index, size() - 1, nextSong wraps round to index 0, Morning Light.
        service.setSong(MusicService.songs.size() - 1);
        service.nextSong();
        Host.idle();
        assertEquals("Morning Light", playing());
    }

    @Test
    public void aSongThatFailsShowsTheNoticeAndTheNextOnePlaysAlsoUnderRepeatOne() {
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        // An unknown error on Morning Light shows the toast and skips to Paper Boats, which then
        // plays.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Host.idle();
        assertEquals("Can't play this track!", ShadowToast.getTextOfLatestToast());
        assertEquals("Paper Boats", playing());
        assertTrue(service.isPlaying());

        // Repeat-one does not replay a failed song; the error still moves on, to Quiet Streets.
        service.setRepeat(true);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Host.idle();
        assertEquals("Quiet Streets", playing());
        assertTrue(service.isPlaying());
    }

    @Test
    public void onDestroyTheSeekPositionAndRepeatAreSaved() {
        // Seeks to 42000 ms and waits briefly, so the position read afterwards reflects the seek.
        service.seekSong(42000);
        service.setRepeat(true);
        Screens.wait(Duration.ofMillis(100));
        int position = service.currentSeekPos();
        // onDestroy is called directly; afterwards the position must be stored under
        // shared_int_seekpos and repeat under isRepeatOn.
        service.onDestroy();

        assertEquals(position, SharedPrefs.getInt(app, app.getString(R.string.shared_int_seekpos), 0));
        assertTrue(SharedPrefs.getBoolean(app, "isRepeatOn", false));

        // the notification update still pending from the song's start is dropped
        Screens.wait(Duration.ofMillis(500));
        // Notification id 1 must still be absent after the 500 ms wait.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }
}
