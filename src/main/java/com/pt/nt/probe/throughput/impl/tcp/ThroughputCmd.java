package com.pt.nt.probe.throughput.impl.tcp;

/**
 * Throughput query sent over the inner socket, e.g. {"id":12,"cmd":"get"} or "remove".
 */
public class ThroughputCmd {
	/**
	 * Boxed, so an absent id stays null instead of 0.
	 */
	private Integer id;
	private String cmd;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
}
