package com.pelralia.bachmannsmart.domain;

/**
 * One timer slot of a socket: at the given time, on the given week days (bit 0 Monday to bit 6
 * Sunday), it switches the power on or off.
 */
public class TimeSwitcher {

    private final int index;
    private final boolean enabled;
    private final boolean powerOn;
    private final int hour;
    private final int minute;
    private final int weekDays;

    public TimeSwitcher(int index, boolean enabled, boolean powerOn, int hour, int minute, int weekDays) {
        this.index = index;
        this.enabled = enabled;
        this.powerOn = powerOn;
        this.hour = hour;
        this.minute = minute;
        this.weekDays = weekDays;
    }

    /** The slot as the device stores it: index, enabled, power, hour, minute, week days. */
    public byte[] getData() {
        return new byte[] { (byte) index, (byte) (enabled ? 1 : 0), (byte) (powerOn ? 1 : 0),
                (byte) hour, (byte) minute, (byte) weekDays };
    }
}
