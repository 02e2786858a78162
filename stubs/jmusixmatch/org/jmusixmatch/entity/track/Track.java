/*
 * Stand-in for jMusixMatch's track entity: the body of a matcher.track.get answer.
 */
package org.jmusixmatch.entity.track;

public class Track {

    private TrackData track;

    public TrackData getTrack() {
        return track;
    }
}
