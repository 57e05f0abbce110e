/*
 * Maps RFDevice objects to rows of rf_device and back for RecordDao, keyed by gateway mac plus
 * address code. findByGateway adds a lookup of one gateway's devices.
 */
package com.pelralia.bachmannsmart.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.bachmannsmart.domain.RFDevice;

import java.util.List;

/**
 * The RF devices taught to each gateway, by gateway mac and address code.
 */
public class RfDeviceDao extends RecordDao<RFDevice> {

    public RfDeviceDao() {
        // The key columns must stay in the order in which keyOf returns its values, because
        // RecordDao pairs them by position in its where clause "mac=? AND address_code=?".
        super("rf_device", "mac", "address_code");
    }

    /** The gateway's RF devices that are not deleted, of the given type unless it is null. */
    public List<RFDevice> findByGateway(String mac, Integer type) {
        if (type == null) {
            // operation<>3 leaves out devices whose deletion still waits for upload.
            return query("mac=? AND operation<>3", mac);
        }
        // The type is bound as its decimal text; for example, 2 becomes "2".
        return query("mac=? AND type=? AND operation<>3", mac, String.valueOf(type));
    }

    @Override
    protected ContentValues toValues(RFDevice device) {
        ContentValues values = new ContentValues();
        values.put("mac", device.getMacAddress());
        values.put("address_code", device.getAddressCode());
        values.put("type", device.getType());
        values.put("name", device.getDeviceName());
        values.put("image_name", device.getImageName());
        // The operation written here comes from the object; RecordDao.save replaces it, while
        // insertAll keeps it.
        values.put("operation", device.getOperation());
        return values;
    }

    @Override
    protected RFDevice fromCursor(Cursor cursor) {
        RFDevice device = new RFDevice();
        device.setMacAddress(string(cursor, "mac"));
        device.setAddressCode(string(cursor, "address_code"));
        device.setType(integer(cursor, "type"));
        device.setDeviceName(string(cursor, "name"));
        device.setImageName(string(cursor, "image_name"));
        device.setOperation(integer(cursor, "operation"));
        return device;
    }

    @Override
    protected String[] keyOf(RFDevice device) {
        return new String[] { device.getMacAddress(), device.getAddressCode() };
    }

    @Override
    protected int operationOf(RFDevice device) {
        return device.getOperation();
    }
}
