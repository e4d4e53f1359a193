package aldaza.rdp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanlero.Utils.GNAppUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import aldaza.rdp.ExpandKeyIds;
import aldaza.rdp.R;
import aldaza.rdp.bluetooth.BluetoothPrinter;
import aldaza.rdp.util.AppPreferences;
import gnserver.GNServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    static GNServer server;
    /**
     * `System.getenv` returns null when the variable is unset, and `new File(null)` then throws,
     * so class set-up fails at once.
     */
    static final File LOG = new File(System.getenv("RDP_STUB_LOG"));
    /**
     * Folder where files synced from the device end up; the sync tests read it.
     */
    static final File DRIVE = new File(System.getenv("RDP_STUB_DRIVE"));
    /**
     * Folder the remote side drops print jobs into; jobs are staged in its parent.
     */
    static final File PRINT = new File(System.getenv("RDP_STUB_PRINT"));

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 here; the real address is read back through `getAddress`, unlike the fixed ports
        // the other test classes use.
        server = new GNServer(new File("stubs/gnserver/data"), 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void login() {
        // Deleting the log means `log()` and `waitForLog` only see this test's lines; a missing
        // file reads as empty.
        LOG.delete();
        // A null result is what this `login` returns on success.
        assertEquals(null, GNAppUtil.getInstance(RuntimeEnvironment.getApplication()).login(server.getAddress(), "demo", "demo"));
        GNAppUtil.getInstance(RuntimeEnvironment.getApplication()).setCurrentAppIndex(0);
    }

    /**
     * Each round first idles the main looper so posted work runs, then checks, then sleeps 20 ms
     * for background threads; after 250 rounds, about 5 s of sleeping, it fails with an
     * AssertionError.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    static String log() throws IOException {
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
    }

    static void waitForLog(String text) throws Exception {
        waitFor(() -> log().contains(text));
    }

    /**
     * A `sessionState` of 1 is what the tests treat as connected; the activity is built and
     * resumed before polling.
     */
    static SessionFormActivity connect(Intent intent) throws Exception {
        SessionFormActivity session = Robolectric.buildActivity(SessionFormActivity.class, intent).setup().get();
        waitFor(() -> 1 == session.sessionState);
        return session;
    }

    static SessionFormActivity connect() throws Exception {
        return connect(new Intent(RuntimeEnvironment.getApplication(), SessionFormActivity.class).putExtra("index", 0));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no modifier keys, which is enough for the
        // view's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void connectsDrawsAndSendsATapAtRemoteCoordinates() throws Exception {
        SessionFormActivity session = connect();
        // The stub desktop is teal at (1,1), and the session info has the form "text,digits".
        assertEquals(Color.rgb(0, 0x80, 0x80), session.rdp.bitmap.getPixel(1, 1));
        assertTrue(session.rdp.sessionInfo.matches(".+,\\d+"));
        assertTrue(log().contains("connected app=Notepad"));

        // At scale 2, view coordinates are halved to remote ones: a tap at (200,100) arrives as
        // x=100 y=50.
        session.rdpView.setScale(2);
        touch(session.rdpView, MotionEvent.ACTION_DOWN, 200, 100);
        touch(session.rdpView, MotionEvent.ACTION_UP, 200, 100);
        waitForLog("mouse action=1 flags=1 x=100 y=50");
    }

    @Test
    public void typedTextAndExpandKeysReachTheSession() throws Exception {
        SessionFormActivity session = connect();
        session.findViewById(R.id.toolbar_keyboard).performClick();
        assertEquals(View.VISIBLE, session.keyboardBg.getVisibility());
        session.inputEdit.setText("héllo");
        // The field is emptied as soon as the text is taken, and the non-ASCII "é" reaches the log
        // unchanged.
        assertEquals("", session.inputEdit.getText().toString());
        waitForLog("text flag=0 héllo");

        session.findViewById(ExpandKeyIds.expand_key_ctrl_alt_del).performClick();
        // Ctrl-Alt-Del is sent as Windows key codes 17, 18 and 46 pressed in that order and
        // released in reverse.
        waitForLog("key vk=17 down\nkey vk=18 down\nkey vk=46 down\nkey vk=46 up\nkey vk=18 up\nkey vk=17 up");
        session.inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // Android DEL maps to key code 8, the remote backspace.
        waitForLog("key vk=8 down");
    }

    @Test
    public void fixModeSendsEveryTouchAndToolbarItemsWork() throws Exception {
        SessionFormActivity session = connect();
        session.findViewById(R.id.toolbar_switch).performClick();
        // In this mode each move is sent as it happens at raw view coordinates, so (30,40) arrives
        // as x=30 y=40.
        assertEquals(SessionMode.FixModle, session.mode);
        touch(session.rdpView, MotionEvent.ACTION_MOVE, 30, 40);
        waitForLog("mouse action=2 flags=1 x=30 y=40");

        // The mini right button clicks at the last pointer position, (30,40), with flags=2.
        session.findViewById(R.id.mini_rightmouse).performClick();
        waitForLog("mouse action=0 flags=2 x=30 y=40");
        session.findViewById(R.id.mini_uparrow).performClick();
        waitForLog("key vk=38 down");

        session.findViewById(R.id.toolbar_pointer).performClick();
        assertFalse(session.showCursor);
        // With the screen locked, a move must add nothing to the log; the log is compared right
        // after the touch.
        session.findViewById(R.id.toolbar_lock).performClick();
        String before = log();
        touch(session.rdpView, MotionEvent.ACTION_MOVE, 60, 60);
        assertEquals(before, log());
    }

    // The close is posted 1 s after the server's answer, which the logoff thread may still be reading.
    static void waitForClose(SessionFormActivity session, String info) throws Exception {
        // First the server must have the logoff for this session info, then each round advances 1
        // s of looper time until the posted close runs.
        waitFor(() -> server.getLogoffs().contains(info));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return session.isFinishing();
        });
    }

    @Test
    public void logoffReachesTheServerAndClosesTheSession() throws Exception {
        SessionFormActivity session = connect();
        String info = session.rdp.sessionInfo;
        session.menuDrawer.open();
        View logoff = ((View) session.findViewById(R.id.menucontent)).findViewById(R.id.menu_logoff);
        logoff.performClick();
        waitForClose(session, info);
        // Closing by logoff leaves the result code as cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(session).getResultCode());
    }

    @Test
    public void logoffSplitsTheSessionInfoAtItsLastComma() throws Exception {
        SessionFormActivity session = connect();
        session.rdp.sessionInfo = "key,with,commas,7";
        // `logoff()` is called directly, and the server already holds the record when it returns,
        // so no wait is needed; the key keeps its own commas and 7 is taken as the trailing
        // number.
        session.logoff();
        assertTrue(server.getLogoffs().contains("key,with,commas,7"));
    }

    @Test
    public void exitAsksFirstOnlyWhenTheSettingSaysSo() throws Exception {
        SessionFormActivity session = connect();
        // With default settings, back asks first, and the positive button confirms the exit.
        session.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String info = session.rdp.sessionInfo;
        waitForClose(session, info);

        // With "exit_before" set to "false", back closes the next session with no dialog.
        AppPreferences.setConversationStatus(session, "exit_before", "false");
        SessionFormActivity direct = connect();
        String directInfo = direct.rdp.sessionInfo;
        direct.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForClose(direct, directInfo);
    }

    @Test
    public void appListSwitchesToAnotherApp() throws Exception {
        SessionFormActivity session = connect();
        // App buttons have consecutive ids from `session_appitem0`, so +2 is the third app, which
        // the log names Paint.
        assertEquals(View.VISIBLE, session.findViewById(R.id.session_appitem0 + 2).getVisibility());
        session.findViewById(R.id.session_appitem0 + 2).performClick();
        waitForLog("connected app=Paint");
        waitFor(() -> 1 == session.sessionState);
        // Switching also updates the current app index, so a later `connect()` would use it.
        assertEquals(2, GNAppUtil.getInstance(session).getCurrentAppIndex());
    }

    @Test
    public void scanResultIsTypedRemotely() throws Exception {
        SessionFormActivity session = connect();
        Intent result = new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13");
        // A scan result delivered under request code 49374 is typed remotely with flag=1, unlike
        // keyboard text with flag=0.
        session.onActivityResult(49374, Activity.RESULT_OK, result);
        waitForLog("text flag=1 4006381333931");
    }

    // The remote side prints: the job file is written beside the print folder, then moved in whole.
    static void remotePrint(String text) throws IOException {
        File job = new File(PRINT.getParentFile(), "job.txt");
        Files.write(job.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(job.toPath(), new File(PRINT, "job.txt").toPath());
    }

    @Test
    public void remotePrintJobGoesToTheChosenBluetoothPrinter() throws Exception {
        // Without the Bluetooth print component, a remote job is shown in an alert dialog.
        SessionFormActivity plain = connect();
        remotePrint("receipt 42");
        waitFor(() -> plain.alertDialog.isShowing());
        assertEquals("receipt 42", shadowOf(plain.alertDialog).getMessage().toString());
        plain.finish();

        // Enabling the component and bonding one device makes the toolbar's Bluetooth item visible
        // and routes jobs to a device picker.
        AppPreferences.setExpandComponentData(RuntimeEnvironment.getApplication(), "bluetooth_print", "true");
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setBondedDevices(Collections.singleton(device));
        SessionFormActivity session = connect();
        assertEquals(View.VISIBLE, session.findViewById(R.id.toolbar_bluetooth).getVisibility());

        remotePrint("receipt 42");
        waitFor(() -> shadowOf(session).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(session).getNextStartedActivityForResult().intent;
        BlueToothActivity picker = Robolectric.buildActivity(BlueToothActivity.class, pick).setup().get();
        android.widget.ListView list = picker.findViewById(R.id.bluetooth_list);
        // Picking the first row sets the picker's result; it is handed back by hand, because
        // Robolectric does not pass results between activities.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(session).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(BluetoothPrinter.CONNECTED, session.printer.getState());
        // The printer's socket is private, so reflection reads it; the shadow socket's sink holds
        // every byte written, here the job text plus a newline.
        java.lang.reflect.Field socket = BluetoothPrinter.class.getDeclaredField("socket");
        socket.setAccessible(true);
        InputStream printed = shadowOf((android.bluetooth.BluetoothSocket) socket.get(session.printer)).getOutputStreamSink();
        byte[] expected = "receipt 42\n".getBytes(StandardCharsets.UTF_8);
        byte[] got = new byte[expected.length];
        assertEquals(expected.length, printed.read(got));
        assertEquals("receipt 42\n", new String(got, StandardCharsets.UTF_8));
    }

    @Test
    public void pickedFilesAreSyncedWithProgress() throws Exception {
        AppPreferences.setExpandComponentData(RuntimeEnvironment.getApplication(), "cloud_disk", "true");
        SessionFormActivity session = connect();
        // Sync set-up runs in the background, so the test waits for `syncReady` before using the
        // toolbar.
        waitFor(() -> session.syncReady);
        session.findViewById(R.id.toolbar_syncfile).performClick();
        session.dialog.findViewById(R.id.session_select_file_exist).performClick();
        // Choosing an existing file opens a file picker for a result, and the chosen paths are
        // returned below.
        Intent pick = shadowOf(session).getNextStartedActivityForResult().intent;

        File dir = new File(AppPreferences.getSyncFilePath(session));
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[] {"a.txt", "b.txt"}) {
            File f = new File(dir, name);
            try (FileWriter w = new FileWriter(f)) {
                w.write("content of " + name);
            }
            paths.add(f.getPath());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("PATHARRAY", paths);
        // The paths travel in a Bundle under "PATHBUNDLE" with the list under "PATHARRAY"; the
        // bar's maximum is the file count, and the bar hides when all are done.
        shadowOf(session).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("PATHBUNDLE", bundle));
        assertEquals(2, session.syncProgress.getMax());
        waitFor(() -> session.syncProgress.getVisibility() == View.GONE);
        assertEquals(2, session.syncProgress.getProgress());
        assertEquals("content of b.txt", new String(Files.readAllBytes(new File(DRIVE, "b.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aNewPhotoIsSavedAndSyncedEvenBeforeTheAppFolderExists() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Old photos are removed so the wait below can only be satisfied by the new one.
        for (File old : DRIVE.listFiles((dir, name) -> name.endsWith(".jpg"))) old.delete();
        SessionFormActivity session = connect();
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "app-data").exists());
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The photo arrives as a Bitmap in the "data" extra; for a photo the progress bar's
        // maximum is 100, not a file count.
        session.onActivityResult(SessionFormActivity.SYNC_TAKE_PHOTO, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor(() -> DRIVE.list((dir, name) -> name.endsWith(".jpg")).length > 0);
        assertEquals(100, session.syncProgress.getMax());
    }

    @Test
    public void shortcutSessionEndsAtTheDemoLimit() throws Exception {
        GNAppUtil util = GNAppUtil.getInstance(RuntimeEnvironment.getApplication());
        // The link is built from app 1's gnr URI and a device id, and it is used in place of the
        // logged-in app list.
        String link = aldaza.rdp.util.Rdp.getGNLink(util.getObjApp(1).getGnrUri(), "device-1");
        assertTrue(link.length() > 32);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionFormActivity.class)
                .putExtra("shortcutgnlink", link).putExtra("linkname", "Pocket Calculator").putExtra("address", server.getAddress());
        SessionFormActivity session = connect(intent);
        assertTrue(log().contains("connected app=Pocket Calculator"));
        // After 124 s of looper time the shortcut session is still open, and by 126 s it has
        // closed, so the limit lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(124));
        assertFalse(session.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(session.isFinishing());
    }
}
