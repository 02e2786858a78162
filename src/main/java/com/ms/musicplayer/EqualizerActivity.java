/*
 * Hosts a two-tab pager, EQ then FX, under a toolbar with an up arrow, and serves as the pages'
 * FXCommunicator. Each effect call is passed to the static MainActivity.musicService when that is
 * set and is dropped without notice when it is null. The activity therefore depends on
 * MainActivity having bound the service first, and getVirtualizerStrength answers 0 in that case.
 * The static toolbar field is set on every onCreate, so it refers to the most recently created
 * instance.
 */
package com.ms.musicplayer;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ms.musicplayer.Fragments.EQ.EQFragment;
import com.ms.musicplayer.Fragments.EQ.FXFragment;
import com.ms.musicplayer.Utils.FXCommunicator;

/**
 * The EQ and FX pages. As their FXCommunicator it forwards the effect calls to the bound
 * MainActivity.musicService.
 */
public class EqualizerActivity extends AppCompatActivity implements FXCommunicator {

    /**
     * Its background is a plain colour, which FXFragment's colour cycle reads and animates.
     */
    public static Toolbar toolbarEQFX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        // Assigned before the pager is given its adapter, so the field is already set when the FX
        // page is created and looks for it.
        toolbarEQFX = (Toolbar) findViewById(R.id.toolbarEQFX);
        setSupportActionBar(toolbarEQFX);
        // The up arrow shown here is handled in onOptionsItemSelected, which finishes the activity
        // rather than navigating to a parent.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager pager = (ViewPager) findViewById(R.id.pagerEQFX);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives FX, and getCount limits positions to 0 and 1.
                // FragmentPagerAdapter calls this only when the fragment manager holds no fragment
                // for the position yet.
                return position == 0 ? new EQFragment() : new FXFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "EQ" : "FX";
            }
        });
        ((TabLayout) findViewById(R.id.tabsEQFX)).setupWithViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void bassBoostONOFF(boolean on) {
        if (MainActivity.musicService != null) MainActivity.musicService.setBassBoostONOFF(on);
    }

    @Override
    public void virtualiserONOFF(boolean on) {
        if (MainActivity.musicService != null) MainActivity.musicService.setVirtualizerONOFF(on);
    }

    @Override
    public void setBassStrength(int strength) {
        if (MainActivity.musicService != null) MainActivity.musicService.setBassboostStrength(strength);
    }

    @Override
    public int getVirtualizerStrength() {
        // 0 stands for "no service" here and cannot be told apart from a real strength of 0.
        return MainActivity.musicService != null ? MainActivity.musicService.getVirtualizerStrength() : 0;
    }

    @Override
    public void setLoudnessStrength(int strength) {
        if (MainActivity.musicService != null) MainActivity.musicService.setLoudnessStrength(strength);
    }

    @Override
    public void setVirtualizerStrength(int vSt) {
        if (MainActivity.musicService != null) MainActivity.musicService.setVirtualizerStrength(vSt);
    }

    @Override
    public void loudnessONOFF(boolean on) {
        if (MainActivity.musicService != null) MainActivity.musicService.setLoudnessONOFF(on);
    }
}
