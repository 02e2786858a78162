/*
 * Shows every audio file the media store lists on external storage as a scrollable list, with
 * search, sort, shuffle and a multi-select action bar. onActivityCreated wires the activity's
 * views, fills songArrayList through getSongList, and orders it with sortList using the sort
 * choice saved in SharedPrefs. The inner SongAdapter draws rows from filteredList, which starts as
 * the same list object as songArrayList and is replaced by a new list of matches each time
 * SearchWatcher runs the adapter's Filter. Row clicks and action-bar commands use filteredList,
 * while the shuffle button uses the full list; refreshList reloads and re-sorts after a sort
 * change or a delete.
 */
package com.ms.musicplayer.Fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Utils.Communicator;
import com.ms.musicplayer.Utils.CustomViewPager;
import com.ms.musicplayer.Utils.SharedPrefs;
import com.ms.musicplayer.Utils.Song;
import com.ms.musicplayer.Utils.UniversalCAB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * A simple {@link Fragment} subclass.
 */
public class SongsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private static final String TAG = "Songs Fragment";
    /**
     * Every song read from the media store, in the current sort order. The filter always searches
     * this list, and refreshList clears and refills it in place, so the same object stays shared
     * with the adapter.
     */
    private ArrayList<Song> songArrayList;
    private SongAdapter songAdapter;
    private ImageButton sortButton, shuffleButton,songsCloseButton;
    private int savedSorting;
    /**
     * The hosting activity, cast in onActivityCreated; it receives a start position together with
     * the list that position indexes.
     */
    public Communicator communicator;
    private Random random;
    /**
     * Static, so it refers to the search box found by whichever instance last ran
     * onActivityCreated.
     */
    public static EditText searchEditText;
    private ImageButton searchButton;
    private ListView songsListView;
    private Long plId;
    private CustomViewPager customViewPager;
    /**
     * SharedPrefs key for the sort choice: the dialog stores 0 for title, 1 for album and 2 for
     * artist, and a missing value reads as 3, which sortList treats as album.
     */
    private final String SONGS_SORT_STRING = "MusicPlayer Songs String";
    /**
     * The list that the rows, row clicks and the action bar index into. The SongAdapter
     * constructor sets it to the list passed in, and each finished search replaces it with a new
     * list of matches; it is null until the adapter is built.
     */
    private ArrayList<Song> filteredList = null;

    public SongsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All views are looked up in the activity's layout, not in the view returned by
        // onCreateView.
        songsListView = (ListView) getActivity().findViewById(R.id.songsListView);
        songArrayList = new ArrayList<>();
        customViewPager = (CustomViewPager) getActivity().findViewById(R.id.pager);
        searchButton = (ImageButton) getActivity().findViewById(R.id.songs_search);
        sortButton = (ImageButton) getActivity().findViewById(R.id.songs_sort);
        shuffleButton = (ImageButton) getActivity().findViewById(R.id.songs_shuffle);
        songsCloseButton = (ImageButton) getActivity().findViewById(R.id.songs_search_close);
        searchEditText = (EditText) getActivity().findViewById(R.id.searchEditText);
        sortButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        songsCloseButton.setOnClickListener(this);
        random = new Random();
        songsCloseButton.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        searchEditText.addTextChangedListener(new SearchWatcher());
        communicator = ((Communicator)getActivity());
        // The adapter is built before getSongList fills songArrayList; because filteredList then
        // holds that same list object, the songs added later appear without handing the adapter a
        // new list.
        songAdapter = new SongAdapter(getActivity().getApplicationContext(),songArrayList);
        getSongList();
        songsListView.setTextFilterEnabled(true);
        // Modal multiple choice starts the contextual action bar when a row is long-pressed, using
        // the callbacks set below.
        songsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        // sortList reads the saved choice again on its own rather than using this field.
        savedSorting = (SharedPrefs.getInt(getActivity().getApplicationContext(), SONGS_SORT_STRING, 3));
        sortList();
        if(songsListView !=null)
        {
            songsListView.setAdapter(songAdapter);
            songsListView.setOnItemClickListener(this);
            // Filled when an action is chosen and emptied in onDestroyActionMode, so they hold the
            // songs of one action-bar session.
            final ArrayList<Long> idOfSongs = new ArrayList<>();
            final ArrayList<String> dataOfSongs = new ArrayList<>();
            songsListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
                {
                    // The action bar title shows how many rows are checked, e.g. "3" after three
                    // rows are selected.
                    mode.setTitle(String.valueOf(songsListView.getCheckedItemCount()));
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu)
                {
                    MenuInflater menuInflater = mode.getMenuInflater();
                    menuInflater.inflate(R.menu.selected_list_menu,menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu)
                {
                    // Paging is switched off while rows are selected and switched back on in
                    // onDestroyActionMode.
                    customViewPager.setPagingEnabled(false);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item)
                {
                    // Walks positions from last to first and maps each checked one through
                    // filteredList, so ids and paths follow the rows as shown, in reverse order; a
                    // position that is not in filteredList is skipped by the empty catch.
                    for(int i=songAdapter.getCount()-1;i>=0;i--)
                    {
                        if(songsListView.isItemChecked(i))
                        {
                            try
                            {
                                idOfSongs.add(filteredList.get(i).getId());
                                dataOfSongs.add(filteredList.get(i).getSongData());
                            } catch (Exception ignored)
                            {
                            }
                        }
                    }
                    switch (item.getItemId())
                    {
                        case R.id.add_playlist_menu:
                            try
                            {
                                UniversalCAB.showPlaylists(idOfSongs,getContext(),getContext().getContentResolver(),getView(),mode);
                            }
                            catch(NullPointerException e){e.printStackTrace();}
                            break;
                        case R.id.share_menu:
                            UniversalCAB.shareSong(dataOfSongs,getContext(),mode);
                            break;
                        case R.id.edit_menu:
                            // Exactly one checked song gives the placeholder message, and zero or
                            // several give the select-one message; either way the action bar is
                            // closed.
                            if(dataOfSongs.size()==1)
                            {
                                Toast.makeText(getContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                                mode.finish();
                            }
                            else
                            {
                                Toast.makeText(getContext(),getString(R.string.pls_select_only_one_song), Toast.LENGTH_SHORT).show();
                                mode.finish();
                            }
                            break;
                        // The reload waits 2100 ms and then runs on this thread's looper, unless
                        // the screen has been left by then. Until then, the rows still show the
                        // songs that were just deleted.
                        case R.id.delete_menu:
                            UniversalCAB.deleteSongsPermanently(dataOfSongs,getContext(),mode);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run()
                                {
                                    if (getActivity() == null) return;
                                    refreshList();
                                }
                            },2100);
                            break;
                    }
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode)
                {
                    customViewPager.setPagingEnabled(true);
                    // Emptied here so the next selection session starts with no songs collected.
                    idOfSongs.clear();
                    dataOfSongs.clear();
                }
            });

        }
    }


    /**
     * Appends one Song per row of the media store's external audio table, queried with no
     * projection, selection or order, so every column comes back and rows arrive in the provider's
     * order. It does not clear songArrayList itself; refreshList clears before calling it. With no
     * rows, moveToFirst is false, nothing is added and the cursor is still closed; a null cursor
     * adds nothing.
     */
    public void getSongList()
    {
        ContentResolver songResolver = getActivity().getContentResolver();
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor songCursor = songResolver.query(songUri,null,null,null,null,null);

        if(songCursor !=null)
        {
            if (songCursor.moveToFirst())
            {
                // Column positions are looked up once and reused for every row.
                int titleColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int idColumn = songCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int artistColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int artistIDColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int albumColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int albumIdColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int durationColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int dataColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                do {
                    long id = songCursor.getLong(idColumn);
                    String title = songCursor.getString(titleColumn);
                    String artist = songCursor.getString(artistColumn);
                    long artistID = songCursor.getLong(artistIDColumn);
                    String album = songCursor.getString(albumColumn);
                    long albumId = songCursor.getLong(albumIdColumn);
                    int duration = songCursor.getInt(durationColumn);
                    String songdata = songCursor.getString(dataColumn);

                    songArrayList.add(new Song(id, title, artist, artistID, album, albumId, duration,songdata));
                }
                while (songCursor.moveToNext());
            }
            songCursor.close();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // i is a position among the shown rows, so it is passed with filteredList, the list those
        // rows come from; after a search, position 0 is the first match, not the first song.
        communicator.miniPlayerConnection(i,filteredList);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.songs_search:
                // Opening search slides the sort, search and shuffle buttons out, slides the text
                // box and close button in, then focuses the box and asks for the keyboard.
                animateViews(sortButton, false, true);
                animateViews(searchButton, false, true);
                animateViews(shuffleButton, false, true);
                animateViews(searchEditText, true, false);
                animateViews(songsCloseButton, true, false);
                searchEditText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.songs_search_close:
                animateViews(searchEditText, false, true);
                animateViews(songsCloseButton, false, true);
                animateViews(sortButton, true, false);
                animateViews(searchButton, true, false);
                animateViews(shuffleButton, true, false);
                // The new adapter's constructor points filteredList back at the full
                // songArrayList, which clears any search result. songAdapter then refers to the
                // adapter shown, so later searches, sorts and deletes reach the rows.
                songAdapter = new SongAdapter(getActivity().getApplicationContext(), songArrayList);
                songsListView.setAdapter(songAdapter);
                songAdapter.notifyDataSetChanged();
                InputMethodManager searchManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                searchManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                break;
            case R.id.songs_sort:
                // The order of the options gives the saved values: title 0, album 1, artist 2.
                final String[] songsOptions = {getString(R.string.title),getString(R.string.album),getString(R.string.artist)};
                AlertDialog.Builder songsSortDialog = new AlertDialog.Builder(getActivity());
                songsSortDialog.setTitle(getString(R.string.sort));
                // The dialog always opens with the title option checked, whatever was saved, so
                // pressing Save without changing it stores 0.
                songsSortDialog.setSingleChoiceItems(songsOptions,0,null);
                songsSortDialog.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only positions 0 to 2 are acted on; each saves the choice and then
                        // refreshList reloads and sorts with it.
                        int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                        if(selectedPosition==0)
                        {
                            SharedPrefs.saveInt(getActivity().getApplicationContext(), SONGS_SORT_STRING,selectedPosition);
                            refreshList();
                        }
                        else if(selectedPosition==1)
                        {
                            SharedPrefs.saveInt(getActivity().getApplicationContext(), SONGS_SORT_STRING,selectedPosition);
                            refreshList();
                        }
                        else if(selectedPosition==2)
                        {
                            SharedPrefs.saveInt(getActivity().getApplicationContext(), SONGS_SORT_STRING,selectedPosition);
                            refreshList();
                        }

                    }
                });
                songsSortDialog.show();
                break;
            case R.id.songs_shuffle:
                try
                {
                    // Picks a start position from the full list, not from a search result, e.g. 10
                    // songs give a position from 0 to 9. With no songs, nextInt(0) throws
                    // IllegalArgumentException, which the empty catch swallows, so the button does
                    // nothing.
                    communicator.miniPlayerConnection(random.nextInt(songArrayList.size()), songArrayList);
                }
                catch (Exception ignored)
                {
                }
                break;
        }
    }

    /**
     * animIn wins when both flags are set; with both false the view is left unchanged. The
     * visibility is set at the moment the slide starts.
     */
    public void animateViews(View view, boolean animIn, boolean animOut)
    {
        if (animIn)
        {
            Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
            view.startAnimation(inAnimation);
            view.setVisibility(View.VISIBLE);
        }
        else if (animOut)
        {
            Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
            view.startAnimation(outAnimation);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads and re-sorts songArrayList in place, then notifies the adapter. The rows follow the
     * change when filteredList is still the same object as songArrayList.
     */
    private void refreshList()
    {
        songArrayList.clear();
        getSongList();
        sortList();
        songAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the saved choice afresh in each branch. String.compareTo is case-sensitive, so "Zebra"
     * sorts before "apple". Any exception during the sort, such as a null title, is swallowed and
     * the method returns.
     */
    public void sortList()
    {
        try
        {
            // 3 is the default for a missing key and sorts by album, the same as choice 1.
            if(SharedPrefs.getInt(getActivity().getApplicationContext(), SONGS_SORT_STRING,3)==3)
            {
                Collections.sort(songArrayList, new Comparator<Song>() {
                    @Override
                    public int compare(Song lhs, Song rhs)
                    {
                        return lhs.getAlbum().compareTo(rhs.getAlbum());
                    }
                });
            }
            else if(SharedPrefs.getInt(getActivity().getApplicationContext(), SONGS_SORT_STRING,3)==0)
            {
                Collections.sort(songArrayList, new Comparator<Song>() {
                    @Override
                    public int compare(Song lhs, Song rhs)
                    {
                        return lhs.getTitle().compareTo(rhs.getTitle());
                    }
                });
            }
            else if(SharedPrefs.getInt(getActivity().getApplicationContext(), SONGS_SORT_STRING,3)==1)
            {
                Collections.sort(songArrayList, new Comparator<Song>() {
                    @Override
                    public int compare(Song lhs, Song rhs)
                    {
                        return lhs.getAlbum().compareTo(rhs.getAlbum());
                    }
                });
            }
            else if(SharedPrefs.getInt(getActivity().getApplicationContext(), SONGS_SORT_STRING,3)==2)
            {
                Collections.sort(songArrayList, new Comparator<Song>() {
                    @Override
                    public int compare(Song lhs, Song rhs)
                    {
                        return lhs.getArtist().compareTo(rhs.getArtist());
                    }
                });
            }
        }catch(Exception ignored){}
    }

    private class SongAdapter extends BaseAdapter implements Filterable
    {
        private LayoutInflater songInflator;

        @Override
        public int getCount()
        {
            // Counts the shown list, which is the full list until a search replaces it.
            return filteredList.size();
        }

        @Override
        public Object getItem(int i)
        {
            return filteredList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The id is the position, so it changes whenever the list is sorted or filtered.
            return i;
        }

        /**
         * A new row is inflated on every call; the recycled view argument is not used.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            //map to song layout
            RelativeLayout songLay = (RelativeLayout)songInflator.inflate
                    (R.layout.song_single_layout, viewGroup, false);
            //get title, artist, album and art views
            TextView songTitle = (TextView)songLay.findViewById(R.id.songs_title_tv);
            TextView songArtist = (TextView)songLay.findViewById(R.id.songs_subHeadingArtist);
            TextView songAlbum = (TextView)songLay.findViewById(R.id.songs_subHeadingAlbum);
            ImageView songImg = (ImageView)songLay.findViewById(R.id.song_layout_albumArt);

            //get song using position
            try
            {
                // A position past the end of filteredList leaves the row's texts as the layout has
                // them and loads no art.
                Song currSong = filteredList.get(i);
                //set title, artist and album strings
                songTitle.setText(currSong.getTitle());
                songArtist.setText(currSong.getArtist());
                songAlbum.setText(currSong.getAlbum());
                Uri albumUr = Uri.parse("content://media/external/audio/albumart");
                Uri imgUr = ContentUris.withAppendedId(albumUr, currSong.getAlbumId());
                Glide.with(getActivity()).load(imgUr).thumbnail(0.1f).
                        placeholder(R.mipmap.album_art).into(songImg);
            }
            catch(IndexOutOfBoundsException ignored){}
            //set position as tag
            songLay.setTag(i);
            // Activity.getDrawable exists from Lollipop on; older versions go through Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                songLay.setBackground(getActivity().getDrawable(R.drawable.list_selected));
            }
            else
            {
                songLay.setBackground(getActivity().getResources().getDrawable(R.drawable.list_selected));
            }
            TextView duration = (TextView)songLay.findViewById(R.id.songs_subHeadingDuration);
            // The duration field of the shared row layout is hidden in this list.
            duration.setVisibility(View.GONE);

            return songLay;
        }

        public SongAdapter(Context context, ArrayList<Song> songs)
        {
            songInflator = LayoutInflater.from(context);
            // Points the shared filteredList at the list passed in; the fragment always passes
            // songArrayList, so this also discards any earlier search result.
            filteredList = songs;
        }

        @Override
        public Filter getFilter()
        {
            return new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results)
                {
                    // Runs on the UI thread after performFiltering and swaps in the new list of
                    // matches; notifyDataSetInvalidated makes the list view rebuild from it.
                    filteredList = (ArrayList<Song>) results.values;
                    notifyDataSetInvalidated();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    // Runs on the Filter's worker thread over the full songArrayList, never over a
                    // previous result, so deleting characters widens the search again. Each song
                    // is tested on title, then artist, then album, and the else-if chain adds it
                    // at most once. The constraint arrives lowercased from SearchWatcher, so
                    // "beat" matches the title "Beat It". An empty constraint is contained in
                    // every string, so every song matches.
                    FilterResults results = new FilterResults();
                    ArrayList<Song> filteredSongs = new ArrayList<>();

                    for (Song song : songArrayList)
                    {
                        if (song.getTitle().toLowerCase().contains(constraint))
                        {
                            filteredSongs.add(song);
                        }
                        else if (song.getArtist().toLowerCase().contains(constraint))
                        {
                            filteredSongs.add(song);
                        }
                        else if (song.getAlbum().toLowerCase().contains(constraint))
                        {
                            filteredSongs.add(song);
                        }
                    }
                    results.values = filteredSongs;
                    results.count = filteredSongs.size();
                    return results;
                }
            };
        }
    }
    private class SearchWatcher implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            try {
                // Each text change starts a new filter with the lowercased text; a
                // NullPointerException here shows a cannot-search message instead.
                songAdapter.getFilter().filter(s.toString().toLowerCase());
            }
            catch (NullPointerException ignored)
            {
                Toast.makeText(getContext(),R.string.cant_search_message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
