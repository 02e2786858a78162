/*
 * Shows the tracks of one MediaStore playlist below a parallax header image, with a floating
 * button that plays a random track. getTracks queries the playlist's members for plId and fills
 * songArrayList. onActivityCreated reads the fragment arguments, calls getTracks, loads and tints
 * the header from the first track's album art, then binds SongAdapter over that same list. Row
 * taps and the button pass an index and the list to the activity through Communicator, and a
 * contextual action mode removes or deletes checked tracks before reloading the list. onResume
 * hides the main tabs, pager and toolbar; onPause shows them again unless
 * miniPlayerFragment.openNP is set.
 */
package com.ms.musicplayer.Fragments.Playlists;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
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

public class SinglePlaylist extends Fragment implements AdapterView.OnItemClickListener, ObservableScrollViewCallbacks {

    /**
     * Filled from the "plName" argument; with no arguments it stays null and plId stays 0.
     */
    private String plNameString;
    /**
     * Album art URI of the first track, set only when the list is non-empty and read by setTheme.
     */
    private Uri firstSongAlbumUri;

    private static final String TAG = "siglePL";

    private Toolbar toolbar;
    private TextView plNameTV;
    private KenBurnsView albumArt;
    private ObservableListView listView;
    private View backgroundView;
    private View overlayView;
    private LinearLayout linearLayout;
    /**
     * Header image height in pixels; the list's padding header has the same height, and
     * onScrollChanged divides scroll offsets by it.
     */
    private int parallaxImageHeight;
    /**
     * Sum of track durations in milliseconds; set to 0 in onActivityCreated and added to by each
     * getTracks call.
     */
    private int totalDuration;
    private long plId;
    Communicator communicator;
    /**
     * One list shared by the adapter, the row and button click handlers and the action mode;
     * refreshPlaylists clears and refills it in place, so the adapter shows the change after
     * notifyDataSetChanged.
     */
    private ArrayList<Song> songArrayList;

