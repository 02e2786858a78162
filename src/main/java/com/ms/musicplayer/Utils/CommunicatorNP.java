package com.ms.musicplayer.Utils;

/**
 * Declares the same playback controls as Communicator without prepareAsync and
 * miniPlayerConnection: play, pause, resume, skip, seek, stop, shuffle, repeat and position
 * queries.
 */
public interface CommunicatorNP {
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

    void setRepeat(boolean turnOn);

    void stop();

    boolean isRepeatOne();

    boolean isShuffleOn();

    int getCurrentPos();

    int getCurrentSongPosn();
}
