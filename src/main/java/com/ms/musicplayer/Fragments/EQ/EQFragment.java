/*
 * Shows a band equalizer for the music service's audio session. It creates an Equalizer on
 * MusicService.audioSessionId, shows one slider and frequency label for each band the effect
 * reports, and hides the remaining sliders. Slider progress 0 to 100 maps linearly onto band
 * levels -500 to 500: updateSliders turns levels into progress, and onProgressChanged turns
 * progress back into levels. The switch enables or disables the effect and hides the whole slider
 * block while the effect is off. onActivityCreated finds its views through the activity, so it
 * relies on this fragment's layout already being attached there.
 */
package com.ms.musicplayer.Fragments.EQ;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.ms.musicplayer.MusicService;
import com.ms.musicplayer.R;
import com.ms.musicplayer.Utils.FXCommunicator;

public class EQFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private final static String TAG = EQFragment.class.getSimpleName();
    /**
     * The layout holds ten band sliders. numBands must not exceed this, or the label loop indexes
     * past the arrays.
     */
    private static final int MAX_SLIDERS = 10; //Max num seekbars needed
    boolean isEQON;
    int numBands;
    Switch eqONOFF;
    SeekBar preAmpSeekBar;
    LinearLayout sliderLayout;
    SeekBar[] sliders = new SeekBar[MAX_SLIDERS];
    TextView[] tv = new TextView[MAX_SLIDERS];
    /**
     * Fixed band-level range used by both conversions. Its span of 1000 gives ten levels per notch
     * on a 0 to 100 slider. The range is not read from the effect.
     */
    int minLevel = -500;
    int maxLevel = 500;
    private Equalizer equalizer;

    private FXCommunicator fxCommunicator;

    public EQFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eq, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        eqONOFF = (Switch) getActivity().findViewById(R.id.eqOnOffSwitch);
        preAmpSeekBar = (SeekBar) getActivity().findViewById(R.id.seekPreAmp);
        sliders[0] = (SeekBar) getActivity().findViewById(R.id.eq31);
        sliders[1] = (SeekBar) getActivity().findViewById(R.id.eq62);
        sliders[2] = (SeekBar) getActivity().findViewById(R.id.eq125);
        sliders[3] = (SeekBar) getActivity().findViewById(R.id.eq250);
        sliders[4] = (SeekBar) getActivity().findViewById(R.id.eq500);
        sliders[5] = (SeekBar) getActivity().findViewById(R.id.eq1k);
        sliders[6] = (SeekBar) getActivity().findViewById(R.id.eq2k);
        sliders[7] = (SeekBar) getActivity().findViewById(R.id.eq4k);
        sliders[8] = (SeekBar) getActivity().findViewById(R.id.eq8k);
        sliders[9] = (SeekBar) getActivity().findViewById(R.id.eq16k);

        tv[0] = (TextView) getActivity().findViewById(R.id.sliderTV1);
        tv[1] = (TextView) getActivity().findViewById(R.id.sliderTV2);
        tv[2] = (TextView) getActivity().findViewById(R.id.sliderTV3);
        tv[3] = (TextView) getActivity().findViewById(R.id.sliderTV4);
        tv[4] = (TextView) getActivity().findViewById(R.id.sliderTV5);
        tv[5] = (TextView) getActivity().findViewById(R.id.sliderTV6);
        tv[6] = (TextView) getActivity().findViewById(R.id.sliderTV7);
        tv[7] = (TextView) getActivity().findViewById(R.id.sliderTV8);
        tv[8] = (TextView) getActivity().findViewById(R.id.sliderTV9);
        tv[9] = (TextView) getActivity().findViewById(R.id.sliderTV10);

        sliderLayout = (LinearLayout) getActivity().findViewById(R.id.eq10Seekbars);

        // Priority 0 on the service's shared session. The enabled state and band levels are read
        // back below, so the screen starts from the effect's current settings.
        equalizer = new Equalizer(0,MusicService.audioSessionId);

        // The listener is registered before setChecked. When a restored check changes the switch,
        // onCheckedChanged runs, writes the same enabled state back and refreshes visibility.
        eqONOFF.setOnCheckedChangeListener(this);

        if (equalizer != null){
            if (equalizer.getEnabled()) {
                eqONOFF.setChecked(true);
            } else eqONOFF.setChecked(false);

            numBands = equalizer.getNumberOfBands();

            showHideSliders();
        }

        // The host activity must implement FXCommunicator, or this cast throws ClassCastException.
        fxCommunicator = (FXCommunicator) getActivity();

        // Hide extra seekbars/TextView
        for (int idx = numBands; idx < MAX_SLIDERS; idx++)
        {
            sliders[idx].setVisibility(View.GONE);
            tv[idx].setVisibility(View.GONE);
        }

        // Set listener and label for each seekbar
        for (int idx = 0; idx < numBands; idx++)
        {
            // Returns the band's lower and upper edges in milliHertz.
            int[] freqRange = equalizer.getBandFreqRange ((short)idx);
            sliders[idx].setOnSeekBarChangeListener(this);

            tv[idx].setText (formatBandLabel (freqRange));
        }

        // Any failure while reading levels is printed, and the sliders keep their layout
        // positions.
        try {
            updateSliders();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void updateSliders()
    {
        // Update all sliders from whatever the current EQ Band Levels are set to

        for (int idx = 0; idx < numBands; idx++)
        {
            int level = 0;
            if (equalizer != null)
                level = equalizer.getBandLevel ((short) idx);
            // The integer division truncates toward zero. Level -300 gives -30000/1000 + 50 = 20,
            // level 500 gives 100, and level -305 also gives 20. When the progress changes,
            // setProgress raises onProgressChanged, which sets the band to the rounded level (-300
            // in the last case).
            int progress = (100 * (level)) / (maxLevel - minLevel) + 50;
            sliders[idx].setProgress(progress);
        }
    }

    private void showHideSliders() {
        if (equalizer.getEnabled()){
            sliderLayout.setVisibility(View.VISIBLE);
        }
        else {
            sliderLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only the on/off switch is given this listener.
        if (compoundButton == eqONOFF){
            if (b){
                equalizer.setEnabled(true);
                showHideSliders();
            }else {
                equalizer.setEnabled(false);
                showHideSliders();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        // The reverse of updateSliders, ten per notch: 0 gives -500, 50 gives 0 and 100 gives 500.
        int level = minLevel + (((maxLevel - minLevel) * i) / 100);

        // A linear search maps the slider back to its band index. Sliders past numBands never
        // match.
        for (int idx = 0; idx < numBands; idx++)
        {
            // For progress 0 to 100 the level stays within -500 to 500, so the short cast cannot
            // overflow. The fromUser flag is ignored, so this also runs for programmatic
            // setProgress calls.
            if (sliders[idx] == seekBar)
                equalizer.setBandLevel ((short)idx, (short)level);

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // Returns Hz/kHz as a string with label

    public String formatBandLabel (int[] freqRange)
    {
        // Only the lower edge is shown, so a band starting at 31000 mHz is labelled 31Hz.
        int millis = freqRange [0];
        return milliHzToString (millis);			// Low Limit of band
    }

    public String milliHzToString (int millis)
    {
        String ret;
        // Anything below 1 Hz gives an empty label. Both divisions truncate: 62500 mHz gives 62Hz,
        // 1000000 gives 1kHz and 2500000 gives 2kHz.
        if (millis < 1000) return "";
        else if (millis < 1000000) ret = (millis / 1000) + "Hz";
        else ret = (millis / 1000000) + "kHz";
        return ret;
    }

}
