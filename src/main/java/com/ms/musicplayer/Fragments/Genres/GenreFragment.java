/*
 * Shows the genres from the external media store as an alphabetical list and opens a SingleGenre
 * screen for the tapped one. onActivityCreated fills genreArrayList through getGenreList, sorts it
 * by name and hands it to GenreAdapter, which draws each row from that same list. onItemClick
 * looks up the tapped genre by row position in the list. It passes the genre's id and name to
 * SingleGenre in a Bundle, so the list must be filled and sorted before any tap.
 */
package com.ms.musicplayer.Fragments.Genres;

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

public class GenreFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Filled by getGenreList and sorted in onActivityCreated. The adapter's rows and onItemClick's
     * positions both index this one list, so its order is the on-screen order.
     */
    private ArrayList<Genre> genreArrayList ;

    public GenreFragment() {
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragments_genre, container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView genreListView = (ListView)getActivity().findViewById(R.id.genreListView);

        //Genre list creation
        genreArrayList = new ArrayList<Genre>();
        // Must run before the sort and before the adapter is built, since both read
        // genreArrayList. With no genres the list stays empty and the ListView shows no rows.
        getGenreList();

        // Sorts with String.compareTo, so the order is case-sensitive: "Rock" comes before "jazz"
        // because uppercase letters sort first.
        Collections.sort(genreArrayList, new Comparator<Genre>() {
            @Override
            public int compare(Genre genre, Genre genre2) {
                return genre.getGenreName().compareTo(genre2.getGenreName());
            }
        });

        GenreAdapter genreAdapter = new GenreAdapter(getActivity(), genreArrayList);
        // The ListView is looked up in the activity's view tree. If it is not found, the adapter
        // and click listener are not attached.
        if (genreListView != null){
            genreListView.setAdapter(genreAdapter);
            genreListView.setOnItemClickListener(this);
        }
    }

    /**
     * Queries MediaStore.Audio.Genres on external storage with no projection, selection or sort
     * order, and appends one Genre per row to genreArrayList in cursor order. It does not clear
     * the list first, so each call adds to what is already there.
     */
    public void getGenreList(){
        ContentResolver musicResolver = getActivity().getContentResolver();
        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        Cursor cursor = musicResolver.query(uri, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
            do {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                Genre genreObject = new Genre(id, name);
                genreArrayList.add(genreObject);
            } while (cursor.moveToNext());
        }
        // Closed whether or not any row was read. A null or empty cursor adds no genres.
        if (cursor != null) cursor.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // Position maps straight to the list index because this ListView has no header row, unlike
        // the track list in SingleGenre.
        Genre genre = genreArrayList.get(position);

        Bundle bundle = new Bundle();
        // SingleGenre reads these two keys from its arguments in onActivityCreated, so renaming a
        // key on one side breaks the other.
        bundle.putLong("genreId", genre.getId());
        bundle.putString("genreName", genre.getGenreName());


        SingleGenre singleGenre = new SingleGenre();
        singleGenre.setArguments(bundle);

        // Replaces the content of fragmentReplacerContainer and records the change on the back
        // stack, so back navigation or SingleGenre's toolbar, which pops the stack, returns to
        // this list.
        fragmentTransaction.replace(R.id.fragmentReplacerContainer, singleGenre,"singleGenre");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    private class GenreAdapter extends BaseAdapter {

        private LayoutInflater genreInflator ;

        public GenreAdapter(Context context, ArrayList<Genre> genreArrayList) {
            // Reassigns the outer field to the list passed in. onActivityCreated passes
            // genreArrayList itself, so the adapter and the click handler share one list.
            GenreFragment.this.genreArrayList = genreArrayList;
            genreInflator = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return genreArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null, and getItemId returns 0. Rows are resolved by position against
            // genreArrayList instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //Map to genre layout
            RelativeLayout genreLayout = (RelativeLayout) genreInflator.inflate(R.layout.genre_single_layout, parent, false);

            TextView genreTV = (TextView) genreLayout.findViewById(R.id.genre_title_tv) ;
            TextView genreInitial = (TextView) genreLayout.findViewById(R.id.genre_initial) ;

            Genre currentGenre = genreArrayList.get(position);

            //Set name and initial
            genreTV.setText(currentGenre.getGenreName());

            // The badge tint below is derived from this initial through
            // InitialAndColors.colorBasedOnInitial and parsed with Color.parseColor.
            String initial = InitialAndColors.getInitial(currentGenre.getGenreName());
            genreInitial.setText(initial);

            // Background tint lists need API 21. On older versions the initial is shown in grey
            // text instead of on a tinted badge.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                genreInitial.setBackgroundTintList(ColorStateList.valueOf
                        (Color.parseColor(InitialAndColors.colorBasedOnInitial(initial))));
            else
                genreInitial.setTextColor(Color.GRAY);

            //Set position as tag
            genreLayout.setTag(position);

            // returns the view for the current row
            return genreLayout;
        }
    }

    private class Genre{

        private long id;
        private String genreName;

        public Genre(long id, String genreName) {
            this.id = id;
            this.genreName = genreName;
        }

        public String getGenreName() {
            return genreName;
        }

        public long getId() {
            return id;
        }
    }
}
