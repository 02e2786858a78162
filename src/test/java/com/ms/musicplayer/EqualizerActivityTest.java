/*
 * Robolectric tests of the EQ and FX pages, run against the MusicService that the test host sets
 * up. One test checks the equalizer switch, that only the first five of the ten sliders show, and
 * the mapping between slider progress and band level in both directions. Another checks how band
 * labels are formatted. The last checks the FX main switch, the toolbar colour cycle, the
 * virtualizer switch and strength, and that these settings survive closing the page and creating a
 * new service.
 */
package com.ms.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.widget.SeekBar;
import android.widget.Switch;

import com.ms.musicplayer.Fragments.EQ.EQFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    private MusicService service;

    @Before
    public void launch() throws Exception {
        // The service returned by setUp is kept so that the FX test can read its virtualizer
        // directly.
        service = Host.setUp();
        Host.launch();
    }

    private ActivityController<EqualizerActivity> open() {
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        Host.idle();
        return controller;
    }


    @Test
    public void theEqPageShowsOneSliderPerBandAndItsLevelsMapBothWays() {
        EqualizerActivity eq = open().get();
        // Page 0 of the pager is EQ, so it is the first fragment the manager holds.
        EQFragment page = (EQFragment) eq.getSupportFragmentManager().getFragments().get(0);
        Equalizer equalizer = ReflectionHelpers.getField(page, "equalizer");

        Switch onOff = (Switch) eq.findViewById(R.id.eqOnOffSwitch);
        assertFalse(onOff.isChecked());
        assertFalse(eq.findViewById(R.id.eq10Seekbars).isShown());
        Screens.tap(onOff);
        assertTrue(equalizer.getEnabled());
        int[] sliders = {R.id.eq31, R.id.eq62, R.id.eq125, R.id.eq250, R.id.eq500, R.id.eq1k, R.id.eq2k, R.id.eq4k, R.id.eq8k, R.id.eq16k};
        // Ten sliders exist, but only those for the session's bands are shown; here that is the
        // first five.
        for (int i = 0; i < sliders.length; i++) assertEquals(i < 5, eq.findViewById(sliders[i]).isShown());

        int[] progress = {10, 30, 50, 80, 100};
        // These pairs (10→-400, 30→-200, 50→0, 80→300, 100→500) fit level = (progress − 50) × 10.
        int[] levels = {-400, -200, 0, 300, 500};
        for (short band = 0; band < 5; band++) {
            ((SeekBar) eq.findViewById(sliders[band])).setProgress(progress[band]);
            assertEquals(levels[band], equalizer.getBandLevel(band));
        }
        // reopening the page reads the session's levels back into the sliders
        ReflectionHelpers.callInstanceMethod(page, "updateSliders");
        for (short band = 0; band < 5; band++) {
            assertEquals(levels[band], equalizer.getBandLevel(band));
            assertEquals(progress[band], ((SeekBar) eq.findViewById(sliders[band])).getProgress());
        }

        Screens.tap(onOff);
        assertFalse(eq.findViewById(R.id.eq10Seekbars).isShown());
    }

    @Test
    public void bandLabelsAreTheLowFrequencyOfEachBand() {
        EQFragment eq = new EQFragment();
        assertEquals("31Hz", eq.formatBandLabel(new int[]{31000, 62000}));
        assertEquals("1kHz", eq.milliHzToString(1500000));
        assertEquals("", eq.milliHzToString(0));
    }

    @Test
    public void theFxPageTurnsTheEffectsOnAndKeepsThemTheMainSwitchTurnsThemOffAndTheToolbarColourCycles() {
        // With a duration scale of 0, ValueAnimator animations end at once, so the toolbar shows
        // each target colour without a blend in between.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        ActivityController<EqualizerActivity> controller = open();
        EqualizerActivity fx = controller.get();
        assertFalse(fx.findViewById(R.id.switchesFX).isShown());

        Screens.tap(fx.findViewById(R.id.mainSwitchFX));
        assertTrue(fx.findViewById(R.id.switchesFX).isShown());
        // The cycle goes from indigo out to red, back to violet and ends on indigo: thirteen
        // steps.
        int[] cycle = {R.color.indigo, R.color.blue, R.color.green, R.color.yellow, R.color.orange, R.color.red,
                R.color.orange, R.color.yellow, R.color.green, R.color.blue, R.color.indigo, R.color.violet, R.color.indigo};
        // After the first 100 ms, each sample is taken 20 ms into an 800 ms step (20 + 780), so
        // the colour is read once per step.
        Screens.wait(Duration.ofMillis(100));
        for (int colour : cycle) {
            Screens.wait(Duration.ofMillis(20));
            assertEquals(fx.getResources().getColor(colour), ((ColorDrawable) EqualizerActivity.toolbarEQFX.getBackground()).getColor());
            Screens.wait(Duration.ofMillis(780));
        }

        assertFalse(fx.findViewById(R.id.virtualizerSeekBar).isShown());
        Screens.tap(fx.findViewById(R.id.virtueSwitchFX));
        Virtualizer virtualizer = ReflectionHelpers.getField(service, "virtualizer");
        assertTrue(virtualizer.getEnabled());
        SeekBar strength = (SeekBar) fx.findViewById(R.id.virtualizerSeekBar);
        assertTrue(strength.isShown());
        strength.setProgress(700);
        assertEquals(700, service.getVirtualizerStrength());

        // Destroying the activity here checks that the effect settings live in the service and not
        // in the page.
        controller.pause().stop().destroy();

        EqualizerActivity reopened = open().get();
        assertTrue(((Switch) reopened.findViewById(R.id.virtueSwitchFX)).isChecked());
        assertEquals(700, ((SeekBar) reopened.findViewById(R.id.virtualizerSeekBar)).getProgress());
        Screens.tap(reopened.findViewById(R.id.mainSwitchFX));
        assertFalse(reopened.findViewById(R.id.switchesFX).isShown());
        assertFalse(virtualizer.getEnabled());
        Screens.wait(Duration.ofMillis(100));
        // With the main switch off, the toolbar ends on opaque black.
        assertEquals(0xFF000000, ((ColorDrawable) EqualizerActivity.toolbarEQFX.getBackground()).getColor());
        // A newly created service reads back strength 700 with the virtualizer off, so the
        // settings are stored outside the running service instance.
        MusicService created = Robolectric.buildService(MusicService.class).create().get();
        assertEquals(700, created.getVirtualizerStrength());
        assertFalse(((Virtualizer) ReflectionHelpers.getField(created, "virtualizer")).getEnabled());

        // the main switch back on brings back the effects that were on
        Screens.tap(reopened.findViewById(R.id.mainSwitchFX));
        // Turning the main switch back on re-enables the virtualizer, whose own switch had stayed
        // checked.
        assertTrue(((Switch) reopened.findViewById(R.id.virtueSwitchFX)).isChecked());
        assertTrue(virtualizer.getEnabled());
    }
}
