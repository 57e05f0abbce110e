package com.pelralia.bachmannsmart.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.*;
import android.preference.PreferenceManager;

import com.pelralia.bachmannsmart.dao.WifiDeviceDao;
import com.pelralia.bachmannsmart.domain.*;
import com.pelralia.bachmannsmart.util.NetworkAddress;

import java.net.*;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Frames per CommandBuilder: A5, version, code, mac[6], n, payload[n], checksum. */
@RunWith(RobolectricTestRunner.class)
public class UdpSenderTest {

    private static final String BCAST = "127.255.255.255", MAC = "accf23010203";
    /**
     * This is the byte form of MAC, which frame compares with bytes 3 to 8 of each versioned
     * frame.
     */
    private static final byte[] MAC_BYTES = {(byte) 0xAC, (byte) 0xCF, 0x23, 1, 2, 3};
    /**
     * The instance is shared, so its state carries over between tests.
     */
    private final UdpSender sender = UdpSender.getInstance();
    private DatagramSocket socket;

    @Before
    public void loopbackWifi() {
        dhcp(0x0100007F); // 127.0.0.1/8: broadcasts stay on this machine
    }

    @After
    public void close() {
        if (socket != null) socket.close();
    }

    /**
     * Writes the address into the shadow WifiManager. NetworkAddress derives the broadcast address
     * from it, and an address of 0 makes it null.
     */
    private static void dhcp(int ip) {
        DhcpInfo info = new DhcpInfo();
        info.ipAddress = ip;
        info.netmask = 0x000000FF;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(info);
    }

    /** Bound to host:8530: on BCAST only broadcasts arrive, on 127.0.0.1 only directed sends. */
    private void listen(String host) throws Exception {
        socket = new DatagramSocket(null);
        // The reuse flag is set before bind so that consecutive tests can bind port 8530 again.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(host, 8530));
    }

    /** The next frame, checked for start, length and checksum; null if none within timeoutMs. */
    private byte[] receive(int timeoutMs) throws Exception {
        socket.setSoTimeout(timeoutMs);
        DatagramPacket p = new DatagramPacket(new byte[512], 512);
        try {
            socket.receive(p);
        } catch (SocketTimeoutException e) {
            return null;
        }
        byte[] d = Arrays.copyOf(p.getData(), p.getLength());
        assertEquals((byte) 0xA5, d[0]);
        // The length byte equals the total length minus the 11 fixed bytes: start, version, code,
        // six mac bytes, length and checksum. For example, a 15-byte frame carries 4 payload
        // bytes.
        assertEquals(d.length - 11, d[9]);
        int sum = 0;
        // The checksum is the low byte of the unsigned sum of all preceding bytes. The 0xFF mask
        // keeps bytes such as 0xA5 from adding as negative numbers.
        for (int i = 0; i < d.length - 1; i++) sum += d[i] & 0xFF;
        assertEquals((byte) sum, d[d.length - 1]);
        return d;
    }

    private byte[] frame(int code, String version) throws Exception {
        byte[] d = receive(2000);
        assertNotNull("no packet with code " + code, d);
        assertEquals(code, d[2]);
        // A null version stands for the search frames, which carry version 0 and an all-zero mac.
        assertEquals(version == null ? 0 : Integer.parseInt(version), d[1]);
        assertArrayEquals(version == null ? new byte[6] : MAC_BYTES, Arrays.copyOfRange(d, 3, 9));
        return d;
    }

    private static byte[] payload(byte[] d) {
        return Arrays.copyOfRange(d, 10, d.length - 1);
    }

    private static Device device(String mac, String ip, String version) {
        Device d = new Device();
        d.setMac(mac);
        d.setIp(ip);
        d.setVersion(version);
        return d;
    }

    @Test
    public void searchBroadcastsBothFormsUnlessDisabled() throws Exception {
        listen(BCAST);
        // One call sends two frames with code 1, first with payload {1, 18} and then {0, 17}, and
        // no third.
        sender.sendSearchCommand(7);
        assertArrayEquals(new byte[] {1, 18}, payload(frame(0x01, null)));
        assertArrayEquals(new byte[] {0, 17}, payload(frame(0x01, null)));
        assertNull(receive(300));

        // Setting search_disabled to true stops the search broadcast entirely.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("search_disabled", true).commit();
        sender.sendSearchCommand(7);
        assertNull(receive(300));
    }

    @Test
    public void queryLoopQueriesIdleDevicesAndRepostsUnlessStopped() throws Exception {
        // Only the stored device with mac MAC is neither online nor querying. frame checks that
        // mac, so it is the only one queried.
        Device online = device("0000000000a1", null, "3"), querying = device("0000000000a2", null, "3");
        online.setOnline(true);
        querying.setQuerying(true);
        WifiDeviceDao dao = new WifiDeviceDao();
        dao.save(device(MAC, "127.0.0.1", "3"), true);
        dao.save(online, true);
        dao.save(querying, true);
        List<Integer> handled = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> handled.add(m.what));
        listen(BCAST);

