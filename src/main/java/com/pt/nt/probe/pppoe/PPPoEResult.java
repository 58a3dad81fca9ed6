/*
 * Holds the outcome of one native PPPoE dial: an error code, the last connection status and timing
 * values, each an int that is 0 until set.
 */
package com.pt.nt.probe.pppoe;

public class PPPoEResult{
    private int  success;
    private int  error;
    private int  lastStatus;
    private int  testTime;
    private int  pppoeStartTime;
    private int  pppoeEndTime;

    private int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }


    public int getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(int lastStatus) {
        this.lastStatus = lastStatus;
    }

    /**
     * NTPPPoEProbe reads this as 0 for connected, 1 for failed, 2 for timeout and -1 for a dial
     * error, so a result whose error was never set reads as connected.
     */
    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    /**
     * Copied into the report as the connect time on success.
     */
    public int getTestTime() {
        return testTime;
    }

    public void setTestTime(int testTime) {
        this.testTime = testTime;
    }

    public int getPppoeStartTime() {
        return pppoeStartTime;
    }

    public void setPppoeStartTime(int pppoeStartTime) {
        this.pppoeStartTime = pppoeStartTime;
    }

    public int getPppoeEndTime() {
        return pppoeEndTime;
    }

    public void setPppoeEndTime(int pppoeEndTime) {
        this.pppoeEndTime = pppoeEndTime;
    }

}
