package com.ms.musicplayer.Utils;

/**
 * One audio row of the media store. The fields are plain, so Gson can store and restore a list of
 * songs (SharedPrefs.saveArraylist).
 */
public class Song {
    private long id;
    private String title;
    private String artist;
    private long artistId;
    private String album;
    private long albumId;
    private int duration;
    private String songData;

    public Song(long id, String title, String artist, long artistId, String album, long albumId, int duration, String songData) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.artistId = artistId;
        this.album = album;
        this.albumId = albumId;
        this.duration = duration;
        this.songData = songData;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    /**
     * The duration in milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * The file path of the song (the media store's DATA column).
     */
    public String getSongData() {
        return songData;
    }
}
