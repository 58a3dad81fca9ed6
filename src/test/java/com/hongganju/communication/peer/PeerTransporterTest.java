package com.hongganju.communication.peer;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.hongganju.communication.data.Ack;
import com.hongganju.communication.data.KeepAliveReq;
import com.hongganju.communication.data.RecvCommand;
import com.hongganju.communication.data.RegistReq;
import com.hongganju.communication.data.RegistRes;
import com.hongganju.communication.data.peerTask.PeerNewTask;
import com.hongganju.communication.data.peerTask.nt.NTPingTask;
import com.hongganju.communication.data.reportData.nt.NTPingReportData;
import com.pt.stub.TaskServerStub;

public class PeerTransporterTest {

	@Test
	public void registHeartbeatAndResultReachTheServer() throws Exception {
		File f = File.createTempFile("tasks", ".json");
		Files.write(f.toPath(), ("[{\"class\":\"NTPingTask\",\"type\":\"NT01\",\"properties\":"
				+ "{\"packageNumber\":3,\"targetPeerIps\":[\"127.0.0.1\"]}}]").getBytes());
		TaskServerStub server = TaskServerStub.start("--port", "0", "--tasks", f.getPath(), "--area", "120000");
		try {
			String base = "http://127.0.0.1:" + server.getPort();
			RegistRes res = new PeerTransporter("127.0.0.1", server.getPort(), base + "/reg").sendRegist(new RegistReq());
			assertEquals(RegistRes.RET_OK, res.getResult());
			assertEquals("120000", res.getAreaID());
			assertEquals("1", res.getIspID());
			assertEquals("127.0.0.2", res.getPeerIp());

			RecvCommand cmd = new PeerTransporter("127.0.0.1", server.getPort(), base + "/ask").sendKeepAlive(new KeepAliveReq());
			assertEquals(2, cmd.getType());
			PeerNewTask t = ((List<PeerNewTask>) cmd.getCommand()).get(0);
			assertEquals("NT01", t.getType());
			NTPingTask ping = (NTPingTask) t.getTask();
			assertEquals(Integer.valueOf(3), ping.getPackageNumber());
			assertEquals("127.0.0.1", ping.getTargetPeerIps().get(0));

			NTPingReportData report = new NTPingReportData();
			report.setTargetPeerIp("127.0.0.1");
			Ack ack = new PeerTransporter("127.0.0.1", server.getPort(), base + "/send").sendNTPingTestResult(report);
			assertEquals("10", ack.getResult());
			assertSame(NTPingReportData.class, server.getResults().get(0).getClass());
		} finally {
			server.stop();
			f.delete();
		}
	}

	@Test(expected = java.io.IOException.class)
	public void unreachableServerThrows() throws Exception {
		TaskServerStub server = TaskServerStub.start("--port", "0");
		int port = server.getPort();
		server.stop();
		new PeerTransporter("127.0.0.1", port, "http://127.0.0.1:" + port + "/ask").sendKeepAlive(new KeepAliveReq());
	}
}
