/*
 * Stand-in for the TUN device under Robolectric (registered in robolectric.properties): a shadow
 * of VpnService.Builder, whose framework code cannot add addresses off a device. It records the
 * interface's address and route, and establish() hands back one end of a packet socket pair
 * (libtundevice, stubs/tundevice.c) whose other end a test reads and writes as the network side.
 */
package aldaza.com.tun;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

@Implements(VpnService.Builder.class)
public class ShadowTunBuilder {
    /** The last interface established: "address/prefix" and "route/prefix". */
    public static volatile String address, route;
    /** The network side of the last interface established. */
    public static volatile RandomAccessFile peer;

    static {
        System.loadLibrary("tundevice");
    }

    @RealObject
    private VpnService.Builder builder;
    private String pendingAddress, pendingRoute;

    private static native boolean connect(java.io.FileDescriptor device, java.io.FileDescriptor peer);

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        pendingAddress = address + "/" + prefixLength;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        pendingRoute = address + "/" + prefixLength;
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File dir = File.createTempFile("tun", "");
        dir.delete();
        dir.mkdirs();
        ParcelFileDescriptor device = ParcelFileDescriptor.open(new File(dir, "device"),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        RandomAccessFile network = new RandomAccessFile(new File(dir, "peer"), "rw");
        if (!connect(device.getFileDescriptor(), network.getFD())) {
            throw new IOException("no socket pair for the tunnel");
        }
        address = pendingAddress;
        route = pendingRoute;
        peer = network;
        return device;
    }
}
