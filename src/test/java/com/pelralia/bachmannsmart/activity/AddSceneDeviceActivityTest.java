/*
 * Robolectric tests that drive AddSceneDeviceActivity through its device and control spinners,
 * icon grid, name field and bind button. After each bind they check what was stored in the scene
 * DAOs, what was queued in PendingImageDao, and which follow-up screen was started with which
 * request code. Each test stores devices with store, opens the screen with the scene in the
 * intent, and calls bind. Devices of type 15, 16 and 13 are saved at once and close the screen.
 * Devices of type 11 and 12 start study, close-study or address-search screens, whose results are
 * fed back through receiveResult or onActivityResult.
 */
package com.pelralia.bachmannsmart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.pelralia.bachmannsmart.R;
import com.pelralia.bachmannsmart.dao.PendingImageDao;
import com.pelralia.bachmannsmart.dao.RfDeviceDao;
import com.pelralia.bachmannsmart.dao.SceneRfDeviceDao;
import com.pelralia.bachmannsmart.dao.SceneWifiDeviceDao;
import com.pelralia.bachmannsmart.dao.WifiDeviceDao;
import com.pelralia.bachmannsmart.domain.Device;
import com.pelralia.bachmannsmart.domain.RFDevice;
import com.pelralia.bachmannsmart.domain.Scene;
import com.pelralia.bachmannsmart.domain.SceneRfDevice;
import com.pelralia.bachmannsmart.domain.SceneWifiDevice;
import com.pelralia.bachmannsmart.util.IconDirectory;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddSceneDeviceActivityTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh scene. Its id "scene-1"
     * is the sceneId that the saved records must carry.
     */
    private final Scene scene = new Scene();

    @Before
    public void setUp() {
        scene.setId("scene-1");
    }

    /**
     * The name and model are built from the mac so that assertions can tell devices apart. For
     * example, mac "aabbccddee02" gives the model "model aabbccddee02", which the first test
     * expects on the saved record.
     */
    static Device store(String mac, String type, String subType, String addressCode) {
        Device device = new Device();
        device.setMac(mac);
        device.setName("dev " + mac);
        device.setModel("model " + mac);
        device.setType(type);
        device.setSubType(subType);
        device.setAddressCode(addressCode);
        new WifiDeviceDao().save(device, true);
        return device;
    }

    private AddSceneDeviceActivity open() {
        // setup() runs create, start and resume, so the spinners and grid are already filled when
        // the test reads them.
        Intent intent = new Intent().putExtra("scene", scene);
        return Robolectric.buildActivity(AddSceneDeviceActivity.class, intent).setup().get();
    }

    /** Picks the device and control at these positions, names it and presses Bind. */
    private static void bind(AddSceneDeviceActivity activity, int device, int control) {
        ((Spinner) activity.findViewById(R.id.sp_main_device)).setSelection(device);
        // Lets the posted item-selected callback run, so the control list matches the chosen
        // device before a control index is set. In the first test, selecting device 1 shrinks the
        // list from 11 entries to 3.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) activity.findViewById(R.id.sp_control)).setSelection(control);
        ((EditText) activity.findViewById(R.id.et_name)).setText(" Lamp ");
        activity.findViewById(R.id.btn_bing).performClick();
        // Runs the work the click posted, such as the toast, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started-for-result intent off the shadow's queue, so successive binds in one
     * test are checked in the order they ran. It fails if the target class or the request code
     * differs.
     */
    private static ShadowActivity.IntentForResult next(Activity activity, Class<?> screen, int request) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        return started;
    }

    @Test
    public void bindsWifiDeviceOnceAndFillsControlsByType() {
        store("aabbccddee01", "15", "1", null);
        store("aabbccddee02", "16", "2", null);
        AddSceneDeviceActivity activity = open();
        Spinner control = activity.findViewById(R.id.sp_control);
        // The first device (type "15") is selected on open, and it gets the full list of 11
        // controls.
        assertEquals(11, control.getAdapter().getCount());
        GridView grid = activity.findViewById(R.id.gv_icons);
        assertEquals(8, grid.getAdapter().getCount());
        // Clicking position 2 selects the icon that is later saved as "dev_2.png".
        grid.performItemClick(null, 2, 2);
        bind(activity, 1, 0);
        assertEquals(3, control.getAdapter().getCount());

        List<SceneWifiDevice> saved = new SceneWifiDeviceDao().findAll();
        assertEquals(1, saved.size());
        SceneWifiDevice swd = saved.get(0);
        // The mac, model, type and subType are copied from the stored device. The record also
        // takes the scene id, the trimmed name and the chosen icon's file name.
        assertEquals(Arrays.asList("aabbccddee02", "model aabbccddee02", "16", "2", "scene-1", "Lamp", "dev_2.png"),
                Arrays.asList(swd.getMac(), swd.getModel(), swd.getType(), swd.getSubType(), swd.getSceneId(),
                        swd.getName(), swd.getIcon()));
        // Control index 0 gives single 1 here, while index 1 gives single 2 in the next test.
        assertEquals(1, swd.getSingle());
        assertEquals(1, swd.getOperation());
        // The icon is written into the icon directory and queued as the first pending upload.
        assertTrue(new File(new IconDirectory().getIconDir(), "dev_2.png").length() > 0);
        assertEquals("dev_2.png", new PendingImageDao().getFirstPending().getFileName());
        assertTrue(activity.isFinishing());

        // Emptying the queue lets the duplicate bind below prove that it queues nothing.
        new PendingImageDao().delete(new PendingImageDao().getFirstPending());
        AddSceneDeviceActivity again = open();
        bind(again, 1, 0);
        // Binding the same device to the same scene again only shows the toast. The record count
        // stays at 1, no image is queued and the screen stays open.
        assertEquals(activity.getString(R.string.tip_has_scene_wifi_device), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new SceneWifiDeviceDao().findAll().size());
        assertEquals(null, new PendingImageDao().getFirstPending());
        assertFalse(again.isFinishing());
    }

    @Test
    public void otherTypeFirstGetsFullControlListAndBinds() {
        // A type "13" device also gets all 11 controls, and control index 1 saves single 2.
        store("aabbccddee03", "13", "1", null);
        AddSceneDeviceActivity activity = open();
        assertEquals(11, ((Spinner) activity.findViewById(R.id.sp_control)).getAdapter().getCount());
        bind(activity, 0, 1);
        assertEquals(2, new SceneWifiDeviceDao().findAll().get(0).getSingle());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backArrowCloses() {
        AddSceneDeviceActivity activity = open();
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singleRfDeviceWithAddressOpensStudyAndSavesRecord() {
        store("aabbccddee11", "11", "1", "a1b2c3");
        AddSceneDeviceActivity activity = open();
        bind(activity, 0, 0);
        // A type "11" device with an address code goes to the study screen with request 5 and the
        // mac, type and address_code extras. Control 0 sends type 1.
        Intent study = next(activity, AddSceneDeviceStudyActivity.class, 5).intent;
        assertEquals("aabbccddee11", study.getStringExtra("mac"));
        assertEquals(1, study.getIntExtra("type", -1));
        assertEquals("a1b2c3", study.getStringExtra("address_code"));
        // The record is saved before the study runs, with control code 1, single 2 and a freshly
        // made six-hex-digit address code.
        SceneRfDevice srd = new SceneRfDeviceDao().findAll().get(0);
        assertEquals(1, srd.getControlCode());
        assertEquals(2, srd.getSingle());
        assertTrue(srd.getAddressCode().matches("[0-9a-f]{6}"));

        // A second bind on the same screen with control 1 opens the close-study screen with type 2
        // and adds a second record.
        bind(activity, 0, 1);
        assertEquals(2, next(activity, AddSceneDeviceCloseStudyActivity.class, 5).intent.getIntExtra("type", -1));
        assertEquals(2, new SceneRfDeviceDao().findAll().size());

        // A result with has_single_study false removes no record and keeps the screen open. Only
        // isFinish true closes it.
        shadowOf(activity).receiveResult(study, Activity.RESULT_OK, new Intent().putExtra("has_single_study", false));
        assertEquals(2, new SceneRfDeviceDao().findAll().size());
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(study, Activity.RESULT_OK, new Intent().putExtra("isFinish", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void studyResultReachesScreenRecreatedWhileStudyWasOpen() {
        store("aabbccddee12", "11", "1", "a1b2c3");
        Intent intent = new Intent().putExtra("scene", scene);
        ActivityController<AddSceneDeviceActivity> controller =
                Robolectric.buildActivity(AddSceneDeviceActivity.class, intent).setup();
        bind(controller.get(), 0, 0);
        Bundle state = new Bundle();
        // Runs the full teardown with the state bundle, as Android does when it reclaims a
        // backgrounded screen.
        controller.pause().stop().saveInstanceState(state).destroy();

        AddSceneDeviceActivity recreated = Robolectric.buildActivity(AddSceneDeviceActivity.class, intent)
                .create(state).start().restoreInstanceState(state).postCreate(state).get();
        // The call is direct because the new instance's shadow has no started-for-result intent
        // that receiveResult could match. A request of 5 with isFinish true still closes the
        // recreated screen.
        recreated.onActivityResult(5, Activity.RESULT_OK,
                new Intent().putExtra("has_single_study", false).putExtra("isFinish", true));
        assertEquals(1, new SceneRfDeviceDao().findAll().size());
        assertTrue(recreated.isFinishing());
    }

    @Test
    public void rfDeviceWithoutAddressSavesTheSearchedOne() {
        // The device has no address code. The RF record stored under the same mac with type 1 is
        // what the search screen will list.
        store("aabbccddee21", "11", "1", null);
        RFDevice rf = new RFDevice();
        rf.setMacAddress("aabbccddee21");
        rf.setAddressCode("0a0b0c");
        rf.setType(1);
        rf.setDeviceName("Lamp");
        new RfDeviceDao().save(rf, true);
        AddSceneDeviceActivity activity = open();
        bind(activity, 0, 0);
        // With no address code, the screen opens the address search with request 4 instead of the
        // study screen.
        Intent search = next(activity, AddSceneDeviceSearchAddressActivity.class, 4).intent;
        assertEquals(1, search.getIntExtra("type", -1));

        // The search screen is built from the very intent the first screen sent, so it sees the
        // same extras.
        Activity searchScreen = Robolectric.buildActivity(AddSceneDeviceSearchAddressActivity.class, search).setup().get();
        android.widget.ListView list = searchScreen.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(searchScreen).getResultCode());
        Intent result = shadowOf(searchScreen).getResultIntent();

        // Feeding the search result back saves a scene RF record keyed by the mac, the picked
        // address "0a0b0c" and the scene id, with single 1.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, result);
        SceneRfDevice srd = new SceneRfDeviceDao().find("aabbccddee21", "0a0b0c", "scene-1");
        assertNotNull(srd);
        assertEquals(1, srd.getSingle());
        assertTrue(activity.isFinishing());

        // A mac that no RF record has leaves the list empty, so the empty view shows.
        Intent other = new Intent(search).putExtra("mac", "000000000000");
        Activity empty = Robolectric.buildActivity(AddSceneDeviceSearchAddressActivity.class, other).setup().get();
        assertTrue(empty.findViewById(android.R.id.empty).isShown());
    }

    @Test
    public void secondAndThirdKindsTakeTheirOwnScreens() {
        // Type 11 with subType 12, type 12 with an address and type 12 without one each go to a
        // different screen.
        store("aabbccddee31", "11", "12", "a1a1a1");
        store("aabbccddee32", "12", "1", "b2b2b2");
        store("aabbccddee33", "12", "1", null);
        AddSceneDeviceActivity activity = open();
        bind(activity, 0, 2);
        // Control 2 on the first device opens the reverse close-study screen with request 6 and
        // type 0.
        assertEquals(0, next(activity, AddSceneReverseDeviceCloseStudyActivity.class, 6).intent.getIntExtra("type", -1));
        bind(activity, 1, 0);
        next(activity, AddSceneThirdDeviceStudyActivity.class, 7);
        bind(activity, 2, 0);
        // The third-kind search uses request 4, like the first kind, but carries no type extra.
        assertFalse(next(activity, AddSceneThirdDeviceSearchAddressActivity.class, 4).intent.hasExtra("type"));
        // The reverse close-study bind stored control code 0.
        assertEquals(0, new SceneRfDeviceDao().findAll().get(0).getControlCode());
    }
}
