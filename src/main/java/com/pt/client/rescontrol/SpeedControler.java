/*
 * Stores a maximum speed, given at construction, behind a synchronized control hook.
 */
package com.pt.client.rescontrol;

//对带宽进行控制
public class SpeedControler {
	int maxSpeed;
	
	public SpeedControler(int maxSpeed){
		this.maxSpeed=maxSpeed;
	}
	public synchronized void onControl(int data){
	}

}
