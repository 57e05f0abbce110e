/*
 * Runs SyncUpDeviceTask and SyncUpImageTask against a CloudServer on a loopback port. The server
 * URL and the account credentials are written to shared preferences before each test. Records
 * saved with save(..., false) start with a nonzero operation. ops() reads the operation of every
 * local record as five bracketed lists, so a test can compare the whole state to one string. The
 * device tests check server records, request counts and operations reset to 0. The image tests
 * check which pending file is uploaded or dropped. The last test lets MyApplication's timer start
 * a sync through the main looper.
 */
package com.pelralia.bachmannsmart.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import com.pelralia.bachmannsmart.MyApplication;
import com.pelralia.bachmannsmart.dao.*;
import com.pelralia.bachmannsmart.domain.*;
import com.pelralia.bachmannsmart.util.IconDirectory;
import java.io.File;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.function.Function;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.CloudServer;

/** Jobs 8 and 9 against the CloudServer stand-in on loopback, and their periodic start. */
@RunWith(RobolectricTestRunner.class)
public class SyncUpTasksTest {
    private final MyApplication app = MyApplication.getInstance();
    private CloudServer server;
    private Path images;

    @Before
    public void startServer() throws Exception {
        images = Files.createTempDirectory("cloud-images");
        // Port 0 picks a free port, which is read back with port() to build the URL.
        server = CloudServer.start(0, "demo", "pw", images);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("cloud_server", "http://127.0.0.1:" + server.port()).commit();
        // Matches the credentials given to the server. Tests call account("wrong") to switch them.
        account("pw");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void account(String password) {
        app.getSharedPreferences("account", 0).edit()
                .putString("username", "demo").putString("password", password).commit();
    }

    private static Device wifi() {
        Device d = new Device();
        d.setMac("AA:01");
        d.setName("Lamp");
        d.setModel("M7");
        d.setType("11");
        d.setSubType("12");
        return d;
    }

    /**
     * The operation is chosen by the caller: 0 in the first device test, and 3 in saveRecords.
     */
    private static RFDevice rf(int operation) {
        RFDevice r = new RFDevice();
        r.setMacAddress("AA:01");
        r.setAddressCode("0C0D");
        r.setOperation(operation);
        return r;
    }

    /** Stores one waiting record of each kind; the RF device waits to be deleted. */
    private void saveRecords() {
        new WifiDeviceDao().save(wifi(), false);
        new RfDeviceDao().insertAll(List.of(rf(3)));
        Scene s = new Scene();
        s.setId("s1");
        s.setSceneName("Home");
        new SceneDao().save(s, false);
        SceneWifiDevice sw = new SceneWifiDevice();
        sw.setMac("AA:01");
        sw.setSceneId("s1");
        new SceneWifiDeviceDao().save(sw, false);
        SceneRfDevice sr = new SceneRfDevice();
        sr.setMac("AA:01");
        sr.setSceneId("s1");
        sr.setAddressCode("0A0B");
        sr.setControlCode(17);
        new SceneRfDeviceDao().save(sr, false);
    }

    /**
     * Maps each record to its operation. Two records with operations 0 and 1 give "[0, 1]".
     */
    private static <T> String ops(List<T> records, Function<T, Integer> operation) {
        return records.stream().map(operation).toList().toString();
    }

    /** The operations of the local wifi, RF, scene, scene wifi and scene RF records. */
    private static String ops() {
        return ops(new WifiDeviceDao().findAll(), Device::getOperation)
                + ops(new RfDeviceDao().findAll(), RFDevice::getOperation)
                + ops(new SceneDao().findAll(), Scene::getOperation)
                + ops(new SceneWifiDeviceDao().findAll(), SceneWifiDevice::getOperation)
                + ops(new SceneRfDeviceDao().findAll(), SceneRfDevice::getOperation);
    }

    @Test
    public void deviceSyncUploadsDeletesMarksSyncedThenSendsNothing() {
        new RfDeviceDao().save(rf(0), false);
        // This first run puts the RF record on the server, so the later delete has something to
        // remove.
        new SyncUpDeviceTask(app).run();
        assertNotNull(server.record("rf", "AA:01/0C0D"));
        saveRecords();
        new SyncUpDeviceTask(app).run();
        // Both runs together make six requests. The third run below adds none, because every
        // operation is then 0.
        assertEquals(6, server.requests());
        Map<String, String> w = server.record("wifi", "AA:01");
        // The server stores the model as companyCode, the type as deviceType and the subType as
        // authCode, with lastOperation "1".
        assertEquals(List.of("M7", "11", "12", "1"), List.of(w.get("companyCode"),
                w.get("deviceType"), w.get("authCode"), w.get("lastOperation")));
        assertEquals("Home", server.record("scene", "s1").get("sceneName"));
        assertNotNull(server.record("sceneWifi", "AA:01/s1"));
        // The scene RF record's control code 17 is sent as "type".
        assertEquals("17", server.record("sceneRf", "s1/0A0B").get("type"));
        // The RF record waiting for deletion is gone from the server and from the local store,
        // which is why the second list in the next line is empty.
        assertNull(server.record("rf", "AA:01/0C0D"));
        assertEquals("[0][][0][0][0]", ops());
        new SyncUpDeviceTask(app).run();
        assertEquals(6, server.requests());
    }

    @Test
    public void refusedDeviceSyncLeavesRecordsWaiting() {
        account("wrong");
        saveRecords();
        new SyncUpDeviceTask(app).run();
        // With the wrong password every operation stays as it was saved, including the RF record's
        // 3, and the server counts no requests.
        assertEquals("[1][3][1][1][1]", ops());
        assertEquals(0, server.requests());
    }

    private void pending(String name, byte[] bytes) throws Exception {
        // A null byte array queues an entry whose file does not exist.
        if (bytes != null) {
            Files.write(new File(new IconDirectory().getIconDir(), name).toPath(), bytes);
        }
        PendingImage image = new PendingImage();
        image.setFileName(name);
        new PendingImageDao().save(image);
    }

    @Test
    public void imageSyncUploadsOnlyTheFirstPending() throws Exception {
        pending("a.png", new byte[] {1, 2, 3});
        pending("b.png", new byte[] {4});
        new SyncUpImageTask(app).run();
        // Only the first pending file, a.png, reaches the server. b.png is still first in the
        // queue afterwards.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(images.resolve("a.png")));
        assertFalse(Files.exists(images.resolve("b.png")));
        assertEquals("b.png", new PendingImageDao().getFirstPending().getFileName());
    }

    @Test
    public void imageSyncDropsMissingFileAndKeepsRefusedUpload() throws Exception {
        pending("gone.png", null);
        new SyncUpImageTask(app).run();
        // A pending entry with no file is removed from the queue.
        assertNull(new PendingImageDao().getFirstPending());
        account("wrong");
        pending("a.png", new byte[] {1});
        new SyncUpImageTask(app).run();
        // A refused upload leaves its entry queued.
        assertEquals("a.png", new PendingImageDao().getFirstPending().getFileName());
        assertEquals(0, server.requests());
    }

    @Test
    public void applicationStartsSyncEveryInterval() throws Exception {
        new WifiDeviceDao().save(wifi(), false);
        Looper main = Looper.getMainLooper();
        // Idles to one millisecond short of SYNC_INTERVAL. The sleep gives any background work
        // time to run, so a zero request count shows nothing was sent early.
        shadowOf(main).idleFor(Duration.ofMillis(MyApplication.SYNC_INTERVAL - 1));
        Thread.sleep(300);
        assertEquals(0, server.requests());
        shadowOf(main).idleFor(Duration.ofMillis(1));
        // Polls for up to five seconds, because the sync runs off the main thread after the timer
        // fires.
        for (int i = 0; i < 50 && !"[0][][][][]".equals(ops()); i++) {
            Thread.sleep(100);
        }
        assertEquals("[0][][][][]", ops());
        assertNotNull(server.record("wifi", "AA:01"));
    }
}
