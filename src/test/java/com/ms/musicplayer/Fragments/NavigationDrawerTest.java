/*
 * Drives MainActivity's navigation drawer under Robolectric. Setup launches the activity through
 * Host, reopens the drawer and keeps its ListView, and each test taps rows through Screens and
 * checks what follows. The row order Equalizer, FX, About is what the tap positions 0, 1 and 2 in
 * the later tests rely on. Started activities are read from the activity's shadow, and toasts and
 * dialogs come from ShadowToast and the Screens helpers.
 */
package com.ms.musicplayer.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.musicplayer.EqualizerActivity;
import com.ms.musicplayer.MainActivity;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    private MainActivity activity;
    /**
     * The drawer's list; Screens.tapRow(rows, i) taps its row i.
     */
    private ListView rows;

    @Before
    public void openTheDrawer() throws Exception {
        // The MusicService that Host.setUp returns is not kept here, since no test checks the
        // service directly.
        Host.setUp();
        activity = Host.launch().get();
        // the first launch shows the drawer by itself; the user closes it and opens it again
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The false argument closes and opens without animation, so the drawer's state changes at
        // once instead of over several frames.
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        // Rows are looked up only after Host.idle, once the reopen has been processed.
        Host.idle();
        rows = (ListView) activity.findViewById(R.id.navDrawerListView);
    }

    @Test
    public void theDrawerShowsItsRowsThePlayingSongAndIsRememberedAsSeen() {
        // Compares the text of each row's listViewTVNavDrawer view, in list order.
        assertEquals(Arrays.asList("Equalizer", "FX", "About"), Screens.rowTexts(rows, R.id.listViewTVNavDrawer));
        int[] icons = {R.drawable.ic_equalizer_vector, R.drawable.ic_high_quality_vector_fx, R.drawable.ic_favorite_vector};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = (ImageView) rows.getChildAt(i).findViewById(R.id.imgNavDrawer);
            // getCreatedFromResId gives the resource each icon was loaded from, so row 0 must use
            // ic_equalizer_vector, row 1 the FX icon and row 2 ic_favorite_vector.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The preference is read back as a string; "false" is only the fallback for a missing key,
        // so reading "true" means the key was written.
        assertEquals("true", NavigationDrawerFragment.readFromPreferences(activity, NavigationDrawerFragment.KEY_USER_LEARNED_DRAWER, "false"));

        // Tapping song index 1 of the Songs list is expected to show its title, Paper Boats, in
        // the drawer's navSongName view.
        Screens.tapRow((ListView) activity.findViewById(R.id.songsListView), 1);
        TextView song = (TextView) activity.findViewById(R.id.navSongName);
        assertTrue(song.isShown());
        assertEquals("Paper Boats", song.getText().toString());
    }

    @Test
    public void equalizerOpensTheEffectsPanelOrShowsTheNoticeWhereThereIsNone() {
        Screens.tapRow(rows, 0);
        // getNextStartedActivity removes the recorded intent it returns, so each started activity
        // is checked only once.
        Intent panel = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.getAction());
        // The extra must be 0; -1 is only the fallback when the extra is missing, so a missing
        // extra fails the check.
        assertEquals(0, panel.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));

        // With checkActivities(true), starting an activity that nothing resolves throws, and the
        // Equalizer row must answer that with the eq_error toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        Screens.tapRow(rows, 0);
        assertEquals(activity.getString(R.string.eq_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fxOpensTheEqualizerScreenAndAboutShowsClickableLinks() {
        Screens.tapRow(rows, 1);
        // FX is expected to start EqualizerActivity by its explicit component.
        assertEquals(EqualizerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Screens.tapRow(rows, 2);
        // The About row opens a dialog, and its text sits in the standard android.R.id.message
        // view.
        TextView message = (TextView) Screens.dialog().findViewById(android.R.id.message);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        // The message needs both at least one URLSpan over its whole length and LinkMovementMethod
        // for its links to react to taps.
        assertTrue(((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length > 0);
    }
}
