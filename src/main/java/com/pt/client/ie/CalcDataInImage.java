/*
 * Samples pixels from a native device context over time to tell when a drawn image first changes
 * and when it has settled. Each addImageSnapShot call stores a grid of pixel values with a
 * millisecond timestamp. It returns true exactly once: on the first snapshot, after the first one,
 * that differs from the first. getImageFullDataTime then picks a settled snapshot by comparing
 * every snapshot against the first and the latest, and caches that snapshot's time.
 */
package com.pt.client.ie;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.internal.win32.OS;

public class CalcDataInImage {

	List<int[]> sampleData = new ArrayList<int[]>();
	List<Long> sampleTimePoint = new ArrayList<Long>();
	long beginDataTime = 0;
	long fullDataTime = 0;
	
	public boolean addImageSnapShot(int hdc,int width,int height) {
		// Only the top-left 90% of the area is sampled; for example 800x600 becomes 720x540.
		width = width*9/10;
		height = height*9/10;
		
		long now = System.nanoTime()/1000000;
		// Once 30 seconds have passed since the first snapshot, later snapshots are not stored and
		// the call returns false.
		if(sampleTimePoint.size()>0 && now-sampleTimePoint.get(0)>30000)
		{
			return false;
		}
		
		// sample a grid of at most 40 x 30 pixels
		int wstep = (width+38)/40;
		int hstep = (height+28)/30;
		int[] data = new int[1200];
		int pos = 0;
		for(int x=1;x<width;x+=wstep) 
		{
			for(int y=1;y<height;y+=hstep)
			{
				data[pos++] = OS.GetPixel(hdc,x,y);
			}
		}

		sampleData.add(data);
		sampleTimePoint.add(now);
		// The begin time is set only once, so later changes never move it.
		if(
				beginDataTime<=0
				&& sampleData.size()>1
				&& _hasData()) 
		{
			beginDataTime = now;
			return true;					
		}
		return false;
	}
	
	public long getImageBeginHasDataTime() {
		return beginDataTime;
	}

	public long getImageFullDataTime() {
		// The result is 0 until a begin time exists. After the first computation it is cached, so
		// snapshots added later do not change it.
		if(beginDataTime<=0) return 0;
		if(fullDataTime<=0) 
		{
			int idx = _getFullDataIndex();
			fullDataTime = sampleTimePoint.get(idx);
		}
		return fullDataTime;
	}
	
	private boolean _hasData() 
	{
		if(sampleData.size()>1)
		{
			int [] d1 = sampleData.get(0);
			int []d2 = sampleData.get(sampleData.size()-1);		
			for(int idx=0;idx<d1.length;idx++) 
			{
				if(d1[idx]!=d2[idx]) return true;
			}
			return false;
		}
		return false;
	}

	private int _getFullDataIndex()
	{
		int [] d1 = sampleData.get(0);
		int []d2 = sampleData.get(sampleData.size()-1);
		// maxDiffer counts the pixels in which the latest snapshot differs from the first.
		int maxDiffer = 0;
		for(int idx=0;idx<d1.length;idx++) 
		{
			if(d1[idx]!=d2[idx]) maxDiffer++;
		}	
		for(int idx=1;idx<sampleData.size();idx++) 
		{
			int differ = 0;
			int []d = sampleData.get(idx);
			for(int pos=0;pos<d1.length;pos++)
			{
				if(d1[pos]!=d[pos]) differ++;
			}
			if(differ>0)
			{
				// The first snapshot whose changed-pixel count is within 10% of the latest one is
				// chosen. For example, if the latest differs in 200 pixels, the first snapshot
				// differing in 180 to 220 pixels wins.
				if(100*Math.abs(maxDiffer-differ)<=10*maxDiffer) return idx;
			}
		}
		return sampleData.size()-1;
	}
}
