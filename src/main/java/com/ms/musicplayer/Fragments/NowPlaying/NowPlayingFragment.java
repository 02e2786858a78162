/*
 * Runs the full-screen now-playing screen: a swipeable pager of album-art pages built over the
 * song list it shares with MusicService, with transport buttons, a polled seek bar, time labels
 * and lyrics. onActivityCreated reads the song passed in the arguments, finds its index, fills in
 * the text and colours, and then attaches the pager. Swiping updates the title and lyrics at once,
 * but playback changes only after the pager has been idle for 200 ms. Broadcasts from the service
 * go the other way: they move the pager to whatever song is now playing. Shuffle reorders the
 * shared list itself, so this screen and the service always see the same order.
 */
package com.ms.musicplayer.Fragments.NowPlaying;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.ms.musicplayer.Fragments.MiniPlayer.miniPlayerFragment;
import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.MusicService;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Utils.ColorAnimation;
import com.ms.musicplayer.Utils.Communicator;
import com.ms.musicplayer.Utils.CustomViewPager;
import com.ms.musicplayer.Utils.LyricsFetcher;
import com.ms.musicplayer.Utils.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import org.jmusixmatch.MusixMatch;

/**
 * The fragment is its own listener for the buttons, the seek bar and the pager, so all of that
 * input ends up in the methods below.
 */
