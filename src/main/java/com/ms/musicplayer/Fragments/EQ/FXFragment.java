/*
 * Controls the virtualizer, bass boost and loudness effects through the host activity's
 * FXCommunicator, with one switch and one 0 to 1000 strength bar per effect and a main switch over
 * all three. onActivityCreated loads the states and strengths from SharedPrefs. The setChecked and
 * setProgress calls it makes fire the listeners, which push the values to the communicator, and
 * onPause writes them back. The v/b/tBoolean and v/b/tProgress fields track the current values,
 * while the isXON fields hold the switch states the main switch restores. While the main switch is
 * on, a Handler loop cycles the shared toolbar through a colour palette; turning it off fades the
 * toolbar to black.
 */
package com.ms.musicplayer.Fragments.EQ;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.ms.musicplayer.EqualizerActivity;
import com.ms.musicplayer.MusicService;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Utils.ColorAnimation;
import com.ms.musicplayer.Utils.FXCommunicator;
import com.ms.musicplayer.Utils.SharedPrefs;

public class FXFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = FXFragment.class.getSimpleName();
    private static final String IS_MAIN_SWITCH_ON = FXFragment.class.getCanonicalName() + ".IS_MAIN_SWITCH_ON";
    private LinearLayout switchesLayout;
    private Switch mainSwitch;
    private Switch virtualiserSwitch;
    private Switch bassBoostSwitch;
    private Switch toneSwitch;
    private SeekBar bassBoostBar;
    private SeekBar virtualizerBar;
    private SeekBar toneBar;
    private boolean isVirtualizerON;
    private boolean isBassBoostON;
    private boolean isLoudnessON;

    private FXCommunicator fxCommunicator;
    private Handler handler;
    private Runnable runnable;

    /**
     * Index into nextColor's palette, advanced before each read.
     */
    private int pos = 0;
    /**
     * The last strength and switch values reported through the listeners. onPause saves these
     * fields, not the widgets' state.
     */
    private int vProgress = 0;
    private int bProgress = 0;
    private int tProgress = 0;
    private boolean vBoolean = false;
    private boolean bBoolean = false;
    private boolean tBoolean = false;

    public FXFragment() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fx, container, false);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        switchesLayout = getActivity().findViewById(R.id.switchesFX);
        fxCommunicator = (FXCommunicator) getActivity();
        mainSwitch = getActivity().findViewById(R.id.mainSwitchFX);
        virtualiserSwitch = getActivity().findViewById(R.id.virtueSwitchFX);
        bassBoostSwitch = getActivity().findViewById(R.id.bassSwitchFX);
        toneSwitch = getActivity().findViewById(R.id.toneSwitch);
        bassBoostBar = getActivity().findViewById(R.id.bassBoostSeekBar);
        virtualizerBar = getActivity().findViewById(R.id.virtualizerSeekBar);
        toneBar = getActivity().findViewById(R.id.toneSeekbar);

        handler = new Handler();

        // Listeners are attached before the saved values are applied. Any setChecked or
        // setProgress below that changes a widget therefore also reaches the communicator and the
        // tracking fields.
        mainSwitch.setOnCheckedChangeListener(this);
        virtualiserSwitch.setOnCheckedChangeListener(this);
        bassBoostSwitch.setOnCheckedChangeListener(this);
        toneSwitch.setOnCheckedChangeListener(this);

        virtualizerBar.setOnSeekBarChangeListener(this);
        bassBoostBar.setOnSeekBarChangeListener(this);
        toneBar.setOnSeekBarChangeListener(this);

        isVirtualizerON = SharedPrefs.getBoolean(getContext(), MusicService.IS_VIRTUALIZER_ON, false);
        isBassBoostON = SharedPrefs.getBoolean(getContext(), MusicService.IS_BASSBOOST_ON, false);
        isLoudnessON = SharedPrefs.getBoolean(getContext(), MusicService.IS_LOUDNESS_ON, false);
        boolean isMainOn = SharedPrefs.getBoolean(getContext(), IS_MAIN_SWITCH_ON, false);

        virtualiserSwitch.setChecked(isVirtualizerON);
        bassBoostSwitch.setChecked(isBassBoostON);
        toneSwitch.setChecked(isLoudnessON);
        mainSwitch.setChecked(isMainOn);

        // Called directly because setChecked only calls the listener when a switch's state
        // changes. Without this call, a switch left unchanged would leave its bar or the switch
        // block as the layout set them.
        showHideSliders();

        // The range must be set before setProgress. SeekBar clamps progress to its current max,
        // which is 100 by default, so a saved 500 would be stored as 100.
        virtualizerBar.setMax(1000);
        bassBoostBar.setMax(1000);
        toneBar.setMax(1000);


        // A default of 500 puts each bar at the middle of 0 to 1000.
        int virtualizerStrength = SharedPrefs.getInt(getContext(), MusicService.VIRTUALIZER_STRENGTH, 500);
        int bassBoostStrength = SharedPrefs.getInt(getContext(), MusicService.BASSBOOST_STRENGTH, 500);
        int loudnessStrength = SharedPrefs.getInt(getContext(), MusicService.LOUDNESS_STRENGTH, 500);

        virtualizerBar.setProgress(virtualizerStrength);
        bassBoostBar.setProgress(bassBoostStrength);
        toneBar.setProgress(loudnessStrength);

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == virtualiserSwitch){
            // Each effect branch forwards the new state and records it, both for onPause and for
            // the main switch's off branch.
            if (compoundButton.isChecked()) {
                fxCommunicator.virtualiserONOFF(true);
                vBoolean = true;
            }else {
                fxCommunicator.virtualiserONOFF(false);
                vBoolean = false;
            }
        }
        else if (compoundButton == bassBoostSwitch){
            if (compoundButton.isChecked()) {
                fxCommunicator.bassBoostONOFF(true);
                bBoolean = true;
            }else {
                fxCommunicator.bassBoostONOFF(false);
                bBoolean = false;
            }
        }
        else if (compoundButton == toneSwitch){
            if (compoundButton.isChecked()) {
                fxCommunicator.loudnessONOFF(true);
                tBoolean = true;
            }else {
                fxCommunicator.loudnessONOFF(false);
                tBoolean = false;
            }
        }
        else if (compoundButton == mainSwitch){
            // Off keeps the three switches' states in the isXON fields and turns the effects off;
            // on brings those states back (at first, the ones loaded in onActivityCreated).
            if (compoundButton.isChecked()) {
                switchesLayout.setVisibility(View.VISIBLE);
                // Each of these setChecked calls that changes a switch re-enters this method and
                // turns its effect back on through the communicator.
                virtualiserSwitch.setChecked(isVirtualizerON);
                bassBoostSwitch.setChecked(isBassBoostON);
                toneSwitch.setChecked(isLoudnessON);

                SharedPrefs.saveBoolean(getContext(), IS_MAIN_SWITCH_ON, true);

                // The first colour change comes 100 ms later, and the loop then reposts itself.
                startColorCycle();
            }else {
                switchesLayout.setVisibility(View.GONE);

                // These copies must come before the unchecks below, because those calls re-enter
                // this method and reset v/b/tBoolean to false. So an onPause while the main switch
                // is off saves all three effects as off.
                isVirtualizerON = vBoolean;
                isBassBoostON = bBoolean;
                isLoudnessON = tBoolean;
                virtualiserSwitch.setChecked(false);
                bassBoostSwitch.setChecked(false);
                toneSwitch.setChecked(false);

                SharedPrefs.saveBoolean(getContext(), IS_MAIN_SWITCH_ON, false);

                handler.removeCallbacks(runnable);

                // Assumes the toolbar background is a ColorDrawable; any other drawable makes this
                // cast throw.
                int colorFrom = ((ColorDrawable) EqualizerActivity.toolbarEQFX.getBackground()).getColor();
                int colorTo = Color.BLACK;
                ColorAnimation.colorAnimation(colorFrom, colorTo, EqualizerActivity.toolbarEQFX, 1000);

            }
        }

        // Runs after every branch, including the nested calls made by setChecked above.
        showHideSliders();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        // Fires both for user drags and for the setProgress calls in onActivityCreated. The value
        // goes straight to the communicator and is kept for onPause.
        if (seekBar == virtualizerBar){
            fxCommunicator.setVirtualizerStrength(i);
            vProgress = i;
        }
        else if (seekBar == bassBoostBar){
            fxCommunicator.setBassStrength(i);
            bProgress = i;
        }

        else if (seekBar == toneBar){
            fxCommunicator.setLoudnessStrength(i);
            tProgress = i;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void showHideSliders(){
        // Each bar is visible only while its effect switch is checked, and the switch block only
        // while the main switch is checked.
        if (virtualiserSwitch.isChecked() == false){
            virtualizerBar.setVisibility(View.GONE);
        }else {
            virtualizerBar.setVisibility(View.VISIBLE);
        }

        if (bassBoostSwitch.isChecked() == false){
            bassBoostBar.setVisibility(View.GONE);
        }else {
            bassBoostBar.setVisibility(View.VISIBLE);
        }

        if (toneSwitch.isChecked() == false){
            toneBar.setVisibility(View.GONE);
        }else {
            toneBar.setVisibility(View.VISIBLE);
        }

        if (mainSwitch.isChecked() == false){
            switchesLayout.setVisibility(View.GONE);
        }else {
            switchesLayout.setVisibility(View.VISIBLE);
        }
    }

    // Cycles the toolbar colour through the palette every 800 ms
    private void startColorCycle() {

        // Each run fades from the toolbar's current colour to the next palette colour over 800 ms,
        // then reposts itself after 800 ms, so each new fade starts as the previous one ends. The
        // loop stops through removeCallbacks in onPause or when the main switch goes off.
        runnable = new Runnable() {
            @Override
            public void run() {
                int colorFrom = ((ColorDrawable) EqualizerActivity.toolbarEQFX.getBackground()).getColor();
                int colorTo = nextColor();

                ColorAnimation.colorAnimation(colorFrom, colorTo, EqualizerActivity.toolbarEQFX, 800);

                handler.postDelayed(this, 800);
            }
        };
        handler.postDelayed(runnable, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the colour loop, then saves the last reported values under the keys
        // onActivityCreated reads.
        handler.removeCallbacks(runnable);

        SharedPrefs.saveInt(getContext(), MusicService.VIRTUALIZER_STRENGTH, vProgress);
        SharedPrefs.saveInt(getContext(), MusicService.BASSBOOST_STRENGTH, bProgress);
        SharedPrefs.saveInt(getContext(), MusicService.LOUDNESS_STRENGTH, tProgress);

        SharedPrefs.saveBoolean(getContext(), MusicService.IS_VIRTUALIZER_ON, vBoolean);
        SharedPrefs.saveBoolean(getContext(), MusicService.IS_BASSBOOST_ON, bBoolean);
        SharedPrefs.saveBoolean(getContext(), MusicService.IS_LOUDNESS_ON, tBoolean);
    }

    private int nextColor(){

        // Twelve entries run from violet up to red and back down to indigo, so wrapping round to
        // violet continues the sweep without a jump. The array is rebuilt from resources on each
        // call.
        int[] colors = {getResources().getColor(R.color.violet),getResources().getColor(R.color.indigo),
                getResources().getColor(R.color.blue),getResources().getColor(R.color.green),getResources().getColor(R.color.yellow)
                ,getResources().getColor(R.color.orange),getResources().getColor(R.color.red),getResources().getColor(R.color.orange)
                ,getResources().getColor(R.color.yellow),getResources().getColor(R.color.green),getResources().getColor(R.color.blue),
                getResources().getColor(R.color.indigo)};

        // From the initial 0, the first call returns indigo at index 1. After index 11, pos resets
        // to 0 and returns violet, and the next call returns indigo again.
        if (pos < colors.length -1){
            pos = pos + 1;
            return colors[pos];
        }else {
            pos = 0;
            return colors[pos];
        }
    }
}
