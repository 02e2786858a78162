/*
 * Shows the tracks of one artist, whose id and name arrive as fragment arguments, beneath a
 * parallax header image fetched for a trimmed form of the artist name. onActivityCreated scans the
 * whole media store audio table through getTracks and keeps rows whose artist id matches. It binds
 * them to SongAdapter behind a transparent header view, so list positions run one ahead of array
 * indexes. Tapping a row or the FAB sends an index and the track list to the host activity's
 * Communicator, and a long press starts a contextual action mode for share, playlist, edit and
 * delete. onResume hides the activity's tabs, pager and main toolbar and sets
 * MainActivity.singlesLand; onPause reverses this unless miniPlayerFragment.openNP is set.
 */
package com.ms.musicplayer.Fragments.Artists;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.ms.musicplayer.Fragments.MiniPlayer.miniPlayerFragment;
import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Utils.ArtistImageFetcher;
import com.ms.musicplayer.Utils.Communicator;
import com.ms.musicplayer.Utils.CustomViewPager;
import com.ms.musicplayer.Utils.Song;
import com.ms.musicplayer.Utils.UniversalCAB;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class SingleArtist extends Fragment implements AdapterView.OnItemClickListener, ObservableScrollViewCallbacks
{
    //song variables
    private ArrayList<Song> songArrayList;

    /**
     * Stays 0 when no arguments were given; getTracks compares it with each track's artist id.
     */
    private long artistId;
    private String artistNameString;
    private KenBurnsView albumArt;

    private View backgroundView;
    private View overlayView;
    private ObservableListView listView;
    private FloatingActionButton fab;
    private TextView artistNameTV;
    private CustomViewPager customViewPager;
    private Toolbar toolbar;
    private LinearLayout linearLayout;

    /**
     * Pixel threshold that the computed FAB position must exceed for the FAB to be shown in
     * onScrollChanged.
     */
    private float mFlexibleSpaceShowFabOffset;
    /**
     * Pixel height of the header image, reused as the height of the list's padding header and as
     * the divisor for fade progress.
     */
    private int parallaxImageHeight;
    /**
     * Sum in milliseconds of the durations getTracks kept; set to zero only in onActivityCreated,
     * before the first scan.
     */
    private int totalDuration;

    /**
     * Activity-level views looked up again in onResume and onPause so their visibility can be
     * toggled.
     */
    View slidingTabs, viewPager, toolbarMain;

    TextView albumArtCount;

    /**
     * The host activity cast to Communicator, which receives every play request from this screen.
     */
    Communicator communicator;

    private static final String TAG = "Single Artist";

    public SingleArtist() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                R.layout.single_artist_open, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Each view here is found through the activity, so these ids must be in the hierarchy by
        // the time onActivityCreated runs.
        albumArt = (KenBurnsView) getActivity().findViewById(R.id.album_art_open_artist);
        listView = (ObservableListView)getActivity().findViewById(R.id.tracks_lv_artist);
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_artist);
        backgroundView = getActivity().findViewById(R.id.list_background);
        overlayView = getActivity().findViewById(R.id.overlay);
        artistNameTV = (TextView) getActivity().findViewById(R.id.single_artist_artist_name);
        linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutArtist);

        parallaxImageHeight =
                getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height_artists);

        totalDuration = 0;

        songArrayList = new ArrayList<>();

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbarSingleArtist);

        // Paging is turned off so swipes cannot change the main tabs behind this screen; onPause
        // and onDestroyActionMode turn it back on.
        customViewPager = (CustomViewPager) getActivity().findViewById(R.id.pager);
        customViewPager.setPagingEnabled(false);

        // Filled by ArtistsFragment.onItemClick; without arguments the name stays null and
        // artistId stays 0.
        Bundle b = getArguments();
        if(b != null)
        {
            artistId = b.getLong("artistId");
            artistNameString = b.getString("artistName");
        }

        ((MainActivity)getActivity()).setSupportActionBar(toolbar);

        // The toolbar's navigation icon pops this fragment off the back stack and clears the
        // singlesLand flag.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                MainActivity.singlesLand = false;
            }
        });

        ActionBar ab = ((MainActivity)getActivity()).getSupportActionBar();
        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        artistNameTV.setText(artistNameString);

        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        customViewPager = (CustomViewPager) getActivity().findViewById(R.id.pager);
        customViewPager.setPagingEnabled(false);

        // The cast throws ClassCastException if the host activity does not implement Communicator.
        communicator = (Communicator)getActivity();

        // Must run before the adapter is built; the adapter constructor assigns the list it
        // receives back to songArrayList, so both refer to one list.
        getTracks();

        final SongAdapter adapter = new SongAdapter(getActivity(), songArrayList);
        listView.setAdapter(adapter);
        listView.setScrollViewCallbacks(this);
        listView.setOnItemClickListener(this);


        // Reused buffers for the checked tracks' ids and file paths, rebuilt on each action-item
        // click.
        final ArrayList<Long> idOfSongs = new ArrayList<>();
        final ArrayList<String> dataOfSongs = new ArrayList<>();
        // In multiple-modal mode a long press starts the contextual action bar and later taps
        // toggle rows.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Update the title in the CAB with the number of checked items
                mode.setTitle(String.valueOf(listView.getCheckedItemCount()));
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.selected_list_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Paging stays off while the action mode is showing; onDestroyActionMode
                // re-enables it when the mode closes.
                customViewPager.setPagingEnabled(false);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                // The loop walks from the last index down, so ids and paths come out in reverse
                // list order: with three tracks and the first and third checked, index 2 is added
                // before index 0.
                idOfSongs.clear();
                dataOfSongs.clear();
                // List positions are shifted by one because of the header view
                for (int i = adapter.getCount() - 1; i >= 0; i--)
                {
                    if (listView.isItemChecked(i + 1))
                    {
                        idOfSongs.add(songArrayList.get(i).getId());
                        dataOfSongs.add(songArrayList.get(i).getSongData());
                    }
                }

                switch (item.getItemId()) {
                    case R.id.share_menu:
                        UniversalCAB.shareSong(dataOfSongs, getContext(), mode);
                        break;
                    case R.id.add_playlist_menu:
                        // A NullPointerException from this call is printed and swallowed instead
                        // of ending the fragment.
                        try {
                            UniversalCAB.showPlaylists(idOfSongs, getContext(),
                                    getContext().getContentResolver(), getView(), mode);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.edit_menu:
                        // Edit acts only when exactly one track is checked; both branches show a
                        // toast and then close the action mode.
                        if (dataOfSongs.size() == 1) {
                            Toast.makeText(getContext(), "Coming soon...", Toast.LENGTH_SHORT).show();
                            mode.finish();
                        } else {
                            Toast.makeText(getContext(), "Please select only one song", Toast.LENGTH_SHORT).show();
                            mode.finish();
                        }
                        break;
                    case R.id.delete_menu:
                        UniversalCAB.deleteSongsPermanently(dataOfSongs, getContext(), mode);
                        // The list is reloaded 2100 ms after the delete call is made, unless the
                        // screen has been left by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                // refreshList refills the same list object the adapter holds, so
                                // notifying the adapter is enough to redraw.
                                refreshList();
                                adapter.notifyDataSetChanged();
                            }
                        }, 2100);
                        break;
                }

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                customViewPager.setPagingEnabled(true);
            }
        });

        // A transparent spacer of the header image's height becomes list position 0; scrolling the
        // list over it is what drives the parallax in onScrollChanged.
        View paddingView = new View(getActivity());
        ListView.LayoutParams lp = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                parallaxImageHeight);
        paddingView.setLayoutParams(lp);

        // A clickable view handles its own touch, so tapping the spacer does not reach
        // onItemClick, which would get position 0 there.
        paddingView.setClickable(true);

        listView.addHeaderView(paddingView);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Random.nextInt needs a positive bound; with 4 tracks it returns an index from 0
                // to 3, and an empty list plays nothing.
                if (songArrayList.size() > 0) {
                    Random songIndexRandomGenerator = new Random();
                    int songIndex = songIndexRandomGenerator.nextInt(songArrayList.size());
                    communicator.miniPlayerConnection(songIndex, songArrayList);
                }
            }
        });

        mFlexibleSpaceShowFabOffset =
                getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);

        // The trimmed name is passed to the image fetch in place of the full artist name.
        String imageArtistName = artistNameForImage(artistNameString);

        ArtistImageFetcher.FetchImageTaskSingle artistImageTask = new ArtistImageFetcher.FetchImageTaskSingle(albumArt, getContext(), imageArtistName);
        // Runs on the thread-pool executor, so the fetch does not wait behind other AsyncTasks on
        // the default serial executor.
        artistImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDownMotionEvent()
    {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState)
    {

    }

    /**
     * Draws songArrayList rows; as in the artist list, its constructor assigns the enclosing
     * fragment's field, and getItem and getItemId return placeholders.
     */
    private class SongAdapter extends BaseAdapter
    {
        private LayoutInflater songInflator;

        public SongAdapter(Context c, ArrayList<Song> songs)
        {
            songArrayList = songs;
            songInflator = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return songArrayList.size();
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
            RelativeLayout songLayout = (RelativeLayout)songInflator.inflate
                    (R.layout.song_single_layout, parent, false);
            TextView songTitle = (TextView)songLayout.findViewById(R.id.songs_title_tv);
            TextView songAlbum = (TextView)songLayout.findViewById(R.id.songs_subHeadingAlbum);
            TextView songDur = (TextView)songLayout.findViewById(R.id.songs_subHeadingDuration);
            TextView songArtist = (TextView)songLayout.findViewById(R.id.songs_subHeadingArtist);
            ImageView songAlbumArt = (ImageView)songLayout.findViewById(R.id.song_layout_albumArt);

            Song currSong = songArrayList.get(position);
            long time = currSong.getDuration();

            // Minutes, then the seconds left after whole minutes: 245000 ms gives 4 and 245 - 240
            // = 5, shown as "04:05"; 100 or more minutes print more than two digits.
            String durationText = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(time),
                    TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES
                            .toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
            songDur.setText(durationText);
            songTitle.setTextColor(Color.GRAY);

            // The album id is appended to the media store album-art URI; Glide shows
            // R.drawable.albumart if that image cannot be loaded.
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, currSong.getAlbumId());
            Glide.with(getActivity()).load(albumArtUri).error(R.drawable.albumart).into(songAlbumArt);

            songTitle.setText(currSong.getTitle());
            songAlbum.setText(currSong.getAlbum());
            // The artist line is hidden because every row on this screen belongs to the same
            // artist.
            songArtist.setVisibility(View.GONE);

            songLayout.setTag(position);

            // Context.getDrawable exists only from Lollipop on; older devices load the same
            // drawable through Resources.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                songLayout.setBackground(getActivity().getDrawable(R.drawable.list_selected));
            else
                songLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.list_selected));

            return songLayout;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Subtracts 1 because the spacer header occupies list position 0, so tapping the first
        // track sends index 0.
        communicator.miniPlayerConnection(position - 1, songArrayList);
    }

    /**
     * Moves the header layout and image up one pixel per pixel scrolled, and fades in the overlay
     * and toolbar color. With a 600 px image and scrollY 300, both alphas reach 0.5 and the list
     * background sits 300 px down. Any exception here is printed rather than passed on.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging)
    {
        try
        {
            ViewHelper.setTranslationY(linearLayout, -scrollY);
            ViewHelper.setTranslationY(albumArt, -scrollY);

            // The background sits just below the image until the image has scrolled away, then
            // stays pinned at 0.
            ViewHelper.setTranslationY(backgroundView, Math.max(0, -scrollY + parallaxImageHeight));

            // Usually negative, so the overlay can rise until its bottom lines up with the
            // toolbar's bottom, and no further.
            int maxTranslation = toolbar.getHeight() - overlayView.getHeight();
            ViewHelper.setTranslationY(overlayView, ScrollUtils.getFloat(-scrollY, maxTranslation, 0));
            ViewHelper.setAlpha(overlayView, ScrollUtils.getFloat((float) scrollY / parallaxImageHeight, 0, 1));

            // Clamped at 0 only, so past a full image height the ratio goes above 1 and is passed
            // as it is to getColorWithAlpha.
            float alpha = Math.max((float) scrollY / parallaxImageHeight, 0);
            int baseColor = getResources().getColor(R.color.colorPrimary);
            toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));

            // Show the FAB only while enough of the header is visible
            float maxFabTranslationY = parallaxImageHeight - fab.getHeight() / 2;
            // The value is clamped between half the FAB height and the image height minus half the
            // FAB height. With a 600 px image, a 56 px FAB and scrollY 300, it is 600 - 300 - 28 =
            // 272. It decides only show or hide and is never applied as a translation.
            float fabTranslationY = ScrollUtils.getFloat(
                    -scrollY + parallaxImageHeight - fab.getHeight() / 2,
                    fab.getHeight() / 2,
                    maxFabTranslationY);

            if (fabTranslationY > mFlexibleSpaceShowFabOffset)
                fab.show();
            else
                fab.hide();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Cleared on every pause; onResume sets it again when this screen returns.
        MainActivity.singlesLand = false;

        // While miniPlayerFragment.openNP is true, the tabs, pager and main toolbar stay hidden
        // and paging stays off.
        if(!miniPlayerFragment.openNP)
        {
            slidingTabs = getActivity().findViewById(R.id.sliding_tabs);
            slidingTabs.setVisibility(View.VISIBLE);
            customViewPager.setPagingEnabled(true);

            viewPager = getActivity().findViewById(R.id.pager);
            toolbarMain= getActivity().findViewById(R.id.toolbar);

            slidingTabs.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            toolbarMain.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The activity's tabs, pager and main toolbar are hidden on each resume, so this screen
        // has the space to itself.
        MainActivity.singlesLand = true;

        slidingTabs = getActivity().findViewById(R.id.sliding_tabs);
        viewPager = getActivity().findViewById(R.id.pager);
        toolbarMain= getActivity().findViewById(R.id.toolbar);

        slidingTabs.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        toolbarMain.setVisibility(View.GONE);
    }

    /**
     * Queries every audio row and keeps those whose artist id equals artistId, filtering in Java
     * rather than in the query. Rows are appended to songArrayList and their durations added to
     * totalDuration; nothing is cleared first, so callers must clear the list themselves, as
     * refreshList does.
     */
    public void getTracks()
    {
        ContentResolver musicResolver = getActivity().getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        if(musicCursor != null && musicCursor.moveToFirst())
        {
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
            int artistIdColumn = musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID);
            int albumColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int albumIdColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int durationColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int dataColumn = musicCursor.getColumnIndex(MediaStore.MediaColumns.DATA);

            do
            {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtistName = musicCursor.getString(artistColumn);
                long thisArtistId = musicCursor.getLong(artistIdColumn);
                String thisAlbum = musicCursor.getString(albumColumn);
                long thisAlbumId = musicCursor.getLong(albumIdColumn);
                int thisDuration = musicCursor.getInt(durationColumn);
                String thisSongData = musicCursor.getString(dataColumn);

                if(artistId == thisArtistId)
                {
                    songArrayList.add(new Song(thisId, thisTitle, thisArtistName,
                            thisArtistId, thisAlbum, thisAlbumId, thisDuration, thisSongData));
                    // Accumulates across calls, so a refresh adds the remaining tracks' durations
                    // on top of the earlier total.
                    totalDuration += thisDuration;
                }
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null) musicCursor.close();
    }

    /**
     * Clears the list in place rather than replacing it, so the adapter keeps pointing at the list
     * it draws.
     */
    private void refreshList()
    {
        songArrayList.clear();
        getTracks();
    }

    /**
     * Cuts the name at the first match of one marker, checked in this order: " (", then ",", then
     * " &". "A (feat. B)" becomes "A", and "A, B & C" becomes "A" through the comma. A name with
     * none of these is returned unchanged.
     */
    public static String artistNameForImage(String str)
    {
        if (str.contains(" ("))
            str = str.substring(0, str.indexOf(" ("));
        else if (str.contains(","))
            str = str.substring(0, str.indexOf(","));
        else if (str.contains(" &"))
            str = str.substring(0, str.indexOf(" &"));
        return str;
    }
}
