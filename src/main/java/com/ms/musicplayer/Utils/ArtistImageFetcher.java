package com.ms.musicplayer.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ms.musicplayer.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;

public class ArtistImageFetcher {

    /**
     * The artist search API (keyless). The system property of this name points it elsewhere.
     */
    public static final String ARTIST_API_ROOT = "artist.api.root";
    private static final String DEFAULT_ARTIST_API_ROOT = "https://api.deezer.com";

    /**
     * Looks the artist up off the main thread and loads the first result's picture into the given
     * view when done. Any failure leaves the view as it is.
     */
    public static class FetchImageTaskSingle extends AsyncTask<Void, Void, String> {

        private ImageView imageView;
        private Context context;
        private String artistName;

        public FetchImageTaskSingle(ImageView imageView, Context context, String artistName) {
            this.imageView = imageView;
            this.context = context;
            this.artistName = artistName;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String picture = null;
            try {
                URL url = new URL(System.getProperty(ARTIST_API_ROOT, DEFAULT_ARTIST_API_ROOT)
                        + "/search/artist?q=" + URLEncoder.encode(artistName, "UTF-8"));
                Reader reader = new InputStreamReader(url.openStream(), "UTF-8");
                JsonArray data = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("data");
                reader.close();
                // The first result is taken as the artist.
                if (data != null && data.size() > 0) {
                    picture = data.get(0).getAsJsonObject().get("picture_big").getAsString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return picture;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread. Only a found picture replaces the view's image.
            super.onPostExecute(s);
            if (s != null) {
                try {
                    Glide.with(context).load(s).placeholder(R.drawable.albumart).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
