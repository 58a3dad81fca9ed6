/*
 * Converts elapsed time since a System.nanoTime() start into whole milliseconds.
 */
package com.pt.nt.probe.udp;

public class TimeUtils {
    public static Long delayInMillSeconds(long function_start) {
        return (System.nanoTime() - function_start) / 1000000;
    }
}
