package com.lanlero.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlero.Utils.MIME_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import aldaza.rdp.R;
import aldaza.rdp.activity.ZoomActivity;
import aldaza.rdp.util.AppPreferences;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GNSettingsTest {

    @Test
    public void everyRowOpensItsScreen() {
        GNSetActivity set = Robolectric.setupActivity(GNSetActivity.class);
        assertEquals(AppPreferences.getSyncFilePathAlias(set),
                ((TextView) set.findViewById(R.id.cache_value_textview)).getText().toString());
        int[] rows = {R.id.set_display, R.id.set_conversation, R.id.set_cache, R.id.set_help, R.id.set_about};
        Class<?>[] screens = {GNDisplayActivity.class, GNConversationActivity.class, GNExplorerActivity.class,
                GNHelpActivity.class, GNAboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            set.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        }
        set.findViewById(R.id.set_app).performClick();
        Intent view = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(set.getString(R.string.company_app_url), view.getDataString());
    }

    @Test
    public void aboutContactPlacesACall() {
        GNAboutActivity about = Robolectric.setupActivity(GNAboutActivity.class);
        about.findViewById(R.id.about_contack_layout).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse(about.getString(R.string.telphone)), call.getData());
    }

    @Test
    public void displayRowOpensZoomAndShowsTheNewValue() {
        GNDisplayActivity display = Robolectric.setupActivity(GNDisplayActivity.class);
        display.findViewById(R.id.display_zoom).performClick();
        ShadowActivity.IntentForResult started = shadowOf(display).getNextStartedActivityForResult();
        assertEquals(ZoomActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(display.getString(R.string.zoom), started.intent.getStringExtra("title_zoom"));
        AppPreferences.setZoomData(display, "50%", true);
        shadowOf(display).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("50%", ((TextView) display.findViewById(R.id.display_zoom_value)).getText().toString());
    }

    @Test
    public void conversationOptionsAreSavedAsStrings() {
        GNConversationActivity screen = Robolectric.setupActivity(GNConversationActivity.class);
        CheckBox exitBefore = screen.findViewById(R.id.conversation_exit_before);
        assertTrue(exitBefore.isChecked());
        exitBefore.setChecked(false);
        ((SeekBar) screen.findViewById(R.id.conversation_scalerate)).setProgress(5);
        assertEquals("false", AppPreferences.getPreferences(screen).get("exit_before"));
        assertEquals("5", AppPreferences.getPreferences(screen).get("scalerate"));
    }

    private static File[] fillSyncFolder(Activity context) throws IOException {
        File dir = new File(AppPreferences.getSyncFilePath(context));
        File[] files = {new File(dir, "a.txt"), new File(dir, "b.jpg"), new File(dir, "c.xyz")};
        for (File f : files) {
            try (FileWriter w = new FileWriter(f)) {
                w.write("data");
            }
        }
        return files;
    }

    @Test
    public void explorerListsSelectsAndDeletes() throws IOException {
        File[] files = fillSyncFolder(Robolectric.setupActivity(Activity.class));
        GNExplorerActivity explorer = Robolectric.setupActivity(GNExplorerActivity.class);
        ListView list = explorer.findViewById(R.id.explorer_list);
        assertEquals(3, list.getAdapter().getCount());

        explorer.findViewById(R.id.right_button).performClick();
        explorer.findViewById(R.id.explorer_select_all).performClick();
        explorer.findViewById(R.id.explorer_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        for (File f : files) {
            assertTrue(!f.exists());
        }
    }

    @Test
    public void explorerAsPickerReturnsTheSelectedPaths() throws IOException {
        File[] files = fillSyncFolder(Robolectric.setupActivity(Activity.class));
        Activity caller = Robolectric.setupActivity(Activity.class);
        caller.startActivityForResult(new Intent(caller, GNExplorerActivity.class), 10000);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        GNExplorerActivity explorer = Robolectric.buildActivity(GNExplorerActivity.class, intent).setup().get();
        shadowOf(explorer).setCallingActivity(caller.getComponentName());
        ListView list = explorer.findViewById(R.id.explorer_list);

        explorer.findViewById(R.id.right_button).performClick();
        list.getAdapter().getView(1, null, list).performClick();
        explorer.findViewById(R.id.right_button).performClick();

        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        ArrayList<String> paths = shadowOf(explorer).getResultIntent()
                .getBundleExtra("PATHBUNDLE").getStringArrayList("PATHARRAY");
        assertEquals(1, paths.size());
        assertTrue(new File(paths.get(0)).exists());
    }

    @Test
    public void fileTypesMapToIconsAndUnknownIsUnknown() {
        assertEquals("image", MIME_TYPE.getIconTypeByFileType("." + MIME_TYPE.getExt(new File("x.JPG"))));
        assertEquals("image/jpeg", MIME_TYPE.getMIMEType(".jpg"));
        assertEquals("unknown", MIME_TYPE.getIconTypeByFileType(".xyz"));
        assertEquals("unknown", MIME_TYPE.getIconTypeByFileType("." + MIME_TYPE.getExt(new File("noext"))));
        for (String name : new String[] {"text", "image", "audio", "video", "pdf", "office", "archive", "unknown"}) {
            assertTrue(name, RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier("explorer_" + name, "drawable", "aldaza.rdp") != 0);
        }
    }
}
