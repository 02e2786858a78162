/*
 * Shows every album in the device's external MediaStore audio-albums table as a grid sorted by
 * album name, and opens a SingleAlbum screen for the tapped album. onActivityCreated creates the
 * list, wraps it in the adapter, fills it through getAlbumsList and sorts it before attaching the
 * adapter, so the first draw is already in name order. The fragment and the adapter share one
 * ArrayList, and grid positions index it directly. A tap replaces the fragmentReplacerContainer
 * content with SingleAlbum, passing the album id and name as arguments and adding the transaction
 * to the back stack.
 */
package com.ms.musicplayer.Fragments.Albums;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ms.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ArrayList<Albums> albumArrayList;

    private AlbumsAdapter albumsAdapter;

    private ImageView albumArt;

    private Albums currentAlbums;

    private GridView albumsGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        albumArrayList = new ArrayList<>();
        // The grid is looked up in the whole activity hierarchy, not only this fragment's view; if
        // it is not found, the adapter is never attached and clicks are not wired.
        albumsGridView = (GridView) getActivity().findViewById(R.id.gridView);
        albumsAdapter = new AlbumsAdapter(getActivity().getApplicationContext(), albumArrayList);
        getAlbumsList();

        if (albumArrayList != null) {
            Collections.sort(albumArrayList, new Comparator<Albums>() {
                @Override
                public int compare(Albums o1, Albums o2) {
                    // String.compareTo is case-sensitive, so uppercase letters order before
                    // lowercase: for example "Zoo" sorts before "abba".
                    return o1.getAlbumName().compareTo(o2.getAlbumName());
                }
            });
        }
        if (albumsGridView != null) {
            albumsGridView.setAdapter(albumsAdapter);
            albumsGridView.setOnItemClickListener(this);
        }

    }

    /**
     * Refills the same list object the adapter holds, then notifies it; the refill keeps the
     * provider's row order, because the name sort is applied only in onActivityCreated.
     */
    private void refreshList() {
        albumArrayList.clear();
        getAlbumsList();
        albumsAdapter.notifyDataSetChanged();
    }
    public void getAlbumsList() {
        ContentResolver resolverAlbums = getActivity().getContentResolver();
        Uri albumsUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        // With no projection, selection or sort order, every column of every album row is read in
        // the provider's default order.
        Cursor cursorAlbums = resolverAlbums.query(albumsUri, null, null, null, null, null);

        // moveToFirst returns false for an empty result, so an empty library leaves the list
        // empty; the cursor is still closed below.
        if (cursorAlbums != null && cursorAlbums.moveToFirst()) {
            //get columns
            int albumColumn = cursorAlbums.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
            int idAlbum = cursorAlbums.getColumnIndex(MediaStore.Audio.Albums._ID);
            int albumArtColumn = cursorAlbums.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
            //add albums to list
            do {
                long currIdAlbum = cursorAlbums.getLong(idAlbum);
                String currTitleAlbum = cursorAlbums.getString(albumColumn);
                // ALBUM_ART holds a file path string, or null when the album has none; it is
                // passed to Glide unchanged.
                String currArtAlbum = cursorAlbums.getString(albumArtColumn);
                albumArrayList.add(new Albums(currIdAlbum, currTitleAlbum, currArtAlbum));
            }
            while (cursorAlbums.moveToNext());
        }
        if (cursorAlbums != null) cursorAlbums.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes albumArrayList directly because the grid has no header; the two bundle
        // keys are the ones SingleAlbum reads in onActivityCreated.
        Albums currentAlbums = albumArrayList.get(position);
        Bundle bundle = new Bundle();
        bundle.putLong("albumId", currentAlbums.getId());
        bundle.putString("albumNameSingle", currentAlbums.getAlbumName());
        SingleAlbum singleAlbum = new SingleAlbum();
        singleAlbum.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentReplacerContainer, singleAlbum);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The back stack entry lets popping the stack bring this grid back in place of
        // SingleAlbum.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Builds every grid cell fresh on each getView call from the shared albumArrayList; getItemId
     * returns the position itself, so an id only matches the current order.
     */
    private class AlbumsAdapter extends BaseAdapter {
        //----------------- create instance von LayoutInflator, ohne das geht gar nix!
        private LayoutInflater albumsInflator;

        @Override
        public int getCount() {
            return albumArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return albumArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //Relative-layout
            RelativeLayout albumLayout = (RelativeLayout) albumsInflator.inflate(R.layout.albums_single_grid, parent, false);

            //albumArt Image
            albumArt = (ImageView) albumLayout.findViewById(R.id.albums_single_art_image);
            // albumArt and currentAlbums are fragment fields, so after each call they refer to the
            // most recently bound cell.
            TextView albumTitle = (TextView) albumLayout.findViewById(R.id.albums_title);

            //get Album
            currentAlbums = albumArrayList.get(position);

            //text in view setzen
            albumTitle.setText(currentAlbums.getAlbumName());

            //albumArt setzen
            Glide.with(getActivity())
                    .load(currentAlbums.getAlbumArt())
                    .error(R.drawable.albumart)
                    .thumbnail(0.1f)
                    .fitCenter()
                    .into(albumArt);

            //set position as tag
            albumLayout.setTag(position);
            // The returned cell carries its list index as its tag, for example 2 for the third
            // album.
            return albumLayout;
        }

        /**
         * Assigns the fragment's albumArrayList to the given list, which is the same object in
         * onActivityCreated, so later clear and add calls are visible to the adapter.
         */
        public AlbumsAdapter(Context context, ArrayList<Albums> albums) {
            albumArrayList = albums;
            //create new instance, inflates xml title View
            albumsInflator = LayoutInflater.from(context);
        }

    }

    /**
     * Value holder for one album row: the MediaStore _ID, the album title and the art path, all
     * set once in the constructor.
     */
    private class Albums {
        //variables
        private String albumName;
        private long id;
        private String albumArt;

        //Constructor
        public Albums( long id, String title, String albumArt) {
            this.id = id;
            this.albumName = title;
            this.albumArt = albumArt;
        }

        public String getAlbumArt() {
            return albumArt;
        }

        //getter
        public String getAlbumName() {
            return albumName;
        }

        public long getId() {
            return id;
        }

    }
}
