/*
 * Builds the main screen: a toolbar, a six-tab pager of library fragments and the navigation
 * drawer, and then it starts and binds MusicService. Binding sets the static musicService field
 * later, in onServiceConnected, so until then each Communicator playback method does nothing and
 * the queries answer false or 0. The static fields (service, playing list, tabs, pager,
 * singlesLand) are shared with fragments and other activities and are reassigned by each new
 * instance. A fragment's play request goes through miniPlayerConnection, which stores the list,
 * hands it to the service and updates the mini player.
 */
package com.ms.musicplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ms.musicplayer.Fragments.Albums.AlbumsFragment;
import com.ms.musicplayer.Fragments.Artists.ArtistsFragment;
import com.ms.musicplayer.Fragments.FoldersFragment;
import com.ms.musicplayer.Fragments.Genres.GenreFragment;
import com.ms.musicplayer.Fragments.MiniPlayer.miniPlayerFragment;
import com.ms.musicplayer.Fragments.NavigationDrawerFragment;
import com.ms.musicplayer.Fragments.Playlists.PlaylistsFragment;
import com.ms.musicplayer.Fragments.SongsFragment;
import com.ms.musicplayer.Utils.Communicator;
import com.ms.musicplayer.Utils.CustomViewPager;
import com.ms.musicplayer.Utils.Song;

import java.util.ArrayList;

/**
 * The launcher: toolbar, the six library tabs, the mini player and the navigation drawer. It binds
 * MusicService and, as the fragments' Communicator, forwards their playback calls to it.
 */
public class MainActivity extends AppCompatActivity implements Communicator {

    /**
     * Set only by the connection callbacks below: null before binding completes and after a lost
     * connection. Other classes read it directly, so they must check for null, as the methods here
     * do.
     */
    public static MusicService musicService;
    /**
     * The list that is playing; the same object is handed to the service.
     */
    public static ArrayList<Song> songs;
    public static TabLayout tabLayout;
    public static CustomViewPager viewPager;
    /**
     * True while a single album, artist, genre or playlist screen is shown.
     */
    public static boolean singlesLand = false;

    /**
     * Index of "Folders" in TabsAdapter's titles; it must stay in step with that array and with
     * the switch in getItem.
     */
    private static final int FOLDERS_PAGE = 5;
    /**
     * Set only when the adapter creates the Folders page, so it stays null until that tab has been
     * built, and it then refers to the most recently created one.
     */
    private FoldersFragment foldersFragment;

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to MusicService.MusicBinder, so the service's onBind must return
            // that type.
            musicService = ((MusicService.MusicBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        Intent playIntent = new Intent(this, MusicService.class);
        // Started as well as bound, so the service keeps running after the unbind in onDestroy;
        // with BIND_AUTO_CREATE alone its life would end with the binding.
        startService(playIntent);
        bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // musicService keeps its value after this, because onServiceDisconnected runs only when
        // the connection is lost, not on unbind.
        unbindService(musicConnection);
    }

    /**
     * Back closes a single screen or now playing first; on the Folders tab it goes to the first tab.
     */
    @Override
    public void onBackPressed() {
        // The back stack is checked first, so a screen stacked over the tabs is popped even while
        // the Folders tab is current.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (viewPager.getCurrentItem() == FOLDERS_PAGE && foldersFragment != null) {
            foldersFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private class TabsAdapter extends FragmentPagerAdapter {
        /**
         * The order fixes each tab's index. getItem's switch and FOLDERS_PAGE depend on it, and
         * getCount is its length, 6.
         */
        private final String[] titles = {"Songs", "Albums", "Artists", "Genres", "Playlists", "Folders"};

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new SongsFragment();
                case 1:
                    return new AlbumsFragment();
                case 2:
                    return new ArtistsFragment();
                case 3:
                    return new GenreFragment();
                case 4:
                    return new PlaylistsFragment();
                // Position 5, and any position not listed, gives Folders. The new instance is kept
                // so that onBackPressed can reach it.
                default:
                    foldersFragment = new FoldersFragment();
                    return foldersFragment;
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * A page leaving to the left fades and shrinks in place while the next one slides over it.
     */
    public static class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View page, float position) {
            // position is the page's offset in page widths: -1 is fully off to the left, 0 is
            // centred and 1 is fully off to the right. Pages beyond that range are made invisible.
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else if (position < 0) {
                page.setAlpha(1 + position);
                // Cancels the pager's own scroll, so the leaving page stays in place while the
                // page entering from the right slides over it.
                page.setTranslationX(page.getWidth() * -position);
                // Scale goes linearly from 1 at position 0 to MIN_SCALE at -1. For example, at
                // -0.5 it is 0.75 + 0.25 × 0.5 = 0.875, with alpha 0.5.
                float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 + position);
                page.setScaleX(scale);
                page.setScaleY(scale);
            } else {
                // Every property is reset, because a page that was on the left keeps its alpha,
                // translation and scale until they are overwritten.
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            }
        }
    }

    @Override
    public void miniPlayerConnection(int position, ArrayList<Song> songList) {
        // Stored even when no service is bound, so that a later songPlay passes the same list.
        songs = songList;
        if (musicService != null) {
            // The list and the index are set before playSong, which is also given the list.
            musicService.setList(songList);
            musicService.setSong(position);
            musicService.playSong(songList);
        }
        ((miniPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.mini_player_fragment))
                .songChange(position, songList);
    }

    @Override
    public void songPlay() {
        if (musicService != null) musicService.playSong(songs);
    }

    @Override
    public void songNext() {
        if (musicService != null) musicService.nextSong();
    }

    @Override
    public void songPrev() {
        if (musicService != null) musicService.prevSong();
    }

    @Override
    public void songSeek(int time) {
        if (musicService != null) musicService.seekSong(time);
    }

    @Override
    public boolean isSongPlaying() {
        return musicService != null && musicService.isPlaying();
    }

    @Override
    public void songPause() {
        if (musicService != null) musicService.pauseSong();
    }

    @Override
    public void songResume() {
        if (musicService != null) musicService.resumeSong();
    }

    @Override
    public void playButtonChange() {
    }

    @Override
    public void setShuffle(boolean turnOn) {
        if (musicService != null) musicService.setShuffle(turnOn);
    }

    @Override
    public void setsongPos(int pos) {
        // Writes the service's public field directly, with no check against the size of the list.
        if (musicService != null) musicService.songPosn = pos;
    }

    @Override
    public void prepareAsync() {
        if (musicService != null) musicService.prepareAsync();
    }

    @Override
    public void setRepeat(boolean turnOn) {
        if (musicService != null) musicService.setRepeat(turnOn);
    }

    @Override
    public void stop() {
        if (musicService != null) musicService.stop();
    }

    @Override
    public boolean isRepeatOne() {
        return musicService != null && musicService.isRepeatOne();
    }

    @Override
    public boolean isShuffleOn() {
        return musicService != null && musicService.isShuffleOn();
    }

    @Override
    public int getCurrentPos() {
        // This is the playback position from currentSeekPos; getCurrentSongPosn below returns the
        // index in the list instead.
        return musicService != null ? musicService.currentSeekPos() : 0;
    }

    @Override
    public int getCurrentSongPosn() {
        return musicService != null ? musicService.songPosn : 0;
    }
}
