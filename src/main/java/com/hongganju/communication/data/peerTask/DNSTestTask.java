/*
 * Adds no fields: it reuses NetTestTask's parameters under a distinct type.
 */
package com.hongganju.communication.data.peerTask;

public class DNSTestTask extends NetTestTask {
	private static final long serialVersionUID = 1L;
}
