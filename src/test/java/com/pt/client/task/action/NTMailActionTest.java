/*
 * Runs the SMTP and POP3 actions against a GreenMail server that is started fresh for each test
 * with one user. smtp() and pop3() build tasks for that user, proceed and return the report. The
 * tests check the delivered message and its attachment, reading timing and speed fields through
 * field(). openTo counts client connections still open to a port from the kernel's TCP tables, to
 * show POP3 closes its session. One test calls EmailAgent directly with no port set against a
 * server on 995.
 */
package com.pt.client.task.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hongganju.communication.data.peerTask.nt.NTPOP3Task;
import com.hongganju.communication.data.peerTask.nt.NTSMTPTask;
import com.hongganju.communication.data.reportData.nt.NTPOP3ReportData;
import com.hongganju.communication.data.reportData.nt.NTReportDataBase;
import com.hongganju.communication.data.reportData.nt.NTSMTPReportData;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.pt.nt.util.EmailAgent;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** SMTP and POP3 tasks against GreenMail on 127.0.0.1:3025/3110 (no SSL). */
public class NTMailActionTest {

	/**
	 * One string serves as the login, the mail address and the receiver, so a message sent to the
	 * user can be read back with the same credentials.
	 */
	static final String USER = "probe@localhost";
	GreenMail mail;

	@Before
	public void start() {
		// ServerSetupTest.SMTP_POP3 listens on the test ports given above; the user is created
		// only after the server has started.
		mail = new GreenMail(ServerSetupTest.SMTP_POP3);
		mail.start();
		mail.setUser(USER, USER, "secret");
	}

	@After
	public void stop() {
		mail.stop();
	}

	/**
	 * Casts whatever NTRouteActionsTest.f returns for the named field to Number, so int and float
	 * fields can both be read.
	 */
	static Number field(Object o, String name) throws Exception {
		return (Number) NTRouteActionsTest.f(o, name);
	}

	static NTSMTPReportData smtp(String password, String attachment) throws Exception {
		NTSMTPTask t = new NTSMTPTask();
		t.setSenderEmailServer("127.0.0.1");
		t.setSenderEmailServerPort(3025);
		// Authentication on and SSL off, to match the plain GreenMail server.
		t.setSenderAuth(1);
		t.setSenderSsl(0);
		t.setSenderName(USER);
		t.setSenderPassword(password);
		t.setReceiver(USER);
		t.setTitle("probe");
		t.setContent("hello");
		t.setAttachmentName("a.bin");
		// The attachment may be null, as in the wrong-password test.
		t.setAttachmentContentBase64(attachment);
		NTSMTPAction a = new NTSMTPAction(t, null);
		a.proceed();
		return a.getResp();
	}

	static NTPOP3ReportData pop3(String password) throws Exception {
		NTPOP3Task t = new NTPOP3Task();
		t.setEmailServer("127.0.0.1");
		t.setEmailServerPort(3110);
		t.setSsl(0);
		t.setReceiverName(USER);
		t.setReceiverPassword(password);
		NTPOP3Action a = new NTPOP3Action(t, null);
		a.proceed();
		return a.getResp();
	}

	@Test
	public void smtpSendsMessageWithAttachment() throws Exception {
		// The attachment is 100000 zero bytes, Base64-encoded, giving the upload enough bytes to
		// measure a speed.
		NTSMTPReportData r = smtp("secret", Base64.getEncoder().encodeToString(new byte[100000]));
		assertEquals(NTReportDataBase.TEST_SUCCESS, (int) r.getTestResult());
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(1, got.length);
		// Body part 0 is the text and part 1 the attachment, whose file name must come through.
		assertEquals("a.bin", ((MimeMultipart) got[0].getContent()).getBodyPart(1).getFileName());
		assertTrue(r.getConnectTime() >= 0 && field(r, "firstByteTime").intValue() >= 0);
		assertTrue(r.getTotalTime() >= 0 && r.getUploadSpeed() > 0);
	}

	@Test
	public void pop3ReadsFirstMessage() throws Exception {
		// A body of 100000 characters gives the download a size to measure speed on.
		mail.getUserManager().getUser(USER).deliver(
				GreenMailUtil.newMimeMessage("Subject: x\r\n\r\n" + "x".repeat(100000) + "\r\n"));
		NTPOP3ReportData r = pop3("secret");
		assertEquals(NTReportDataBase.TEST_SUCCESS, (int) r.getTestResult());
		assertTrue(field(r, "connectTime").intValue() >= 0 && field(r, "firstByteTime").intValue() >= 0);
		assertTrue(field(r, "downSpeed").floatValue() > 0);
	}

	/** Client connections to port still open (ESTABLISHED) in this network namespace (Java's sockets are IPv6 ones). */
	static long openTo(int port) throws Exception {
		// Matches a remote port followed by state 01; for example, port 3110 becomes ":0C26 01 ",
		// which matches client sockets connected to 3110 but not the server's own listening
		// socket.
		String remote = String.format(":%04X 01 ", port);
		// Both the IPv4 and IPv6 tables are read; a table that cannot be read contributes no
		// lines.
		return Stream.of("/proc/net/tcp", "/proc/net/tcp6").flatMap(f -> {
			try {
				return Files.readAllLines(Path.of(f)).stream();
			} catch (Exception e) {
				return Stream.empty();
			}
		}).filter(l -> l.contains(remote)).count();
	}

	@Test
	public void pop3EndsItsSession() throws Exception {
		mail.getUserManager().getUser(USER).deliver(GreenMailUtil.newMimeMessage("Subject: x\r\n\r\nx\r\n"));
		assertEquals(NTReportDataBase.TEST_SUCCESS, (int) pop3("secret").getTestResult());
		// No connection to the POP3 port may still be open after the action has returned.
		assertEquals(0, openTo(3110));
	}

	@Test
	public void pop3EmptyInboxSucceeds() throws Exception {
		// An empty inbox must still count as success; the error description is the failure message
		// if it does not.
		NTPOP3ReportData r = pop3("secret");
		assertEquals(r.getErrorDescription(), NTReportDataBase.TEST_SUCCESS, (int) r.getTestResult());
	}

	@Test
	public void pop3WithoutPortUses995() throws Exception {
		// Port 995 is below 1024, so starting this server needs privileges; it serves POP3 without
		// SSL on loopback.
		GreenMail pop995 = new GreenMail(new ServerSetup(995, "127.0.0.1", ServerSetup.PROTOCOL_POP3));
		pop995.start();
		try {
			pop995.setUser(USER, USER, "secret").deliver(GreenMailUtil.newMimeMessage("Subject: x\r\n\r\nx\r\n"));
			// NTPOP3Probe turns a task without a port away, so EmailAgent is called itself
			NTPOP3Task t = new NTPOP3Task();
			t.setEmailServer("127.0.0.1");
			t.setSsl(0);
			t.setReceiverName(USER);
			t.setReceiverPassword("secret");
			// The agent must fall back to port 995 when the task sets none.
			NTPOP3ReportData r = EmailAgent.receiveOneEmail(t);
			assertEquals(r.getErrorDescription(), NTReportDataBase.TEST_SUCCESS, (int) r.getTestResult());
		} finally {
			pop995.stop();
		}
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		// With a wrong password, SMTP fails and nothing reaches the inbox; POP3 with a wrong
		// password fails too.
		assertEquals(NTReportDataBase.TEST_FAIL, (int) smtp("wrong", null).getTestResult());
		assertEquals(0, mail.getReceivedMessages().length);
		assertEquals(NTReportDataBase.TEST_FAIL, (int) pop3("wrong").getTestResult());
	}
}
