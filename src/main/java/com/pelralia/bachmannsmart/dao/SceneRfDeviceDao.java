/*
 * Maps SceneRfDevice objects to scene_rf_device rows for RecordDao, keyed by scene id plus address
 * code. It adds two lookups: find, by gateway, address and scene, and a check of whether an
 * address is taken in a scene.
 */
package com.pelralia.bachmannsmart.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.bachmannsmart.domain.SceneRfDevice;

/**
 * The RF devices placed in scenes, by scene id and address code.
 */
public class SceneRfDeviceDao extends RecordDao<SceneRfDevice> {

    public SceneRfDeviceDao() {
        // This order must match keyOf: the scene id first, then the address code.
        super("scene_rf_device", "scene_id", "address_code");
    }

    /** The record of this gateway, address and scene, or null. */
    public SceneRfDevice find(String mac, String addressCode, String sceneId) {
        // The loop returns its first match. The key allows at most one row per scene and address,
        // and the extra mac condition can only narrow that result to none.
        for (SceneRfDevice device : query("mac=? AND address_code=? AND scene_id=?", mac, addressCode, sceneId)) {
            return device;
        }
        return null;
    }

    /** Whether the address is already taken in the scene. */
    public boolean exists(String addressCode, String sceneId) {
        // Rows waiting for deletion (operation 3) still count here. A caller passing two Strings
        // reaches this method, not the inherited varargs exists, because Java prefers the
        // fixed-arity match.
        return exists("address_code=? AND scene_id=?", addressCode, sceneId);
    }

    @Override
    protected ContentValues toValues(SceneRfDevice device) {
        ContentValues values = new ContentValues();
        values.put("scene_id", device.getSceneId());
        values.put("address_code", device.getAddressCode());
        values.put("mac", device.getMac());
        values.put("name", device.getName());
        values.put("icon", device.getIcon());
        values.put("control_code", device.getControlCode());
        values.put("single", device.getSingle());
        values.put("order_number", device.getOrderNumber());
        values.put("operation", device.getOperation());
        return values;
    }

    @Override
    protected SceneRfDevice fromCursor(Cursor cursor) {
        SceneRfDevice device = new SceneRfDevice();
        device.setSceneId(string(cursor, "scene_id"));
        device.setAddressCode(string(cursor, "address_code"));
        device.setMac(string(cursor, "mac"));
        device.setName(string(cursor, "name"));
        device.setIcon(string(cursor, "icon"));
        device.setControlCode(integer(cursor, "control_code"));
        device.setSingle(integer(cursor, "single"));
        device.setOrderNumber(integer(cursor, "order_number"));
        device.setOperation(integer(cursor, "operation"));
        return device;
    }

    @Override
    protected String[] keyOf(SceneRfDevice device) {
        // Same order as the key columns given to the constructor.
        return new String[] { device.getSceneId(), device.getAddressCode() };
    }

    @Override
    protected int operationOf(SceneRfDevice device) {
        return device.getOperation();
    }
}
