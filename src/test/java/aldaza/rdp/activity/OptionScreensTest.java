/*
 * Robolectric tests of the option screens: each test changes a control, reads the stored value
 * back through `AppPreferences`, then opens a fresh instance of the same screen to check that it
 * shows the saved choice. Most screens save as soon as a control changes; zoom saves on its back
 * button. The orientation cache is static, so it is reset before every test, or a value left by an
 * earlier test would leak in.
 */
package aldaza.rdp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class OptionScreensTest {

    @Before
    public void resetOrientationCache() {
        // A null map makes `AppPreferences` read the orientation choice from storage again.
        AppPreferences.orientationMap = null;
        // 4 is the value of `ActivityInfo.SCREEN_ORIENTATION_SENSOR`, the same value the auto
        // choice is checked to give below.
        AppPreferences.orientation = 4;
    }

    @Test
    public void zoomChoiceIsSavedOnBackAndShownAgain() {
        ZoomActivity zoom = Robolectric.setupActivity(ZoomActivity.class);
        zoom.largeButton.setChecked(true);
        // The left button acts as back: it stores the zoom choice and finishes the screen.
        zoom.findViewById(R.id.left_button).performClick();
        assertTrue(zoom.isFinishing());
        // Zoom settings map each label to a Boolean, so picking 200% also turns autoscale off.
        assertEquals(Boolean.TRUE, AppPreferences.getZoomSettings(zoom).get("200%"));
        assertEquals(Boolean.FALSE, AppPreferences.getZoomSettings(zoom).get("autoscale"));

        ZoomActivity again = Robolectric.setupActivity(ZoomActivity.class);
        assertTrue(again.largeButton.isChecked());
        assertFalse(again.autoButton.isChecked());
    }

    @Test
    public void resolutionIsSavedByLabelAndAutoAsAuto() {
        ResolutionActivity screen = Robolectric.setupActivity(ResolutionActivity.class);
        RadioGroup group = screen.findViewById(R.id.resolution_group);
        assertTrue(((RadioButton) screen.findViewById(R.id.autosize)).isChecked());
        ((RadioButton) group.getChildAt(2)).setChecked(true);
        assertEquals("1024x768", AppPreferences.getResolution(screen));

        ResolutionActivity again = Robolectric.setupActivity(ResolutionActivity.class);
        RadioGroup againGroup = again.findViewById(R.id.resolution_group);
        assertTrue(((RadioButton) againGroup.getChildAt(2)).isChecked());
        ((RadioButton) again.findViewById(R.id.autosize)).setChecked(true);
        assertEquals("auto", AppPreferences.getResolution(again));
    }

    @Test
    public void orientationChoiceIsSavedAndApplied() {
        OrientationActivity screen = Robolectric.setupActivity(OrientationActivity.class);
        ((RadioButton) screen.findViewById(R.id.orientation_radioBtn_horizontal)).setChecked(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(Boolean.FALSE, AppPreferences.getOrientationSettings(screen).get("auto"));

        ((RadioButton) screen.findViewById(R.id.orientation_radioBtn_vertical)).setChecked(true);
        // The static orientation value follows the latest choice without reopening the screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, AppPreferences.getOrientation());

        // A new process reads the saved choice from storage.
        AppPreferences.orientationMap = null;
        OrientationActivity again = Robolectric.setupActivity(OrientationActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.orientation_radioBtn_vertical)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.orientation_radioBtn_horizontal)).isChecked());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, again.getRequestedOrientation());

        ((RadioButton) again.findViewById(R.id.orientation_radioBtn_auto)).setChecked(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, AppPreferences.getOrientation());
    }

    @Test
    public void keyboardOptionsAndExpandKeysAreSaved() {
        KeyboardLayoutActivity screen = Robolectric.setupActivity(KeyboardLayoutActivity.class);
        // Each check box saves on change under its own key, here "ServerInput".
        screen.inputCheckBox.setChecked(true);
        assertEquals(Boolean.TRUE, AppPreferences.getKeyboardPreferences(screen).get("ServerInput"));

        screen.expandKeyboardCheckBox.setChecked(false);
        // With expand keys off, the row that opens the key list is disabled, and it is enabled
        // again when they are turned back on.
        assertFalse(screen.expandSetLayout.isEnabled());
        assertEquals(Boolean.FALSE, AppPreferences.getKeyboardPreferences(screen).get("expand_keyboard"));
        screen.expandKeyboardCheckBox.setChecked(true);
        assertTrue(screen.expandSetLayout.isEnabled());

        screen.expandSetLayout.performClick();
        // Clicking the row starts `ExpandKeyActivity`; the recorded intent is used to build it,
        // because Robolectric does not start it.
        Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
        ExpandKeyActivity keys = Robolectric.buildActivity(ExpandKeyActivity.class, started).setup().get();
        LinearLayout list = keys.findViewById(R.id.expandKey_list);
        // The list holds 34 check boxes, each tagged with its preference key; keys start checked,
        // so an untouched key such as `key_f2` reads true.
        assertEquals(34, list.getChildCount());
        CheckBox f1 = list.findViewWithTag("key_f1");
        assertEquals("F1", f1.getText().toString());
        f1.setChecked(false);
        assertEquals(Boolean.FALSE, AppPreferences.getExpandKeyPreferences(keys).get("key_f1"));
        assertEquals(Boolean.TRUE, AppPreferences.getExpandKeyPreferences(keys).get("key_f2"));
    }
}
