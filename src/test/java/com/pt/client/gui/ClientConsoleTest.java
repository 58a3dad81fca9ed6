package com.pt.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.hongganju.communication.data.reportData.nt.NTPingReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.client.conf.Status;
import com.pt.stub.TaskServerStub;

/** The agent as started: register, heartbeat, one task, its result at the task server, conf/status written. */
public class ClientConsoleTest {

	@Test
	public void agentRoundTrip() throws Exception {
		File tasks = File.createTempFile("tasks", ".json");
		Files.write(tasks.toPath(), ("[{\"class\":\"NTPingTask\",\"type\":\"NT01\",\"properties\":{\"packageNumber\":4,"
				+ "\"packageSize\":56,\"sendInternal\":20,\"TTL\":64,\"timeout\":1,\"testTime\":5,"
				+ "\"targetPeerIps\":[\"127.0.0.1\"],\"targetPeerIds\":[\"p1\"],\"taskInstanceID\":\"i1\"}}]").getBytes());
		new File("conf/status").delete();
		TaskServerStub server = TaskServerStub.start("--port", "8080", "--tasks", tasks.getPath());
		try {
			Thread agent = new Thread(() -> { try { ClientConsole.main(new String[0]); } catch (Exception e) { e.printStackTrace(); } });
			agent.setDaemon(true);
			agent.start();
			for (int i = 0; i < 120 && server.getResults().isEmpty(); i++)
				Thread.sleep(1000);
			NTPingReportData r = (NTPingReportData) server.getResults().get(0);
			assertEquals("127.0.0.1", ((java.util.Map<?, ?>) TaskServerStub.toJson(r)).get("targetPeerIp"));
			assertEquals(Integer.valueOf(NTReportDataBase.TEST_SUCCESS), r.getTestResult());
			Thread.sleep(1000);
			Status st = Status.read("conf/status");
			assertEquals("probe", st.getValue(Status.PROP_USER));
			assertEquals(1, st.getIntValue(Status.PROP_ASK_TASK_COUNT));
			assertEquals(1, st.getIntValue(Status.PROP_SENT_TASK_COUNT));
			assertTrue(st.getValue(Status.PROP_LOGIN_TIME) != null);
		} finally {
			server.stop();
			tasks.delete();
			new File("conf/status").delete();
		}
	}
}
