/*
 * Robolectric tests of the settings menu and the component screen. Each menu row must open its own
 * screen with `startActivityForResult`, and the about row shows an `AboutDialog`; the component
 * screen stores its switches and texts when it pauses.
 */
package aldaza.rdp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanlero.presentation.GNConversationActivity;
import com.lanlero.presentation.GNDisplayActivity;
import com.lanlero.presentation.GNHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @Test
    public void everyRowOpensItsScreenForAResult() {
        SetActivity set = Robolectric.setupActivity(SetActivity.class);
        // `rows` and `screens` are parallel arrays: the row at index i must open the screen at
        // index i.
        int[] rows = {R.id.set_display, R.id.set_conversation, R.id.set_keyboard, R.id.set_component, R.id.set_help};
        Class<?>[] screens = {GNDisplayActivity.class, GNConversationActivity.class, KeyboardLayoutActivity.class,
                ComponentActivity.class, GNHelpActivity.class};
        for (int i = 0; i < rows.length; i++) {
            set.findViewById(rows[i]).performClick();
            // Reading the next started intent removes it, so each round sees only the intent from
            // the row just clicked.
            Intent started = shadowOf(set).getNextStartedActivityForResult().intent;
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        set.findViewById(R.id.set_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
    }

    @Test
    public void componentSwitchesAndTextsAreSaved() {
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).setup();
        ComponentActivity screen = controller.get();
        ((CheckBox) screen.findViewById(R.id.component_scan)).setChecked(true);
        ((EditText) screen.findViewById(R.id.component_printname)).setText("office");
        // Values are saved on pause, not on change, and switches are stored as the strings "true"
        // and "false"; an untouched switch such as print reads "false".
        controller.pause();
        assertEquals("true", AppPreferences.getExpandComponentData(screen).get("scan"));
        assertEquals("false", AppPreferences.getExpandComponentData(screen).get("print"));
        assertEquals("office", AppPreferences.getExpandComponentData(screen).get("printname"));
    }
}