        // The query is broadcast, which is why the socket listens on BCAST. With true, nothing
        // reaches the handler within two seconds.
        sender.queryDevices(handler, true);
        assertEquals(0, payload(frame(0x02, "3")).length);
        assertNull(receive(300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(handled.isEmpty());

        // With false, one message reaches the handler at exactly 1000 ms of looper time, not at
        // 999.
        sender.queryDevices(handler, false);
        frame(0x02, "3");
        assertNull(receive(300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(handled.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(8196), handled);
    }

    @Test
    public void powerOnAndOffDifferOnlyInPowerByte() throws Exception {
        listen("127.0.0.1");
        sender.sendDevicePower(device(MAC, "127.0.0.1", "3"), true);
        byte[] on = frame(0x11, "3");
        sender.sendDevicePower(device(MAC, "127.0.0.1", "3"), false);
        byte[] off = frame(0x11, "3");
        assertArrayEquals(new byte[] {1}, payload(on));
        assertArrayEquals(new byte[] {0}, payload(off));
        // Lowering the power byte and the checksum by one turns the on frame into the off frame.
        // This shows that only that byte differs.
        on[10]--;
        on[on.length - 1]--;
        assertArrayEquals(off, on);

        // A device with no ip or no version gets no frame.
        sender.sendDevicePower(device(MAC, null, "3"), true);
        sender.sendDevicePower(device(MAC, "127.0.0.1", null), true);
        assertNull(receive(300));
    }

    @Test
    public void everyDirectedCommandArrivesWithItsOwnCode() throws Exception {
        Device d = device(MAC, "127.0.0.1", "3");
        Bundle b = new Bundle();
        b.putInt("type", 5);
        b.putString("address_code", "0a0b0c");
        TimeSwitcher ts = new TimeSwitcher(2, true, false, 7, 30, 0x1F);
        // bp is the type 5 followed by the address bytes 0a 0b 0c from the bundle. The commands
        // that take a bundle send it.
        byte[] bp = {5, 10, 11, 12}, tp = ts.getData(), none = {};
        Runnable[] sends = {() -> sender.sendDeviceStatus(d), () -> sender.sendDeviceSettings(d, b),
                () -> sender.sendAntiThief(d, new AntiThief(true, 480, 1320)), () -> sender.sendTimeSwitcher(d, ts),
                () -> sender.sendTimeSwitchers(d, new ArrayList<>(List.of(ts))), () -> sender.sendDeviceMode(d),
                () -> sender.sendDeviceModeSettings(d, b), () -> sender.sendDeviceLock(d),
                () -> sender.sendDeviceLockSettings(d, b), () -> sender.sendDeviceReset(d),
                () -> sender.sendDeviceResetSettings(d, b), () -> sender.sendDeviceSync(d),
                () -> sender.sendDeviceQuery(d), () -> sender.sendDeviceAlarm(d), () -> sender.sendDeviceTimer(d)};
        // codes and payloads match sends by index. Order matters, because each frame call takes
        // the next datagram.
        int[] codes = {0x10, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x03, 0x1D, 0x1E};
        // The anti-thief payload is 1 for true, then 480 as 0x01 0xE0 and 1320 as 0x05 0x28, high
        // byte first.
        byte[][] payloads = {none, bp, {1, 1, (byte) 0xE0, 5, 0x28}, tp, tp, none, bp, none, bp, none, bp,
                none, none, none, none};
        listen("127.0.0.1");
        for (int i = 0; i < sends.length; i++) {
            sends[i].run();
            assertArrayEquals("code " + codes[i], payloads[i], payload(frame(codes[i], "3")));
        }
        assertNull(receive(300));
    }

    @Test
    public void repeatedQueryBroadcastsTheSameFrameTwice() throws Exception {
        listen(BCAST);
        sender.sendDeviceRepeated(device(MAC, "127.0.0.1", "3"));
        // The repeated query sends exactly two identical frames.
        assertArrayEquals(frame(0x02, "3"), frame(0x02, "3"));
        assertNull(receive(300));
    }

    @Test
    public void broadcastAddressComesFromDhcpAndIsNullWithoutIt() throws Exception {
        // With the DHCP info from setup, the broadcast address equals BCAST.
        assertEquals(InetAddress.getByName(BCAST), NetworkAddress.getBroadcastAddress());
        dhcp(0);
        assertNull(NetworkAddress.getBroadcastAddress());
    }
}
