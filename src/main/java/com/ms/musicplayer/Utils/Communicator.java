/*
 * Declares the playback controls a host offers its screens: play, pause, resume, skip, seek, stop,
 * shuffle and repeat toggles, position queries, prepareAsync, and a hook that hands the mini
 * player a song list and a position in it.
 */
package com.ms.musicplayer.Utils;

import java.util.ArrayList;

public interface Communicator {
    void songPlay();

    void songNext();

    void songPrev();

    void songSeek(int time);

    boolean isSongPlaying();

    void songPause();

    void songResume();

    void playButtonChange();

    void setShuffle(boolean turnOn);

    void setsongPos(int pos);

    void prepareAsync();

    void setRepeat(boolean turnOn);

    void stop();

    boolean isRepeatOne();

    boolean isShuffleOn();

    int getCurrentPos();

    void miniPlayerConnection(int position, ArrayList<Song> songList);

    int getCurrentSongPosn();
}
