/*
 * Looks up song lyrics with the jMusixMatch client off the main thread and shows them in a
 * TextView. FetchLyricsTask first matches a track by song and artist name in doInBackground, then
 * fetches the lyrics body for that track's id. onPostExecute then writes the result into the view
 * on the UI thread. A failed match or a failed lyrics call both produce the text "lyrics not
 * found".
 */
package com.ms.musicplayer.Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import org.jmusixmatch.MusixMatch;
import org.jmusixmatch.entity.track.Track;

public class LyricsFetcher {

    private static final String LYRICS_N_MUSIC_API="YOUR_LYRICS_N_MUSIC_API_KEY";
    private static final String MUSIXMATCH_API_KEY ="YOUR_MUSIXMATCH_API_KEY";

    /**
     * Follows AsyncTask rules: it is created and executed from the UI thread, runs only once, and
     * keeps the TextView and Context until it finishes.
     */
    public  static class FetchLyricsTask extends AsyncTask<Void, Void, String> {

        private static final String TAG = "LyricsFetcher$FetchLyricsTask";

        /**
         * Each task instance builds its own client from the class-level key constant.
         */
        MusixMatch musixMatch = new MusixMatch(MUSIXMATCH_API_KEY);
        private String artistName;
        private String songName;
        private Context context;
        private TextView lyricsTextView;

        public FetchLyricsTask(TextView  lyricsTextView, Context context, String songName, String artistName) {
            this.lyricsTextView = lyricsTextView;
            this.context = context;
            this.songName = songName;
            this.artistName = artistName;
        }

        @Override
        protected String doInBackground(Void... voids) {
            Track track = null;
            try {
                // A failed match is logged and leaves track null, which the else branch below
                // turns into the not-found text.
                track = musixMatch.getMatchingTrack(songName, artistName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String lyrics = null;
            if (track != null) {
                // Getting track id
                int trackId = track.getTrack().getTrackId();

                try {
                    lyrics = musixMatch.getLyrics(trackId).getLyricsBody();
                } catch (Exception e) {
                    e.printStackTrace();
                    lyrics="lyrics not found";
                }

            } else {
                lyrics="lyrics not found";
            }
            return lyrics;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result leaves the view's current text as it is, and an exception from setText
            // is only logged.
            if (s!=null){
                try{
                    lyricsTextView.setText(s);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
