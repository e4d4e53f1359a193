/*
 * Robolectric tests of the start flow: splash and update check in `HomeActivity`, logo drawing,
 * APK checksum, the server list (add, delete, login), the app list with sessions and shortcuts,
 * and two other start screens. A `GNServer` on fixed port 18080 serves a temporary copy of the
 * stub data, so `update.txt` can be rewritten without touching the stub folder. Waits use
 * `SessionTest.waitFor`, and `nextStarted` reads the next activity a screen started.
 */
package aldaza.rdp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlero.Utils.GNAppObj;
import com.lanlero.Utils.GNAppUtil;
import com.lanlero.Utils.GNCrashHandler;
import com.lanlero.presentation.GNApplicationListActivity;
import com.lanlero.presentation.GNStartActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import aldaza.rdp.R;
import aldaza.rdp.util.AppPreferences;
import gnserver.GNServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndServerListTest {
    static GNServer server;
    static Path data;

    // the update service is the string resource update_server, a fixed port on this machine
    @BeforeClass
    public static void startServer() throws IOException {
        // A copy, because the update test rewrites `update.txt` and the stub folder must stay
        // untouched.
        data = Files.createTempDirectory("gndata");
        Path source = new File("stubs/gnserver/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            // `Files.walk` visits a folder before its contents, so each directory exists before
            // files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target);
            }
        }
        server = new GNServer(data.toFile(), 18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @org.junit.Before
    public void mountStorage() {
        // `HomeActivity` creates its folders on external storage, so the storage is mounted before
        // every test.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static String nextStarted(android.app.Activity activity) throws Exception {
        // A one-slot array lets the lambda hand the intent out; an intent with no component gives
        // its action instead of a class name.
        Intent[] next = new Intent[1];
        SessionTest.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0].getComponent() == null ? next[0].getAction() : next[0].getComponent().getClassName();
    }

    @Test
    public void launchRegistersTheCrashHandlerAndReachesTheServerList() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof GNCrashHandler);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "app-data/aldaza.rdp/rdp").isDirectory());
        // One second of looper time lets the splash finish; with `update.txt` at 1.0|1, no update
        // is offered and the server list follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ServerListActivity.class.getName(), nextStarted(home));
        assertTrue(home.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLogoCoversTheScreenAndStaysCentred() {
        // The left half of a 400x400 logo is red and the right half blue, so the colour boundary
        // shows where the logo's centre lands.
        Bitmap logo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(logo).drawRect(200, 0, 400, 400, blue);
        HomeView view = new HomeView(RuntimeEnvironment.getApplication(), null);
        // To cover 480x800, the logo is scaled by the larger ratio, 800/400 = 2, to 800x800 and
        // centred, so it spans x = -160..640 and the boundary lands at 240; x=238 must be red and
        // x=242 blue.
        view.setBackgroundBitmap(logo, 480, 800);
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(238, 400));
        assertEquals(Color.BLUE, screen.getPixel(242, 400));
    }

    @Test
    public void newerVersionIsOfferedDownloadedCheckedAndInstalled() throws Exception {
        Path update = data.resolve("update.txt");
        // Lines read "version|code|notes"; 1.1|2 is newer than the 1.0|1 line that `finally`
        // restores for the other tests.
        Files.write(update, "1.1|2|Faster connections.\n".getBytes(StandardCharsets.UTF_8));
        try {
            HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            SessionTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
            // Accepting downloads the APK and starts an install intent with the package MIME type
            // and a file that exists.
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent[] install = new Intent[1];
            SessionTest.waitFor(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null);
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertTrue(new File(install[0].getData().getPath()).exists());

            // A second launch still offers the update, and declining moves on to the server list.
            HomeActivity later = Robolectric.setupActivity(HomeActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            SessionTest.waitFor(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(ServerListActivity.class.getName(), nextStarted(later));
        } finally {
            Files.write(update, "1.0|1|First release.\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void apkChecksumNeedsTheRightLengthAndMd5() throws IOException {
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        String md5 = "900150983cd24fb0d6963f7d28e17f72";
        // The file is the three bytes "abc"; the hex comparison ignores case, while a wrong
        // length, a changed byte or a missing file all give false.
        assertTrue(HomeActivity.checkApkChecksum(apk.getPath(), md5.toUpperCase(), 3));
        assertFalse(HomeActivity.checkApkChecksum(apk.getPath(), md5, 4));
        assertFalse(HomeActivity.checkApkChecksum(apk.getPath(), "00" + md5.substring(2), 3));
        assertFalse(HomeActivity.checkApkChecksum(apk.getPath() + ".missing", md5, 3));
    }

    /**
     * Field values are filled in `MyServerDialog.FIELDS` order (name, host, port, user, password);
     * idling afterwards runs the list refresh posted on OK.
     */
    static void addServer(ServerListActivity list, String... fields) {
        list.findViewById(R.id.serverList_add_button).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(MyServerDialog.FIELDS[i])).setText(fields[i]);
        }
        dialog.findViewById(R.id.server_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int rowOf(ListView view, String name) {
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (((aldaza.rdp.model.ServerItem) view.getAdapter().getItem(i)).getName().equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void serversAreAddedListedAndDeleted() {
        ServerListActivity list = Robolectric.setupActivity(ServerListActivity.class);
        ListView view = list.findViewById(R.id.serverList_listView);
        assertTrue(rowOf(view, "Demo") >= 0);

        // An empty port is refused with a toast, and no row is added.
        addServer(list, "Office", "localhost", "", "demo", "demo");
        assertEquals(list.getString(R.string.server_field_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, rowOf(view, "Office"));

        addServer(list, "Office", "localhost", "18080", "demo", "demo");
        int row = rowOf(view, "Office");
        assertTrue(row >= 0);

        // A long press opens a dialog whose negative button deletes the server, both from the list
        // and from stored preferences.
        view.getOnItemLongClickListener().onItemLongClick(view, null, row, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, rowOf(view, "Office"));
        assertFalse(AppPreferences.getServers(list).containsKey("Office"));
    }

    @Test
    public void loginOpensTheAppListWithIconsAndAWrongPasswordIsRefused() throws Exception {
        ServerListActivity list = Robolectric.setupActivity(ServerListActivity.class);
        ListView view = list.findViewById(R.id.serverList_listView);
        addServer(list, "Bad", "localhost", "18080", "demo", "nope");
        view.performItemClick(null, rowOf(view, "Bad"), 0);
        // `popup` becomes null when the login attempt ends, and the server's refusal text is then
        // shown in a dialog.
        SessionTest.waitFor(() -> list.popup == null);
        assertEquals("wrong user or password", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        view.performItemClick(null, rowOf(view, "Demo"), 0);
        Intent[] open = new Intent[1];
        SessionTest.waitFor(() -> (open[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(GNApplicationListActivity.class.getName(), open[0].getComponent().getClassName());
        assertEquals("Demo", open[0].getStringExtra("itemName"));

        GNApplicationListActivity apps = Robolectric.buildActivity(GNApplicationListActivity.class, open[0]).setup().get();
        ListView appView = apps.findViewById(R.id.application_list_listView);
        // The stub account has three apps; icons load in the background, so the test waits until
        // each one has a bitmap.
        assertEquals(3, appView.getAdapter().getCount());
        List<com.lanlero.Utils.GNAppObj> objs = GNAppUtil.getInstance(apps).getObjApps();
        SessionTest.waitFor(() -> objs.stream().allMatch(a -> a.getBitmap() != null));

        // tapping a name opens the session of that app
        View row = appView.getAdapter().getView(1, null, appView);
        ((android.view.ViewGroup) row).getChildAt(1).performClick();
        Intent session = shadowOf(apps).getNextStartedActivity();
        assertEquals(SessionFormActivity.class.getName(), session.getComponent().getClassName());
        assertEquals(1, session.getIntExtra("index", -1));
        assertNotNull(GNAppUtil.getInstance(apps).getObjApp(1).getGnrContent());

        // the shortcut button puts a home screen shortcut that opens the session by its GN link
        View shortcut = ((android.view.ViewGroup) row).getChildAt(2);
        shortcut.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent[] install = new Intent[1];
        SessionTest.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().orElse(null)) != null);
        Intent broadcast = install[0];
        Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("Pocket Calculator", target.getStringExtra("linkname"));
        assertTrue(target.getStringExtra("shortcutgnlink").length() > 32);
        assertEquals(server.getAddress().replace("127.0.0.1", "localhost"), target.getStringExtra("address"));
        assertEquals(SessionFormActivity.class.getName(), target.getComponent().getClassName());

        // a web-icon row shows its icon through a WebView, and loadData percent-decodes its data
        GNAppObj web = new GNAppObj("Viewer", server.getAddress() + "/icons/viewer (2).png", "");
        web.setParam("pid", "7");
        // `objs` is the list behind the adapter, so adding to it creates row 3 without a reload.
        objs.add(web);
        WebView icon = appView.getAdapter().getView(3, null, appView).findViewById(R.id.application_listView_image);
        // After one decode, the URL's space and parentheses are still escaped as %20, %28 and %29
        // in the data the WebView receives.
        assertTrue(Uri.decode(shadowOf(icon).getLastLoadData().data).contains("/icons/viewer%20%282%29.png);"));
    }

    @Test
    public void sampleStartScreenShowsItsListAfterThreeSeconds() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        assertEquals(View.VISIBLE, start.homeLayout.getVisibility());
        // The home layout is swapped for the server list after three seconds of looper time; its
        // only row shows the no_server toast when tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, start.homeLayout.getVisibility());
        assertEquals(View.VISIBLE, start.serverListLayout.getVisibility());
        ListView view = start.findViewById(R.id.serverList_listView);
        assertEquals(1, view.getAdapter().getCount());
        view.performItemClick(null, 0, 0);
        assertEquals(start.getString(R.string.no_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherVersionStartScreenOpensHomeAfterItsAnimation() throws Exception {
        GNStartActivity start = Robolectric.setupActivity(GNStartActivity.class);
        start.findViewById(R.id.start_logo).getAnimation().getDuration();
        // Two seconds of looper time let the logo animation end, after which `HomeActivity` is
        // started and this screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), nextStarted(start));
        assertTrue(start.isFinishing());
    }
}
