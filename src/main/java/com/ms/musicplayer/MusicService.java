/*
 * Runs music playback as a bound Android service: a MediaPlayer plays one entry of a shared song
 * list at a time, and bass boost, virtualizer and loudness effects are attached to its audio
 * session. Clients bind through MusicBinder, hand over the list with setList, pick an index with
 * setSong and call playSong. Preparation is asynchronous, and onPrepared starts playback once
 * audio focus is granted. Each playback change is pushed out as a local broadcast for the screens
 * and as a media-style notification with MediaSession metadata. Notification buttons, headset
 * events and session transport controls all route back into the same pause, resume, next and
 * previous methods. onDestroy releases the player, effects and session and saves the repeat and
 * shuffle flags.
 */
package com.ms.musicplayer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ms.musicplayer.Utils.SharedPrefs;
import com.ms.musicplayer.Utils.Song;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The service is its own listener for player preparation, errors and completion and for audio
 * focus changes, so all of those callbacks read and change the fields below.
 */
public class MusicService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * The NOTIFY_ actions are fired by the notification buttons, registered in the filter built in
     * onCreate and mapped by HeadsetBroadcastReceiver; DELETE_INTENT is sent when the notification
     * is dismissed.
     */
    public static final String DELETE_INTENT = "com.widefide.musicplayer.DELETE";
    public static final String NOTIFY_PREVIOUS = "com.widefide.musicplayer.PREV";
    public static final String NOTIFY_NEXT = "com.widefide.musicplayer.NEXT";
    public static final String NOTIFY_PLAYPAUSETOGGLE = "com.widefide.musicplayer.PLAY";
    /**
     * Action of the local broadcast built by sendResult; listeners read the song extras and a
     * playPauseInt of 1 for playing or 0 otherwise.
     */
    public static final String MP_Result = "com.widefide.musicplayer.MusicService.REQUEST_PROCESSED";

    /**
     * Static, so the queue can be reached without a bound instance; it holds the caller's list
     * object itself, and prepareAndClearResources empties it and drops the reference.
     */
    public static ArrayList<Song> songs;
    /**
     * Filled in by initMusicPlayer from the player; the audio effects attach to this id, so it
     * must be set before they are created.
     */
    public static int audioSessionId;

    private final String TAG = MusicService.class.getCanonicalName();
    /**
     * Set by buildNotification once a builder has been made.
     */
    private boolean notificationShown = false;
    /**
     * Index into songs of the track to load; nextSong and prevSong wrap it around both ends of the
     * list.
     */
    public int songPosn;
    public boolean shuffleOn, repeatOne;
    public MediaSessionCompat mediaSession;
    NotificationCompat.Builder builder;
    Notification notification;
    Bitmap albumArtBMP;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private LoudnessEnhancer loudnessEnhancer;
    private HeadsetBroadcastReceiver headsetBroadcastReceiver;
    private AudioManager manager;
    private ComponentName mediaButtonReceiver;
    private MediaPlayer player;
    private LocalBroadcastManager broadcastManager;
    /**
     * playPauseInt mirrors the player as 1 or 0 for the broadcast; seekPos keeps the last
     * requested position and is reset to 0 for each new track.
     */
    private int seekPos, playPauseInt;
    private int songDuration;
    private long currentSongId, albumId;
    private String songTitle, artistName;
    private final IBinder musicBind = new MusicBinder();
    private Uri albumArtUri;
    private boolean ongoingTask = false;
    /**
     * Set from the moment a track is handed to the player until a pause or stop; transient focus
     * losses leave it set, so regaining focus can resume playback.
     */
    private boolean isSongPlaying = false;
    private int playButtonResId;
    /**
     * Preference keys, prefixed with the class name, under which the effect switches and strengths
     * are stored and read back in onCreate.
     */
    public static final String
            BASSBOOST_STRENGTH = MusicService.class.getCanonicalName() + ".BASSBOOST_STRENGTH",
            VIRTUALIZER_STRENGTH = MusicService.class.getCanonicalName() + ".VIRTUALIZER_STRENGTH",
            LOUDNESS_STRENGTH = MusicService.class.getCanonicalName() + ".LOUDNESS_STRENGTH",
            IS_BASSBOOST_ON = MusicService.class.getCanonicalName() + ".IS_BASSBOOST_ON",
            IS_VIRTUALIZER_ON = MusicService.class.getCanonicalName() + ".IS_VIRTUALIZER_ON",
            IS_LOUDNESS_ON = MusicService.class.getCanonicalName() + ".IS_LOUDNESS_ON";
    /**
     * Keys for the repeat and shuffle flags, read in onCreate and written in
     * prepareAndClearResources.
     */
    private static final String IS_SHUFFLE_ON = "isShuffleOn";
    private static final String IS_REPEAT_ON = "isRepeatOn";


    @Override
    public void onCreate() {
        super.onCreate();
        headsetBroadcastReceiver = new HeadsetBroadcastReceiver();

        //init songPosition
        songPosn = 0;
        // initMusicPlayer needs this player and sets audioSessionId, so both steps must come
        // before the effect constructors below.
        player = new MediaPlayer();
        manager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        initMusicPlayer();
        //AudioEffects
        try {
            // Priority 0 on the player's session; on a device lacking one of the effects the
            // constructor throws, the catch logs it, and the effect fields not yet assigned stay
            // null, which the ON/OFF setters and getVirtualizerStrength check for.
            bassBoost = new BassBoost(0, audioSessionId);
            virtualizer = new Virtualizer(0, audioSessionId);
            loudnessEnhancer = new LoudnessEnhancer(audioSessionId);

            bassBoost.setEnabled(SharedPrefs.getBoolean(getApplicationContext(), MusicService.IS_BASSBOOST_ON, false));
            virtualizer.setEnabled(SharedPrefs.getBoolean(getApplicationContext(), MusicService.IS_VIRTUALIZER_ON, false));
            loudnessEnhancer.setEnabled(SharedPrefs.getBoolean(getApplicationContext(), MusicService.IS_LOUDNESS_ON, false));
            int
                    bassboostStrength = SharedPrefs.getInt(getApplicationContext(),
                    MusicService.BASSBOOST_STRENGTH, 0),
                    virtualizerStrength = SharedPrefs.getInt(getApplicationContext(),
                            MusicService.VIRTUALIZER_STRENGTH, 0),
                    loudnessStrength = SharedPrefs.getInt(getApplicationContext(),
                            MusicService.LOUDNESS_STRENGTH, 0);

            // Stored strengths default to 0; the short cast fits the 0 to 1000 range that
            // BassBoost and Virtualizer take.
            bassBoost.setStrength((short) bassboostStrength);
            virtualizer.setStrength((short) virtualizerStrength);
            loudnessEnhancer.setTargetGain(loudnessStrength);
            //Lollipop Specific
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                virtualizer.forceVirtualizationMode(Virtualizer.VIRTUALIZATION_MODE_BINAURAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        shuffleOn = SharedPrefs.getBoolean(getApplicationContext(), IS_SHUFFLE_ON, false);
        repeatOne = SharedPrefs.getBoolean(getApplicationContext(), IS_REPEAT_ON, false);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        mediaButtonReceiver = new ComponentName(getPackageName(), HeadsetBroadcastReceiver.class.getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiver);
        // The session must exist before setMediaData can set its flags, metadata and callback; at
        // this point no track is loaded, so title and artist are still null.
        mediaSession = new MediaSessionCompat(getApplicationContext(), TAG);

        setMediaData();



        // The notification button actions share this filter with the headset and noisy-audio
        // events, so one receiver instance gets them all until onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(NOTIFY_PLAYPAUSETOGGLE);
        intentFilter.addAction(NOTIFY_PREVIOUS);
        intentFilter.addAction(NOTIFY_NEXT);

        registerReceiver(headsetBroadcastReceiver, intentFilter);

    }


    /**
     * A partial wake lock keeps the CPU running with the screen off during playback; all three
     * player listeners point back at this service.
     */
    public void initMusicPlayer() {
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        audioSessionId = player.getAudioSessionId();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    /**
     * Stores the reference, so later changes the caller makes to the list are seen here.
     */
    public void setList(ArrayList<Song> theSongs) {
        songs = theSongs;
    }

    /**
     * Returned by onBind so a client in the same process can call the service's methods directly.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }


    /**
     * reset returns the player to idle, which setDataSource needs before a new track. songPosn
     * must be a valid index into the given list or get throws. Playback itself starts in
     * onPrepared, and isSongPlaying is set now to record that play was requested.
     */
    public void playSong(ArrayList<Song> songs) {
        player.reset();
        seekPos = 0;

        Song playSong = songs.get(songPosn);
        currentSongId = playSong.getId();

        songDuration = playSong.getDuration();
        albumId = playSong.getAlbumId();
        songTitle = playSong.getTitle();
        artistName = playSong.getArtist();
        String trackData = playSong.getSongData();

        try {
            player.setDataSource(getApplicationContext(), Uri.parse(trackData));
            player.prepareAsync();
            isSongPlaying = true;

        } catch (Exception e) {
            e.printStackTrace();
            // Tells the screens that this song is not playing
            sendBroadcast();
        }

    }

    /**
     * Valid only when the player holds a data source and is not yet prepared; onPrepared then
     * starts it.
     */
    public void prepareAsync() {
        player.prepareAsync();
    }

    /**
     * Does nothing unless the player is actually playing, so a repeated pause sends no broadcast
     * and no notification update.
     */
    public void pauseSong() {
        if (player.isPlaying()) {
            player.pause();
            isSongPlaying = false;
            updateNotification();
            sendBroadcast();
        }
    }

    /**
     * Audio focus is requested first; if it is refused or the player is already playing, nothing
     * changes. The notification, the session callback, the headset hook and focus gains all call
     * this.
     */
    public void resumeSong() {
        if (checkAudioFocus()) {
            if (!player.isPlaying()) {
                player.start();
                updateNotification();
                isSongPlaying = true;
                sendBroadcast();
            }
        }
    }

    /**
     * Steps forward with wrap-around: with 5 songs, index 4 becomes 5, equals the size, and resets
     * to 0. Without a list nothing happens.
     */
    public void nextSong() {
        if (songs != null) {
            songPosn++;
            if (songPosn == songs.size()) songPosn = 0;
            playSong(songs);
        }
    }

    /**
     * Pauses at the start of the song rather than stopping the player, so that a later
     * resumeSong can start it again without preparing it anew.
     */
    public void stop() {
        if (player != null) {
            if (player.isPlaying()) player.pause();
            player.seekTo(0);
            isSongPlaying = false;
            updateNotification();
        }
    }

    /**
     * With 5 songs, index 0 becomes -1 and wraps to 4; without a list the user is asked to pick a
     * song.
     */
    public void prevSong() {
        if (songs != null) {
            songPosn--;
            if (songPosn < 0) songPosn = songs.size() - 1;
            playSong(songs);
        } else Toast.makeText(getApplicationContext(), "Select a song", Toast.LENGTH_SHORT).show();
    }

    /**
     * Position in milliseconds; it is remembered even after the player has been released.
     */
    public void seekSong(int position) {
        seekPos = position;
        if (player != null) player.seekTo(seekPos);
    }

    /**
     * Returns 0 after prepareAndClearResources has released the player.
     */
    public int currentSeekPos() {
        int currPos = 0;
        if (player != null) currPos = player.getCurrentPosition();
        return currPos;
    }

    public boolean isPlaying() {
        if (player != null && player.isPlaying()) {
            return true;
        }
        return false;
    }

    public boolean isShuffleOn() {
        return shuffleOn;
    }

    public boolean isRepeatOne() {
        return repeatOne;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffleOn = shuffle;
    }

    public void setRepeat(boolean repeat) {
        this.repeatOne = repeat;
        // A song that loops under repeat one stops looping when repeat is turned off
        if (player != null) player.setLooping(repeat);
    }

    /**
     * Only sets the index; playSong must follow for the new track to load.
     */
    public void setSong(int trackIndex) {
        songPosn = trackIndex;
    }

    /**
     * Applies the switch and saves it under IS_BASSBOOST_ON, so onCreate restores it next time;
     * nothing happens if the effect was never created.
     */
    public void setBassBoostONOFF(boolean able) {
        if (bassBoost != null) {
            if (able)
                bassBoost.setEnabled(true);
            else
                bassBoost.setEnabled(false);
            SharedPrefs.saveBoolean(getApplicationContext(), MusicService.IS_BASSBOOST_ON, able);
            bassBoost.getEnabled();
        }
    }

    public void setVirtualizerONOFF(boolean able) {
        if (virtualizer != null) {
            if (able)
                virtualizer.setEnabled(true);
            else
                virtualizer.setEnabled(false);
            SharedPrefs.saveBoolean(getApplicationContext(), MusicService.IS_VIRTUALIZER_ON, able);
        }
    }

    public void setLoudnessONOFF(boolean able) {
        if (loudnessEnhancer != null) {
            if (able)
                loudnessEnhancer.setEnabled(true);
            else
                loudnessEnhancer.setEnabled(false);
            SharedPrefs.saveBoolean(getApplicationContext(), MusicService.IS_LOUDNESS_ON, able);
        }
    }

    /**
     * The strength is not written to preferences here, although onCreate reads it from
     * BASSBOOST_STRENGTH. A null effect or an unsupported strength throws and is only logged.
     */
    public void setBassboostStrength(int strength) {
        try {
            bassBoost.setStrength((short) strength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVirtualizerStrength(int strength) {
        try {
            virtualizer.setStrength((short) strength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LoudnessEnhancer takes its target gain in millibels, and the int is passed without a cast.
     */
    public void setLoudnessStrength(int strength) {
        try {
            loudnessEnhancer.setTargetGain(strength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports 0 when the virtualizer could not be created.
     */
    public int getVirtualizerStrength() {
        int strength = 0;
        if (virtualizer != null)
            strength = virtualizer.getRoundedStrength();
        return strength;
    }

    /**
     * Cleanup comes first, so the seek position is read from a live player before stopSelf leads
     * to onDestroy; the null checks there then skip the already released player and session.
     */
    public void stopMusicPlayer() {
        //Clear up the resources and GC associated with the MusicPlayer
        prepareAndClearResources();
        //Stops the MusicService
        stopSelf();
    }


    /**
     * Sends nothing after release, since player is then null.
     */
    public void sendBroadcast() {
        if (player != null) {
            if (player.isPlaying()) {
                playPauseInt = 1;
            } else {
                playPauseInt = 0;
            }
            //Create and send new broadcast
            sendResult(currentSongId, albumId, songTitle, artistName, songDuration, playPauseInt);
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app's process get it;
     * currentPosInt carries songPosn so lists can mark the current row.
     */
    public void sendResult(long cSongId, long cAlbumId, String cSongName, String cArtistName, int cSongDur, int playPause) {
        Intent broadcastIntent = new Intent(MP_Result);

        broadcastIntent.putExtra("songServiceId", cSongId);
        broadcastIntent.putExtra("songServiceAlbumId", cAlbumId);
        broadcastIntent.putExtra("songServiceTrack", cSongName);
        broadcastIntent.putExtra("songServiceArtist", cArtistName);
        broadcastIntent.putExtra("songServiceDur", cSongDur);
        broadcastIntent.putExtra("playPauseInt", playPause);
        broadcastIntent.putExtra("currentPosInt", songPosn);

        broadcastManager.sendBroadcast(broadcastIntent);
    }


    /**
     * With repeatOne, looping is turned on and the track restarts; while looping stays on, the
     * player repeats by itself and this callback is not reached again until setRepeat(false)
     * clears it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (repeatOne) {
            mp.setLooping(true);
            mp.start();
        } else {
            mp.setLooping(false);
            nextSong();
        }
    }

    /**
     * The reset puts the player back in the idle state, and the next song plays, also under
     * repeatOne: replaying the failed track would fail again. Returning true tells MediaPlayer the
     * error was handled, so onCompletion is not called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(getApplicationContext(), "Can't play this track!", Toast.LENGTH_SHORT).show();
        mp.reset();
        nextSong();

        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts only when focus is granted; otherwise the player stays prepared, so that
        // resumeSong can start it. The broadcast and notification are refreshed either way.
        if (checkAudioFocus()) mp.start();

        sendBroadcast();
        updateNotification();
    }


    /**
     * Album art and session metadata update right away. The notification is rebuilt 500 ms later
     * on a Handler bound to the calling thread's Looper, unless the service is gone by then. Both
     * branches do the same work.
     */
    private void updateNotification() {
        // Art is loaded before setMediaData because the session metadata carries the bitmap.
        updateAlbumArtBMP();
        setMediaData();
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          // The service may have been destroyed meanwhile
                                          if (mediaSession == null) return;
                                          if (!notificationShown) {
                                              buildNotification();
                                              onEachUpdate();
                                          } else {
                                              buildNotification();
                                              onEachUpdate();
                                          }
                                      }
                                  },
                500);
    }

    /**
     * Must run after buildNotification, which creates builder. Posting under id 1 replaces the
     * previous notification each time; it is ongoing while playing, so it can't be swiped away,
     * while a paused one can be dismissed, which fires DELETE_INTENT.
     */
    private void onEachUpdate() {
        builder.setContentTitle(songTitle)
                .setContentText(artistName)
                .setLargeIcon(albumArtBMP);

        if (isPlaying()) {
            playButtonResId = R.drawable.ic_pause_24dp;
            builder.setOngoing(true);
        } else {
            playButtonResId = R.drawable.ic_play_24dp;
            builder.setOngoing(false);
        }
        builder.setColor(getResources().getColor(R.color.appMain));

        notification = builder.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.notify(1, notification);
    }

    /**
     * A fresh builder each time. Actions are added as previous, play/pause, next, so compact-view
     * index 1 is the play/pause button, and the session token links the notification to
     * mediaSession.
     */
    private void buildNotification() {
        builder = new NotificationCompat.Builder(getApplicationContext());

        Intent musicPlayerIntent = new Intent(this, MainActivity.class);
        musicPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent musicPlayerPendingIntent =
                PendingIntent.getActivity(this, 0, musicPlayerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        playButtonResId = isPlaying() ? R.drawable.ic_pause_24dp : R.drawable.ic_play_24dp;

        builder.setSmallIcon(R.mipmap.small_image)
                .addAction(R.drawable.ic_skip_previous, "", retrievePlaybackAction(NOTIFY_PREVIOUS))
                .addAction(playButtonResId, "", retrievePlaybackAction(NOTIFY_PLAYPAUSETOGGLE))
                .addAction(R.drawable.ic_skip_next, "", retrievePlaybackAction(NOTIFY_NEXT))
                .setWhen(0)
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(1)
                        .setMediaSession(mediaSession.getSessionToken()))
                .setDeleteIntent(retrievePlaybackAction(DELETE_INTENT))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(musicPlayerPendingIntent);

        notificationShown = true;
    }

    /**
     * All three share request code 0, but their actions differ, so Android keeps them as separate
     * PendingIntents.
     */
    private PendingIntent retrievePlaybackAction(String action) {
        Intent toggleIntent = new Intent(action);
        return PendingIntent.getBroadcast(this, 0, toggleIntent, 0);
    }

    /**
     * The key code doubles as request code so that each key gets its own PendingIntent despite the
     * shared action; setPackage limits the broadcast to this app.
     */
    public static PendingIntent getActionIntent(Context context, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(context.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return PendingIntent.getBroadcast(context, keyCode, intent, 0);
    }

    /**
     * No usable bitmap gives dark gray; a bitmap with no dark vibrant swatch falls back to the
     * app's main color. Palette runs synchronously, so each call scans the whole bitmap.
     */
    public int currentColor() {
        int defRes = getResources().getColor(R.color.appMain), defReturn = Color.DKGRAY;
        if (albumArtBMP != null && !albumArtBMP.isRecycled()) {
            Palette.Swatch swatch = Palette.from(albumArtBMP).generate().getDarkVibrantSwatch();
            return swatch != null ? swatch.getRgb() : defRes;
        } else return defReturn;
    }


    /**
     * Swiping the app from recents ends the service too, which leads to onDestroy and its cleanup.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    /**
     * Unregistering pairs with registerReceiver in onCreate; focus is given back before the player
     * and session are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(headsetBroadcastReceiver);
        manager.abandonAudioFocus(this);
        prepareAndClearResources();
    }

    /**
     * This asks for AUDIOFOCUS_GAIN, focus for an unknown length of playback, on every call and
     * registers this service as the focus listener.
     */
    private boolean checkAudioFocus() {
        //Request audio focus
        int result = manager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Static and named as the media button component, so the system can create it without a
     * service instance; it reaches the running service through MainActivity.musicService.
     */
    public static class HeadsetBroadcastReceiver extends BroadcastReceiver {
        private String TAG = HeadsetBroadcastReceiver.class.getCanonicalName();
        MusicService musicService;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // With no running service this is null, the calls below throw, and the catch at
                // the end only logs it, so the event is dropped.
                musicService = MainActivity.musicService;
                String intentAction = intent.getAction();
                // Noisy audio, such as headphones being unplugged, pauses playback; the action
                // then matches none of the checks below.
                if (intentAction.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                    musicService.pauseSong();
                }

                if (intentAction.equals(NOTIFY_PLAYPAUSETOGGLE)) {
                    if (musicService.isPlaying())
                        musicService.pauseSong();
                    else musicService.resumeSong();
                } else if (intentAction.equals(NOTIFY_NEXT))
                    musicService.nextSong();
                else if (intentAction.equals(NOTIFY_PREVIOUS))
                    musicService.prevSong();

                // Only the headset hook key is handled, as a play/pause toggle; other key codes
                // are ignored.
                if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            if (musicService.isPlaying()) musicService.pauseSong();
                            else musicService.resumeSong();

                            break;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, e.getStackTrace().toString());
            }
        }
    }

    /**
     * handleIntent passes media button key events carried by the start intent to the session's
     * callback.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Losses pause the player directly instead of through pauseSong, so isSongPlaying stays set,
     * no broadcast is sent and the notification keeps its old state.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        //Notify the player about the change in audio focus
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                try {
                    player.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                try {
                    player.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //Lost focus for an unbounded amount of time: pause playback
            case AudioManager.AUDIOFOCUS_LOSS:
                //Invalidate our MediaSession
                if (mediaSession != null) mediaSession.setActive(false);
                try {
                    player.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            //Gained focus of the audio playback
            case AudioManager.AUDIOFOCUS_GAIN:
                // Only a track that was playing before the loss resumes, and only on Lollipop and
                // newer.
                if (isSongPlaying) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            resumeSong();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //Re-enable the media session
                if (mediaSession != null) mediaSession.setActive(true);
                break;
            // These gain cases call resumeSong without checking isSongPlaying.
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                try {
                    resumeSong();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                try {
                    resumeSong();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                try {
                    resumeSong();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Nothing is set below Lollipop or before the session exists. Each call replaces the playback
     * state, flags, metadata and callback and reactivates the session.
     */
    public void setMediaData() {
        if (mediaSession != null) {
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, songTitle);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artistName);
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, albumArtBMP);
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArtBMP);

                // Set the playback state
                playbackstateBuilder
                        .setActions(
                                PlaybackStateCompat.ACTION_SEEK_TO |
                                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                        PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP |
                                        PlaybackStateCompat.ACTION_PAUSE |
                                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
                mediaSession.setPlaybackState(playbackstateBuilder.build());

                // Specify the flags
                mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                        | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                // Reactivating here also undoes the setActive(false) from a permanent focus loss
                // whenever the notification is updated.
                mediaSession.setActive(true);

                mediaSession.setMetadata(metadataBuilder.build());
                mediaSession.setCallback(new mediaCallback());
            }
        }
    }

    /**
     * Routes MediaSession transport controls, including media button events forwarded by
     * onStartCommand, to the service's own playback methods.
     */
    protected class mediaCallback extends MediaSessionCompat.Callback {
        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);

        }

        @Override
        public void onPause() {
            super.onPause();
            pauseSong();
        }

        @Override
        public void onPlay() {
            super.onPlay();
            resumeSong();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            nextSong();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            prevSong();

        }

        @Override
        public void onStop() {
            super.onStop();
            stop();

        }

        @Override
        public void onSeekTo(long position) {
            super.onSeekTo(position);
            // The position in milliseconds is narrowed to int, which covers positions up to about
            // 24 days.
            seekSong((int) position);
        }
    }

    private void updateAlbumArtBMP() {
        albumArtUri =
                ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        try {
            if (albumArtUri != null)
                albumArtBMP = MediaStore.Images.Media.getBitmap(getContentResolver(), albumArtUri);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            albumArtBMP = BitmapFactory.decodeResource(getResources(), R.drawable.albumart);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is saved before release, since a released player can't be queried; nulling
     * player and mediaSession makes later calls skip them.
     */
    private void prepareAndClearResources() {
        if (player != null) {
            SharedPrefs.saveInt(getApplicationContext(), getString(R.string.shared_int_seekpos), player.getCurrentPosition());
            player.release();
            player = null;
        }

        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }

        if (virtualizer != null) {
            virtualizer.release();
        }
        if (bassBoost != null) bassBoost.release();


        if (loudnessEnhancer != null) loudnessEnhancer.release();

        //save to preferences after app closes
        SharedPrefs.saveBoolean(getApplicationContext(), IS_REPEAT_ON, repeatOne);
        SharedPrefs.saveBoolean(getApplicationContext(), IS_SHUFFLE_ON, shuffleOn);
        // Playback is recorded as stopped for the next launch.
        SharedPrefs.saveBoolean(getApplicationContext(), "isMusicPlaying", false);

        //Removes the service from the foreground state
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);

        // songs is the list object passed to setList, so clearing it empties the caller's list as
        // well.
        if (songs != null) {
            songs.clear();
            songs = null;
        }

    }
}
