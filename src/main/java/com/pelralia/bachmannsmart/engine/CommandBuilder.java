package com.pelralia.bachmannsmart.engine;

import android.os.Bundle;

import com.pelralia.bachmannsmart.domain.AntiThief;
import com.pelralia.bachmannsmart.domain.Device;
import com.pelralia.bachmannsmart.domain.TimeSwitcher;
import com.pelralia.droid.util.ByteBufUtil;

/**
 * Builds the UDP commands for the devices. Every command is one frame:
 * <pre>
 * byte 0       0xA5, start of frame
 * byte 1       the device's protocol version, a number (0 where there is no device or version)
 * byte 2       the command code, one of the CMD_ constants
 * bytes 3-8    the device's mac, six bytes (zeros in a search)
 * byte 9       n, the length of the payload
 * bytes 10..   the payload, n bytes
 * last byte    checksum: the sum of all the bytes before it, low eight bits
 * </pre>
 * Payloads: search, the form (1 for the true form, 0 for the false one) and its code byte; power,
 * 1 on or 0 off; a settings bundle, its "type" and the three bytes of its six-hex-digit
 * "address_code"; anti-thief, enabled then start and end minute of the day, two bytes each;
 * time switcher, its data. The other commands have none.
 */
public class CommandBuilder {

    public static final byte CMD_SEARCH = 0x01;
    public static final byte CMD_BROADCAST_QUERY = 0x02;
    public static final byte CMD_DEVICE_QUERY = 0x03;
    public static final byte CMD_STATUS = 0x10;
    public static final byte CMD_POWER = 0x11;
    public static final byte CMD_SETTINGS = 0x12;
    public static final byte CMD_ANTI_THIEF = 0x13;
    public static final byte CMD_TIME_SWITCHER = 0x14;
    public static final byte CMD_TIME_SWITCHER_DATA = 0x15;
    public static final byte CMD_MODE = 0x16;
    public static final byte CMD_MODE_SETTINGS = 0x17;
    public static final byte CMD_LOCK = 0x18;
    public static final byte CMD_LOCK_SETTINGS = 0x19;
    public static final byte CMD_RESET = 0x1A;
    public static final byte CMD_RESET_SETTINGS = 0x1B;
    public static final byte CMD_SYNC = 0x1C;
    public static final byte CMD_ALARM = 0x1D;
    public static final byte CMD_TIMER = 0x1E;

    private static final byte[] NO_PAYLOAD = new byte[0];

    private static byte[] frame(String version, byte command, String mac, byte[] payload) {
        byte[] data = new byte[11 + payload.length];
        data[0] = (byte) 0xA5;
        data[1] = (byte) (version == null ? 0 : Integer.parseInt(version.trim()));
        data[2] = command;
        if (mac != null) {
            byte[] macBytes = ByteBufUtil.hexToBytes(mac.replaceAll("[^0-9A-Fa-f]", ""));
            System.arraycopy(macBytes, 0, data, 3, Math.min(6, macBytes.length));
        }
        data[9] = (byte) payload.length;
        System.arraycopy(payload, 0, data, 10, payload.length);
        int sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i] & 0xFF;
        }
        data[data.length - 1] = (byte) sum;
        return data;
    }

    private static byte[] bundlePayload(Bundle bundle) {
        byte[] payload = new byte[4];
        payload[0] = (byte) bundle.getInt("type");
        String addressCode = bundle.getString("address_code");
        if (addressCode != null) {
            byte[] address = ByteBufUtil.hexToBytes(addressCode);
            System.arraycopy(address, 0, payload, 1, Math.min(3, address.length));
        }
        return payload;
    }

    public static byte[] buildSearchCommand(boolean firstForm, byte code) {
        return frame(null, CMD_SEARCH, null, new byte[] { (byte) (firstForm ? 1 : 0), code });
    }

    public static byte[] buildBroadcastQueryCommand(Device device) {
        return frame(device.getVersion(), CMD_BROADCAST_QUERY, device.getMac(), NO_PAYLOAD);
    }

    public static byte[] buildDeviceQueryCommand(Device device) {
        return frame(device.getVersion(), CMD_DEVICE_QUERY, device.getMac(), NO_PAYLOAD);
    }

    public static byte[] buildStatusCommand(Device device, String version) {
        return frame(version, CMD_STATUS, device.getMac(), NO_PAYLOAD);
    }

    public static byte[] buildPowerCommand(boolean on, Device device) {
        return frame(device.getVersion(), CMD_POWER, device.getMac(), new byte[] { (byte) (on ? 1 : 0) });
    }

    public static byte[] buildSettingsCommand(Device device, String version, Bundle bundle) {
        return frame(version, CMD_SETTINGS, device.getMac(), bundlePayload(bundle));
    }

    public static byte[] buildAntiThiefCommand(Device device, String version, AntiThief antiThief) {
        int start = antiThief.getStartTime();
        int end = antiThief.getEndTime();
        byte[] payload = { (byte) (antiThief.isEnabled() ? 1 : 0), (byte) (start >> 8), (byte) start,
                (byte) (end >> 8), (byte) end };
        return frame(version, CMD_ANTI_THIEF, device.getMac(), payload);
    }

    public static byte[] buildTimeSwitcherCommand(Device device, String version, TimeSwitcher ts) {
        return frame(version, CMD_TIME_SWITCHER, device.getMac(), ts.getData());
    }

    public static byte[] buildTimeSwitcherDataCommand(Device device, String version, byte[] data) {
        return frame(version, CMD_TIME_SWITCHER_DATA, device.getMac(), data);
    }

    public static byte[] buildModeCommand(Device device, String version) {
        return frame(version, CMD_MODE, device.getMac(), NO_PAYLOAD);
    }

    public static byte[] buildModeSettingsCommand(Device device, String version, Bundle bundle) {
        return frame(version, CMD_MODE_SETTINGS, device.getMac(), bundlePayload(bundle));
    }

    public static byte[] buildLockCommand(Device device, String version) {
        return frame(version, CMD_LOCK, device.getMac(), NO_PAYLOAD);
    }

    public static byte[] buildLockSettingsCommand(Device device, String version, Bundle bundle) {
        return frame(version, CMD_LOCK_SETTINGS, device.getMac(), bundlePayload(bundle));
    }

    public static byte[] buildResetCommand(Device device, String version) {
        return frame(version, CMD_RESET, device.getMac(), NO_PAYLOAD);
    }

    public static byte[] buildResetSettingsCommand(Device device, String version, Bundle bundle) {
        return frame(version, CMD_RESET_SETTINGS, device.getMac(), bundlePayload(bundle));
    }

    public static byte[] buildSyncCommand(Device device, String version) {
        return frame(version, CMD_SYNC, device.getMac(), NO_PAYLOAD);
    }

    public static byte[] buildAlarmCommand(Device device, String version) {
        return frame(version, CMD_ALARM, device.getMac(), NO_PAYLOAD);
    }

    public static byte[] buildTimerCommand(Device device, String version) {
        return frame(version, CMD_TIMER, device.getMac(), NO_PAYLOAD);
    }
}
