/*
 * Runs the navigation drawer: a three-row menu, a now-playing header with album art and track
 * name, and the toggle that ties the drawer to the toolbar. The host calls setUp after this
 * fragment's onCreate, since setUp relies on the seen flag read there to decide whether the drawer
 * opens by itself. A receiver, registered between onStart and onStop, listens for the music
 * service's local broadcasts and refreshes the header. The seen flag is kept as the text "true" or
 * "false" in private shared preferences, so it survives restarts.
 */
package com.ms.musicplayer.Fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.ms.musicplayer.EqualizerActivity;
import com.ms.musicplayer.MusicService;
import com.ms.musicplayer.R;

public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Name of the preferences file that both saveToPreferences and readFromPreferences open.
     */
    public static final String PREFS_NAME = "com.widefide.musicPlayer";
    public static final String KEY_USER_LEARNED_DRAWER = "user_learned_drawer";
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView listView;
    /**
     * Becomes true the first time the drawer is opened and stays true across restarts through
     * shared preferences.
     */
    private boolean mUserSeenDrawer;
    private boolean mFromSavedInstanceState;
    private View containerView;
    private KenBurnsView albumArtIV;
    private TextView songName;
    private String songNameString;
    private long songId;
    private long albumId;
    private int songDur;
    private int playPauseInt;
    private String artistNameString;
    private BroadcastReceiver receiver;
    private TextView copyrightTV;
    /**
     * Row count for listAdapter. It must not exceed the length of the label array or the icon
     * array, because getView indexes both by position.
     */
    private static final int LIST_SIZE = 3;
    private static final String TAG = "Nav Drawer Frag";

    public NavigationDrawerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is stored as a string, so a missing key yields the default "false" and the
        // drawer counts as unseen.
        mUserSeenDrawer = Boolean.parseBoolean(readFromPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, "false"));
        // Set only when the fragment is recreated from saved state. setUp uses it to decide
        // whether to open the drawer.
        if (savedInstanceState != null) {

            mFromSavedInstanceState = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getActivity().findViewById(R.id.navDrawerListView);

        albumArtIV = (KenBurnsView) getActivity().findViewById(R.id.nav_imageview);
        songName = (TextView) getActivity().findViewById(R.id.navSongName);
        copyrightTV = (TextView) getActivity().findViewById(R.id.copyright);
        // The header image starts with its pan-and-zoom animation paused.
        albumArtIV.pause();

        // Created here, before onStart registers it. Each broadcast carries an album id, a track
        // and an artist; a missing album id reads as 0.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                albumId = intent.getLongExtra("songServiceAlbumId",0);
                songNameString = intent.getStringExtra("songServiceTrack");
                artistNameString = intent.getStringExtra("songServiceArtist");

                // The album id is appended to the media provider's album-art URI; for example,
                // album 42 gives ".../audio/albumart/42". Glide shows the placeholder drawable
                // while the image loads.
                Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                Glide.with(getActivity()).load(uri).placeholder(R.drawable.albumart).centerCrop().into(albumArtIV);

                songName.setText(songNameString);
                // Selecting the view lets a long name scroll as a marquee, if the layout enables
                // marquee scrolling.
                songName.setSelected(true);

                // The row is hidden only when both track and artist are missing. With an artist
                // alone it stays visible and shows the track text, which may be empty.
                if(songNameString==null && artistNameString==null)
                {
                    songName.setVisibility(View.GONE);
                } else {
                    songName.setVisibility(View.VISIBLE);
                }
            }
        };


        listAdapter listAdapter = new listAdapter(getContext());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);


    }

    /**
     * Needs mUserSeenDrawer, so it must run after onCreate. containerViewId names the drawer's
     * content view, which openDrawer slides in.
     */
    public void setUp(int containerViewId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(containerViewId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!mUserSeenDrawer) {
                    mUserSeenDrawer = true;
                    // mUserSeenDrawer + "" gives the string "true", the form onCreate parses back.
                    // This runs only on the first opening.
                    saveToPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, mUserSeenDrawer + "");
                }
                // The activity rebuilds its options menu on every open and close, so the menu can
                // reflect the drawer state.
                getActivity().invalidateOptionsMenu();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };

        // Opens the drawer on a fresh start until the user has seen it; on recreation the layout
        // keeps its own open or closed state.
        if (!mUserSeenDrawer && !mFromSavedInstanceState) {
            drawerLayout.openDrawer(containerView);
        }

        drawerLayout.setDrawerListener(drawerToggle);
        // Posted, not called directly, so the toggle icon is synced after the drawer layout has
        // applied its current open or closed state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

    }

    /**
     * apply() updates the in-memory preferences at once and writes the file in the background.
     */
    public static void saveToPreferences(Context context, String preferenceName, String preferenceValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        editor.apply();

    }

    public static String readFromPreferences(Context context, String preferencename, String preferenceDefaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferencename, preferenceDefaultValue);
    }

    @Override
    public void onStart() {
        super.onStart();
        // LocalBroadcastManager delivers the service's updates only within this app.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(MusicService.MP_Result));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so the header is not touched while the fragment
        // is stopped. Broadcasts sent during that time are not replayed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        // Positions follow listAdapter's rows. Row 0 ("Equalizer") opens the system audio effect
        // panel, row 1 ("FX") opens EqualizerActivity, and row 2 ("About") shows a dialog. Any
        // other position does nothing.
        switch (position) {

            case 0:
                try {
                    Intent intent = new Intent(
                            AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0);
                    // Throws ActivityNotFoundException when no installed app handles the panel
                    // intent; the catch turns that into a short toast.
                    startActivityForResult(intent, 666);
                } catch (ActivityNotFoundException anf) {
                    Toast.makeText(getContext(), R.string.eq_error, Toast.LENGTH_SHORT).show();
                }
                break;

            case 1:
                Intent intent1 = new Intent(getContext(), EqualizerActivity.class);
                startActivity(intent1);
                break;

            case 2:
                final SpannableString aboutInfo = new SpannableString(getString(R.string.about_app));
                // Web addresses in the about text become link spans.
                Linkify.addLinks(aboutInfo, Linkify.WEB_URLS);
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.about))
                        .setMessage(aboutInfo)
                        .create();
                // show() must come first, because the message view looked up on the next line
                // exists only after it. Giving that view a link movement method makes the links
                // tappable.
                dialog.show();
                ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }
    }

    /**
     * Fixed menu rows. getItem returns null and getItemId returns 0, since clicks are handled by
     * position alone.
     */
    private class listAdapter extends BaseAdapter {

        private LayoutInflater listInflator;
        private String[] list;
        private int[] icon_res;

        public listAdapter(Context context) {
            list = new String[]{"Equalizer", "FX", "About"};
            icon_res = new int[]{R.drawable.ic_equalizer_vector, R.drawable.ic_high_quality_vector_fx, R.drawable.ic_favorite_vector};
            listInflator = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return LIST_SIZE;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a new row on every call without using convertView, then fills it with the label
         * and icon at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Inflate the layout
            LinearLayout view = (LinearLayout) listInflator.inflate(R.layout.nav_drawer_single_list_item, viewGroup, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.imgNavDrawer);

            TextView textView = (TextView) view.findViewById(R.id.listViewTVNavDrawer);

            imageView.setImageResource(icon_res[position]);
            textView.setText(list[position]);

            return view;
        }
    }


}
