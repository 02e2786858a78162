/*
 * Launches MainActivity once and checks its first screen: the six tabs in order, the mini player
 * showing, the drawer's list and the bound service. The final assertSame requires
 * MainActivity.musicService to be the very instance that Host.setUp returned.
 */
package com.ms.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheSixTabsTheMiniPlayerAndTheDrawerWithTheServiceBound() throws Exception {
        MusicService service = Host.setUp();
        MainActivity activity = Host.launch().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        String[] titles = {"Songs", "Albums", "Artists", "Genres", "Playlists", "Folders"};
        // The tab count is checked first, so a missing or extra tab fails before any title is
        // compared.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText());
        assertTrue(activity.findViewById(R.id.miniPlayerMainLayout).isShown());
        assertNotNull(activity.findViewById(R.id.navDrawerListView));
        assertSame(service, MainActivity.musicService);
    }
}
