package com.pt.client.task;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lotusroots.algorithms.io.FileSystemUtil;

import org.apache.log4j.Logger;
import org.junit.Test;

import com.pt.client.ClientInfoFromServer;
import com.pt.client.ServerConnection;
import com.pt.client.conf.LocalConf;
import com.pt.stub.TaskServerStub;
import com.pt.upgrade.Upgrader;

/**
 * The update a heartbeat orders, through AskForTasks in a child JVM (its update thread ends with
 * System.exit) whose working directory is a test install; update.sh there is the project's, waiting 1 s.
 */
public class AskForTasksUpdateTest {

	/** The child: the agent's heartbeat loop against the stand-in at args[0]. */
	public static void main(String[] args) throws Exception {
		// A peer id and a one-second ask interval make heartbeats frequent enough for the tests'
		// timeouts.
		LocalConf conf = new LocalConf();
		conf.setPeerId("p1");
		conf.setAskInterval(1);
		String u = args[0];
		// All server URLs are the same stub path; run blocks, so the child ends only through the
		// update's exit or by being killed.
		new AskForTasks(new ServerConnection(u, u, u, u, u, u, u, u), conf, new ClientInfoFromServer()).run();
	}

	@Test
	public void updateIsDownloadedCheckedUnzippedAndStarted() throws Exception {
		File inst = install();
		// Port 0 gives the stub a free port, which agent() reads through getPort.
		TaskServerStub server = TaskServerStub.start("--port", "0", "--update", inst + ".zip");
		Process agent = agent(inst, server);
		try {
			// The child must end on its own within 60 s, with exit status 0.
			assertTrue(agent.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, agent.exitValue());
			File started = new File(inst, "started");
			// start.sh runs after the child has exited, so its marker file is polled for up to 30
			// s.
			for (int i = 0; i < 150 && !started.exists(); i++)
				Thread.sleep(200);
			assertTrue("start.sh run", started.exists());
			assertEquals("new", new String(Files.readAllBytes(new File(inst, "conf/new.txt").toPath())));
			assertTrue(new File(inst, "log/update.log").exists());
		} finally {
			stop(agent, server, inst);
		}
	}

	@Test
	public void wrongMd5IsRefused() throws Exception {
		File inst = install();
		TaskServerStub server = TaskServerStub.start("--port", "0", "--update", inst + ".zip",
				"--update-md5", "00000000000000000000000000000000");
		Process agent = agent(inst, server);
		try {
			// Waits up to 30 s for the downloaded zip, then 3 s more so any unpacking would have
			// happened before the checks.
			File zip = new File(inst, "tmp/up.zip");
			for (int i = 0; i < 150 && !zip.exists(); i++)
				Thread.sleep(200);
			Thread.sleep(3000);
			// tmp must hold only the zip, meaning nothing was unpacked beside it.
			assertArrayEquals(new String[] { "up.zip" }, new File(inst, "tmp").list());
			// The passing update writes log/update.log, so a missing log directory shows the
			// update step never started.
			assertFalse(new File(inst, "log").exists());
			assertTrue(agent.isAlive());
		} finally {
			stop(agent, server, inst);
		}
	}

	/** lib with the updater and log4j, the project's update.sh, a start.sh that leaves a mark; the update zip beside it. */
	static File install() throws Exception {
		File inst = Files.createTempDirectory("inst").toFile();
		new File(inst, "lib").mkdir();
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(inst, "lib/upgrader.jar")));
		z.putNextEntry(new ZipEntry("com/pt/upgrade/Upgrader.class"));
		// The Upgrader class is copied from the test class path into lib/upgrader.jar, so the
		// install carries the updater it runs.
		z.write(Upgrader.class.getResourceAsStream("Upgrader.class").readAllBytes());
		z.close();
		// The log4j jar is copied from wherever the Logger class was loaded.
		Files.copy(Paths.get(Logger.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
				inst.toPath().resolve("lib/log4j.jar"));
		// The project's update.sh, with its -w 30 option cut to -w 1 so the test does not wait as
		// long.
		Files.writeString(inst.toPath().resolve("update.sh"), Files.readString(Paths.get("update.sh")).replace("-w 30", "-w 1"));
		Files.writeString(inst.toPath().resolve("start.sh"), "#!/bin/sh\ntouch started\n");
		new File(inst, "update.sh").setExecutable(true);
		new File(inst, "start.sh").setExecutable(true);
		// The update zip sits beside the install as inst + ".zip" and holds a single file,
		// conf/new.txt, containing new.
		z = new ZipOutputStream(new FileOutputStream(inst + ".zip"));
		z.putNextEntry(new ZipEntry("conf/new.txt"));
		z.write("new".getBytes());
		z.close();
		return inst;
	}

	static Process agent(File inst, TaskServerStub server) throws Exception {
		String cp = "";
		// Class path entries are made absolute because the child's working directory is the
		// install, not the project.
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			cp += new File(e).getAbsolutePath() + File.pathSeparator;
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
				AskForTasksUpdateTest.class.getName(), "http://127.0.0.1:" + server.getPort() + "/ask")
				.directory(inst).redirectErrorStream(true).redirectOutput(new File(inst + ".log")).start();
	}

	static void stop(Process agent, TaskServerStub server, File inst) throws Exception {
		// The child is killed and waited for before the directory is deleted, so it can no longer
		// write into it.
		agent.destroyForcibly().waitFor();
		server.stop();
		FileSystemUtil.deleteChildren(inst.getPath());
		inst.delete();
		new File(inst + ".zip").delete();
		new File(inst + ".log").delete();
	}
}
