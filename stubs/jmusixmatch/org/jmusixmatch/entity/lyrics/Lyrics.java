/*
 * Stand-in for jMusixMatch's lyrics entity: the "lyrics" object of a track.lyrics.get answer.
 */
package org.jmusixmatch.entity.lyrics;

import com.google.gson.annotations.SerializedName;

public class Lyrics {

    @SerializedName("lyrics_body")
    private String lyricsBody;

    public String getLyricsBody() {
        return lyricsBody;
    }
}
