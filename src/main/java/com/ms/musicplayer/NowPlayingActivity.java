/*
 * Acts as the CommunicatorNP for the now-playing screen, forwarding each control and query to the
 * music service held in MainActivity's static musicService field. songResume and songPause call
 * the service inside a try block and catch any exception; only songResume prints the stack trace.
 * Every other method except the empty playButtonChange first checks that the field is non-null and
 * otherwise does nothing or returns 0 or false. onCreate copies the launching intent's extras into
 * fields and gives the same bundle to a new NowPlayingFragment as its arguments.
 */
package com.ms.musicplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ms.musicplayer.Fragments.NowPlaying.NowPlayingFragment;
import com.ms.musicplayer.Utils.CommunicatorNP;

public class NowPlayingActivity extends AppCompatActivity implements CommunicatorNP {

    private long songId, albumId;
    private int songDuration;
    private int songPosn;
    private int playPauseInt = 0;
    private String songNameString, artistNameString, albumNameString;

    public NowPlayingActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = null;
        // The extras may be absent; the fields then keep their defaults and the fragment receives
        // null arguments.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            songId = bundle.getLong("songId");
            albumId = bundle.getLong("albumId");
            songDuration = bundle.getInt("songDur");
            songNameString = bundle.getString("songName");
            artistNameString = bundle.getString("artistName");
            songPosn = bundle.getInt("currentPosInt");
        }
        fragment = new NowPlayingFragment();
        fragment.setArguments(bundle);


        FragmentTransaction ft = fm.beginTransaction();
        ft.commit();
    }

    @Override
    public void songResume() {
        try {
            MainActivity.musicService.resumeSong();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void songPause() {
        try {
            MainActivity.musicService.pauseSong();
        } catch (Exception e) {

        }
    }

    @Override
    public void songNext() {
        if(MainActivity.musicService !=null)
        {
            MainActivity.musicService.nextSong();
        }
    }

    @Override
    public void songPrev() {
        if(MainActivity.musicService !=null)
        {
            MainActivity.musicService.prevSong();
        }
    }

    @Override
    public void songSeek(int seekPosition) {
        if(MainActivity.musicService !=null)
        {
            MainActivity.musicService.seekSong(seekPosition);
        }
    }

    /**
     * With no service this returns 0, the same value as the very start of a track.
     */
    @Override
    public int getCurrentPos() {
        if(MainActivity.musicService !=null)
        {
            return MainActivity.musicService.currentSeekPos();
        }
        return 0;
    }

    /**
     * This reads the service's public songPosn field directly, and setsongPos below writes the
     * same field, with no method call in between.
     */
    @Override
    public int getCurrentSongPosn() {
        if(MainActivity.musicService !=null)
        {
            return MainActivity.musicService.songPosn;
        }
        return 0;
    }

    @Override
    public void stop() {
        if(MainActivity.musicService!=null)
        {
            MainActivity.musicService.stop();
        }
    }

    @Override
    public void setsongPos(int position) {
        if(MainActivity.musicService!=null)
        {
            MainActivity.musicService.songPosn = position;
        }
    }

    @Override
    public boolean isSongPlaying() {
        if(MainActivity.musicService!=null)
        {
            return MainActivity.musicService.isPlaying();
        }

        return false;
    }

    @Override
    public void songPlay() {
        // The service gets MainActivity's static songs list as a whole.
        if(MainActivity.musicService!=null)
        {
            MainActivity.musicService.playSong(MainActivity.songs);
        }
    }



    @Override
    public boolean isShuffleOn() {
        // With no service, both the shuffle and the repeat queries report off.
        if(MainActivity.musicService!=null)
        {
            return MainActivity.musicService.isShuffleOn();
        }
        return false;
    }

    @Override
    public boolean isRepeatOne() {
        if(MainActivity.musicService!=null)
        {
            return MainActivity.musicService.isRepeatOne();
        }
        return false;
    }

    @Override
    public void setShuffle(boolean isShuffleOn) {
        if(MainActivity.musicService!=null)
        {
            MainActivity.musicService.setShuffle(isShuffleOn);
        }
    }

    @Override
    public void setRepeat(boolean isRepeatOne) {
        if(MainActivity.musicService!=null)
        {
            MainActivity.musicService.setRepeat(isRepeatOne);
        }
    }

    @Override
    public void playButtonChange() {
    }

}
