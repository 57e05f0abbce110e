/*
 * Runs the study screens end to end over UDP. setUp hands the real NetworkService's binder to
 * bindService and stores a device with mac aabbccddee11 at 127.0.0.1. It also binds a socket on
 * port 8530 that receives what the screens send. Each test opens a screen with mac, type and
 * address_code extras and clicks its study button. It then reads the datagram, waits for the
 * progress dialog to close and presses back to read the result intent. The timeout tests step the
 * paused main looper's clock with idleFor instead of waiting in real time.
 */
package com.pelralia.bachmannsmart.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.pelralia.bachmannsmart.R;
import com.pelralia.bachmannsmart.dao.WifiDeviceDao;
import com.pelralia.bachmannsmart.domain.Device;
import com.pelralia.bachmannsmart.engine.CommandBuilder;
import com.pelralia.bachmannsmart.service.NetworkService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {

    /**
     * Bound in setUp and closed in tearDown, so the next test can bind port 8530 again.
     */
    private DatagramSocket device;

    @Before
    public void setUp() throws Exception {
        // as Android would, binding reaches the real service
        NetworkService service = Robolectric.buildService(NetworkService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NetworkService.class), service.onBind(null));
        Device gateway = new Device();
        gateway.setMac("aabbccddee11");
        gateway.setType("11");
        gateway.setIp("127.0.0.1");
        gateway.setVersion("2");
        new WifiDeviceDao().save(gateway, true);
        // The socket is created unbound so that SO_REUSEADDR can be set before bind. This lets a
        // new socket take port 8530 while an earlier one may still hold it.
        device = new DatagramSocket(null);
        device.setReuseAddress(true);
        device.bind(new InetSocketAddress(8530));
        // receive then throws SocketTimeoutException after two seconds instead of blocking the
        // test.
        device.setSoTimeout(2000);
    }

    @After
    public void tearDown() {
        device.close();
    }

    private static <T extends Activity> T open(Class<T> screen, String mac, int type) {
        // The address code "a1b2c3" comes out as the bytes a1 b2 c3 in the sent payload.
        Intent intent = new Intent().putExtra("mac", mac).putExtra("type", type).putExtra("address_code", "a1b2c3");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the main-looper work posted during setup, such as the service connection callback,
        // before any click.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private byte[] receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[256], 256);
        device.receive(packet);
        // Trims the 256-byte buffer to the datagram's actual length.
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    /** Runs the main looper until the progress is gone, for up to two seconds. */
    private static boolean progressEnds() throws InterruptedException {
        // Each round sleeps 20 ms so background threads can answer, then idles so their posted
        // results run. This allows up to 100 rounds, about two seconds.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    private static Intent back(Activity activity) {
        // The back key must close the screen with RESULT_OK in every outcome, whether the study
        // succeeded or timed out.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void studySendsRequestToDeviceAndReportsStudy() throws Exception {
        Activity activity = open(AddSceneDeviceStudyActivity.class, "aabbccddee11", 1);
        activity.findViewById(R.id.btn_study).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        byte[] data = receive();
        // Byte 2 of the frame is the command code, and the payload starts at offset 10. Here the
        // payload is type 1 followed by the three address bytes.
        assertEquals(CommandBuilder.CMD_SETTINGS, data[2]);
        assertArrayEquals(new byte[] { 1, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3 }, Arrays.copyOfRange(data, 10, 14));
        assertTrue(progressEnds());
        assertTrue(back(activity).getBooleanExtra("has_single_study", false));
    }

    @Test
    public void unknownDeviceTimesOut() throws Exception {
        Activity activity = open(AddSceneDeviceStudyActivity.class, "000000000000", 1);
        activity.findViewById(R.id.btn_study).performClick();
        // For an unknown mac the dialog is still showing after 9 seconds of looper time and is
        // gone after 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A shorter wait is enough here, because a timeout is the expected result and shows that
        // nothing was sent.
        device.setSoTimeout(300);
        try {
            receive();
            throw new AssertionError("a packet was sent for an unknown device");
        } catch (SocketTimeoutException expected) {
        }
        // The default of true means that reading false proves the screen set the extra to false.
        assertFalse(back(activity).getBooleanExtra("has_single_study", true));
    }

    @Test
    public void reverseStudySendsTypeZeroAndTapOutsideShakes() throws Exception {
        Activity activity = open(AddSceneReverseDeviceStudyActivity.class, "aabbccddee11", 0);
        // Tapping the background starts an animation on the control panel.
        activity.findViewById(R.id.reverse_device_backgroud).performClick();
        assertNotNull(activity.findViewById(R.id.control_panel).getAnimation());
        activity.findViewById(R.id.btn_reverse_study).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reverse study sends type 0 as the first payload byte.
        assertEquals(0, receive()[10]);
        assertTrue(progressEnds());
        assertTrue(back(activity).getBooleanExtra("has_single_study", false));
    }

    @Test
    public void progressEndsAfterItsLimitWhenNoServiceAnswers() {
        // The service cannot be bound, so nothing answers, and the dialog closes only at its own
        // limit, between 34 and 35 seconds.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), NetworkService.class));
        Activity activity = open(AddSceneReverseDeviceStudyActivity.class, "aabbccddee11", 0);
        activity.findViewById(R.id.btn_reverse_study).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(34));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(back(activity).getBooleanExtra("has_single_study", true));
    }
}
