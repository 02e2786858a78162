package com.ms.musicplayer.Fragments.NowPlaying;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.ms.musicplayer.R;

/**
 * One pager page, showing the album art for the album id passed in its arguments.
 */
public class Player_Fragment extends Fragment {
    private static final String TAG = "Player_Fragment";
    /**
     * Overwritten by every page that creates its view, so it refers to the latest page only, and
     * cleared when a page's view goes, so that it keeps no view of a closed screen.
     */
    public static KenBurnsView kenBurnsView;
    Uri albumArtUri;
    long albumId;
    public Player_Fragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.swipe_nowplaying, container, false);

        Bundle args = getArguments();
        if(args != null){
            // The "songPath" key holds an album id. Without arguments, albumArtUri stays null.
            albumId = args.getLong("songPath");
            albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        }

        kenBurnsView = (KenBurnsView) view.findViewById(R.id.kenburnsNP);
        kenBurnsView.pause();
        try {
            // Shows a placeholder while loading. Errors are only logged, so the page is still
            // returned.
            Glide.with(this).load(albumArtUri).placeholder(R.drawable.albumart).centerCrop().crossFade().into(kenBurnsView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        kenBurnsView = null;
    }
}
