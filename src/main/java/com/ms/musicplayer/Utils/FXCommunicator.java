package com.ms.musicplayer.Utils;

/**
 * Declares audio effect controls: turning bass boost, virtualizer and loudness on or off, and
 * setting or reading their strengths.
 */
public interface FXCommunicator {

    void bassBoostONOFF(boolean on);

    void virtualiserONOFF(boolean on);

    void setBassStrength(int strength);

    int getVirtualizerStrength();

    void setLoudnessStrength(int strength);

    void setVirtualizerStrength(int vSt);

    void loudnessONOFF(boolean on);
}
