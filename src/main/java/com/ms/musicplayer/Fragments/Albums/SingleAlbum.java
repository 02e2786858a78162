/*
 * Shows the tracks of one album, chosen by the albumId argument, on a parallax screen with a
 * header image, a floating button and a multi-select action bar. onActivityCreated reads the
 * arguments and calls getTracks, which loads the album art into the header and scans all
 * MediaStore audio rows, keeping those whose ALBUM_ID matches. setTheme must run after getTracks
 * because it reads the albumArtUri that getTracks sets. The list gets a blank header of
 * parallaxImageHeight pixels, so list positions are one more than songArrayList indexes;
 * onItemClick and the selection code correct for this. onResume hides the activity's tabs, pager
 * and main toolbar and sets MainActivity.singlesLand; onPause reverses this unless
 * miniPlayerFragment.openNP is set.
 */
package com.ms.musicplayer.Fragments.Albums;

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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class SingleAlbum extends Fragment implements AdapterView.OnItemClickListener, ObservableScrollViewCallbacks {

    //----------------- Variable
    //array list. set in activity created
    private ArrayList<Song> songArrayList;
    /**
     * Stays at its default of 0 when the fragment has no arguments.
     */
    private long albumId;
    /**
     * Rebound on every getView call, so it holds the number view of the last row built.
     */
    TextView albumArtCount;
    private TextView albumName;
    private Uri albumArtUri;
    private KenBurnsView albumArt;

    //----------------- communicator interface
    Communicator communicator;

    private int totalDuration;
    private CustomViewPager customViewPager;
    View viewPager;
    View slidingTabs;
    View toolbarMain;
    private ObservableListView listView;
    private View overlayView;

    //parallax scrolling fields
    private View backgroundView;
    private Toolbar toolbar;
    private LinearLayout linearLayout;
    /**
     * Height in pixels of the flexible header space; it sizes the list's header view and drives
     * every translation in onScrollChanged.
     */
    private int parallaxImageHeight;
    /**
     * The FAB is visible only while its computed translation exceeds this offset, which is read
     * from resources at the end of onActivityCreated.
     */
    private float mFlexibleSpaceShowFabOffset;
    private static final String TAG = "SingleAlbum.java";
    private FloatingActionButton fab;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.single_album_open, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //init
        albumArt = (KenBurnsView) getActivity().findViewById(R.id.album_art_open_album);
        // All of these ids must already exist in the activity's view hierarchy when this runs,
        // because they are looked up through getActivity rather than this fragment's view.
        listView = (ObservableListView) getActivity().findViewById(R.id.tracks_lv_album);
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_album);
        albumName = (TextView) getActivity().findViewById(R.id.single_album_album_name);
        backgroundView = getActivity().findViewById(R.id.list_background);
        overlayView = getActivity().findViewById(R.id.overlay);
        linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutAlbum);
        parallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        totalDuration = 0;

        //array list
        songArrayList = new ArrayList<>();


        //Materialized Toolbar
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbarSingleAlbum);
        customViewPager = (CustomViewPager) getActivity().findViewById(R.id.pager);
        // Stops the main pager from swiping between tabs while an album is open; onPause and
        // onDestroyActionMode turn swiping back on.
        customViewPager.setPagingEnabled(false);

        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack returns to the previous fragment; singlesLand is cleared
                // here as well as in onPause.
                getFragmentManager().popBackStack();
                MainActivity.singlesLand = false;
            }
        });

        // getSupportActionBar can return null; the resulting exception is printed and setup
        // continues.
        try {
            //title
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            //back button nd so
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // These keys match the ones written by AlbumsFragment.onItemClick; without arguments the
        // title stays empty.
        Bundle bundle = this.getArguments();
        String title = "";
        if (bundle != null) {
            albumId = bundle.getLong("albumId");
            title = bundle.getString("albumNameSingle");
        }

        albumName.setText(title);

        // The hosting activity must implement Communicator, or this cast throws
        // ClassCastException.
        communicator = (Communicator) getActivity();

        // getTracks must run before setTheme, because it sets the albumArtUri that setTheme
        // decodes.
        getTracks();

        setTheme();

        // The adapter reads songArrayList directly, so refilling that list in place and notifying
        // the adapter is enough to update the rows.
        final SongAdapter adapter = new SongAdapter(getActivity(), songArrayList);
        listView.setAdapter(adapter);
        listView.setScrollViewCallbacks(this);
        listView.setOnItemClickListener(this);
        // Multiple-modal choice starts the action mode below on a long press and tracks checked
        // rows by list position, with the header included.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        // Buffers reused across action clicks: ids feed the playlist action, and file paths feed
        // the share, delete and edit actions.
        final ArrayList<Long> idOfSongs = new ArrayList<>();
        final ArrayList<String> dataOfSongs = new ArrayList<>();
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                final int checkedCount = listView.getCheckedItemCount();
                // Only the default branch exists, so the action mode title is the number of
                // checked rows, for example "3".
                switch (checkedCount) {

                    default:
                        mode.setTitle(String.valueOf(checkedCount));
                        break;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.selected_list_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                customViewPager.setPagingEnabled(false);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // collect only the songs checked in this action
                idOfSongs.clear();
                dataOfSongs.clear();
                // list positions are shifted by one because of the header view
                for (int i = adapter.getCount() - 1; i >= 0; i--) {
                    if (listView.isItemChecked(i + 1)) {
                        idOfSongs.add(songArrayList.get(i).getId());
                        dataOfSongs.add(songArrayList.get(i).getSongData());
                    }
                }

                switch (item.getItemId()) {
                    case R.id.share_menu: {
                        UniversalCAB.shareSong(dataOfSongs, getContext(), mode);
                        break;
                    }

                    case R.id.delete_menu: {
                        UniversalCAB.deleteSongsPermanently(dataOfSongs, getContext(), mode);

                        // Reloads the tracks 2100 ms after the delete call returns, on this
                        // thread's looper, unless the screen has been left by then.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // getActivity returns null once the fragment is detached, and in
                                // that case the reload is skipped.
                                if (getActivity() == null) return;
                                refreshList();
                                adapter.notifyDataSetChanged();
                            }
                        }, 2100);


                        break;
                    }

                    //--------------add to playlist----------------//
                    case R.id.add_playlist_menu: {
                        try {

                            // A NullPointerException thrown here, for example from a null context
                            // or view, is printed and the action switch ends.
                            UniversalCAB.showPlaylists(idOfSongs, getContext(), getContext().getContentResolver(), getView(), mode);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();

                        }
                        break;
                    }

                    //-----------------Edit New CAB---------------//
                    case R.id.edit_menu: {
                        // Both branches finish the action mode; a single selection only shows a
                        // placeholder message.
                        if (dataOfSongs.size() == 1) {
                            Toast.makeText(getContext(), "Coming soon...", Toast.LENGTH_SHORT).show();
                            mode.finish();
                        } else {
                            Toast.makeText(getContext(), "Please select only one song", Toast.LENGTH_SHORT).show();
                            mode.finish();
                        }
                        break;
                    }
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs each time the selection mode closes and turns main-pager swiping back on.
                customViewPager.setPagingEnabled(true);
            }
        });

        // Set padding view for ListView. This is the flexible space.
        View paddingView = new View(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parallaxImageHeight);
        paddingView.setLayoutParams(lp);

        // This is required to disable header's list selector effect
        paddingView.setClickable(true);

        // The header shifts every list position by one, so list position 1 is songArrayList index
        // 0.
        listView.addHeaderView(paddingView);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a uniform random index from 0 to size minus 1 and hands it to the
                // communicator together with the whole list; an empty album does nothing.
                if (songArrayList.size() > 0) {
                    Random rand = new Random();
                    int n = rand.nextInt(songArrayList.size());
                    //send to miniplayer
                    communicator.miniPlayerConnection(n, songArrayList);

                }
            }
        });
        mFlexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);
    }


    //----------------- Adapter ----------
    //Adapter for ListView, display songs from songArrayList
    private class SongAdapter extends BaseAdapter {
        private LayoutInflater songInflator;

        @Override
        public int getCount() {
            return songArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values, so rows and clicks are resolved through
            // positions into songArrayList instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //Relative-layout
            RelativeLayout songRelLay = (RelativeLayout) songInflator.inflate(R.layout.song_single_layout, parent, false);

            //get title View
            TextView songView = (TextView) songRelLay.findViewById(R.id.songs_title_tv);
            TextView subHeadingArtist = (TextView) songRelLay.findViewById(R.id.songs_subHeadingArtist);
            TextView subHeadingDuration = (TextView) songRelLay.findViewById(R.id.songs_subHeadingDuration);
            albumArtCount = (TextView) songRelLay.findViewById(R.id.album_art_text);

            //get current song
            Song currentSong = songArrayList.get(position);
            //text in view
            songView.setText(currentSong.getTitle());
            subHeadingArtist.setText(currentSong.getArtist());
            // Shows minutes, then the remaining seconds: 245000 ms gives 4 minutes and 245 − 240 =
            // 5 seconds, shown as "04:05"; 100 or more minutes print three minute digits.
            subHeadingDuration.setText(
                    String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(currentSong.getDuration()),
                            TimeUnit.MILLISECONDS.toSeconds(currentSong.getDuration()) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentSong.getDuration())))
            );
            // Track number in display order, counted from 1.
            albumArtCount.setText(String.valueOf(position + 1));

            TextView album = (TextView) songRelLay.findViewById(R.id.songs_subHeadingAlbum);
            // The album name is hidden because every row on this screen comes from the same album.
            album.setVisibility(View.GONE);

            // getResources throws IllegalStateException when the fragment is not attached; the
            // exception is swallowed and the row keeps its layout defaults.
            try {
                albumArtCount.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                albumArtCount.setTextColor(Color.WHITE);


                //set position as tag
                songRelLay.setTag(position);

                //Hintergrundfarbe wenn angewaehlt
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    songRelLay.setBackground(getActivity().getDrawable(R.drawable.list_selected));
                else
                    songRelLay.setBackground(getActivity().getResources().getDrawable(R.drawable.list_selected));
            } catch (IllegalStateException ex) {
            }

            return songRelLay;
        }

        public SongAdapter(Context context, ArrayList<Song> songs) {
            // Assigns the shared field to the given list, which is the same object in
            // onActivityCreated.
            songArrayList = songs;
            //create new instance, inflates xml title View
            songInflator = LayoutInflater.from(context);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MainActivity.singlesLand = false;
        // When miniPlayerFragment.openNP is set, the tabs, pager and main toolbar stay hidden;
        // otherwise they are shown again and pager swiping is restored.
        if (!miniPlayerFragment.openNP) {
            TabLayout sliding_tabs = (TabLayout) getActivity().findViewById(R.id.sliding_tabs);
            sliding_tabs.setVisibility(View.VISIBLE);
            customViewPager.setPagingEnabled(true);
            slidingTabs = sliding_tabs;
            viewPager = getActivity().findViewById(R.id.pager);
            toolbarMain = getActivity().findViewById(R.id.toolbar);
            slidingTabs.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            toolbarMain.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen hides the activity's tabs, pager
        // and main toolbar again.
        hideRootLayout();
        MainActivity.singlesLand = true;
    }

    private void hideRootLayout() {
        slidingTabs = getActivity().findViewById(R.id.sliding_tabs);
        viewPager = getActivity().findViewById(R.id.pager);
        toolbarMain = getActivity().findViewById(R.id.toolbar);
        slidingTabs.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        toolbarMain.setVisibility(View.GONE);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        // Worked case with parallaxImageHeight 300 and scrollY 100: the header block and art move
        // up 100 px, the list background sits at max(0, 200) = 200, and the overlay alpha is
        // 100/300 ≈ 0.33.
        try {
            // Translate list background
            ViewHelper.setTranslationY(linearLayout, -scrollY);
            ViewHelper.setTranslationY(albumArt, -scrollY);

            ViewHelper.setTranslationY(backgroundView, Math.max(0, -scrollY + parallaxImageHeight));

            // Translate overlay and image
            float flexibleRange = parallaxImageHeight;
            // The overlay follows the scroll upward but is clamped, so it stops once its bottom
            // edge reaches the toolbar's height.
            int minOverlayTransitionY = toolbar.getHeight() - overlayView.getHeight();
            ViewHelper.setTranslationY(overlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));

            // Change alpha of overlay
            ViewHelper.setAlpha(overlayView, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));

            // The toolbar color's alpha starts at 0 at the top and grows as scrollY divided by the
            // header height; it is floored at 0.
            float alpha = Math.max((float) scrollY / parallaxImageHeight, 0);
            toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, getResources().getColor(R.color.colorPrimary)));

            // Translate FAB
            int maxFabTranslationY = parallaxImageHeight - fab.getHeight() / 2;
            float fabTranslationY = ScrollUtils.getFloat(
                    -scrollY + parallaxImageHeight - fab.getHeight() / 2,
                    fab.getHeight() / 2,
                    maxFabTranslationY);

        if (fabTranslationY > mFlexibleSpaceShowFabOffset) {
            fab.show();
        } else {
            fab.hide();
        }
        }catch (Exception e){
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //check for tracks on sd card
    public void getTracks() {

        //Album Art
        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");
        // The art URI is the albumart content path with the album id appended; it is kept in a
        // field for setTheme.
        albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
        Glide.with(getActivity())
                .load(albumArtUri)
                .error(R.drawable.albumart)
                .fitCenter()
                .dontAnimate()
                .into(albumArt);

        //-----------Get Songs
        //access media's ExternalContentUri
        ContentResolver musicResolver = getActivity().getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // All audio rows are read without a selection and filtered by album id in the loop below,
        // so the work grows with the size of the whole library.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int idIndex = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int titleIndex = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int artistIndex = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int artistIdIndex = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST_ID);
            int albumNameIndex = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM);
            int albumIdIndex = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM_ID);
            int durationIndex = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DURATION);
            int dataIndex = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DATA);

            //add songs to list
            do {
                //get stuff
                long thisId = musicCursor.getLong(idIndex);
                String thisTitle = musicCursor.getString(titleIndex);
                String thisArtist = musicCursor.getString(artistIndex);
                long thisArtistId = musicCursor.getLong(artistIdIndex);
                String thisAlbumName = musicCursor.getString(albumNameIndex);
                long thisAlbumId = musicCursor.getLong(albumIdIndex);
                // Duration in milliseconds, read as an int.
                int thisDuration = musicCursor.getInt(durationIndex);
                String thisData = musicCursor.getString(dataIndex);
                //keep only songs of this album
                if (albumId == thisAlbumId) {

                    songArrayList.add(new Song(thisId, thisTitle, thisArtist, thisArtistId,
                            thisAlbumName, thisAlbumId, thisDuration, thisData));
                }
            }

            while (musicCursor.moveToNext());
        }
        if (musicCursor != null) musicCursor.close();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one for the header view: tapping the first track, at list position 1, plays
        // index 0.
        communicator.miniPlayerConnection(position - 1, songArrayList);
    }

    /**
     * Looks up the platform status_bar_height dimension by name and returns its pixel size, or 0
     * when the identifier is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The list refills in place and the header art reloads; the caller notifies the adapter.
     */
    private void refreshList() {
        songArrayList.clear();
        getTracks();
    }

    private void setTheme() {
        try {
            // Decodes the full album art bitmap; any exception while decoding or coloring leads to
            // the fallback colors in the catch, and a null bitmap leaves every color unchanged.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), albumArtUri);
            if (bitmap != null && !bitmap.isRecycled()) {

                Palette palette = Palette.from(bitmap).generate();
                Palette.Swatch darkVibrant = palette.getDarkVibrantSwatch();
                Palette.Swatch vibrant = palette.getVibrantSwatch();

                // Both swatches are needed: dark vibrant colors the header block and the list, and
                // vibrant tints the FAB; if either is missing, only the header block and list get
                // appMain and the FAB keeps its tint.
                if (darkVibrant != null && vibrant != null) {
                    int darkColor = darkVibrant.getRgb();
                    int fabColor = vibrant.getRgb();

                    linearLayout.setBackgroundColor(darkColor);
                    fab.setBackgroundTintList(ColorStateList.valueOf(fabColor));
                    listView.setBackgroundColor(darkColor);
                } else {
                    //TODO design/colors
                    linearLayout.setBackgroundColor(getResources().getColor(R.color.appMain));
                    listView.setBackgroundColor(getResources().getColor(R.color.appMain));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // From API 23 the color is read through ContextCompat and before that through
            // Resources.getColor; both branches set appMain on the header block, the list and the
            // FAB.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.appMain));
                listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.appMain));
                fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.appMain)));
            } else {
                linearLayout.setBackgroundColor(getResources().getColor(R.color.appMain));
                listView.setBackgroundColor(getResources().getColor(R.color.appMain));
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.appMain)));
            }
        }
    }
}
