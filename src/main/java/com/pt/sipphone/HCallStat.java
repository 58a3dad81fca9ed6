/*
 * Plain data holder for one call's measured results: MOS scores, endpoint addresses, SIP status
 * code, loss, packet counts, delay and delay-variation figures and throughput. It is filled
 * through setters and read through getters, with no logic of its own.
 */
package com.pt.sipphone;

public class HCallStat {
    /**
     * Score fields are ints, so a fractional score must be converted by whoever sets it.
     */
    private int MOS;
    
    private int PESQMOS;
    
    private int LQOMOS;
    
    private String calleeIp;
    
    private String callerIp;

    /**
     * The only fractional figure in the class; it stays 0 unless set.
     */
    private float loss;

    /**
     * An int, unlike the long millisecond timestamps in HCaller, so any value stored here must fit
     * in 32 bits.
     */
    private int connectTime;

    /**
     * Defaults to false and callLost to true, so a stat that is never filled in reads as a failed,
     * lost call.
     */
    private boolean callSuccess = false;

    private boolean callLost = true;

    /**
     * Stays 0 when no SIP response code is recorded.
     */
    private int SIPCode;
    
    /**
     * Counts and delay figures default to 0, which cannot be told apart from a real zero
     * measurement.
     */
    private int sendPackages;
    
    private int lostPackages;
    
    private int maxDelay;
    
    private int minDelay;
    
    private int avgDelay;
    
    private int STDDelay;
    
    private int avgPackageDelayVaration;
    
    private int maxPackageDelayVaration;
    
    private int minPackageDelayVaration;
    
    private int STDPackageDelayVaration;
    
    private int throughput;
    

    /**
     * Under the JavaBeans naming rule, a name whose first two letters are capitals keeps its case,
     * so accessors such as getMOS expose a property named MOS.
     */
    public int getMOS() {
	return MOS;
    }

    public void setMOS(int mOS) {
	MOS = mOS;
    }
    
    public int getPESQMOS() {
	return PESQMOS;
    }
    
    public void setPESQMOS(int pESQMOS) {
	PESQMOS = pESQMOS;
    }
    
    public int getLQOMOS() {
	return LQOMOS;
    }
    
    public void setLQOMOS(int lQOMOS) {
	LQOMOS = lQOMOS;
    }
    

    public String getCalleeIp() {
	return calleeIp;
    }

    public void setCalleeIp(String calleeIp) {
	this.calleeIp = calleeIp;
    }

    public String getCallerIp() {
	return callerIp;
    }

    public void setCallerIp(String callerIp) {
	this.callerIp = callerIp;
    }

    public float getLoss() {
	return loss;
    }

    public void setLoss(float loss) {
	this.loss = loss;
    }

    public int getConnectTime() {
	return connectTime;
    }

    public void setConnectTime(int connectTime) {
	this.connectTime = connectTime;
    }

    /**
     * Boolean accessors use the get prefix rather than is.
     */
    public boolean getCallSuccess() {
	return callSuccess;
    }

    public void setCallSuccess(boolean callSuccess) {
	this.callSuccess = callSuccess;
    }

    public boolean getCallLost() {
	return callLost;
    }

    public void setCallLost(boolean callLost) {
	this.callLost = callLost;
    }

    public int getSIPCode() {
	return SIPCode;
    }

    public void setSIPCode(int sIPCode) {
	SIPCode = sIPCode;
    }
    
    
    public int getSendPackages() {
	return sendPackages;
    }
    public void setSendPackages(int sendPackages) {
	this.sendPackages = sendPackages;
    }
    public int getLostPackages() {
	return lostPackages;
    }
    public void setLostPackages(int lostPackages) {
	this.lostPackages = lostPackages;
    }
    public int getMaxDelay() {
	return maxDelay;
    }
    public void setMaxDelay(int maxDelay) {
	this.maxDelay = maxDelay;
    }
    public int getMinDelay() {
	return minDelay;
    }
    public void setMinDelay(int minDelay) {
	this.minDelay = minDelay;
    }
    public int getAvgDelay() {
	return avgDelay;
    }
    public void setAvgDelay(int avgDelay) {
	this.avgDelay = avgDelay;
    }
    public int getSTDDelay() {
	return STDDelay;
    }
    public void setSTDDelay(int sTDDelay) {
	STDDelay = sTDDelay;
    }
    public int getAvgPackageDelayVaration() {
	return avgPackageDelayVaration;
    }
    public void setAvgPackageDelayVaration(int avgPackageDelayVaration) {
	this.avgPackageDelayVaration = avgPackageDelayVaration;
    }
    public int getMaxPackageDelayVaration() {
	return maxPackageDelayVaration;
    }
    public void setMaxPackageDelayVaration(int maxPackageDelayVaration) {
	this.maxPackageDelayVaration = maxPackageDelayVaration;
    }
    public int getMinPackageDelayVaration() {
	return minPackageDelayVaration;
    }
    public void setMinPackageDelayVaration(int minPackageDelayVaration) {
	this.minPackageDelayVaration = minPackageDelayVaration;
    }
    public int getSTDPackageDelayVaration() {
	return STDPackageDelayVaration;
    }
    public void setSTDPackageDelayVaration(int sTDPackageDelayVaration) {
	STDPackageDelayVaration = sTDPackageDelayVaration;
    }
    public int getThroughput() {
        return throughput;
    }
    public void setThroughput(int throughput) {
        this.throughput = throughput;
    }

}
