/*
 * Shows the tracks of one genre under a parallax header of album art, and lets the user play,
 * shuffle, share, delete or add checked tracks to a playlist. onActivityCreated reads the genre id
 * and name from its arguments and fills songArrayList through getTracks. It then loads the first
 * track's album art, colours the screen from it in setTheme, and wires SongAdapter, a padding
 * header row, the multi-choice action mode and the FAB. onScrollChanged moves the header views as
 * the list scrolls. onResume hides the main tabs, pager and toolbar and sets
 * MainActivity.singlesLand, and onPause shows them again unless miniPlayerFragment.openNP is set.
 */
package com.ms.musicplayer.Fragments.Genres;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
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
import com.ms.musicplayer.Utils.Communicator;
import com.ms.musicplayer.Utils.CustomViewPager;
import com.ms.musicplayer.Utils.Song;
import com.ms.musicplayer.Utils.UniversalCAB;
import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class SingleGenre extends Fragment implements AdapterView.OnItemClickListener ,
        ObservableScrollViewCallbacks {

    private static final String TAG = "singleGenre";

    //Views
    private FloatingActionButton fab;
    private ObservableListView listView;
    private KenBurnsView albumArt  ;
    private TextView genreNameTV;
    private LinearLayout linearLayout;
    TextView albumArtCount ;
    private View backgroundView,overlayView;

    /**
     * Main-screen views that onResume hides and onPause shows again; each of those calls looks
     * them up anew.
     */
    View slidingTabs,viewPager,toolbarMain;

    //Variable
    private float mFlexibleSpaceShowFabOffset;
    /**
     * parallaxImageHeight is the pixel height of the flexible header space and drives the offsets
     * in onScrollChanged. totalDuration sums track durations in milliseconds as getTracks reads
     * them.
     */
    private int parallaxImageHeight, totalDuration ;
    /**
     * Filled by getTracks. SongAdapter, onItemClick, the FAB and the action mode all index this
     * one list, and refreshList refills it in place so the adapter sees the new contents.
     */
    private ArrayList<Song> songArrayList;
    private String genreNameString ;
    private long genreId;

    private CustomViewPager customViewPager;

    //Class
    private Toolbar toolbar;
    Communicator communicator;
    /**
     * Album-art URI of the first track. It stays null when the genre has no tracks, and setTheme
     * then does nothing.
     */
    private Uri firstSongAlbumUri;


    public SingleGenre() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.single_genre_open, container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Initiate Views
        albumArt = (KenBurnsView) getActivity().findViewById(R.id.album_art_open_genre);
        listView =(ObservableListView) getActivity().findViewById(R.id.tracks_lv_genre);
        fab =(FloatingActionButton) getActivity().findViewById(R.id.fab_genre);
        genreNameTV = (TextView) getActivity().findViewById(R.id.single_genre_genre_name);

        backgroundView =getActivity().findViewById(R.id.list_background);
        overlayView = getActivity().findViewById(R.id.overlay);

        linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutGenre);

        //Initiate variables

        parallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height_genre_PL);

        totalDuration = 0;

        songArrayList = new ArrayList<Song>();

        toolbar =(Toolbar) getActivity().findViewById(R.id.toolbarSingleGenre);

        customViewPager = (CustomViewPager)getActivity().findViewById(R.id.pager);
        // Paging of the main pager stays off while this screen is shown. onDestroyActionMode and
        // onPause turn it back on.
        customViewPager.setPagingEnabled(false);

        Bundle bundle = getArguments();

        // Without arguments, genreId stays 0 and genreNameString stays null, so getTracks queries
        // the members of genre id 0.
        if (bundle!=null){
            genreId = bundle.getLong("genreId");
            genreNameString = bundle.getString("genreName");
        }

        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        // Navigation pops this fragment off the back stack and clears MainActivity.singlesLand at
        // once; onPause clears it again.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                MainActivity.singlesLand = false;
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        genreNameTV.setText(genreNameString);

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Custom Viewpager
        customViewPager = (CustomViewPager)getActivity().findViewById(R.id.pager);
        customViewPager.setPagingEnabled(false);

        // The host activity must implement Communicator as well as be a MainActivity; otherwise
        // these casts throw ClassCastException.
        communicator = (Communicator)getActivity();


        //Get the Data
        getTracks();

        try {
            firstSongAlbumUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                    songArrayList.get(0).getAlbumId());

            Glide.with(getContext())
                    .load(firstSongAlbumUri)
                    .placeholder(R.drawable.albumart)
                    .into(albumArt);
        }
        catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }

        //Set the Theme
        setTheme();

        //Create Adapter for Listview
        final SongAdapter songAdapter = new SongAdapter(getActivity(), songArrayList);
        // SongAdapter's constructor points songArrayList at the list passed in, which is that same
        // list, so later refills show through notifyDataSetChanged.
        listView.setAdapter(songAdapter);

        //Observable Scroll View Methods
        listView.setScrollViewCallbacks(this);
        // Item clicks go to onItemClick, which hands the tapped track to the communicator.
        listView.setOnItemClickListener(this);

        // A long press starts a contextual action mode in which several rows can be checked; the
        // listener below handles that mode.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        // These lists are reused across actions and cleared at the start of each one, so they hold
        // only the songs checked when an action item is tapped.
        final ArrayList<Long> idOfSongs = new ArrayList<Long>();
        final ArrayList<String > dataOfSongs = new ArrayList<String >();

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l,
                                                  boolean b) {

                // The action mode title shows how many rows are checked, for example "3".
                actionMode.setTitle(String.valueOf(listView.getCheckedItemCount()));
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

                MenuInflater menuInflater = actionMode.getMenuInflater();
                menuInflater.inflate(R.menu.selected_list_menu,menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

                // Keeps the main pager from swiping while rows are being selected.
                customViewPager.setPagingEnabled(false);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

                // Only the songs checked for this action are collected
                idOfSongs.clear();
                dataOfSongs.clear();
                // List positions are shifted by one because of the header view
                for (int i = songAdapter.getCount() - 1; i >= 0; i--) {
                    // Walking from the last song to the first leaves both lists in reverse order.
                    // For example, with songs 0 and 2 checked (list rows 1 and 3), idOfSongs holds
                    // song 2's id and then song 0's.
                    if (listView.isItemChecked(i + 1)) {
                        idOfSongs.add(songArrayList.get(i).getId());
                        dataOfSongs.add(songArrayList.get(i).getSongData());
                    }
                }

                switch (menuItem.getItemId()) {
                    case R.id.add_playlist_menu:

                        // A NullPointerException thrown here, such as from getContext() returning
                        // null once the fragment is detached, is caught and printed.
                        try {
                            UniversalCAB.showPlaylists(idOfSongs,getContext(),getContext().
                                    getContentResolver(),getView(),actionMode);
                        }
                        catch (NullPointerException npe){
                            npe.printStackTrace();
                        }
                        break;
                    case R.id.delete_menu:

                        // Deletion is handed the file paths in dataOfSongs, while the playlist
                        // action takes the media ids in idOfSongs.
                        UniversalCAB.deleteSongsPermanently(dataOfSongs,getContext(),actionMode);

                        // The Handler belongs to the thread running this callback. The reload runs
                        // 2100 ms after the delete call is made, not when the deletion reports
                        // completion. It is skipped if the screen has been left by then.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (getActivity() == null) return;
                                //When finished
                                refreshList();
                                // refreshList refills the adapter's own list, so this notification
                                // is enough to redraw the rows.
                                songAdapter.notifyDataSetChanged();
                            }
                        }, 2100);

                        break;
                    case R.id.edit_menu:

                        // Editing is not implemented. One selected song gets a "Coming soon..."
                        // toast and any other count gets a prompt to pick one; the mode ends
                        // either way.
                        if (dataOfSongs.size()==1){
                            Toast.makeText(getContext(),"Coming soon...",Toast.LENGTH_SHORT).show();
                            actionMode.finish();
                        }
                        else{
                            Toast.makeText(getContext(),"Please select only one song",Toast.LENGTH_SHORT).show();
                            actionMode.finish();
                        }

                        break;
                    case R.id.share_menu:
                        UniversalCAB.shareSong(dataOfSongs, getContext(), actionMode);

                        break;
                }

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Re-enables paging on the main pager once the action mode closes.
                customViewPager.setPagingEnabled(true);
            }
        });

        // Set padding view for ListView. This is the flexible space.
        View paddingView = new View(getActivity());
        // A blank header row as tall as parallaxImageHeight lets the first track start below the
        // album art. Because it is a header, it shifts every list position by one, which
        // onItemClick and the action mode correct for.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parallaxImageHeight);
        paddingView.setLayoutParams(lp);
        paddingView.setClickable(true);

        listView.addHeaderView(paddingView);

        //Fab listener
        fab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Picks a random index in 0..size-1 and passes it with the whole list. With 10
                // tracks, nextInt(10) yields 0 to 9. Nothing happens for an empty genre.
                if (songArrayList.size() >0 ) {
                    Random random = new Random();
                    int index = random.nextInt(songArrayList.size());
                    communicator.miniPlayerConnection(index,songArrayList);
                }
            }

        });

        // FAB threshold used by onScrollChanged. The FAB is shown only while fabTranslationY
        // exceeds this many pixels.
        mFlexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen clears singlesLand and restores the main tabs, pager, toolbar and
        // paging that onResume and onActivityCreated turned off.
        MainActivity.singlesLand = false;

        // When miniPlayerFragment.openNP is set, the main tabs, pager and toolbar stay hidden and
        // paging stays off.
        if (!miniPlayerFragment.openNP){
            TabLayout slidingTabs = (TabLayout) getActivity().findViewById(R.id.sliding_tabs);
            slidingTabs.setVisibility(View.VISIBLE);
            customViewPager.setPagingEnabled(true);

            SingleGenre.this.slidingTabs = slidingTabs;
            viewPager = getActivity().findViewById(R.id.pager);
            toolbarMain = getActivity().findViewById(R.id.toolbar);

            SingleGenre.this.slidingTabs.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            toolbarMain.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // While resumed, this screen takes over the view. singlesLand is set, and the main tabs,
        // pager and main toolbar are removed from layout with GONE.
        MainActivity.singlesLand = true;
        slidingTabs = getActivity().findViewById(R.id.sliding_tabs);
        viewPager = getActivity().findViewById(R.id.pager);
        toolbarMain = getActivity().findViewById(R.id.toolbar);

        slidingTabs.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        toolbarMain.setVisibility(View.GONE);
    }

    private class SongAdapter extends BaseAdapter {

        private LayoutInflater songInflator ;

        public SongAdapter(Context context, ArrayList<Song> songs) {
            // Reassigns the outer field. onActivityCreated passes songArrayList itself, so the
            // adapter and the fragment share one list.
            SingleGenre.this.songArrayList = songs;
            songInflator = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return songArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null, and getItemId returns 0. Callers look rows up by position in
            // songArrayList.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //Map to song layout
            RelativeLayout songLayout = (RelativeLayout) songInflator.inflate(R.layout.song_single_layout, parent, false);

            // Each call inflates a fresh row; convertView is not reused.
            TextView songTitle = (TextView) songLayout.findViewById(R.id.songs_title_tv) ;
            TextView songArtist = (TextView) songLayout.findViewById(R.id.songs_subHeadingArtist) ;
            TextView songAlbum = (TextView) songLayout.findViewById(R.id.songs_subHeadingAlbum) ;
            TextView songDuration = (TextView) songLayout.findViewById(R.id.songs_subHeadingDuration);
            ImageView albumArt = (ImageView) songLayout.findViewById(R.id.song_layout_albumArt);

            Song currentSong = songArrayList.get(position);

            //Get title and Artist
            songTitle.setTextColor(Color.GRAY);
            // Each row loads its album art by album id through Glide, showing R.drawable.albumart
            // as the placeholder.
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                    currentSong.getAlbumId());
            Glide.with(getActivity())
                    .load(uri)
                    .placeholder(R.drawable.albumart)
                    .into(albumArt);

            songTitle.setText(currentSong.getTitle());
            songArtist.setText(currentSong.getArtist());
            // Formats milliseconds as whole minutes and leftover seconds. 215000 ms gives 3
            // minutes and 215 - 180 = 35 seconds, shown as "03:35". 100 minutes or more prints
            // three minute digits.
            songDuration.setText(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(currentSong.getDuration()),
                    TimeUnit.MILLISECONDS.toSeconds(currentSong.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.
                            toMinutes(currentSong.getDuration()))));

            //Set position as tag
            songLayout.setTag(position);

            // Context.getDrawable needs API 21; older versions go through Resources.getDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                songLayout.setBackground(getActivity().getDrawable(R.drawable.list_selected));
            else
                songLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.list_selected));

            // The album line is hidden in genre rows, so only title, artist and duration show.
            songAlbum.setVisibility(View.GONE);

            // returns the view for the current row
            return songLayout;
        }
    }

    /**
     * Reads the members of genre genreId from external storage and appends one Song per row to
     * songArrayList, adding each duration to totalDuration. It does not clear the list;
     * refreshList clears it before calling this. A null or empty cursor adds nothing.
     */
    public void getTracks(){
        ContentResolver musicResolver = getActivity().getContentResolver();
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

        Cursor cursor = musicResolver.query(uri, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {

            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Genres.Members._ID);
            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.TITLE);
            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST);
            int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST_ID);
            int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM);
            int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM_ID);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.DURATION);
            int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.DATA);
            do {
                long id = cursor.getLong(idColumn);
                String title = cursor.getString(titleColumn);
                String artist = cursor.getString(artistColumn);
                long artistId = cursor.getLong(artistIdColumn);
                String album = cursor.getString(albumColumn);
                long albumId = cursor.getLong(albumIdColumn);
                int duration = cursor.getInt(durationColumn);
                String data = cursor.getString(dataColumn);

                Song songObject = new Song(id, title, artist, artistId, album, albumId, duration , data);
                songArrayList.add(songObject);
                totalDuration += duration;

            } while (cursor.moveToNext());

        }
        if (cursor != null) cursor.close();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Subtracts one for the padding header row: tapping the first track arrives as position 1
        // and passes index 0.
        communicator.miniPlayerConnection(position-1,songArrayList);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        // Every effect compares scrollY with parallaxImageHeight. With a 300 px header and scrollY
        // 150, the art and title block move up 150 px and the overlay is half opaque. Any
        // exception is caught and ignored, leaving the views as they were.
        try {

            //Parallax Scroll Effect
            ViewHelper.setTranslationY(linearLayout,-scrollY);
            ViewHelper.setTranslationY(albumArt, -scrollY);
            // The list background trails the header bottom but never goes above 0. For a 300 px
            // header it sits at 300 - scrollY, reaches 0 at scrollY 300 and stays there.
            ViewHelper.setTranslationY(backgroundView, Math.max(0, -scrollY + parallaxImageHeight));

            // Translate overlay and change its alpha
            ViewHelper.setTranslationY(overlayView, ScrollUtils.getFloat(-scrollY,
                    toolbar.getHeight() - overlayView.getHeight(), 0));

            // The overlay above follows the scroll up, clamped between toolbar height minus
            // overlay height and 0. Its opacity here is scrollY / parallaxImageHeight clamped to
            // 0..1, so it is fully opaque from scrollY 300 on a 300 px header.
            ViewHelper.setAlpha(overlayView, ScrollUtils.getFloat((float) scrollY / parallaxImageHeight, 0, 1));

            // Fade in toolbar background
            int baseColor = getResources().getColor(R.color.colorPrimary);
            float flexibleRange = parallaxImageHeight;
            // The toolbar's primary colour gains alpha as scrollY grows toward
            // parallaxImageHeight; negative values are floored at 0.
            toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(Math.max(0, (float) scrollY / flexibleRange), baseColor));

            // Translate FAB
            int maxFabTranslationY = parallaxImageHeight - fab.getHeight() / 2;
            // The header bottom minus half the FAB height, clamped between half the FAB height and
            // maxFabTranslationY. With a 300 px header and a 56 px FAB, it starts at 272 and falls
            // one pixel per pixel scrolled until it stops at 28.
            float fabTranslationY = ScrollUtils.getFloat(
                    -scrollY + parallaxImageHeight - fab.getHeight() / 2,
                    +fab.getHeight() / 2,
                    maxFabTranslationY);

            // The FAB hides once that value drops to mFlexibleSpaceShowFabOffset or below, and
            // shows again when it rises above it.
            if (fabTranslationY > mFlexibleSpaceShowFabOffset) {
                fab.show();
            } else {
                fab.hide();
            }

        }
        catch (Exception e){

        }

    }

    /**
     * Nothing happens on touch down or release; only scroll offsets matter here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Clears and refills the list instance the adapter holds, so the caller needs only
     * notifyDataSetChanged to redraw.
     */
    private void refreshList(){

        this.songArrayList.clear();
        getTracks();
    }

    /**
     * Colours the title block from the first track's album art. The dark vibrant Palette swatch
     * becomes the background and the vibrant swatch the FAB tint; both must exist or nothing
     * changes. A null or recycled bitmap gives black for both, and a null firstSongAlbumUri skips
     * everything. An IOException while reading the art is printed and the colours are left
     * unchanged. It must run after onActivityCreated sets firstSongAlbumUri.
     */
    private void setTheme() {
        try {
            if (this.firstSongAlbumUri != null) {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), this.firstSongAlbumUri);

                if (bitmap != null && !bitmap.isRecycled()) {
                    Palette palette = Palette.from(bitmap).generate();
                    Palette.Swatch swatch = palette.getDarkVibrantSwatch();
                    Palette.Swatch fabSwatch = palette.getVibrantSwatch();

                    if (swatch != null && fabSwatch != null) {
                        int bgColor = swatch.getRgb();

                        int fabColor = fabSwatch.getRgb();

                        this.linearLayout.setBackgroundColor(bgColor);
                        this.fab.setBackgroundTintList(ColorStateList.valueOf(fabColor));
                    }
                } else {
                    this.linearLayout.setBackgroundColor(Color.BLACK);
                    this.fab.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
