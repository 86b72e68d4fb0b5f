/*
 * Tests the equalizer screen against a real player service whose Equalizer is replaced by
 * DeviceEqualizer: three bands, a level range of -1500 to 1500 millibels, and two presets. Before
 * each test the service is created without binding, its binder is placed in
 * MainActivity.playerService, and the default preferences are fetched. The screen writes to those
 * preferences and resetEqualizer reads them back. Seek bar progress equals the band level minus
 * the lowest level, so a level of 500 shows as a progress of 2000.
 */
package com.renmebex.kalangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmebex.kalangan.equalizer.AudioFxActivity;
import com.renmebex.kalangan.musicplayer.MusicPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import unnamed.MusicPlayerService2;

/**
 * The shadow applies to every Equalizer made in these tests, including the one inside the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest extends KalanganTest {

    /** Robolectric's equalizer with a device's bands, level range and two presets. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Levels per preset, in millibels, indexed by preset number: Rock first, then Jazz. levels
         * starts at all zeros for each shadow, and usePreset copies a row so that setBandLevel
         * never alters the table.
         */
        static final short[][] PRESETS = {{300, 0, -300}, {-600, 900, 1200}};
        short[] levels = new short[3];

        @Implementation protected short getNumberOfBands() { return 3; }
        /**
         * The screen shows this range as "-15 dB" and "15 dB", and it gives each bar a maximum of
         * 3000, the width of the range.
         */
        @Implementation protected short[] getBandLevelRange() { return new short[]{-1500, 1500}; }
        /**
         * Centre frequencies are in milliHertz, so 910000 appears as "910 Hz".
         */
        @Implementation protected int getCenterFreq(short band) { return new int[]{60000, 910000, 14000000}[band]; }
        @Implementation protected short getNumberOfPresets() { return 2; }
        @Implementation protected String getPresetName(short preset) { return new String[]{"Rock", "Jazz"}[preset]; }
        @Implementation protected void usePreset(short preset) { levels = PRESETS[preset].clone(); }
        @Implementation protected short getBandLevel(short band) { return levels[band]; }
        @Implementation protected void setBandLevel(short band, short level) { levels[band] = level; }
    }

    MusicPlayerService service;
    SharedPreferences prefs;

    /**
     * The spinner property is set before each test and cleared after it at 584, so it does not
     * reach other test classes.
     */
    @Before
    public void startService() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        service = Robolectric.buildService(MusicPlayerService.class).create().get();
        MainActivity.playerService = service.binder;
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
    }

    @After
    public void stockSpinner() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Idling the main looper after setup runs work the screen posted, such as spinner selection
     * callbacks, before the test reads the bars.
     */
    ActivityController<AudioFxActivity> open() {
        ActivityController<AudioFxActivity> screen = Robolectric.buildActivity(AudioFxActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The band bars carry their band index as view id, 0 to 2.
     */
    int[] progress(AudioFxActivity screen) {
        int[] values = new int[3];
        for (int i = 0; i < 3; i++) {
            values[i] = ((SeekBar) screen.findViewById(i)).getProgress();
        }
        return values;
    }

    /**
     * The layout holds a frequency label and a bar row for each band, six children in all.
     * Choosing Jazz sets the bars to level + 1500: -600 gives 900, 900 gives 2400 and 1200 gives
     * 2700. Moving bar 0 to 2000 sets band 0 to 500.
     */
    @Test
    public void screenShowsBandsAppliesPresetsSavesCustomAndEnables() throws Exception {
        ActivityController<AudioFxActivity> controller = open();
        AudioFxActivity screen = controller.get();
        LinearLayout bands = screen.findViewById(R.id.linearLayoutEqual);
        assertEquals(6, bands.getChildCount());
        assertEquals("910 Hz", ((TextView) bands.getChildAt(2)).getText().toString());
        LinearLayout row = (LinearLayout) bands.getChildAt(1);
        assertEquals("-15 dB", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("15 dB", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals(3000, ((SeekBar) row.getChildAt(1)).getMax());
        Spinner spinner = screen.findViewById(R.id.spinner);
        assertEquals("[Rock, Jazz, Custom]", screen.presetNames.toString());
        assertEquals(3, spinner.getCount());

        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[900, 2400, 2700]", Arrays.toString(progress(screen)));
        ((SeekBar) screen.findViewById(0)).setProgress(2000);
        assertEquals(500, service.binder.getBandLevel(0));

        // Saving selects Custom, stores the bar progress values (not the levels) and leaves the
        // equalizer off until the switch is clicked. After the screen is destroyed, resetEqualizer
        // re-applies the custom values: 2700 - 1500 gives 1200 on band 2.
        screen.findViewById(R.id.button_save_preset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals(app().getString(R.string.toast_preset_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(2000, prefs.getInt("prefCustomBandValue0", -1));
        assertEquals(2700, prefs.getInt("prefCustomBandValue2", -1));
        assertFalse(service.equalizer.getEnabled());
        screen.equalizerSwitch.performClick();
        assertTrue(service.equalizer.getEnabled());
        controller.pause().stop().destroy();

        service.binder.resetEqualizer();
        assertTrue(service.equalizer.getEnabled());
        assertEquals(500, service.binder.getBandLevel(0));
        assertEquals(1200, service.binder.getBandLevel(2));
        AudioFxActivity again = open().get();
        assertTrue(again.equalizerSwitch.isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("[2000, 2400, 2700]", Arrays.toString(progress(again)));
    }

    /**
     * After create alone, every bar shows 1500, which is level 0 minus the lowest level. The proxy
     * throws RemoteException on every service call, and the test passes as long as opening, saving
     * and destroying throw nothing.
     */
    @Test
    public void barsStartAtTheBandLevelAndAFailingServiceLeavesAUsableScreen() {
        assertEquals("[1500, 1500, 1500]", Arrays.toString(progress(
                Robolectric.buildActivity(AudioFxActivity.class).create().get())));

        MainActivity.playerService = (MusicPlayerService2) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MusicPlayerService2.class}, (proxy, method, args) -> {
                    throw new RemoteException();
                });
        ActivityController<AudioFxActivity> failing = open();
        failing.get().findViewById(R.id.button_save_preset).performClick();
        failing.pause().stop().destroy();
    }

    /**
     * Unless prefEnableEqualizer is set, resetEqualizer leaves the equalizer off and the levels at
     * 0. With it set and nothing else stored, preset 0 (Rock) is applied, giving 300 on band 0.
     */
    @Test
    public void resetEqualizerAppliesStoredPresetOnlyWhenEnabled() throws Exception {
        service.binder.resetEqualizer();
        assertFalse(service.equalizer.getEnabled());
        assertEquals(0, service.binder.getBandLevel(0));

        prefs.edit().putBoolean("prefEnableEqualizer", true).commit();
        service.binder.resetEqualizer();
        assertTrue(service.equalizer.getEnabled());
        assertEquals(300, service.binder.getBandLevel(0));

        // Choosing Jazz on the screen stores preset 1 with the custom flag off, so the next reset
        // applies Jazz, giving -600 on band 0.
        ActivityController<AudioFxActivity> controller = open();
        ((Spinner) controller.get().findViewById(R.id.spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        assertEquals(1, prefs.getInt("prefEqualizzerSetting", -1));
        assertFalse(prefs.getBoolean("prefCustomEqPreset", true));
        service.binder.resetEqualizer();
        assertEquals(-600, service.binder.getBandLevel(0));

        // With the custom flag on, a stored 1800 on band 1 gives 1800 - 1500 = 300, and band 0,
        // which has no stored value, comes to -500.
        prefs.edit().putBoolean("prefCustomEqPreset", true).putInt("prefCustomBandValue1", 1800).commit();
        service.binder.resetEqualizer();
        assertEquals(-500, service.binder.getBandLevel(0));
        assertEquals(300, service.binder.getBandLevel(1));
    }
}
