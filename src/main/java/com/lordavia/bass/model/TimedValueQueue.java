/*
 * Holds a list of timed integer values and answers which value applies at a given timestamp,
 * falling back to 1. The constructor stores the speed, limit, start time and enabled flag so
 * callers can read them back. It also seeds the list with one entry stamped with the current
 * wall-clock time rather than the startTime argument. valueAt trims entries from the front under a
 * lock, then compares the head's start time with the timestamp.
 */
package com.lordavia.bass.model;

import java.util.ArrayList;
import java.util.List;

public class TimedValueQueue {

    public static class Entry {

        private int value;
        private long startTime;
        private long duration;

        public Entry(int value, long startTime) {
            this.value = value;
            this.startTime = startTime;
        }

        public int getValue() {
            return value;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getDuration() {
            return duration;
        }
    }

    private List<Entry> entries = new ArrayList<>();
    private final Object lock = new Object();
    private int speed;
    private int limit;
    private long startTime;
    private boolean enabled = true;

    public TimedValueQueue(int speed, int limit, long startTime, boolean enabled, int value) {
        this.speed = speed;
        this.limit = limit;
        this.startTime = startTime;
        this.enabled = enabled;

        // Example: a queue built at wall time 1000 with value 5 gives 1 from valueAt(999) and 5
        // from valueAt(1000) or any later time.
        long currentTime = System.currentTimeMillis();
        entries.add(new Entry(value, currentTime));
    }

    public int getSpeed() {
        return speed;
    }

    public int getLimit() {
        return limit;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int valueAt(long timestamp) {
        if (entries.isEmpty()) {
            return 1;
        } else {
            Entry prev;
            Entry entry;
            prev = entries.get(0);

            synchronized (lock) {
                entry = prev;
                // Drops head entries whose duration is positive and at least the timestamp. An
                // entry with zero duration stops the loop and stays in the list.
                while (entry != null && entry.getDuration() > 0 && entry.getDuration() >= timestamp) {
                    entries.remove(0);
                    entry = entries.get(0);
                }
            }

            prev = entries.get(0);

            if (prev != null && prev.getStartTime() <= timestamp) {
                return prev.value;
            } else {
                return 1;
            }
        }
    }

}
