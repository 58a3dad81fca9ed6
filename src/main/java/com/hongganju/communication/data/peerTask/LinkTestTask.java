/*
 * Declares no fields, so a link test carries exactly NetTestTask's parameters.
 */
package com.hongganju.communication.data.peerTask;

public class LinkTestTask extends NetTestTask {
	private static final long serialVersionUID = 1L;
}
