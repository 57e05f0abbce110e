/*
 * Maps Device objects to wifi_device rows for RecordDao, keyed by mac alone; find returns the one
 * stored device for a given mac.
 */
package com.pelralia.bachmannsmart.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.bachmannsmart.domain.Device;

/**
 * The stored wifi devices, by mac.
 */
public class WifiDeviceDao extends RecordDao<Device> {

    public WifiDeviceDao() {
        super("wifi_device", "mac");
    }

    /** The stored device with this mac, or null. */
    public Device find(String mac) {
        // mac is the primary key, so the query yields at most one row; the loop returns it or
        // falls through to null.
        for (Device device : query("mac=?", mac)) {
            return device;
        }
        return null;
    }

    @Override
    protected ContentValues toValues(Device device) {
        ContentValues values = new ContentValues();
        values.put("mac", device.getMac());
        values.put("name", device.getName());
        values.put("model", device.getModel());
        values.put("type", device.getType());
        values.put("sub_type", device.getSubType());
        values.put("address_code", device.getAddressCode());
        values.put("image_name", device.getImageName());
        values.put("ip", device.getIp());
        values.put("version", device.getVersion());
        // Booleans are stored as integers: true goes in as 1 and false as 0.
        values.put("online", device.isOnline() ? 1 : 0);
        values.put("querying", device.isQuerying() ? 1 : 0);
        values.put("order_number", device.getOrderNumber());
        // The object's own operation is written here; save overwrites it with 0, 1 or 2, while
        // insertAll stores it unchanged.
        values.put("operation", device.getOperation());
        return values;
    }

    @Override
    protected Device fromCursor(Cursor cursor) {
        Device device = new Device();
        device.setMac(string(cursor, "mac"));
        device.setName(string(cursor, "name"));
        device.setModel(string(cursor, "model"));
        device.setType(string(cursor, "type"));
        device.setSubType(string(cursor, "sub_type"));
        device.setAddressCode(string(cursor, "address_code"));
        device.setImageName(string(cursor, "image_name"));
        device.setIp(string(cursor, "ip"));
        device.setVersion(string(cursor, "version"));
        // Only 1 reads back as true; any other stored value, including 0, gives false.
        device.setOnline(integer(cursor, "online") == 1);
        device.setQuerying(integer(cursor, "querying") == 1);
        device.setOrderNumber(integer(cursor, "order_number"));
        device.setOperation(integer(cursor, "operation"));
        return device;
    }

    @Override
    protected String[] keyOf(Device device) {
        // One value for the one key column, "mac", given to the constructor.
        return new String[] { device.getMac() };
    }

    @Override
    protected int operationOf(Device device) {
        return device.getOperation();
    }
}
