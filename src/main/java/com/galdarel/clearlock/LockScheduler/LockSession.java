/*
 * Holds one scheduled lock session: id, name, whether it repeats, seven day flags starting Monday,
 * a start timestamp in epoch milliseconds and a duration in milliseconds. Values are set only in
 * the constructor, and the days array is stored and returned as passed in.
 */
package com.galdarel.clearlock.LockScheduler;

/**
 * This class represents a scheduled lock session.
 */

public class LockSession {

    private int id;
    private String name;
    private boolean recurring;
    private boolean[] days;
    private long startTime;
    private int duration;

    public LockSession(int id, String name, boolean recurring, boolean[] days, long startTime, int duration) {
        this.id = id;
        this.name = name;
        this.recurring = recurring;
        this.days = days;
        this.startTime = startTime;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public boolean[] getDays() {
        return days;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }
}