public class NowPlayingFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "NowPlayingFragment";
    /**
     * Multiplies a colour's alpha channel in getColorWithAlpha; an opaque alpha of 255 becomes
     * Math.round(229.5), which is 230.
     */
    private static final float TRANSPARENCY = 0.9f;
    /**
     * Shows one page for each entry in songs, so a page's position is the same as the song's index
     * in that list.
     */
    public class npAdapter extends FragmentStatePagerAdapter{

        public npAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new page and leaves it in the fragment field. The "songPath" key
            // actually carries the album id, which Player_Fragment turns into an album-art URI.
            fragment = new Player_Fragment();
            Bundle args = new Bundle();
            args.putLong("songPath",songs.get(position).getAlbumId());
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            // With no list the pager has no pages, which also keeps getItem from being asked for
            // an index.
            return (songs!= null) ? songs.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

        }
    }

    private Fragment fragment;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton repeatButton;
    private ImageButton shuffleButton;
    private LinearLayout lowerLayout, songInfoLayout;
    private TextView songTitle,songArtist,lyricsTextView,currentSeekPosTV,totalSongTimeTV;
    private Communicator communicator;
    private long songId;
    /**
     * songPosn is the index of the playing song in songs, and vpPosition is the page on screen;
     * the delayed runnable starts playback only when the two differ.
     */
    private int songDuration,songPosn;
    private int playPauseInt = 0;
    private KenBurnsView kenBurnsView;
    private MusixMatch musixMatch;

    private ArrayList<Song> songs;
    /**
     * handler runs the seek bar polling; handler4pager holds the delayed playback that follows a
     * swipe.
     */
    private Handler handler,handler4pager;
    private Uri albumArtUri;
    private ImageView albumArt;

    private Toolbar toolbar;
    private long albumId;
    private BroadcastReceiver receiver;
    private String songNameString, artistNameString, albumNameString;

    private npAdapter adapter;
    private CustomViewPager pager;

    View slidingTabs,viewPager,miniPlayer,toolbarMain;

    public NowPlayingFragment() {
        // Required empty public constructor
    }



    /**
     * Runs once, then reposts itself every 100 ms until the screen's view is destroyed.
     * onStartTrackingTouch removes it so the thumb stays put during a drag, and updateInfo starts
     * it again.
     */
    private Runnable updateSeekbar = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(communicator.getCurrentPos());
            handler.postDelayed(this,100);
        }
    };

    // Plays the song of the page the user settled on, if it differs from the current one
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Swiping away and back to the playing page leaves the two indexes equal, so the song
            // is not restarted.
            if(vpPosition!=songPosn){
                communicatePlay(vpPosition);
            }

        }
    };

    private int vpPosition;
    private boolean manualScroll = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_now_playing, container, false);

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity's whole hierarchy rather than through the view
        // returned by onCreateView.
        seekBar = (SeekBar)getActivity().findViewById(R.id.seekBar_now_playing);

        prevButton = (ImageButton)getActivity().findViewById(R.id.prevButtonNP);
        playButton = (ImageButton)getActivity().findViewById(R.id.playButtonNP);
        nextButton = (ImageButton)getActivity().findViewById(R.id.nextButtonNP);
        shuffleButton = (ImageButton)getActivity().findViewById(R.id.shuffleButtonNP);
        repeatButton = (ImageButton)getActivity().findViewById(R.id.repeatButtonNP);

        toolbarMain = getActivity().findViewById(R.id.toolbar);
        toolbar = (Toolbar)getActivity().findViewById(R.id.toolbarNP);

        currentSeekPosTV = (TextView) getActivity().findViewById(R.id.currentSeekPos);
        totalSongTimeTV  = (TextView) getActivity().findViewById(R.id.totalSongTime);

        lowerLayout = (LinearLayout)getActivity().findViewById(R.id.lowerLayoutNP);
        songInfoLayout = (LinearLayout)getActivity().findViewById(R.id.songInfoLinearLayout);

        songTitle = (TextView)getActivity().findViewById(R.id.song_title_np);
        songArtist = (TextView)getActivity().findViewById(R.id.song_artist_np);
        lyricsTextView = (TextView)getActivity().findViewById(R.id.lyricsView);

        communicator = (Communicator)getActivity();

        // Copies whatever page last created its view; this is null if none has, and it does not
        // follow later pages.
        kenBurnsView = Player_Fragment.kenBurnsView;

        handler = new Handler();
        handler4pager = new Handler();
        // Holds a reference to the service's list itself, so sorting or shuffling it here reorders
        // the service's queue too.
        songs = MusicService.songs;
        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);

        ((MainActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before popping because onPause reads this flag to decide whether to show
                // the main tabs, pager and toolbar again.
                MainActivity.singlesLand = false;
                getFragmentManager().popBackStack();
            }
        });
        toolbar.setTitle(" ");
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if(actionBar!= null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        Bundle args = getArguments();

        if(args != null){
            songId = args.getLong("songId");
            albumId = args.getLong("albumId");
            songDuration = args.getInt("songDur");
            songNameString = args.getString("songName");
            artistNameString = args.getString("artistName");

            // If the id is not in the list, getSongPosn returns 0 and the pager opens at the first
            // song.
            songPosn = getSongPosn(songId);

        }
        vpPosition = songPosn;

        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

        // updateInfo uses the duration and album from the arguments. updatePageInfo then overwrites
        // those fields from the list entry at songPosn.
        updateInfo();
        updatePageInfo(songPosn);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The numeric extras fall back to the current values, but the two strings become
                // null when their extras are missing.
                albumId = intent.getLongExtra("songServiceAlbumId",albumId);
                songId = intent.getLongExtra("songServiceId",songId);
                songDuration = intent.getIntExtra("songServiceDur",songDuration);
                songNameString =  intent.getStringExtra("songServiceTrack");
                songPosn = getSongPosn(songId);
                artistNameString = intent.getStringExtra("songServiceArtist");
                updateInfo();

                try {
                    // songPosn is set before the pager moves. For example, when the service moves
                    // to index 5, onPageSelected sets vpPosition to 5 and the delayed runnable
                    // finds 5 equal to 5, so it does not restart playback.
                    pager.setCurrentItem(songPosn,true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        
        pager = (CustomViewPager) getActivity().findViewById(R.id.viewPagerNP);
        pager.setPagingEnabled(true);

        // Pages are created through this fragment's own child manager, so they go with it.
        adapter = new npAdapter(getChildFragmentManager());
        pager.setPageTransformer(true, new MainActivity.DepthPageTransformer());

        try {
            pager.setAdapter(adapter);
            // An exception while attaching the adapter or moving the pager is logged, and setup
            // carries on.
            pager.setCurrentItem(songPosn, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is added after the first setCurrentItem, so the opening page does not
        // trigger onPageSelected or a delayed play.
        pager.addOnPageChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }
    private void updateInfo() {

        // The bar's range is the song's duration, and the progress that updateSeekbar sets comes
        // from communicator.getCurrentPos().
        seekBar.setMax(songDuration);
        // The play icon shows only while nothing is playing; in every other case the pause icon
        // shows.
        if(playPauseInt == 0 && !communicator.isSongPlaying())
            playButton.setImageResource(R.drawable.ic_play_24dp);
        else
            playButton.setImageResource(R.drawable.ic_pause_24dp);

        // Example: 185000 ms gives 3 minutes and 185 - 180 = 5 seconds, so the label is "03:05".
        // Minutes are not capped, so 3900000 ms shows "65:00".
        String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(songDuration),
                TimeUnit.MILLISECONDS.toSeconds(songDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(songDuration)));
        totalSongTimeTV.setText(time);
        setAlbumArt();

        // Sets the progress right away and then starts the 100 ms repost loop.
        updateSeekbar.run();

    }

    private void setAlbumArt() {
        // Builds the album-art content URI by appending albumId to the media store's album-art
        // path.
        albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        Bitmap bitmap = null;
        try {
            // If the album has no art, this throws and control goes to the catch, which fades to
            // the app's main colour.
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), albumArtUri);

            if(bitmap!= null && !(bitmap.isRecycled())) {
                Palette palette = Palette.from(bitmap).generate();
                // Only a dark vibrant swatch changes the colour; if the palette has none, the
                // lower layout keeps its current colour.
                Palette.Swatch vSwatch = palette.getDarkVibrantSwatch();
                if(vSwatch!= null){
                    // Reading the start colour requires the background to be a ColorDrawable; any
                    // other drawable throws and falls to the catch.
                    int colorFrom = ((ColorDrawable)lowerLayout.getBackground()).getColor();
                    int colorFrom2 = ((ColorDrawable)toolbar.getBackground()).getColor();
                    int colorTo = vSwatch.getRgb();
                    // Fades the lower layout over 1000 ms to the swatch colour with its alpha
                    // scaled by TRANSPARENCY.
                    ColorAnimation.colorAnimation(colorFrom,getColorWithAlpha(colorTo,TRANSPARENCY),lowerLayout,1000);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            int colorFrom = ((ColorDrawable)lowerLayout.getBackground()).getColor();
            int colorTo = getResources().getColor(R.color.appMain);

                try {
                    ColorAnimation.colorAnimation(colorFrom, getColorWithAlpha(colorTo,TRANSPARENCY), lowerLayout, 1000);
                }
                catch (Exception e2){}
        }
        finally{
            // The palette has already been generated, so the bitmap is not needed after this
            // method and is recycled on every path.
            if(bitmap!= null)
                bitmap.recycle();
        }

    }
    private boolean isBitmapWhite(Bitmap bitmap){

        int whiteness = 0;
        int totalPixels = 0;
        float whitePercent;

        for(int i =0; i< bitmap.getHeight()/2; i++){
            for(int j =0; j< bitmap.getWidth(); j++){
                int pixel = bitmap.getPixel(i,j);
                totalPixels++;
                // -1 is the ARGB int 0xFFFFFFFF, opaque white, so only pixels that are exactly
                // white are counted.
                if(pixel == -1){
                    whiteness++;
                }
            }
        }
        whitePercent = (whiteness/totalPixels)/100;
        if(whitePercent > 30)
            return true;
        else return false;
    }

    /**
     * Keeps red, green and blue and scales only alpha; for example, 0xFF123456 with ratio 0.9
     * becomes 0xE6123456, since 230 is 0xE6.
     */
    private int getColorWithAlpha(int color,float ratio){
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha,r,g,b);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Text and lyrics follow the selected page at once; playback waits for the idle delay in
        // onPageScrollStateChanged.
        vpPosition = position;
        updatePageInfo(vpPosition);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Each new drag cancels the pending play, and each idle state schedules it again after 200
        // ms, so a quick run of swipes plays only the page the user stops on.
        if(state == ViewPager.SCROLL_STATE_DRAGGING){
            handler4pager.removeCallbacks(runnable);
        }
        else if(state == ViewPager.SCROLL_STATE_IDLE){
            handler4pager.postDelayed(runnable,200);
        }
    }
    private void communicatePlay(int position){
        // The position is set between stop and songPlay so that the service starts the chosen
        // index rather than the old one.
        communicator.stop();communicator.setsongPos(position);communicator.songPlay();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.prevButtonNP:
                // Nothing on this screen changes here; the pager and labels move only when the
                // receiver gets the service's update.
                communicator.songPrev();

                break;
            case R.id.nextButtonNP:
                communicator.songNext();

                break;
            case R.id.playButtonNP:
                // The icon is chosen from the playing state before the toggle, so it shows the
                // state after the toggle.
                if(communicator.isSongPlaying()) {
                    communicator.songPause();
                    playButton.setImageResource(R.drawable.ic_play_24dp);
                }
                else {
                    communicator.songResume();
                    playButton.setImageResource(R.drawable.ic_pause_24dp);
                }
                communicator.playButtonChange();

                break;
            case R.id.shuffleButtonNP:
                // Reorders the shared list in place. The adapter is rebuilt because the positions
                // change, and the current song is found again by id; its new index goes to the
                // service too. Turning shuffle off sorts by title; it does not restore the previous
                // order.
                if(songs != null) {
                    // Both branches rebuild the adapter, find the song by songId, and send its new
                    // index to the service, which keeps pager, fields and service in step.
                    if (communicator.isShuffleOn()) {
                        communicator.setShuffle(false);
                        // Sorting uses String.compareTo, which is case-sensitive, so titles
                        // beginning with capitals come before lowercase ones.
                        Collections.sort(songs, new Comparator<Song>() {
                            @Override
                            public int compare(Song o1, Song o2) {
                                return o1.getTitle().compareTo(o2.getTitle());
                            }
                        });
                        adapter = new npAdapter(getChildFragmentManager());
                        pager.setAdapter(adapter);
                        // The chained assignment sets both indexes to the same value, so the
                        // delayed runnable does not replay the song after the pager moves.
                        songPosn = vpPosition = getSongPosn(songId);
                        communicator.setsongPos(songPosn);
                        pager.setCurrentItem(songPosn);
                        shuffleButton.setImageResource(R.drawable.ic_shuffle_dark);
                    } else {
                        communicator.setShuffle(true);
                        Collections.shuffle(songs);
                        adapter = new npAdapter(getChildFragmentManager());
                        pager.setAdapter(adapter);
                        songPosn = vpPosition = getSongPosn(songId);
                        communicator.setsongPos(songPosn);
                        pager.setCurrentItem(songPosn);
                        shuffleButton.setImageResource(R.drawable.ic_shuffle_vector);
                    }
                }
                break;
            case R.id.repeatButtonNP:
                // Repeat switches between repeat-one and off; the icon shows the new state.
                if(communicator.isRepeatOne()){
                    communicator.setRepeat(false);
                    repeatButton.setImageResource(R.drawable.ic_repeat_vector);
                }
                else{
                    communicator.setRepeat(true);
                    repeatButton.setImageResource(R.drawable.ic_repeat_one);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Scans the whole list and keeps the last index whose id matches. For example, with ids [7, 9,
     * 7] and id 7 it returns 2; with no match, or no list, it returns 0.
     */
    private int getSongPosn(long id){
        int songPos = 0;
        if(songs!= null) {
            for (int j = 0; j < songs.size(); j++) {
                if (id == songs.get(j).getId())
                    songPos = j;
            }
        }
        else
            return 0;
        return  songPos;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is refreshed on every change, including each 100 ms poll and each drag step.
        currentSeekPosTV.setText(msTo(seekBar.getProgress()));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops polling so that the current position cannot pull the thumb back while it is being
        // dragged.
        handler.removeCallbacks(updateSeekbar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // updateInfo then starts polling again from the newly seeked position.
        communicator.songSeek(progress);
        updateInfo();

    }
    /**
     * Example: 125000 ms gives 125 s, which is 2 minutes and 5 seconds, shown as "2:05". Hours are
     * not shown, because minutes are taken modulo 60.
     */
    private String msTo(long ms){
        ms = ms/1000;
        int second = (int) ms % 60;
        int minutes = (int) (ms/60) % 60;
        String secondS = String.format("%02d", second);
        String minutesS = String.valueOf(minutes);
        String disp = minutesS + ":" + secondS;
        return disp;
    }

    public boolean isColorLight(int color) {

        // Darkness is 1 minus the weighted luminance over 255. Black gives 1 and returns true;
        // white gives 0 and returns false.
        double darkness = (1 - (((0.299 * Color.red(color)) + (0.587 * Color.green(color)) + (0.114 * Color.blue(color))) / 255));

        return !(darkness < 0.5);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the main tabs, pager, mini player and toolbar while this screen is showing;
        // onPause shows them again.
        slidingTabs = getActivity().findViewById(R.id.sliding_tabs);
        viewPager = getActivity().findViewById(R.id.pager);
        miniPlayer = getActivity().findViewById(R.id.mini_player_fragment);
        toolbarMain = getActivity().findViewById(R.id.toolbar);

        slidingTabs.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        miniPlayer.setVisibility(View.GONE);
        toolbarMain.setVisibility(View.GONE);
        // Sets the position label at once, before the seek bar's first change updates it.
        currentSeekPosTV.setText(msTo(communicator.getCurrentPos()));
        if(communicator.isShuffleOn())
            shuffleButton.setImageResource(R.drawable.ic_shuffle_vector);
        else
            shuffleButton.setImageResource(R.drawable.ic_shuffle_dark);

        if(communicator.isRepeatOne())
            repeatButton.setImageResource(R.drawable.ic_repeat_one);
        else
            repeatButton.setImageResource(R.drawable.ic_repeat_vector);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent navigation flag is set only on API 19 and up, and onPause clears it
            // again.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        // Clears the mini player's static flag so that it reflects that this screen is closing.
        miniPlayerFragment.openNP = false;
        miniPlayer = getActivity().findViewById(R.id.mini_player_fragment);
        miniPlayer.setVisibility(View.VISIBLE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setNavigationBarColor(Color.BLACK);
        }
        // When singlesLand is still true, the main tabs, pager and toolbar stay hidden; only the
        // mini player comes back.
        if(!MainActivity.singlesLand) {
            slidingTabs = getActivity().findViewById(R.id.sliding_tabs);
            viewPager = getActivity().findViewById(R.id.pager);
            toolbarMain = getActivity().findViewById(R.id.toolbar);
            slidingTabs.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            toolbarMain.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The seek bar polling ends with the screen
        handler.removeCallbacks(updateSeekbar);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Receives the service's updates only between onStart and onStop.
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(receiver, new IntentFilter (MusicService.MP_Result));

    }
    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so while stopped the screen ignores the
        // service's updates.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Loads songId, duration, album and names from the song at vPos, so after a swipe songId names
     * the page's song even before playback follows. Every call starts a new lyrics fetch into
     * lyricsTextView.
     */
    private void updatePageInfo(int vPos) {

        if(songs != null){
            // songs.get throws if vPos is outside the list, for example index 0 of an empty list.
            Song song = songs.get(vPos);
            songId = song.getId();
            songDuration = song.getDuration();
            albumId = song.getAlbumId();
            songNameString =  song.getTitle();
            artistNameString = song.getArtist();
            songTitle.setText(songNameString);
            songArtist.setText(artistNameString);
            new LyricsFetcher.FetchLyricsTask(lyricsTextView, getContext(), songNameString, artistNameString).execute();


        }
    }

}
