/*
 * Builds an equalizer screen on the player service held in MainActivity.playerService: one SeekBar
 * per band, a preset spinner and an on/off switch in the toolbar. onCreate calls populateBands,
 * which adds the rows and runs setupPresetSpinner, and then sets up the toolbar and the save
 * button. Moving a bar writes that band's level to the service. Choosing a preset applies it and
 * resyncs the bars, while choosing Custom reloads the bar positions stored by saveBandValues. The
 * selected position, the custom flag and the switch state persist between visits through
 * DialogHelper preferences.
 */
package com.renmebex.kalangan.equalizer;

import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.renmebex.kalangan.MainActivity;
import com.renmebex.kalangan.R;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.MusicPlayerService2;

public class AudioFxActivity extends BaseActivity {

    /**
     * Taken from MainActivity's static field when this activity is constructed; every equalizer
     * call goes through it and can throw RemoteException.
     */
    public MusicPlayerService2 equalizerService = MainActivity.playerService;
    public LinearLayout equalizerContainer;
    public Spinner presetSpinner;
    public String customPresetName = "Custom";
    public ArrayList<String> presetNames;
    public DialogHelper prefs = new DialogHelper();
    /**
     * Running counter for saveBandValues; it must be reset to 0 before each save so the keys start
     * at prefCustomBandValue0.
     */
    public int bandIndex = 0;
    public Button savePresetButton;
    public Toolbar toolbar;
    public TextView titleText;
    public SwitchCompat equalizerSwitch;

