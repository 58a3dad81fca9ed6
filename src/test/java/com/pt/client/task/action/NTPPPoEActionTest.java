/*
 * Dials PPPoE through the native dialer with a temporary phone book, first with the right password
 * and then with a wrong one. The phone book path is passed through the `pppoe.phonebook` system
 * property.
 */
package com.pt.client.task.action;

import static com.pt.client.task.action.NTRouteActionsTest.f;
import static com.pt.client.task.action.NTRouteActionsTest.set;
import static org.junit.Assert.*;

import com.hongganju.communication.data.peerTask.nt.NTPPPoETask;
import com.hongganju.communication.data.reportData.nt.NTPPPoEReportData;
import com.pt.client.ClientInfoFromServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** PPPoE tasks on the stand-in dialer lib/libPPPoE.so (stubs/native/pppoe.c, built by gcc). */
public class NTPPPoEActionTest {

	static NTPPPoEReportData dial(String user, String password) throws Exception {
		NTPPPoETask task = set(new NTPPPoETask(), "connectName", "adsl", "user", user, "password", password);
		NTPPPoEAction a = new NTPPPoEAction(task, new ClientInfoFromServer());
		a.proceed();
		return a.getResp();
	}

	@Test
	public void dialSucceedsAndWrongPasswordFails() throws Exception {
		File pbk = File.createTempFile("pppoe", ".pbk");
		// The single entry names connection `adsl` with user `alice` and password `s3cret`, which
		// `dial` then matches or misses.
		Files.write(pbk.toPath(), "adsl alice s3cret\n".getBytes());
		System.setProperty("pppoe.phonebook", pbk.getPath());
		try {
			NTPPPoEReportData ok = dial("alice", "s3cret");
			// A test result of 0 is success; a wrong password gives 1, with error code "1" and the
			// last status.
			assertEquals(0, (int) ok.getTestResult());
			assertEquals("8192", f(ok, "authenticationCode"));
			assertTrue((Integer) f(ok, "connectTime") >= 0);

			NTPPPoEReportData bad = dial("alice", "wrong");
			assertEquals(1, (int) bad.getTestResult());
			assertEquals("1", f(bad, "errorCode"));
			assertEquals("last status:RASCS_AuthNotify", bad.getErrorDescription());
		} finally {
			// Only the file is removed; the system property stays set.
			pbk.delete();
		}
	}
}
