/*
 * Stand-in for the jMusixMatch client (org.jmusixmatch), which no registry here serves. Only the
 * members this app calls: it asks the Musixmatch API 1.1 over HTTP and reads its JSON answers with
 * Gson. The system property "musixmatch.api.root" points it at another server.
 */
package org.jmusixmatch;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jmusixmatch.entity.lyrics.Lyrics;
import org.jmusixmatch.entity.track.Track;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;

public class MusixMatch {

    public static final String API_ROOT = "musixmatch.api.root";
    private static final String DEFAULT_API_ROOT = "https://api.musixmatch.com/ws/1.1";

    private final String apiKey;
    private final Gson gson = new Gson();

    public MusixMatch(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * The track that best matches the title and artist.
     */
    public Track getMatchingTrack(String trackName, String artistName) throws IOException {
        JsonObject body = get("matcher.track.get?q_track=" + encode(trackName) + "&q_artist=" + encode(artistName));
        return gson.fromJson(body, Track.class);
    }

    public Lyrics getLyrics(int trackId) throws IOException {
        JsonObject body = get("track.lyrics.get?track_id=" + trackId);
        return gson.fromJson(body.get("lyrics"), Lyrics.class);
    }

    /**
     * Answers the message's body; a status other than 200 in its header is an IOException.
     */
    private JsonObject get(String method) throws IOException {
        URL url = new URL(System.getProperty(API_ROOT, DEFAULT_API_ROOT) + "/" + method + "&apikey=" + encode(apiKey));
        try (Reader reader = new InputStreamReader(url.openStream(), "UTF-8")) {
            JsonObject message = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("message");
            int status = message.getAsJsonObject("header").get("status_code").getAsInt();
            if (status != 200) {
                throw new IOException("Musixmatch status " + status + " for " + method);
            }
            return message.getAsJsonObject("body");
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
