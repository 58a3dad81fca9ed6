/*
 * Declares no fields; only NTTaskBase's testTime and the identity fields apply.
 */
package com.hongganju.communication.data.peerTask.nt;

public class NTDHCPTask extends NTTaskBase {
	private static final long serialVersionUID = 1L;
}
