/*
 * Lets the user browse the folders of external storage in a list, starting at the storage root.
 * onActivityCreated finds the views, fills folderArray with the visible entry names of the root
 * and binds that list to an ArrayAdapter. Each tap on a folder refills the same list in place for
 * that folder and tells the adapter to redraw. location holds the path being shown and must stay
 * in step with folderArray, because a tapped name is resolved against it.
 */
package com.ms.musicplayer.Fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FoldersFragment extends Fragment implements AdapterView.OnItemClickListener{

    private ViewPager viewPager;
    private TextView locationTextView;
    /**
     * Holds entry names only, not full paths. The adapter is built on this same list, so the list
     * is cleared and refilled rather than replaced.
     */
    private ArrayList<String> folderArray;
    private String location;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    public FoldersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_folders, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getActivity().findViewById(R.id.folders_list_view);
        locationTextView = (TextView) getActivity().findViewById(R.id.locationTV);
        location = Environment.getExternalStorageDirectory().getPath();

        locationTextView.setText(location);
        viewPager = (ViewPager) getActivity().findViewById(R.id.pager);

        folderArray = new ArrayList<>();
        getFolders(location);
        // Case is ignored, so "music" and "Music" compare as equal, and "b" sorts after "Alpha".
        Collections.sort(folderArray, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return (s1.toLowerCase().compareTo(s2.toLowerCase()));
            }
        });

        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, folderArray);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


    }



    /**
     * Appends to folderArray without clearing it, so a caller replacing the listing must clear it
     * first. Names starting with a dot are skipped. An unreadable directory puts an error text in
     * the location label, and dir.list() returns null for it, so nothing is added.
     */
    private File getFolders(String location) {
        File dir = new File(location);

        if (!dir.canRead()) {
            locationTextView.setText(R.string.directory_inaccessible);
        }
        String[] list = dir.list();

        if (list != null) {
            for (String file : list) {
                if(!file.startsWith(".")) {
                    folderArray.add(file);
                }
            }
        }
        return dir;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The name is resolved against the current location, so location must be updated only
        // together with folderArray.
        File currentFolder = new File(location, folderArray.get(i));
        // A file is no folder to go into
        if (!currentFolder.isDirectory()) return;

        // Lists the tapped folder's entries in place of the current ones, sorted the same way.
        location = currentFolder.getPath();
        locationTextView.setText(location);
        folderArray.clear();
        getFolders(location);
        Collections.sort(folderArray, String.CASE_INSENSITIVE_ORDER);
        adapter.notifyDataSetChanged();

    }

    public void onBackPressed() {
        // The true argument makes the pager scroll smoothly back to its first page.
        viewPager.setCurrentItem(0,true);
    }
}
