/*
 * Tests the MSN task end to end against a local MSN server on port 1863. Each test gets a fresh
 * server with two accounts, alice and bob, and bob stays logged in through a real messenger
 * client. `run` sets the task's fields by reflection, then runs the action as alice, and the
 * report fields are checked afterwards. The three cases are a delivered message, a rejected
 * password, and a server that accepts connections but never answers.
 */
package com.pt.client.task.action;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.sf.jml.MsnMessenger;
import net.sf.jml.event.MsnAdapter;
import net.sf.jml.impl.MsnMessengerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hongganju.communication.data.peerTask.nt.NTMSNTask;
import com.hongganju.communication.data.reportData.nt.NTMSNReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.pt.stub.MsnServerStub;

/** MSN task against the stand-in on 127.0.0.1:1863 (messenger.hotmail.com through -Djdk.net.hosts.file=conf/hosts). */
public class NTMsnActionTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own server on 1863 and frees
	 * it in `stop`.
	 */
	MsnServerStub server = new MsnServerStub(1863);
	MsnMessenger receiver;

	/**
	 * A null value means a read, so this helper can never write null into a field.
	 */
	static Object field(Object o, String name, Object value) throws Exception {
		return value != null ? NTRouteActionsTest.f(o, name, value) : NTRouteActionsTest.f(o, name);
	}

	/**
	 * The report is read right after `proceed`, so this relies on `proceed` finishing the whole
	 * login and send before it returns.
	 */
	static NTMSNReportData run(String password) throws Exception {
		NTMSNTask task = new NTMSNTask();
		field(task, "senderEmail", "alice@test.org");
		field(task, "senderPassword", password);
		field(task, "receiverEmail", "bob@test.org");
		field(task, "content", "hello bob");
		field(task, "sendContent", 1);
		// The client info is passed as null here, unlike the other action tests.
		NTMsnAction action = new NTMsnAction(task, null);
		action.proceed();
		return action.getResp();
	}

	@Before
	public void start() throws Exception {
		// Each account is registered with the other's address, and the accounts must exist before
		// `start`.
		server.addAccount("alice@test.org", "pa", "bob@test.org");
		server.addAccount("bob@test.org", "pb", "alice@test.org");
		server.start();
		// Setup waits for bob's login callback, so the message goes to a receiver that is already
		// online.
		CountDownLatch in = new CountDownLatch(1);
		receiver = MsnMessengerFactory.createMsnMessenger("bob@test.org", "pb");
		receiver.addListener(new MsnAdapter() {
			public void loginCompleted(MsnMessenger m) {
				in.countDown();
			}
		});
		receiver.login();
		assertTrue(in.await(5, TimeUnit.SECONDS));
	}

	@After
	public void stop() throws Exception {
		// Bob logs out before the server stops, so the client is not cut off mid-session.
		receiver.logout();
		server.stop();
	}

	@Test
	public void messageIsDelivered() throws Exception {
		long t0 = System.currentTimeMillis();
		NTMSNReportData r = run("pa");
		assertEquals(null, r.getErrorDescription());
		assertEquals(NTReportDataBase.TEST_SUCCESS, (int) r.getTestResult());
		assertTrue(System.currentTimeMillis() - t0 < 10000);
		int login = (Integer) field(r, "loginTime", null), friends = (Integer) field(r, "downloadFriendsTime", null);
		int send = (Integer) field(r, "sendMsgTime", null);
		assertTrue((Integer) field(r, "connectime", null) > 0 && (Integer) field(r, "createSwitchboardTime", null) > 0);
		assertTrue(login > 0 && friends > 0 && send > 0);
		// Only login, friend-list and send times add up to `totalTime`; connect and switchboard
		// times are outside it. For example, 30 + 20 + 10 must give 60.
		assertEquals(login + friends + send, field(r, "totalTime", null));
		// The list printing as one element means exactly one message reached bob.
		assertEquals("[hello bob]", server.delivered("bob@test.org").toString());
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		NTMSNReportData r = run("bad");
		assertEquals(NTReportDataBase.TEST_FAIL, (int) r.getTestResult());
		assertEquals("incorrect password for alice@test.org", r.getErrorDescription());
		assertTrue(server.delivered("bob@test.org").isEmpty());
	}

	@Test(timeout = 60000)
	public void silentServerTimesOut() throws Exception {
		// The stub must release port 1863 before the silent socket can bind it.
		server.stop();
		// takes the connection but never answers, so no login callback comes in the agent's 20 s
		try (ServerSocket silent = new ServerSocket(1863, 50, InetAddress.getByName("127.0.0.1"))) {
			assertEquals(NTReportDataBase.TEST_TIMEOUT, (int) run("pa").getTestResult());
		}
	}
}
