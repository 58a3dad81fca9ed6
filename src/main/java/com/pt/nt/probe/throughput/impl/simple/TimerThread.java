package com.pt.nt.probe.throughput.impl.simple;

/**
 * Ends a send run of SimpleUDPSender after the 15 seconds its rate is computed over.
 */
public class TimerThread extends Thread {
	private SimpleUDPSender sender;

	public TimerThread(SimpleUDPSender sender) {
		this.sender = sender;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(15000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// An interrupt ends the sleep early, and the sender is still stopped.
		sender.stop = true;
	}
}
