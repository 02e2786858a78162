/*
 * Lists each artist row the device's media store returns, sorted by name, and opens a SingleArtist
 * screen for the tapped one. onActivityCreated fills artistsArrayList through getArtistList, sorts
 * it, then passes that list to ArtistAdapter, whose constructor assigns it back to the fragment
 * field, so the adapter and the click handler read the same list. A tap puts the artist's id and
 * name in a Bundle and replaces the shared container with a SingleArtist fragment, pushing the
 * change onto the back stack.
 */
package com.ms.musicplayer.Fragments.Artists;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ms.musicplayer.R;
import com.ms.musicplayer.Utils.InitialAndColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArtistsFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private ArtistAdapter artistAdapter;
    /**
     * Filled by getArtistList and sorted in onActivityCreated; its index order is the row order
     * that getView draws and onItemClick reads by position.
     */
    private ArrayList<Artists> artistsArrayList;
    private ListView artistsListView;

    private static final String TAG = "ArtistsFragment";

    public ArtistsFragment() {}

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                R.layout.fragment_artists, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up on the activity, not on this fragment's root view. The list can
        // therefore be missing, which is why it is checked before use.
        artistsListView = (ListView) getActivity().findViewById(R.id.artistsListView);
        artistsArrayList = new ArrayList<>();
        getArtistList();

        // String.compareTo is case-sensitive, so "Zed" sorts before "abba" because 'Z' (90) is
        // below 'a' (97).
        Collections.sort(artistsArrayList, new Comparator<Artists>() {
            @Override
            public int compare(Artists lhs, Artists rhs) {
                return lhs.getArtistName().compareTo(rhs.getArtistName());
            }
        });

        // Built after sorting, because the adapter draws artistsArrayList in whatever order it
        // holds at that moment.
        artistAdapter = new ArtistAdapter(getActivity().getApplicationContext(), artistsArrayList);

        if(artistsListView != null)
        {
            artistsListView.setAdapter(artistAdapter);
            artistsListView.setOnItemClickListener(this);
        }
    }

    /**
     * Appends one Artists per row of the media store's external artist table, keeping id, name and
     * track count in cursor order; the caller sorts afterwards. Nothing is cleared first, so a
     * second call would add every row again, and a null or empty cursor leaves the list as it was.
     */
    public void getArtistList()
    {
        ContentResolver musicResolver = getActivity().getContentResolver();
        Uri musicUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        // All five nulls mean every column, every row, no arguments, default order and no
        // cancellation signal.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null, null);

        if(musicCursor != null && musicCursor.moveToFirst())
        {
            int artistColumn = musicCursor.
                    getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Artists._ID);
            int trackColumn = musicCursor.getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS);

            do
            {
                long thisId = musicCursor.getLong(idColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                int tracks = musicCursor.getInt(trackColumn);

                artistsArrayList.add(new Artists(thisId, thisArtist, tracks));
            }
            while (musicCursor.moveToNext());
        }
        // Closes the cursor whenever the query returned one, including when it had no rows.
        if (musicCursor != null) musicCursor.close();
    }

    /**
     * Draws artistsArrayList rows; getItem and getItemId return placeholders, so clicks are
     * resolved by position alone.
     */
    private class ArtistAdapter extends BaseAdapter
    {
        private LayoutInflater artistInflator;

        public ArtistAdapter(Context c, ArrayList<Artists> artistList)
        {
            // Assigns the enclosing fragment's field rather than an adapter field, so the adapter
            // and onItemClick work on one list object.
            artistsArrayList = artistList;
            artistInflator = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return artistsArrayList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call; convertView is never reused.
            RelativeLayout artistsLayout = (RelativeLayout)artistInflator.inflate
                    (R.layout.artists_single_layout, parent, false);
            TextView artistTitle = (TextView)artistsLayout.findViewById(R.id.artists_title_tv);
            TextView artistTracks = (TextView)artistsLayout.findViewById(R.id.artists_subHeading);
            TextView artistLayoutInitial = (TextView)artistsLayout.findViewById(R.id.artist_initial);

            //get artist using position
            Artists currArtist = artistsArrayList.get(position);
            //set artist name
            artistTitle.setText(currArtist.getArtistName());

            // The label depends on the count: above 1 gives the number followed by the
            // space_tracks string (5 gives "5" and that text), exactly 1 gives one_track, and 0 or
            // a negative value gives no_track.
            String tracks = "";
            if(currArtist.getSongsCount() > 1)
            {
                tracks = currArtist.songsCount + getString(R.string.space_tracks);
            }
            else if (currArtist.getSongsCount() == 1)
            {
                tracks = getString(R.string.one_track);
            }
            else if(currArtist.getSongsCount() < 1)
            {
                tracks = getString(R.string.no_track);
            }

            artistTracks.setText(tracks);
            String artistInitial = InitialAndColors.getInitial(currArtist.getArtistName());
            artistLayoutInitial.setText(artistInitial);
            // setBackgroundTintList exists only from Lollipop on; older devices get a gray initial
            // instead of a tinted badge.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                String artistInitialColor = InitialAndColors.colorBasedOnInitial(artistInitial);
                artistLayoutInitial.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(artistInitialColor)));
            }
            else
                artistLayoutInitial.setTextColor(Color.GRAY);
            //set position as tag
            artistsLayout.setTag(position);
            return artistsLayout;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // This list has no header view, so the click position indexes the array directly.
        Artists artist = artistsArrayList.get(position);

        Bundle bundle = new Bundle();
        // SingleArtist reads these two keys from its arguments in onActivityCreated.
        bundle.putLong("artistId", artist.getId());
        bundle.putString("artistName", artist.getArtistName());
        SingleArtist open = new SingleArtist();
        open.setArguments(bundle);

        transaction.replace(R.id.fragmentReplacerContainer, open);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The back-stack entry lets Back pop SingleArtist and restore this list.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Value holder for one media store artist row; fields are set once in the constructor.
     */
    private class Artists
    {
        private long id;
        private String artistName;
        private int songsCount;

        public Artists(long artistId, String artist, int songCount)
        {
            id=artistId;
            artistName=artist;
            songsCount=songCount;
        }

        public int getSongsCount()
        {
            return songsCount;
        }

        public String getArtistName()
        {
            return artistName;
        }

        public long getId()
        {
            return id;
        }
    }
}
