package com.pelralia.bachmannsmart.engine;

import com.pelralia.bachmannsmart.dao.WifiDeviceDao;
import com.pelralia.bachmannsmart.domain.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's wifi devices, as stored: those deleted locally and waiting for the cloud are left
 * out.
 */
public class DeviceManager {

    private static final DeviceManager instance = new DeviceManager();

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return instance;
    }

    public List<Device> getDevices() {
        List<Device> devices = new ArrayList<Device>();
        for (Device device : new WifiDeviceDao().findAll()) {
            if (device.getOperation() != 3) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** The device with this mac, or null. */
    public Device getDevice(String mac) {
        Device device = new WifiDeviceDao().find(mac);
        return device == null || device.getOperation() == 3 ? null : device;
    }
}
