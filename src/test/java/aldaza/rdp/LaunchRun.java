package aldaza.rdp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gnserver.GNServer;

/**
 * The start command (README): the host's part of a launch. Starts the GN server stand-in on the
 * update service's port, launches the manifest's launcher activity, idles through the splash and
 * the update check, and prints the screen reached and what it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRun {

    @Test
    public void launch() throws Exception {
        GNServer server = new GNServer(new File("stubs/gnserver/data"), 18080);
        try {
            // The app works with external storage at start, so the shadow storage is reported as
            // mounted first.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Restricted to this package, so only the app's own launcher entries match; an empty
            // list makes `get(0)` throw.
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
            System.out.println("launched: " + launcher.getName());
            Activity screen = Robolectric.buildActivity(launcher, main).setup().get();
            Intent next = null;
            // Up to 100 rounds, each advancing the main looper 100 ms and sleeping 20 ms of real
            // time for background work, so about 10 s of looper time before giving up; the loop
            // ends as soon as an activity start is recorded.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next != null) {
                // Only one hop is followed, and the recorded intent is passed on so the next
                // screen receives its extras.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            System.out.println("reached: " + screen.getClass().getName());
            // `findViewById` returns null when the reached screen has no server list, and the
            // listing is then skipped.
            ListView list = screen.findViewById(R.id.serverList_listView);
            if (list != null) {
                List<String> rows = new ArrayList<String>();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    rows.add(((aldaza.rdp.model.ServerItem) list.getAdapter().getItem(i)).getName());
                }
                System.out.println("lists: " + rows);
            }
        } finally {
            server.stop();
        }
    }
}
