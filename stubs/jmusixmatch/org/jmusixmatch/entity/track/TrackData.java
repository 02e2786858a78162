/*
 * Stand-in for jMusixMatch's track data: the fields of one track that this app reads.
 */
package org.jmusixmatch.entity.track;

import com.google.gson.annotations.SerializedName;

public class TrackData {

    @SerializedName("track_id")
    private int trackId;

    public int getTrackId() {
        return trackId;
    }
}
