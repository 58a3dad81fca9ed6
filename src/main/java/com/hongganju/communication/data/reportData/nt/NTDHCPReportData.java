/*
 * Records one DHCP test on top of the shared NT result fields: the addresses handed out, and the
 * offer, ack and total times.
 */
package com.hongganju.communication.data.reportData.nt;

public class NTDHCPReportData extends NTReportDataBase {
	private static final long serialVersionUID = 1L;
	private String assignIP;
	private String dhcpServerIP;
	private String dnsServerIP;
	private String gatewayIP;
	private String subnetMask;
	/**
	 * The times are boxed Integers, so null means the setter was never called, unlike a primitive
	 * zero.
	 */
	private Integer offerTime;
	private Integer ackTime;
	private Integer totalTime;

	public void setAssignIP(String assignIP) {
		this.assignIP = assignIP;
	}

	public void setDhcpServerIP(String dhcpServerIP) {
		this.dhcpServerIP = dhcpServerIP;
	}

	public void setDnsServerIP(String dnsServerIP) {
		this.dnsServerIP = dnsServerIP;
	}

	public void setGatewayIP(String gatewayIP) {
		this.gatewayIP = gatewayIP;
	}

	public void setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
	}

	public void setOfferTime(Integer offerTime) {
		this.offerTime = offerTime;
	}

	public void setAckTime(Integer ackTime) {
		this.ackTime = ackTime;
	}

	public void setTotalTime(Integer totalTime) {
		this.totalTime = totalTime;
	}
}