    /**
     * getNumberOfBands() bounds the band loop, and getMinBandLevel()/getMaxBandLevel() are the
     * lowest and highest level. Each band gets a frequency label and a row of min label, SeekBar
     * and max label.
     */
    public final void populateBands() throws RemoteException {
        equalizerContainer = findViewById(R.id.linearLayoutEqual);
        final long numBands = equalizerService.getNumberOfBands();
        final long minEQLevel = equalizerService.getMinBandLevel();
        final long maxEQLevel = equalizerService.getMaxBandLevel();

        for (short i = 0; i < numBands; i++) {
            final short band = i;

            TextView freqTextView = new TextView(this);
            freqTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Integer division by 1000 before the Hz label, e.g. 60000 shows as 60.
            freqTextView.setText((equalizerService.getCenterFreq(i) / 1000) +
                    getResources().getString(R.string.equalizer_frequncy_Hz));
            freqTextView.setTextColor(Color.BLACK);

            equalizerContainer.addView(freqTextView);

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            layoutParams.setMargins(2, 10, 2, 10);
            row.setLayoutParams(layoutParams);
            row.setGravity(Gravity.CENTER_VERTICAL);

            TextView minDbTextView = new TextView(this);
            minDbTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Levels are divided by 100 for the dB label, e.g. -1500 shows as -15.
            minDbTextView.setText((minEQLevel / 100) +
                    getResources().getString(R.string.equalizer_frequncy_db));

            TextView maxDbTextView = new TextView(this);
            maxDbTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            maxDbTextView.setText((maxEQLevel / 100) +
                    getResources().getString(R.string.equalizer_frequncy_db));

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(2, 15, 2, 15);
            layoutParams2.weight = 1;
            SeekBar bar = new SeekBar(this);
            // The band index doubles as the view id, which onItemSelected uses to find this bar
            // again with findViewById(i).
            bar.setId(i);

            bar.setLayoutParams(layoutParams2);
            // Bars start at 0, so progress is level minus minimum: with levels -1500 to 1500 the
            // max is 3000 and level 0 sits at 1500.
            bar.setMax((int) (maxEQLevel - minEQLevel));
            bar.setProgress((int) (equalizerService.getBandLevel(i) - minEQLevel));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Maps progress back to a level, e.g. 1500 + -1500 = 0. fromUser is not
                        // checked, so setProgress calls from the spinner also push levels to the
                        // service, which is how stored custom values take effect.
                        equalizerService.setBandLevel(band, (short) (progress + minEQLevel));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            minDbTextView.setTextColor(Color.BLACK);
            maxDbTextView.setTextColor(Color.BLACK);
            row.addView(minDbTextView);
            row.addView(bar);
            row.addView(maxDbTextView);

            equalizerContainer.addView(row);
            // Runs once per band, each time building a new list and adapter, so the spinner shows
            // the last run; with zero bands it never runs and presetSpinner stays null, which the
            // save button and onDestroy check.
            setupPresetSpinner();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_fx);

        // Hardware volume keys adjust music volume while this screen is showing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        try {
            // A remote failure keeps only the rows built so far, and the spinner may stay unset.
            populateBands();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        setupToolbar();

        savePresetButton = findViewById(R.id.button_save_preset);
        savePresetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without bands and presets from the service there is nothing to save.
                if (presetSpinner == null) {
                    return;
                }
                // Reset so the recursive walk numbers bars from 0 in layout order, which matches
                // band order because populateBands adds the rows band by band.
                bandIndex = 0;
                saveBandValues(equalizerContainer);

                //swithces the spinner selection to Custom once new eq presets are save
                presetSpinner.setSelection(presetNames.indexOf(customPresetName));
                Toast.makeText(getApplicationContext(),
                        getString(R.string.toast_preset_saved), Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without bands and presets from the service there is no selection to keep.
        if (presetSpinner == null) {
            return;
        }

        //caches the previous selection even after the instance of this activity is cleared
        prefs.putInt(getApplicationContext(), "prefEqualizzerSetting", presetSpinner.getSelectedItemPosition());

        //caches whether the custom eq preset is the one selected
        if (presetNames.get(presetSpinner.getSelectedItemPosition()).
                equalsIgnoreCase(customPresetName)) {
            prefs.putBoolean(getApplicationContext(), "prefCustomEqPreset", true);
        }
        else {
            prefs.putBoolean(getApplicationContext(), "prefCustomEqPreset", false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Entries are the service presets in index order followed by "Custom". A non-custom position
     * is therefore also the preset index passed to usePreset().
     */
    public final void setupPresetSpinner() throws RemoteException {
        presetNames = new ArrayList<>();
        presetNames.clear();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, presetNames);

        presetSpinner = findViewById(R.id.spinner);

        for (short i = 0; i < equalizerService.getPresetCount(); i++) {
            presetNames.add(equalizerService.getPresetName(i));
        }

        presetNames.add(customPresetName);

        presetSpinner.setAdapter(adapter);

        //caches the previous selection even after the instance of this activity is cleared
        int previousSelectedPosition = prefs.getInt(getApplicationContext(), "prefEqualizzerSetting", -1);

        // -1 means nothing has been stored yet, so the spinner keeps its default first entry.
        if (previousSelectedPosition != -1) {
            presetSpinner.setSelection(previousSelectedPosition);
        }

        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                try {
                    // Only real presets go to usePreset; Custom has no service index, and its
                    // position equals the preset count.
                    if (presetNames.get(position).
                            equalsIgnoreCase(customPresetName) != true) {
                        equalizerService.usePreset((short) position);
                    }
                    ((TextView) presetSpinner.getSelectedView())
                            .setTextColor(getResources().getColor(R.color.color_black));

                    // Reads the range back after the change so the bars match what the service now
                    // holds.
                    short numberFrequencyBands = (short) equalizerService.getNumberOfBands();
                    final short lowerEqualizerBandLevel = (short) equalizerService.getMinBandLevel();

                    for (short i = 0; i < numberFrequencyBands; i++) {
                        SeekBar bar = findViewById(i);

                        if (presetNames.get(position).
                                equalsIgnoreCase(customPresetName)) {

                            // Stored progress, not a level; a band never saved falls back to 1000,
                            // i.e. level min + 1000. Each bar's listener then writes the value to
                            // the service.
                            bar.setProgress(prefs.getInt(getApplicationContext(), "prefCustomBandValue" + i, 1000));
                        } else {
                            // Preset levels are shifted by the minimum into bar progress, as in
                            // populateBands.
                            bar.setProgress((int) (equalizerService.getBandLevel(i) -
                                    lowerEqualizerBandLevel));
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    //stores the progress of every SeekBar found under the given view group

    public void saveBandValues(ViewGroup viewGroup) {
        // Depth-first walk: nested groups are searched before later siblings, so bars are numbered
        // in layout order.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                saveBandValues((ViewGroup) view);
            } else if (view instanceof SeekBar) {
                // Progress is stored rather than the level, matching what onItemSelected feeds
                // back into setProgress.
                SeekBar seekBar = (SeekBar) view;
                //use preferences to cache the values
                prefs.putInt(getApplicationContext(), "prefCustomBandValue" +
                        bandIndex, seekBar.getProgress());
                bandIndex += 1;
            }
        }
    }

    public void setupToolbar() {
        toolbar = prefs.findToolbar(this, R.id.toolbar_home);

        titleText = toolbar.findViewById(R.id.window_title_toolbar);
        titleText.setText(getResources().getString(R.string.title_equalizer_activity));

        equalizerSwitch = toolbar.findViewById(R.id.switch_equalizer);
        equalizerSwitch.setVisibility(View.VISIBLE);

        // Each toggle saves the choice and enables or disables the service equalizer.
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefs.putBoolean(getApplicationContext(), "prefEnableEqualizer", isChecked);

                try {
                    equalizerService.setEqualizerEnabled(isChecked);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        boolean isEqualizerEnabled = prefs.getBoolean(getApplicationContext(), "prefEnableEqualizer");
        // Set after the listener is attached, so a restore that changes the checked state also
        // sends the stored value to the service.
        equalizerSwitch.setChecked(isEqualizerEnabled);
    }
}
