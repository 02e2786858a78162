/*
 * Stand-in for the two web services the app reads: the Musixmatch lyrics API (1.1, the two calls
 * the jMusixMatch stand-in makes) and the artist-picture search (Deezer's form). One loopback HTTP
 * server answers both from the files under stubs/web: tracks.tsv (id, title, artist) with
 * lyrics/<id>.txt, and pictures/<artist>.png, which it also serves.
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers lyrics and artist-picture requests from one loopback server, matching tracks through
 * tracks.tsv and reading lyrics and pictures from the given folder.
 */
public class WebStandIn {

    private final File dir;
    private final HttpServer server;

    private WebStandIn(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the files of the given folder on a free loopback port. */
    public static WebStandIn start(File dir) throws IOException {
        return new WebStandIn(dir);
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            // Any apikey parameter is ignored here, whereas the real Musixmatch API checks it and
            // refuses requests without a valid key.
            if (path.equals("/ws/1.1/matcher.track.get")) {
                String id = trackId(query.get("q_track"), query.get("q_artist"));
                JsonObject track = new JsonObject();
                // The matched track carries only track_id, while the real Musixmatch track object
                // holds many more fields.
                if (id != null) track.addProperty("track_id", Integer.parseInt(id));
                musixmatch(exchange, id == null ? 404 : 200, "track", track);
            } else if (path.equals("/ws/1.1/track.lyrics.get")) {
                File lyrics = new File(dir, "lyrics/" + query.get("track_id") + ".txt");
                JsonObject body = new JsonObject();
                if (lyrics.isFile()) body.addProperty("lyrics_body", new String(Files.readAllBytes(lyrics.toPath()), StandardCharsets.UTF_8));
                musixmatch(exchange, lyrics.isFile() ? 200 : 404, "lyrics", body);
            } else if (path.equals("/search/artist")) {
                JsonArray data = new JsonArray();
                String q = query.get("q").toLowerCase();
                for (File picture : new File(dir, "pictures").listFiles()) {
                    String name = picture.getName().replaceFirst("\\.png$", "");
                    // This is a case-insensitive substring match on file names, not Deezer's
                    // ranked search, and each result has only name and picture_big, not Deezer's
                    // other fields such as id and link.
                    if (name.toLowerCase().contains(q)) {
                        JsonObject artist = new JsonObject();
                        artist.addProperty("name", name);
                        artist.addProperty("picture_big", root() + "/pictures/" + URLEncoder.encode(picture.getName(), "UTF-8").replace("+", "%20"));
                        data.add(artist);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/pictures/") && new File(dir, path).isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(dir, path).toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** The id in tracks.tsv of the track with this title and artist, or null. */
    private String trackId(String title, String artist) throws IOException {
        List<String> lines = Files.readAllLines(new File(dir, "tracks.tsv").toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] fields = line.split("\t");
            if (fields.length == 3 && fields[1].equalsIgnoreCase(title) && fields[2].equalsIgnoreCase(artist)) return fields[0];
        }
        return null;
    }

    /** Answers in the Musixmatch envelope: {"message":{"header":{"status_code":..},"body":{name:value}}}. */
    private static void musixmatch(HttpExchange exchange, int status, String name, JsonObject value) throws IOException {
        JsonObject header = new JsonObject();
        header.addProperty("status_code", status);
        JsonObject body = new JsonObject();
        if (status == 200) body.add(name, value);
        JsonObject message = new JsonObject();
        message.add("header", header);
        message.add("body", body);
        JsonObject answer = new JsonObject();
        answer.add("message", message);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }
}
