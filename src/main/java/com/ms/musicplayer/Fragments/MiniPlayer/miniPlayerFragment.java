/*
 * Shows the current track's title, artist and album art in a small player bar with a play/pause
 * button, and tints the bar, tabs, toolbar and pager with a colour taken from the album art. Track
 * data arrives in one of two ways: a call to songChange with a list and a position, or a local
 * broadcast with the MusicService.MP_Result action whose extras overwrite the fields. Both paths
 * end in setInfo, which looks up the views again and refreshes them. Play and pause are passed to
 * the host activity through Communicator, and tapping the bar opens NowPlayingFragment with the
 * current fields.
 */
package com.ms.musicplayer.Fragments.MiniPlayer;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ms.musicplayer.Fragments.NowPlaying.NowPlayingFragment;
import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.MusicService;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Utils.ColorAnimation;
import com.ms.musicplayer.Utils.Communicator;
import com.ms.musicplayer.Utils.Song;

import java.util.ArrayList;

public class miniPlayerFragment extends Fragment {
    private long albumId;
    private long songId;
    private int songDur;
    private String songNameString;
    private String artistNameString;
    private TextView songName;
    private TextView artistName;
    private ImageButton playButton;
    private ImageView albumArt;
    private RelativeLayout mainLayout;
    private boolean pause = false;
    /**
     * Taken from the broadcast's "playPauseInt" extra, defaulting to 0. setInfo shows the play
     * icon only when this is 0 and the communicator reports that nothing is playing.
     */
    private int playPauseInt = 0;
    public ArrayList<Song> songs;
    private BroadcastReceiver receiver;
    /**
     * Index of the current song, set by songChange or by the broadcast's "currentPosInt" extra,
     * and passed on to NowPlayingFragment.
     */
    private int songPosn;

    private Communicator communicator;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private AnimatedVectorDrawable playToPause;
    private AnimatedVectorDrawable pauseToPlay;

    private static final String TAG = "miniPlayerFrag";

    /**
     * Static and public, so every instance shares it. It is set to true when the bar is tapped.
     */
    public static boolean openNP = false;

