/*
 * Lists the device's MediaStore audio playlists sorted by name and lets the user create, rename,
 * delete and open them. onActivityCreated wires the create button, loads playlistArrayList through
 * getPlayList, sorts it and hands it to PlaylistAdapter. A multi-choice action mode gathers the
 * selected playlist ids into idOfPlaylist, which the rename and delete actions consume. After
 * every change refreshPlaylists reloads the shared list from the content provider and tells the
 * adapter. Tapping a row swaps in SinglePlaylist with that playlist's id and name.
 */
package com.ms.musicplayer.Fragments.Playlists;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.musicplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlaylistsFragment extends Fragment implements AdapterView.OnItemClickListener {

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    /**
     * Holds the name typed into the create dialog; it is only read inside that dialog's Save
     * handler.
     */
    private String playListNameString;
    /**
     * Shared by the fragment, the adapter and the selection listener, so row positions map to
     * indexes in this list only while it stays in the order the adapter last displayed.
     */
    private ArrayList<Playlist> playlistArrayList;
    private PlaylistAdapter playlistAdapter;
    private RelativeLayout createPlaylistButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playlists, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views are looked up through the activity's hierarchy, which by this callback
        // includes the layout inflated in onCreateView.
        final ListView playlistListView = (ListView) getActivity().findViewById(R.id.plListView);
        createPlaylistButton = (RelativeLayout) getActivity().findViewById(R.id.createPlaylistButton);
        createPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new EditText is built on each click because a view can have only one parent
                // and the dialog takes this one as its content.
                final EditText input = new EditText(getContext());
                input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                try {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Create a Playlist")
                            .setView(input)
                            .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    playListNameString = input.getText().toString();
                                    // An empty name shows a toast and writes nothing; a name of
                                    // only spaces is not empty and is saved as typed.
                                    if (playListNameString.isEmpty()) {
                                        Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // createPlaylist shows its own toast and skips the insert
                                        // when the name is taken, but the list is reloaded in
                                        // either case.
                                        createPlaylist(playListNameString);
                                        playlistArrayList.clear();
                                        refreshPlaylists();
                                    }
                                }
                            })
                            .show();
                } catch (Exception e) {
                }
            }
        });
        // Must exist before getPlayList runs, because that method appends to it.
        playlistArrayList = new ArrayList<>();
        // With this mode a long press starts an action mode and checks rows, routing events to the
        // MultiChoiceModeListener set below.
        playlistListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        getPlayList();
        try {
            // String.compareTo is case-sensitive, so "Zoo" sorts before "abc". A null name makes
            // compareTo throw, and that exception is swallowed here, unlike in refreshPlaylists.
            Collections.sort(playlistArrayList, new Comparator<Playlist>() {
                @Override
                public int compare(Playlist o1, Playlist o2) {
                    return o1.getPlaylistName().compareTo(o2.getPlaylistName());
                }
            });
        } catch (NullPointerException e) {
        }
        // The constructor assigns the list it receives back to playlistArrayList, so the adapter
        // and the fragment work on one shared list object.
        playlistAdapter = new PlaylistAdapter(getActivity().getApplicationContext(), playlistArrayList);
        if (playlistListView != null) {
            playlistListView.setAdapter(playlistAdapter);
            playlistListView.setOnItemClickListener(this);
            final ArrayList<Long> idOfPlaylist = new ArrayList<>();
            playlistListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    // The action bar title shows how many rows are checked, e.g. "3".
                    mode.setTitle(String.valueOf(playlistListView.getCheckedItemCount()));
                    if (checked) {
                        // The id is read by row position, which stays valid because the list is
                        // only reordered or reloaded by refreshPlaylists, and the mode is finished
                        // right after that.
                        idOfPlaylist.add(playlistArrayList.get(position).getId());
                    } else {
                        // Long.valueOf boxes the id so that remove(Object) drops the matching
                        // value rather than treating the id as an index.
                        idOfPlaylist.remove(Long.valueOf(playlistArrayList.get(position).getId()));
                    }
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // start each selection with an empty list; the rename dialog may still use it after the mode ends
                    idOfPlaylist.clear();
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.selected_playlist_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework that the menu was not changed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.edit_menu:
                            final EditText input = new EditText(getContext());
                            input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            try {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.rename))
                                        .setView(input)
                                        .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                String playListNameString = input.getText().toString();
                                                if (playListNameString.isEmpty()) {
                                                    Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // Every selected id is given the same new name.
                                                    renamePlaylist(idOfPlaylist, playListNameString);
                                                    refreshPlaylists();
                                                }
                                            }
                                        })
                                        .create()
                                        .show();
                            } catch (Exception e) {
                            }
                            // The dialog does not block, so the mode ends at once while the dialog
                            // is still open. Its Save handler reads idOfPlaylist later, and that
                            // list is only cleared when a new action mode starts.
                            mode.finish();
                            break;
                        case R.id.delete_menu:
                            // Deletes every selected playlist, then reloads the list before the
                            // mode closes, so the removed rows disappear together.
                            deletePlaylist(idOfPlaylist);
                            refreshPlaylists();
                            mode.finish();
                            break;
                    }
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }
    }

    /**
     * Renders playlistArrayList as rows; getCount reads the shared list directly, so
     * notifyDataSetChanged is enough after that list is reloaded.
     */
    private class PlaylistAdapter extends BaseAdapter {

        private LayoutInflater playlistInflator;

        @Override
        public int getCount() {
            return playlistArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            RelativeLayout playlistLayout = (RelativeLayout) playlistInflator.inflate(R.layout.playlists_single_layout, parent, false);
            TextView playlistTitle = (TextView) playlistLayout.findViewById(R.id.pl_title_tv);
            ImageView playlistImageView = (ImageView) playlistLayout.findViewById(R.id.album_art_iv);
            playlistTitle.setText(playlistArrayList.get(position).getPlaylistName());
            // The tag records the row's position in playlistArrayList.
            playlistLayout.setTag(position);
            // Activity.getDrawable(int) exists only from API 21; older releases go through
            // Resources.getDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                playlistLayout.setBackground(getActivity().getDrawable(R.drawable.list_selected));
            } else {
                playlistLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.list_selected));
            }
            return playlistLayout;

        }

        public PlaylistAdapter(Context context, ArrayList<Playlist> playlistArrayList) {
            PlaylistsFragment.this.playlistArrayList = playlistArrayList;
            playlistInflator = LayoutInflater.from(context);
        }
    }

    /**
     * Queries every playlist row with all columns and appends one Playlist per row without
     * clearing first, so callers must clear the list beforehand. An empty cursor is just closed,
     * and a null cursor adds nothing.
     */
    public void getPlayList() {
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
            do {
                long thisId = cursor.getLong(idColumn);
                String thisName = cursor.getString(nameColumn);
                playlistArrayList.add(new Playlist(thisId, thisName));
            } while (cursor.moveToNext());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns the _ID of the first playlist whose name matches exactly, or -1 when none matches or
     * the query yields no cursor. For example, if "Road" is stored with _ID 7, passing "Road"
     * returns 7.
     */
    public static long getPlaylistId(ContentResolver res, String playlist) {
        Cursor cursor = res.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?",
                new String[]{playlist}, null);
        long id = -1L;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Inserts a playlist only when getPlaylistId finds no playlist with the same name; a duplicate
     * name gets a toast and no insert.
     */
    public void createPlaylist(String name) {
        ContentResolver resolver = getActivity().getContentResolver();
        long exist = getPlaylistId(resolver, name);
        if (exist == -1L) {  //means, that column value not exists
            ContentValues mInserts = new ContentValues(1);
            mInserts.put(MediaStore.Audio.Playlists.NAME, name);
            // The content provider returns the new row's URI, whose last path segment is the new
            // playlist's id, or null when the insert fails.
            Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, mInserts);
            if (uri != null) {
                long id = Long.parseLong(uri.getLastPathSegment());
            }

        } else {
            Toast.makeText(getContext(), "Playlist already exists", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked position indexes playlistArrayList; the id argument is not used, since the
        // adapter reports 0 for every row.
        FragmentTransaction fT = getFragmentManager().beginTransaction();
        Playlist thisPl = playlistArrayList.get(position);
        Bundle argForPlaylist = new Bundle();
        argForPlaylist.putLong("plId", thisPl.getId());
        argForPlaylist.putString("plName", thisPl.getPlaylistName());
        SinglePlaylist fragment = new SinglePlaylist();
        fragment.setArguments(argForPlaylist);
        fT.replace(R.id.fragmentReplacerContainer, fragment);
        fT.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Adding the transaction to the back stack lets Back return to this list.
        fT.addToBackStack(null);
        fT.commit();
    }

    /**
     * Holds one MediaStore playlist's _ID and name as read by getPlayList.
     */
    private class Playlist {
        private long id;
        private String playlistName;
        private String songsCount;

        public Playlist(long id, String playlistName) {
            this.id = id;
            this.playlistName = playlistName;
        }

        public String getPlaylistName() {
            return playlistName;
        }

        public String getSongsCount() {
            return songsCount;
        }

        public long getId() {
            return id;
        }
    }

    /**
     * Sends one delete per id, each matching a single row by _ID; an empty list deletes nothing.
     */
    private void deletePlaylist(ArrayList<Long> ids) {
        ContentResolver resolver = getActivity().getContentResolver();
        for (long playlistId : ids) {
            String where = MediaStore.Audio.Playlists._ID + "=?";
            String[] whereVal = {Long.toString(playlistId)};
            resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal);
        }
    }

    /**
     * Clears the list, reloads it from the provider, re-sorts it by name and redraws it, keeping
     * row positions in line with the list. Here a null name throws out of the sort.
     */
    private void refreshPlaylists() {
        playlistArrayList.clear();
        getPlayList();
        Collections.sort(playlistArrayList, new Comparator<Playlist>() {
            @Override
            public int compare(Playlist o1, Playlist o2) {
                return o1.getPlaylistName().compareTo(o2.getPlaylistName());
            }
        });
        playlistAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one update per id that sets NAME on the row whose _ID matches; the name is not checked
     * against existing playlists.
     */
    private void renamePlaylist(ArrayList<Long> ids, String name) {
        ContentResolver resolver = getActivity().getContentResolver();
        for (long playlistId : ids) {
            String where = MediaStore.Audio.Playlists._ID + "=?";
            String[] whereVal = {Long.toString(playlistId)};

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
            resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, where, whereVal);
        }
    }
}
