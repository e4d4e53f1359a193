package aldaza.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import aldaza.com.tun.ShadowTunBuilder;
import aldaza.rdp.activity.SessionTest;
import gnserver.GNServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    Activity activity;
    ToyVpnService service;

    @Before
    public void bindTheRealService() throws Exception {
        // A null prepare result makes `VpnService.prepare` report consent as already given, so no
        // prompt is opened unless a test sets an intent here.
        ShadowVpnService.setPrepareResult(null);
        activity = Robolectric.setupActivity(Activity.class);
        service = Robolectric.setupService(ToyVpnService.class);
        // The binder from this very service object is registered for bindService, so the helpers
        // bind to the instance the test inspects through `shadowOf(service)`.
        IBinder binder = service.onBind(new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ToyVpnService.class), binder);
        // Both helpers cache themselves in a static `m_vpnutil`; nulling it by reflection forces
        // `getInstance` to build a fresh one bound to this test's activity.
        for (Class<?> util : new Class<?>[] {VPNUtil.class, com.lanlero.Utils.VPNUtil.class}) {
            Field instance = util.getDeclaredField("m_vpnutil");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ShadowTunBuilder.peer = null;
    }

    static void assertPacketComesBack() throws Exception {
        // A fixed 20-byte packet; the check below needs the read to return exactly this length and
        // the same bytes in the same order.
        byte[] packet = {0x45, 0, 0, 20, 1, 2, 3, 4, 64, 1, 0, 0, 10, 8, 0, 10, 10, 8, 0, 1};
        ShadowTunBuilder.peer.write(packet);
        byte[] back = new byte[packet.length];
        assertEquals(packet.length, ShadowTunBuilder.peer.read(back));
        assertArrayEquals(packet, back);
    }

    @Test
    public void loginBringsTheTunnelUpAndLogoutStopsIt() throws Exception {
        VPNUtil vpn = VPNUtil.getInstance(activity);
        vpn.LoginVPN("office", "alice", "secret");
        // Polls until the session reports logged in and the assigned address is known, since login
        // completes on other threads.
        SessionTest.waitFor(() -> vpn.IsVpnLogined() && "10.8.0.10".equals(vpn.GetIP()));
        assertEquals("10.8.0.10/24", ShadowTunBuilder.address);
        assertEquals("10.8.0.0/24", ShadowTunBuilder.route);
        assertPacketComesBack();

        // logging in again while the session is up keeps it
        vpn.LoginVPN("office", "alice", "secret");
        // The sleep plus one idle round give a second login time to act before the check, so a
        // dropped session would show here.
        Thread.sleep(500);
        SessionTest.waitFor(() -> true);
        assertTrue(vpn.IsVpnLogined());
        assertPacketComesBack();

        vpn.LogoutVPN();
        assertFalse(vpn.IsVpnLogined());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After logout the binder's `get` reports "0".
        assertEquals("0", ((IRemoteService) service.onBind(new Intent())).get());
    }

    @Test
    public void refusedOrMissingCredentialsEndWithoutALogin() throws Exception {
        VPNUtil vpn = VPNUtil.getInstance(activity);
        // An empty password ends without any toast at all, unlike the wrong password below.
        vpn.LoginVPN("office", "alice", "");
        Thread.sleep(500);
        SessionTest.waitFor(() -> true);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        vpn.LoginVPN("office", "alice", "wrong");
        SessionTest.waitFor(() -> "VPN登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(vpn.IsVpnLogined());
    }

    @Test
    public void domainLoginLooksTheGroupUpAtTheDdnsService() throws Exception {
       
        com.lanlero.Utils.VPNUtil vpn = com.lanlero.Utils.VPNUtil.getInstance(activity);
        // a lookup server that cannot be reached gives no answer, so the backup server is asked
        assertEquals("", vpn.doHttpGet("http://ddns.primary-lookup.example:5353/client_getNatDomainList.php"));
        // Serves the lookup data from the stub folder on the port the domain login asks.
        GNServer ddns = new GNServer(new File("stubs/gnserver/data"), 5353);
        try {
            vpn.LoginVPN("acme.example");
            SessionTest.waitFor(vpn::IsVpnLogined);
            assertEquals("10.9.0.7/16", ShadowTunBuilder.address);
            assertEquals("10.9.0.0/16", ShadowTunBuilder.route);
            assertPacketComesBack();

            // A domain the lookup data does not know leaves the session logged out.
            vpn.LoginVPN("nowhere.example");
            SessionTest.waitFor(() -> !vpn.IsVpnLogined());
        } finally {
            ddns.stop();
        }
    }

    /**
     * Records the intent given to `startActivityForResult` instead of starting anything, so a test
     * can tell which activity the consent prompt was opened from.
     */
    public static class Host extends Activity {
        Intent asked;

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            asked = intent;
        }
    }

    @Test
    public void theConsentPromptOpensOverTheLatestActivity() throws Exception {
        // A non-null prepare result means consent is needed, so login must open this intent.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        // Both singletons are first created with the old activity; the later `getInstance(later)`
        // calls must make the prompt open over `later`.
        VPNUtil.getInstance(activity);
        com.lanlero.Utils.VPNUtil.getInstance(activity);
        Host later = Robolectric.setupActivity(Host.class);
        VPNUtil.getInstance(later).LoginVPN("office", "alice", "secret");
        SessionTest.waitFor(() -> later.asked != null);

        later.asked = null;
        GNServer ddns = new GNServer(new File("stubs/gnserver/data"), 5353);
        try {
            com.lanlero.Utils.VPNUtil.getInstance(later).LoginVPN("acme.example");
            SessionTest.waitFor(() -> later.asked != null);
        } finally {
            ddns.stop();
        }
    }

    @Test
    public void configureRefusesABadParameterAndGetHandsAnErrorOutOnce() throws Exception {
        // `configure` is private and parses space-separated entries such as "m,1280" and
        // "a,address,prefix"; reflection wraps its exception in `InvocationTargetException`.
        Method configure = ToyVpnService.class.getDeclaredMethod("configure", String.class);
        configure.setAccessible(true);
        try {
            configure.invoke(service, "m,1280 a,10.0.0.1,notaprefix");
            throw new AssertionError("accepted a bad parameter");
        } catch (InvocationTargetException e) {
            // The message quotes the whole offending entry, here the address entry whose prefix is
            // not a number.
            assertEquals("Bad parameter: a,10.0.0.1,notaprefix", e.getCause().getMessage());
        }

        // Setting the private error record by hand lets the test check how `get` reports it
        // without making a real failure.
        Field error = ToyVpnService.class.getDeclaredField("m_errorRecord");
        error.setAccessible(true);
        error.set(service, " [ java.io.IOException ] ");
        IRemoteService binder = (IRemoteService) service.onBind(new Intent());
        assertEquals(" [ java.io.IOException ] ", binder.get());
        // The record is handed out once: the next call returns "-1" instead of repeating it.
        assertEquals("-1", binder.get());
    }
}
