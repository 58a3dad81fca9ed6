package com.pt.nt.probe.udp;

public class TimeUtils {
    public static Long delayInMillSeconds(long function_start) {
        long during_time = (System.nanoTime() - function_start) / 1000000;
        return during_time;
    }
}
