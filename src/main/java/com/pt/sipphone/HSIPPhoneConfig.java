/*
 * Process-wide settings; pickupDelay is in milliseconds, and only values above zero delay
 * answering.
 */
package com.pt.sipphone;

public class HSIPPhoneConfig {
	
	public static String localPeerId;
	public static String localIP;
	public static long pickupDelay = -1;
	public static boolean playSound = false;
	
	
	
}
