/*
 * Robolectric test of the Folders tab: it lists the external storage root without hidden folders,
 * opens a tapped folder, and back from there goes to the first tab.
 */
package com.ms.musicplayer.Fragments;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    @Test
    public void foldersListTheStorageRootWithoutHiddenOnesOpenATappedFolderAndBackGoesToTheFirstTab() throws Exception {
        Host.setUp();
        MainActivity activity = Host.launch().get();
        MainActivity.tabLayout.getTabAt(5).select();
        Host.idle();

        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                ((TextView) activity.findViewById(R.id.locationTV)).getText().toString());
        ListView folders = (ListView) activity.findViewById(R.id.folders_list_view);
        // Hidden folders of the root are left out, and the rest are sorted without regard to case,
        // so "alarms" comes before "Music".
        assertEquals(Arrays.asList("alarms", "Music", "Podcasts"), Screens.rowTexts(folders, android.R.id.text1));

        Screens.tapRow(folders, 1);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music").getPath(),
                ((TextView) activity.findViewById(R.id.locationTV)).getText().toString());
        assertEquals(Arrays.asList("Amber Coast", "Lumen Drive", "Velvet Harbor"), Screens.rowTexts(folders, android.R.id.text1));

        // With an empty back stack, MainActivity hands back to FoldersFragment, which here
        // switches the pager to tab 0 even though a subfolder is open.
        activity.onBackPressed();
        Host.idle();
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
    }
}