    View slidingTabs;
    View toolbarMain;
    View viewPager;
    /**
     * Threshold that decides whether the button is shown; until it is read at the end of
     * onActivityCreated it is 0.
     */
    private float mFlexibleSpaceShowFabOffset;
    private FloatingActionButton fab;
    private CustomViewPager customViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.single_pl_open, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        albumArt = (KenBurnsView) getActivity().findViewById(R.id.album_art_open_pl);
        listView = (ObservableListView) getActivity().findViewById(R.id.tracks_lv_pl);
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_pl);
        plNameTV = (TextView) getActivity().findViewById(R.id.single_pl_pl_name);
        backgroundView = getActivity().findViewById(R.id.list_background);
        overlayView = getActivity().findViewById(R.id.overlay);
        linearLayout = (LinearLayout) getActivity().findViewById(R.id.linearLayoutPl);
        parallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height_genre_PL);
        totalDuration = 0;
        songArrayList = new ArrayList<>();
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbarSinglePl);
        customViewPager = (CustomViewPager)getActivity().findViewById(R.id.pager);
        // Paging stays off while the playlist is open; onPause turns it back on.
        customViewPager.setPagingEnabled(false);


        Bundle bundle = getArguments();
        if (bundle != null){
            plId = bundle.getLong("plId");
            plNameString = bundle.getString("plName");
        }

        ((MainActivity)getActivity()).setSupportActionBar(toolbar);

        // Back navigation pops this fragment off the back stack and clears the shared singlesLand
        // flag.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                MainActivity.singlesLand = false;
            }
        });

        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        plNameTV.setText(plNameString);

        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        customViewPager = (CustomViewPager)getActivity().findViewById(R.id.pager);
        customViewPager.setPagingEnabled(false);

        // The hosting activity must implement Communicator, otherwise this cast throws
        // ClassCastException.
        communicator = (Communicator)getActivity();
        // Tracks are loaded before the size check and the adapter, so the header art and the rows
        // come from the same list.
        getTracks();
        if (songArrayList.size() > 0) {
            firstSongAlbumUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                    songArrayList.get(0).getAlbumId());
            Glide.with(getContext()).load(firstSongAlbumUri).placeholder(R.drawable.albumart).into(albumArt);
            // setTheme decodes the same URI synchronously on this thread.
            setTheme();
        }
        final SongAdapter adapter = new SongAdapter(getActivity(), songArrayList);

        listView.setAdapter(adapter);
        listView.setScrollViewCallbacks(this);
        listView.setOnItemClickListener(this);

        // A long press starts the action mode, and the checked count then drives its title.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Collected again on each action click; both lists are cleared before each scan of the
            // checked rows.
            final ArrayList<Long> idOfSongs = new ArrayList<>();
            final ArrayList<String> dataOfSongs = new ArrayList<>();

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                final int checkedCount = listView.getCheckedItemCount();
                mode.setTitle(String.valueOf(checkedCount));
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.selected_single_pl_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                MenuItem menuItem = menu.findItem(R.id.remove_menu);
                Drawable drawable = menuItem.getIcon();
                // Tints the remove icon white each time the action menu is prepared.
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                idOfSongs.clear();
                dataOfSongs.clear();
                // list positions are shifted by one because of the header view
                for (int i = adapter.getCount()-1; i >= 0; i--){
                    // With three songs, list positions 1 to 3 map to indexes 0 to 2, so a check at
                    // position 2 collects index 1. The loop runs backwards, so the collected ids
                    // and paths are in reverse list order.
                    if (listView.isItemChecked(i+1)){
                        idOfSongs.add(songArrayList.get(i).getId());
                        dataOfSongs.add(songArrayList.get(i).getSongData());
                    }
                }

                switch (item.getItemId()){
                    case R.id.edit_menu:
                        // Editing only shows a message; exactly one checked song picks the first
                        // text, and any other count picks the second.
                        if (dataOfSongs.size() == 1){
                            Toast.makeText(getContext(), "Coming soon...", Toast.LENGTH_SHORT).show();
                            mode.finish();
                        } else {
                            Toast.makeText(getContext(), "Please select only one song", Toast.LENGTH_SHORT).show();
                            mode.finish();
                        }
                        break;

                    case R.id.delete_menu:
                        // Deletion works on file paths and is handed the action mode.
                        UniversalCAB.deleteSongsPermanently(dataOfSongs, getContext(), mode);
                        // The playlist is re-queried 2100 ms later, on the thread that created
                        // this Handler, unless the screen has been left by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                refreshPlaylists();
                                adapter.notifyDataSetChanged();
                            }
                        }, 2100);
                        break;

                    case R.id.remove_menu:
                        // Removal passes the audio ids with plId, then reloads the list at once
                        // instead of after a delay.
                        mode.finish();
                        UniversalCAB.removeFromPlaylist(idOfSongs, getContext(), plId, getView());
                        refreshPlaylists();
                        adapter.notifyDataSetChanged();
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        // Add padding view to ListView
        View paddingView = new View(getActivity());
        // The transparent header is as tall as the header image, so the first row starts just
        // below the image and every row position is one higher than its index.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parallaxImageHeight);
        paddingView.setLayoutParams(lp);
        paddingView.setClickable(true);
        listView.addHeaderView(paddingView);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list does nothing; otherwise the index runs from 0 to size-1, for
                // example 0 to 4 for five songs.
                if (songArrayList.size() > 0){
                    Random r = new Random();
                    int num = r.nextInt(songArrayList.size());
                    communicator.miniPlayerConnection(num, songArrayList);
                }
            }
        });

        mFlexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here pairs with setting it in onResume.
        MainActivity.singlesLand = false;

        // While the now-playing screen is open the main tabs, pager and toolbar stay hidden.
        if (!miniPlayerFragment.openNP){
            TabLayout tabLayout = (TabLayout)getActivity().findViewById(R.id.sliding_tabs);
            tabLayout.setVisibility(View.VISIBLE);
            customViewPager.setPagingEnabled(true);

            slidingTabs = tabLayout;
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
        // Each time this screen comes back, the main tabs, pager and toolbar are looked up again
        // and hidden, and the flag is set.
        MainActivity.singlesLand = true;

        slidingTabs = getActivity().findViewById(R.id.sliding_tabs);
        viewPager = getActivity().findViewById(R.id.pager);
        toolbarMain = getActivity().findViewById(R.id.toolbar);
        slidingTabs.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        toolbarMain.setVisibility(View.GONE);

    }

    public void getTracks(){

        // Members URI for playlist plId on the external volume, queried with all columns, no
        // selection and the default order.
        Uri tracksUri = MediaStore.Audio.Playlists.Members.getContentUri("external", plId);
        ContentResolver tracksResolver = getActivity().getContentResolver();
        Cursor trackCursor = tracksResolver.query(tracksUri, null, null, null, null);

        // A null or empty cursor leaves the list and total duration as they were.
        if (trackCursor != null && trackCursor.moveToFirst()) {
            //get columns
            int idColumn = trackCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            int titleColumn = trackCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
            int artistColumn = trackCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST);
            int artistIdColumn = trackCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST_ID);
            int albumColumn = trackCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM);
            int albumIdColumn = trackCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID);
            int durationColumn = trackCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION);
            // DATA holds the file path that the delete action uses.
            int songDataColumn = trackCursor.getColumnIndex(MediaStore.MediaColumns.DATA);

            //add songs to list
            do {
                long thisId = trackCursor.getLong(idColumn);
                String thisTitle = trackCursor.getString(titleColumn);
                String thisArtist = trackCursor.getString(artistColumn);
                long thisArtistId = trackCursor.getLong(artistIdColumn);
                String thisAlbum = trackCursor.getString(albumColumn);
                long thisAlbumId = trackCursor.getLong(albumIdColumn);
                int thisDuration = trackCursor.getInt(durationColumn);
                String songData = trackCursor.getString(songDataColumn);
                songArrayList.add(new Song(thisId, thisTitle, thisArtist, thisArtistId, thisAlbum, thisAlbumId, thisDuration, songData));
                totalDuration = totalDuration+thisDuration;
            }
            while (trackCursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        if (trackCursor != null) trackCursor.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting one undoes the header shift, so list position 1 plays index 0.
        communicator.miniPlayerConnection(position-1, songArrayList);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Any exception in here is swallowed, so that scroll event leaves the views where they
        // were.
        try {
            // The header layout and art move up by exactly the scroll distance.
            int adjustedScroll = -scrollY;

            ViewHelper.setTranslationY(linearLayout, adjustedScroll);
            ViewHelper.setTranslationY(albumArt, adjustedScroll);
            // The background starts at the image's bottom edge and stops at 0. With an image
            // height of 300, a scrollY of 100 gives 200, and a scrollY of 400 gives 0.
            ViewHelper.setTranslationY(backgroundView, Math.max(0, adjustedScroll + parallaxImageHeight));

            // The overlay follows the scroll but is clamped between the toolbar-minus-overlay
            // height difference and 0.
            int maxTitleTranslation = toolbar.getHeight() - overlayView.getHeight();
            ViewHelper.setTranslationY(overlayView, ScrollUtils.getFloat(adjustedScroll, maxTitleTranslation, 0));
            // With an image height of 300, a scrollY of 150 gives alpha 0.5 for the overlay and
            // the toolbar colour; the overlay value is clamped to 0 to 1.
            float alpha = (float) scrollY / parallaxImageHeight;
            ViewHelper.setAlpha(overlayView, ScrollUtils.getFloat(alpha, 0, 1));
            alpha = Math.max((float) scrollY / parallaxImageHeight, 0);
            int baseColor = getResources().getColor(R.color.colorPrimary);
            toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));

            // Show or hide FAB
            int maxFabTranslationY = parallaxImageHeight - (fab.getHeight() / 2);
            // The button's position is clamped between half its height and maxFabTranslationY.
            // With an image height of 300 and a button height of 56, the maximum is 272; scrollY 0
            // gives 272 and scrollY 200 gives 72. The button is shown while this value is above
            // the offset.
            float fabTranslationY = ScrollUtils.getFloat(adjustedScroll + parallaxImageHeight - (fab.getHeight() / 2), fab.getHeight() / 2, maxFabTranslationY);
            if (fabTranslationY > mFlexibleSpaceShowFabOffset ) {
                fab.show();
            } else {
                fab.hide();
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    //adapter to inflate song layouts for ListView
    private class SongAdapter extends BaseAdapter {

        //layout inflater
        private LayoutInflater songInflater;

        /**
         * Stores the passed list in the outer field; here that is the same list, so the adapter
         * and the fragment share one instance.
         */
        public SongAdapter(Context c, ArrayList<Song> songs) {
            songArrayList = songs;
            songInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return songArrayList.size();
        }

        /**
         * No item objects or ids are provided; getView reads rows straight from songArrayList by
         * position.
         */
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Inflates a new row on every call and does not reuse convertView.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            //map to song layout
            RelativeLayout songLay = (RelativeLayout) songInflater.inflate
                    (R.layout.song_single_layout, parent, false);
            //get text and image views
            TextView songView = (TextView) songLay.findViewById(R.id.songs_title_tv);
            TextView artistView = (TextView) songLay.findViewById(R.id.songs_subHeadingArtist);
            TextView albumView = (TextView) songLay.findViewById(R.id.songs_subHeadingAlbum);
            TextView durationView = (TextView) songLay.findViewById(R.id.songs_subHeadingDuration);
            ImageView albumArtIv = (ImageView) songLay.findViewById(R.id.song_layout_albumArt);

            //get song using position
            Song currSong = songArrayList.get(position);
            songView.setTextColor(Color.GRAY);
            // Album art is looked up per row from the song's album id, with a placeholder while
            // Glide loads.
            Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                    currSong.getAlbumId());

            Glide.with(getActivity()).load(albumArtUri).placeholder(R.drawable.albumart).into(albumArtIv);

            //get title and artist strings
            songView.setText(currSong.getTitle());
            artistView.setText(currSong.getArtist());

            // Minutes, then the leftover seconds: 215000 ms gives 3 minutes and 215 - 180 = 35
            // seconds, shown as "03:35".
            durationView.setText( String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(currSong.getDuration()),
                    TimeUnit.MILLISECONDS.toSeconds(currSong.getDuration()) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currSong.getDuration())))
            );

            //set position as tag
            songLay.setTag(position);

            // Context.getDrawable(int) exists from Lollipop onwards; older versions go through
            // Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                songLay.setBackground(getActivity().getDrawable(R.drawable.list_selected));
            } else {
                songLay.setBackground(getActivity().getResources().getDrawable(R.drawable.list_selected));
            }

            // The album line is hidden in this list.
            albumView.setVisibility(View.GONE);
            return songLay;
        }
    }

    /**
     * Reloads into the same list instance; the caller must still call notifyDataSetChanged.
     */
    private void refreshPlaylists(){
        songArrayList.clear();
        getTracks();
    }

    private void setTheme() {

        try {
            // Decodes the full album art on the calling thread. An IOException, for example when
            // the album has no art, is only logged, and the colours stay unchanged.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), firstSongAlbumUri);
            if (bitmap != null && !bitmap.isRecycled()) {
                Palette palette = Palette.from(bitmap).generate();
                Palette.Swatch swatchDarkVibrant = palette.getDarkVibrantSwatch();
                Palette.Swatch swatchVibrant = palette.getVibrantSwatch();
                // Both swatches are needed; if either is missing, the layout and the button keep
                // their current colours.
                if (swatchDarkVibrant != null && swatchVibrant != null){
                    int swatchDarkVibrantColor = swatchDarkVibrant.getRgb();
                    int swatchVibrantColor = swatchVibrant.getRgb();
                    linearLayout.setBackgroundColor(swatchDarkVibrantColor);
                    fab.setBackgroundTintList(ColorStateList.valueOf(swatchVibrantColor));
                }
            }
            else {
                // A null or recycled bitmap falls back to black for both the layout and the
                // button.
                linearLayout.setBackgroundColor(Color.BLACK);
                fab.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
