package com.pt.client.task.action;

import static com.pt.client.task.action.NTPeerProbeActionsTest.get;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.hongganju.communication.data.peerTask.nt.NTVOIPTask;
import com.pt.client.ClientInfoFromServer;
import com.pt.nt.probe.NTProbeManager;

/**
 * VOIP tasks from a probe in netns ntv1 (10.213.0.1) to a probe in netns ntv2 (10.213.0.2) that
 * answers, and to 10.213.0.9, also ntv2's, where no phone answers. Needs root and iproute2.
 */
public class NTVOIPActionTest {

	/** The caller probe, started by the test in ntv1: one VOIP task to args[0], its report on one line. */
	public static void main(String[] args) throws Exception {
		NTProbeManager.getInstance().start();
		NTVOIPAction action = new NTVOIPAction(NTPeerProbeActionsTest.task(new NTVOIPTask(), NTRouteActionsTest.l(args[0]), "callTime", 4),
				new ClientInfoFromServer());
		action.proceed();
		// The order of these names fixes the indexes the test reads: [1] ip, [2] testResult, [3]
		// callLost, [4] connectTime, [5] sendPackage, [6] lostPackage, [7] loss, [8] avgDelay.
		String line = "VOIP";
		for (String f : "targetPeerIp testResult callLost connectTime sendPackage lostPackage loss avgDelay".split(" "))
			line += " " + get(action.getResp().get(0), f);
		System.out.println(line);
		// Ends the JVM here; the parent's waitFor returns only once this process exits.
		System.exit(0);
	}

	static int sh(String cmd) throws Exception {
		// The command is split on single spaces, so no argument may contain a space. Returns the
		// exit code; output goes to this JVM's streams.
		return new ProcessBuilder(cmd.split(" ")).inheritIO().start().waitFor();
	}

	/** Starts a JVM in netns ns whose working directory holds a conf/peers.xml for address ip. */
	static Process probe(String ns, String ip, List<File> dirs, String... main) throws Exception {
		File dir = Files.createTempDirectory(ns).toFile();
		dirs.add(dir);
		new File(dir, "conf").mkdir();
		Files.writeString(new File(dir, "conf/peers.xml").toPath(),
				Files.readString(new File("conf/peers.xml").toPath()).replace("127.0.0.1", ip));
		// The hosts file path is made absolute because the child runs in another working
		// directory.
		List<String> cmd = new ArrayList<String>(List.of("ip", "netns", "exec", ns,
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Djdk.net.hosts.file=" + new File("conf/hosts").getAbsolutePath()));
		cmd.addAll(List.of(main));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt")).start();
	}

	static String out(List<File> dirs, int i) throws Exception {
		return Files.readString(new File(dirs.get(i), "out.txt").toPath());
	}

	@Test(timeout = 300000)
	public void callAnsweredAndNotAnswered() throws Exception {
		List<File> dirs = new ArrayList<File>();
		List<Process> procs = new ArrayList<Process>();
		try {
			// Removes namespaces left from an earlier run. The exit codes are ignored because they
			// may not exist.
			sh("ip netns del ntv1");
			sh("ip netns del ntv2");
			// The exit codes are summed, so any nonzero code fails the setup.
			assertEquals(0, sh("ip netns add ntv1") + sh("ip netns add ntv2")
					+ sh("ip link add ntv1e netns ntv1 type veth peer name ntv2e netns ntv2"));
			for (int i = 1; i <= 2; i++)
				assertEquals(0, sh("ip -n ntv" + i + " addr add 10.213.0." + i + "/24 dev ntv" + i + "e")
						+ sh("ip -n ntv" + i + " link set ntv" + i + "e up") + sh("ip -n ntv" + i + " link set lo up"));
			// 10.213.0.9 is ntv2's too, but its phone answers on 10.213.0.2 only
			assertEquals(0, sh("ip -n ntv2 addr add 10.213.0.9/24 dev ntv2e"));
			procs.add(probe("ntv2", "10.213.0.2", dirs, NTProbeManager.class.getName()));
			// Polls up to 300 × 100 ms = 30 s for the ready line. It does not fail by itself if
			// the line never appears.
			for (int i = 0; i < 300 && !out(dirs, 0).contains("H sip phone OK."); i++)
				Thread.sleep(100);
			// a caller JVM per call: peers 0.5.4 sends a phone's SIP requests to the first peer it called
			Map<String, String[]> reports = new HashMap<String, String[]>();
			for (String target : new String[] { "10.213.0.2", "10.213.0.9" }) {
				procs.add(probe("ntv1", "10.213.0.1", dirs, getClass().getName(), target));
				assertTrue(procs.get(procs.size() - 1).waitFor(150, TimeUnit.SECONDS));
				// Reports are keyed by the target ip in field [1].
				for (String line : out(dirs, dirs.size() - 1).split("\n"))
					if (line.startsWith("VOIP "))
						reports.put(line.split(" ")[1], line.split(" "));
			}
			String[] r = reports.get("10.213.0.2");
			assertEquals("0", r[2]); // success
			assertEquals("0", r[3]); // call not lost
			assertTrue(Integer.parseInt(r[4]) > 0 && Integer.parseInt(r[4]) < 5000); // connect ms
			// A 4 s call at one packet per 20 ms is at most 200 packets. More than 100 allows for
			// a slow start.
			assertTrue(Integer.parseInt(r[5]) > 100 && Integer.parseInt(r[5]) <= 200); // 20 ms packets over the task's 4 s call
			assertEquals("0", r[6]);
			assertEquals("0.0", r[7]);
			assertTrue(Float.parseFloat(r[8]) >= 0 && Float.parseFloat(r[8]) < 100);
			r = reports.get("10.213.0.9");
			assertEquals("1", r[2]); // failed
			assertEquals("1", r[3]); // call lost
		} finally {
			// The processes are killed before the namespaces are deleted. Reverse path order
			// deletes files before the directories that hold them.
			for (Process p : procs)
				p.destroyForcibly().waitFor();
			sh("ip netns del ntv1");
			sh("ip netns del ntv2");
			for (File d : dirs)
				Files.walk(d.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
