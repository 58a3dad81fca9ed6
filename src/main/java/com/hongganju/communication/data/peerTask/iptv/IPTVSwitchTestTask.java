/*
 * Adds no fields, so it carries only TestTaskBase's identity fields.
 */
package com.hongganju.communication.data.peerTask.iptv;

import com.hongganju.communication.data.peerTask.TestTaskBase;

public class IPTVSwitchTestTask extends TestTaskBase {
	private static final long serialVersionUID = 1L;
}
