package com.pelralia.bachmannsmart.domain;

/**
 * Anti-thief setting of a socket: while enabled, it switches at random between the start and end
 * times, given in minutes of the day.
 */
public class AntiThief {

    private final boolean enabled;
    private final int startTime;
    private final int endTime;

    public AntiThief(boolean enabled, int startTime, int endTime) {
        this.enabled = enabled;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
