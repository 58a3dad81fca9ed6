/*
 * Runs the DHCP action in a child JVM inside a client network namespace, joined by a veth pair to
 * a server namespace. Each test either starts dnsmasq there or leaves it empty. Class setup builds
 * the namespaces and teardown deletes them. dhcpTask launches main through ip netns exec and
 * returns everything the child printed, including a line listing every report field. Tests check
 * the result code and fields in that text.
 */
package com.pt.client.task.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hongganju.communication.data.peerTask.nt.NTDHCPTask;
import com.hongganju.communication.data.reportData.nt.NTDHCPReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DHCP task against dnsmasq (Debian dnsmasq-base) in netns ptdhcp-s (10.214.0.1), joined by a veth pair
 * to netns ptdhcp-c where the action runs in a child JVM (it binds UDP 68). Needs root.
 */
public class NTDHCPActionTest {

	/**
	 * Waits at most 10 s and ignores the exit status, so a failed command, such as deleting a
	 * namespace that does not exist, does not stop setup.
	 */
	static void run(String... cmd) throws Exception {
		new ProcessBuilder(cmd).inheritIO().start().waitFor(10, TimeUnit.SECONDS);
	}

	@BeforeClass
	public static void netns() throws Exception {
		// Cleaning up first removes namespaces left over from an earlier aborted run before they
		// are created again.
		cleanup();
		run("ip", "netns", "add", "ptdhcp-s");
		run("ip", "netns", "add", "ptdhcp-c");
		// Creates the veth pair with one end placed directly in each namespace.
		run("ip", "link", "add", "vs", "netns", "ptdhcp-s", "type", "veth", "peer", "name", "vc", "netns", "ptdhcp-c");
		run("ip", "-n", "ptdhcp-s", "addr", "add", "10.214.0.1/24", "dev", "vs");
		run("ip", "-n", "ptdhcp-s", "link", "set", "vs", "up");
		run("ip", "-n", "ptdhcp-c", "link", "set", "vc", "up");
		// The client end has no address, so a host route for the broadcast address sends DHCP
		// broadcasts out through vc.
		run("ip", "-n", "ptdhcp-c", "route", "add", "255.255.255.255", "dev", "vc");
	}

	@AfterClass
	public static void cleanup() throws Exception {
		run("ip", "netns", "del", "ptdhcp-s");
		run("ip", "netns", "del", "ptdhcp-c");
	}

	/** Runs one DHCP task in netns ptdhcp-c (main below); returns its output with the REPORT line. */
	static String dhcpTask(String... args) throws Exception {
		// The arguments are joined into one string, so main always receives exactly one argument,
		// which is empty when none were given.
		Process p = new ProcessBuilder("ip", "netns", "exec", "ptdhcp-c",
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				NTDHCPActionTest.class.getName(), String.join(" ", args)).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	/** With the argument "port68-taken", another socket holds UDP 68 first. */
	public static void main(String[] args) throws Exception {
		// Binding port 68 here, before the action starts, makes the action find the port already
		// taken.
		DatagramSocket holder = args[0].equals("port68-taken") ? new DatagramSocket(68) : null;
		NTDHCPAction action = new NTDHCPAction(new NTDHCPTask(), null);
		action.proceed();
		NTDHCPReportData r = action.getResp();
		StringBuilder s = new StringBuilder("REPORT testResult=" + r.getTestResult());
		// Appends every declared field of the report as a space-separated name=value pair, so the
		// tests can match a space-bounded name=value.
		for (Field f : NTDHCPReportData.class.getDeclaredFields()) {
			f.setAccessible(true);
			s.append(' ').append(f.getName()).append('=').append(f.get(r));
		}
		System.out.println(s);
		// System.exit ends the child even if other threads are still running.
		System.exit(0);
	}

	@Test
	public void getsAddressFromDnsmasq() throws Exception {
		// dnsmasq runs in the foreground in the server namespace with no config file, DNS off
		// (--port=0), a read-only lease file, a pool of hosts 50 to 99 with one-hour leases, and
		// no ping before offering.
		Process dnsmasq = new ProcessBuilder("ip", "netns", "exec", "ptdhcp-s", "dnsmasq", "--keep-in-foreground",
				"--conf-file=/dev/null", "--port=0", "--interface=vs", "--bind-interfaces", "--leasefile-ro",
				"--dhcp-range=10.214.0.50,10.214.0.99,255.255.255.0,1h", "--dhcp-option=6,10.214.0.1",
				"--dhcp-authoritative", "--no-ping").redirectOutput(new File("/dev/null")).start();
		try {
			// Half a second for dnsmasq to start listening before the client asks.
			Thread.sleep(500);
			String report = dhcpTask();
			assertTrue(report, report.contains("testResult=" + NTReportDataBase.TEST_SUCCESS + " "));
			// The regex accepts a last octet from 50 to 99, the pool's range.
			assertTrue(report, report.matches("(?s).* assignIP=10\\.214\\.0\\.([5-9]\\d) .*"));
			assertTrue(report, report.contains(" dhcpServerIP=10.214.0.1 "));
		} finally {
			dnsmasq.destroy();
			dnsmasq.waitFor();
		}
	}

	@Test
	public void timesOutWithoutServer() throws Exception {
		// With no server running, the task must report a timeout and leave assignIP null.
		String report = dhcpTask();
		assertTrue(report, report.contains("testResult=" + NTReportDataBase.TEST_TIMEOUT + " "));
		assertTrue(report, report.contains(" assignIP=null "));
	}

	/**
	 * The 60 s cap makes a hang fail the test instead of blocking the run.
	 */
	@Test(timeout = 60000)
	public void portTakenStillReports() throws Exception {
		String report = dhcpTask("port68-taken");
		assertTrue(report, report.contains("testResult=" + NTReportDataBase.TEST_TIMEOUT + " "));
	}
}
