/*
 * Runs ping, traceroute and interconnect actions against loopback, plus their failure paths for a
 * bad package count and an address InetAddress rejects. It also holds the reflection helpers the
 * other action tests share. `f` reads or writes one field, `set` applies name-value pairs, and `l`
 * builds mutable lists for the task beans.
 */
package com.pt.client.task.action;

import static org.junit.Assert.*;

import com.hongganju.communication.data.peerTask.nt.NTInterconnectTask;
import com.hongganju.communication.data.peerTask.nt.NTPingTask;
import com.hongganju.communication.data.peerTask.nt.NTTraceRouteTask;
import com.hongganju.communication.data.reportData.nt.NTPingReportData;
import com.hongganju.communication.data.reportData.nt.NTTracerouteReportData;
import com.pt.client.ClientInfoFromServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Ping, TraceRoute and Interconnect tasks against 127.0.0.1 (Debian iputils-ping, traceroute). */
public class NTRouteActionsTest {

	/** Reads or writes bean fields by name: the beans have accessors only for what the code calls. */
	public static Object f(Object o, String name, Object... v) throws Exception {
		// The search starts at the runtime class and walks up the superclasses, stopping before
		// Object. A subclass field therefore hides a superclass field of the same name.
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field x : c.getDeclaredFields())
				if (x.getName().equals(name)) {
					x.setAccessible(true);
					// A value is written only if one is given; either way the field's current
					// value is returned.
					if (v.length > 0) x.set(o, v[0]);
					return x.get(o);
				}
		// This is reached when no class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}

	static <T> T set(T o, Object... nv) throws Exception {
		// Arguments are taken as name-value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < nv.length; i += 2)
			f(o, (String) nv[i], nv[i + 1]);
		return o;
	}

	static List<String> l(String... s) {
		// A copy is made because `Arrays.asList` is fixed-size, so the beans get lists they can
		// grow.
		return new ArrayList<String>(Arrays.asList(s));
	}

	/** Each target's peer id is its address. */
	static NTPingTask ping(int count, String... ips) throws Exception {
		return set(new NTPingTask(), "packageNumber", count, "packageSize", 56, "sendInternal", 20, "timeout", 1,
				"TTL", 64, "testTime", 5, "targetPeerIps", l(ips), "targetPeerIds", l(ips));
	}

	static NTTraceRouteTask trace(String ip) throws Exception {
		// Each hop sends 2 packets with a 500 ms timeout, up to 5 hops.
		return set(new NTTraceRouteTask(), "maxHops", 5, "packagePerHop", 2, "hopTimeout", 500,
				"packageIntervalPerHop", 0, "protocolType", 1, "dataLength", 100, "TOS", 0, "testTime", 10,
				"simplePathAlgorithm", true, "targetPeerIps", l(ip), "targetPeerIds", l("p1"));
	}

	@Test
	public void pingReportsCountsAndDelays() throws Exception {
		// two targets on one task object, each run on its own worker thread
		NTPingTask task = ping(3, "127.0.0.1", "127.0.0.3");
		NTPingTaskAction a = new NTPingTaskAction(task, new ClientInfoFromServer());
		a.proceed();
		assertEquals(2, a.getResp().size());
		for (NTPingReportData r : a.getResp()) {
			assertEquals(r.getErrorDescription(), 0, (int) r.getTestResult());
			assertEquals(3, f(r, "sendPackage"));
			assertEquals(3, f(r, "receivePackage"));
			assertEquals(0f, f(r, "avgLoss"));
			float min = (Float) f(r, "minDelay"), avg = (Float) f(r, "avgDelay"), max = (Float) f(r, "maxDelay");
			// A ping within loopback must stay under 100 ms.
			assertTrue(min >= 0 && min <= avg && avg <= max && max < 100);
			// The variation cannot exceed the spread between the fastest and slowest reply.
			assertTrue((Float) f(r, "avgDelayVaration") <= max - min);
			assertEquals(f(r, "targetPeerIp"), f(r, "targetPeerId"));
		}
		// After both runs on the shared task, its timeout still reads 1.
		assertEquals(1, (int) task.getTimeout());
	}

	@Test
	public void tracerouteListsTheHop() throws Exception {
		NTTracerouteAction a = new NTTracerouteAction(trace("127.0.0.1"), new ClientInfoFromServer());
		a.proceed();
		NTTracerouteReportData r = a.getResp().get(0);
		assertEquals(0, (int) r.getTestResult());
		// Loopback is reached in a single hop.
		assertEquals(1, (int) r.getHops());
		assertEquals("127.0.0.1", r.getTracerouteItems().get(0).getHostIP());
		// The one hop holds two delays, one per packet, matching `packagePerHop`.
		assertEquals(2, ((List<?>) f(r.getTracerouteItems().get(0), "delays")).size());
		assertEquals(0, (int) r.getLostPackage());
		assertTrue(r.getAvgDelay() >= 0 && r.getAvgDelay() < 100);
		assertEquals("p1", r.getTargetPeerId());
	}

	@Test
	public void interconnectCopiesTheTraceroute() throws Exception {
		NTInterconnectTask task = set(new NTInterconnectTask(), "targetIp", "127.0.0.1", "routerType", "CT-CU");
		NTInterconnectAction a = new NTInterconnectAction(task, new ClientInfoFromServer());
		a.proceed();
		assertEquals(0, (int) a.getResp().getTestResult());
		assertEquals(1, f(a.getResp(), "hops"));
		assertEquals(0f, f(a.getResp(), "avgLoss"));
		// The router type is copied from the task into the report unchanged.
		assertEquals("CT-CU", f(a.getResp(), "routerType"));
		assertEquals("127.0.0.1", f(a.getResp(), "targetPeerIp"));
	}

	@Test
	public void badTaskAndUnresolvableHostFail() throws Exception {
		// A package count of 0 is rejected before any ping, with a message naming PackageNumber.
		NTPingTaskAction a = new NTPingTaskAction(ping(0, "127.0.0.1"), new ClientInfoFromServer());
		a.proceed();
		assertEquals(1, (int) a.getResp().get(0).getTestResult());
		assertTrue(a.getResp().get(0).getErrorDescription().contains("PackageNumber"));
		// an invalid literal fails in InetAddress itself, with no DNS query; the task keeps its seconds
		NTPingTask task = ping(3, "[no.such.host");
		a = new NTPingTaskAction(task, new ClientInfoFromServer());
		a.proceed();
		assertTrue(a.getResp().get(0).getErrorDescription().contains("is unkown address"));
		assertEquals(1, (int) task.getTimeout());
		NTTracerouteAction t = new NTTracerouteAction(trace("[no.such.host"), new ClientInfoFromServer());
		t.proceed();
		assertEquals(1, (int) t.getResp().get(0).getTestResult());
		assertTrue(t.getResp().get(0).getErrorDescription().contains("is unkown address"));
	}
}
