/*
 * Maps SceneWifiDevice objects to scene_wifi_device rows for RecordDao, keyed by device mac plus
 * scene id. hasDevice answers whether a scene still holds a device.
 */
package com.pelralia.bachmannsmart.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.bachmannsmart.domain.SceneWifiDevice;

/**
 * The wifi devices placed in scenes, by mac and scene id.
 */
public class SceneWifiDeviceDao extends RecordDao<SceneWifiDevice> {

    public SceneWifiDeviceDao() {
        // The key order is mac, then scene id, and keyOf below matches it; changing only one side
        // would make updates and markSynced match the wrong columns.
        super("scene_wifi_device", "mac", "scene_id");
    }

    /** Whether the device is in the scene and not deleted from it. */
    public boolean hasDevice(String mac, String sceneId) {
        // Unlike SceneRfDeviceDao.exists, a row with operation 3 (deletion waiting for upload)
        // counts as absent here, so a device removed locally reads as gone before the upload
        // happens.
        return exists("mac=? AND scene_id=? AND operation<>3", mac, sceneId);
    }

    @Override
    protected ContentValues toValues(SceneWifiDevice device) {
        ContentValues values = new ContentValues();
        values.put("mac", device.getMac());
        values.put("scene_id", device.getSceneId());
        values.put("name", device.getName());
        values.put("icon", device.getIcon());
        values.put("model", device.getModel());
        values.put("type", device.getType());
        values.put("sub_type", device.getSubType());
        // single and order_number go to INTEGER columns and are read back with getInt.
        values.put("single", device.getSingle());
        values.put("order_number", device.getOrderNumber());
        values.put("operation", device.getOperation());
        return values;
    }

    @Override
    protected SceneWifiDevice fromCursor(Cursor cursor) {
        SceneWifiDevice device = new SceneWifiDevice();
        device.setMac(string(cursor, "mac"));
        device.setSceneId(string(cursor, "scene_id"));
        device.setName(string(cursor, "name"));
        device.setIcon(string(cursor, "icon"));
        device.setModel(string(cursor, "model"));
        device.setType(string(cursor, "type"));
        device.setSubType(string(cursor, "sub_type"));
        device.setSingle(integer(cursor, "single"));
        device.setOrderNumber(integer(cursor, "order_number"));
        device.setOperation(integer(cursor, "operation"));
        return device;
    }

    @Override
    protected String[] keyOf(SceneWifiDevice device) {
        return new String[] { device.getMac(), device.getSceneId() };
    }

    @Override
    protected int operationOf(SceneWifiDevice device) {
        return device.getOperation();
    }
}
