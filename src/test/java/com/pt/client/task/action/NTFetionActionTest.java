package com.pt.client.task.action;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hongganju.communication.data.peerTask.nt.NTFetionTask;
import com.hongganju.communication.data.reportData.nt.NTFetionReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.nt.probe.fetion.FetionAgent;
import com.pt.nt.probe.fetion.data.Contact;
import com.pt.nt.probe.fetion.data.Group;
import com.pt.stub.FetionServerStub;

/** Fetion task against the stand-in on 127.0.0.1:80 (f.10086.cn through -Djdk.net.hosts.file=conf/hosts; port 80 needs root). */
public class NTFetionActionTest {

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own stub on
	 * port 80.
	 */
	FetionServerStub server = new FetionServerStub(80);

	static NTFetionReportData run(String password) throws Exception {
		NTFetionTask task = new NTFetionTask();
		NTMsnActionTest.field(task, "senderPhone", "13800000001");
		NTMsnActionTest.field(task, "senderPassword", password);
		NTMsnActionTest.field(task, "receiverPhone", "13800000002");
		NTMsnActionTest.field(task, "content", "hello 2");
		NTMsnActionTest.field(task, "sendContent", 1);
		NTFetionAction action = new NTFetionAction(task, null);
		action.proceed();
		return action.getResp();
	}

	/**
	 * Returns the named field's value as an int through NTMsnActionTest.field called with null.
	 */
	static int time(NTFetionReportData r, String name) throws Exception {
		return (Integer) NTMsnActionTest.field(r, name, null);
	}

	@Before
	public void start() throws Exception {
		// Each account lists the other, so a message between them goes to a known contact.
		server.addAccount("13800000001", "p1", "13800000002");
		server.addAccount("13800000002", "p2", "13800000001");
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void messageIsSent() throws Exception {
		NTFetionReportData r = run("p1");
		assertEquals(null, r.getErrorDescription());
		assertEquals(NTReportDataBase.TEST_SUCCESS, (int) r.getTestResult());
		assertTrue(time(r, "connectime") > 0 && time(r, "loginTime") > 0);
		assertTrue(time(r, "downloadFriendsTime") > 0 && time(r, "sendMsgTime") > 0);
		// The total time must be at least the sum of the login, friend-download and send phases.
		assertTrue(time(r, "totalTime") >= time(r, "loginTime") + time(r, "downloadFriendsTime") + time(r, "sendMsgTime"));
		assertTrue(((String) NTMsnActionTest.field(r, "debugInfo", null)).contains("sent to 13800000002"));
		// The receiver must have exactly the one message content.
		assertEquals("[hello 2]", server.received("13800000002").toString());
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		NTFetionReportData r = run("bad");
		assertEquals(NTReportDataBase.TEST_FAIL, (int) r.getTestResult());
		assertEquals("username/password error", r.getErrorDescription());
		// A failed login must deliver nothing to the receiver.
		assertTrue(server.received("13800000002").isEmpty());
	}

	@Test
	public void agentKeepsItsFailure() throws Exception {
		// FetionAgent is called directly to check that its failure state stays set after runTest.
		FetionAgent agent = new FetionAgent("13800000001", "bad");
		agent.runTest("13800000002", "hello 2", 1);
		assertEquals(NTReportDataBase.TEST_FAIL, agent.sccess);
		agent = new FetionAgent("13800000001", "p1");
		// A number that is not in the sender's contact list fails with a message naming it.
		agent.runTest("13800000009", "hello 9", 1);
		assertEquals("13800000009 is not your friend", agent.errMessage);
		assertEquals(NTReportDataBase.TEST_FAIL, agent.sccess);
	}

	@Test
	public void nullContactListIsEmpty() {
		// A JSON null contact list decodes to an empty list for both contacts and groups.
		assertTrue(Contact.decode("{\"contacts\":null}").isEmpty());
		assertTrue(Group.decode("{\"contacts\":null}").isEmpty());
	}
}
