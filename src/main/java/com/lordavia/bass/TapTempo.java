/*
 * Estimates a tempo from taps. Each tap stores the current clock time, and getBpm averages the
 * gaps between consecutive taps and converts that average into beats per minute.
 */
package com.lordavia.bass;

import java.util.ArrayList;

public class TapTempo {

    // Instance variables
    public ArrayList<Long> tapTimes = new ArrayList<Long>();
    private boolean tapped = false;

    // Constants
    private static final Long MINUTE_MS = 60000L;

    ////////////////////////////
    // Class interface.
    ////////////////////////////

    public void tap() {
        // Just store the current time.
        Long currentTime = System.currentTimeMillis();
        tapTimes.add(currentTime);
        tapped = true;
    }

    public int getBpm() {
        // Needs at least two taps with distinct times. Fewer taps give no intervals, and
        // computeBpm then divides by zero.
        return computeBpm(computeIntervals());
    }

    public void reset() {
        tapTimes.clear();
        tapped = false;
    }

    ////////////////////////////
    // Private utility methods.
    ////////////////////////////

    private ArrayList<Long> computeIntervals() {
        // Compute the individual intervals between taps.
        ArrayList<Long> intervals = new ArrayList<Long>();
        // n taps give n-1 intervals, each the gap between two neighbouring timestamps.
        for(int i = 0; i < tapTimes.size() -1; i++) {
            intervals.add(tapTimes.get(i + 1) - tapTimes.get(i));
        }
        return intervals;
    }

    private int computeBpm(ArrayList<Long> intervals) {
        Long averageInterval = 0L;
        for(Long interval : intervals) {
            averageInterval += interval;
        }
        // Both divisions are integer divisions. For example, intervals of 500 and 520 ms average
        // to 510, and 60000 / 510 gives 117 bpm.
        averageInterval = averageInterval / intervals.size();
        return (int) (MINUTE_MS / averageInterval);
    }
}