    public miniPlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_mini_player, container, false);
        // The listener sits on the root view, so a tap anywhere on the bar outside the play button
        // opens the now-playing screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openNP = true;
                openNowPlayingFragment();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup our TextViews
        songName = (TextView) getActivity().findViewById(R.id.mini_song_name);

        artistName = (TextView) getActivity().findViewById(R.id.mini_artist_info);

        //Setup Play/Pause Button
        playButton = (ImageButton) getActivity().findViewById(R.id.mini_play_button);

        albumArt = (ImageView) getActivity().findViewById(R.id.mini_album_art);

        mainLayout = (RelativeLayout) getActivity().findViewById(R.id.miniPlayerMainLayout);

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tabLayout = MainActivity.tabLayout;


        // Create list for our songs
        songs = new ArrayList<Song>();



        // Setup a marquee effect on the title, but only when selected
        songName.setSelected(true);
        // The host activity must implement Communicator, otherwise this cast throws
        // ClassCastException.
        communicator = (Communicator) getActivity();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is chosen from the state before the toggle: if a song was playing it is
                // paused and the play icon is shown, and the reverse when it was not.
                if (communicator.isSongPlaying()) {
                    playButton.setImageResource(R.drawable.ic_play_24dp);
                    communicator.songPause();
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_24dp);
                    communicator.songResume();
                }
            }
        });


        // The receiver is only created here, so registering it in onStart relies on
        // onActivityCreated having run first.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For the numeric extras the current value is the default, so a broadcast without
                // them keeps the previous track data. The two strings become null if missing, and
                // playPauseInt and songPosn fall back to 0.
                albumId = intent.getLongExtra("songServiceAlbumId", albumId);
                songId = intent.getLongExtra("songServiceId", songId);
                songDur = intent.getIntExtra("songServiceDur", songDur);

                songNameString = intent.getStringExtra("songServiceTrack");
                artistNameString = intent.getStringExtra("songServiceArtist");
                playPauseInt = intent.getIntExtra("playPauseInt", 0);
                songPosn = intent.getIntExtra("currentPosInt", 0);

                setInfo();



            }
        };



    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onStart(){
        super.onStart();

        // The receiver is registered in onStart and unregistered in onStop, so the bar only
        // receives updates while it is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter(MusicService.MP_Result));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps title, artist and album id across recreation under the keys "songTitle",
        // "artistName" and "albumId".
        savedInstanceState.putString("songTitle", songNameString);
        savedInstanceState.putString("artistName", artistNameString);
        savedInstanceState.putLong("albumId", albumId);
    }

    /**
     * position must be a valid index into songs. The given list replaces the stored one, and
     * position becomes the current position.
     */
    public void songChange(int position, ArrayList<Song> songs){

        // The caller's list replaces the stored one. get throws IndexOutOfBoundsException for an
        // invalid position before any field changes.
        this.songs = songs;

        Song song = this.songs.get(position);

        songNameString = song.getTitle();
        artistNameString = song.getArtist();
        albumId = song.getAlbumId();
        songId = song.getId();
        songDur = song.getDuration();

        songPosn = position;

        setInfo();
    }

    private void openNowPlayingFragment(){
        Bundle bundle = new Bundle();
        // These keys are the ones NowPlayingFragment receives as its arguments.
        bundle.putLong("songId", songId);
        bundle.putLong("albumId", albumId);
        bundle.putInt("songDur", songDur);
        bundle.putString("songName", songNameString);
        bundle.putString("artistName", artistNameString);
        bundle.putInt("currentPosInt", songPosn);

        NowPlayingFragment nowPlayingFragment = new NowPlayingFragment();
        nowPlayingFragment.setArguments(bundle);

        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The four animations are, in order, enter, exit, pop-enter and pop-exit, so going back
        // slides the now-playing screen down again.
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);

        transaction.replace(R.id.fragmentReplacerContainer, nowPlayingFragment);
        // Adding to the back stack makes the back button restore the previous fragment instead of
        // leaving the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void setInfo() {

        // Any exception during the lookup is swallowed, for example when getActivity() returns
        // null because the fragment is detached.
        try {
            // Setup our TextViews
            songName = (TextView) getActivity().findViewById(R.id.mini_song_name);

            artistName = (TextView) getActivity().findViewById(R.id.mini_artist_info);

            //Setup Play/Pause Button
            playButton = (ImageButton) getActivity().findViewById(R.id.mini_play_button);

            albumArt = (ImageView) getActivity().findViewById(R.id.mini_album_art);

            mainLayout = (RelativeLayout) getActivity().findViewById(R.id.miniPlayerMainLayout);

            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

            tabLayout = MainActivity.tabLayout;

            songName.setSelected(true);

            communicator = (Communicator) getActivity();

            songName.setText(songNameString);
            artistName.setText(artistNameString);
        } catch (Exception e){

        }




        // Example: playPauseInt 0 with nothing playing gives the play icon. A non-zero
        // playPauseInt, or a playing song, gives the pause icon.
        if(playPauseInt == 0 && !communicator.isSongPlaying()){
            playButton.setImageResource(R.drawable.ic_play_24dp);
        }else{
            playButton.setImageResource(R.drawable.ic_pause_24dp);
        }

        final Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");

        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

        // Glide shows the album_art placeholder until the artwork loads, and keeps it if no
        // artwork loads.
        if (albumArt != null){
                Glide.with(getActivity())
                        .load(albumArtUri)
                        .placeholder(R.mipmap.album_art)
                        .into(albumArt);
        }


        try {
            // The same URI is decoded directly into a bitmap so Palette can pick a colour. If the
            // bitmap is null or recycled, or there is no dark vibrant swatch, the colours stay as
            // they are.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), albumArtUri);
            if (bitmap != null && !bitmap.isRecycled()) {
                Palette palette = Palette.from(bitmap).generate();
                Palette.Swatch swatch = palette.getDarkVibrantSwatch();
                if (swatch != null) {
                    // The start colour is read from the bar's background, which must be a
                    // ColorDrawable. That one colour is the start point for all four views, each
                    // animated over 3000 ms.
                    final int currentColor = ((ColorDrawable) mainLayout.getBackground()).getColor();
                    final int newColor = swatch.getRgb();

                    ColorAnimation.colorAnimation(currentColor, newColor, mainLayout, 3000);
                    ColorAnimation.colorAnimation(currentColor, newColor, tabLayout, 3000);
                    ColorAnimation.colorAnimation(currentColor, newColor, toolbar, 3000);
                    ColorAnimation.colorAnimation(currentColor, newColor, MainActivity.viewPager, 3000);
                }
            }
        } catch (Exception e) {
            // When the artwork can't be read, the views fade to the app's main colour instead.
            // Failures during that fallback are swallowed.
            e.printStackTrace();

            final int currentColor = ((ColorDrawable) mainLayout.getBackground()).getColor();
            final int newColor = getResources().getColor(R.color.appMain);

            try {
                ColorAnimation.colorAnimation(currentColor, newColor, mainLayout, 3000);
                ColorAnimation.colorAnimation(currentColor, newColor, tabLayout, 3000);
                ColorAnimation.colorAnimation(currentColor, newColor, toolbar, 3000);
                ColorAnimation.colorAnimation(currentColor, newColor, MainActivity.viewPager, 3000);
            } catch (Exception e1){

            }
        }

    }
}
