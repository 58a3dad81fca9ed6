/*
 * Drives the SWT status window in this JVM through one shared GUI thread that runs
 * ClientUserUI.main once. The helpers find that thread's Display, walk widget trees, and run code
 * on the UI thread through syncExec. Tests first write conf/status or conf/local.conf and wait
 * until the main shell with a menu bar exists. They then read its labels, or open Preferences,
 * fill or read the dialog's two text fields and fire Save, and check what reaches local.conf. Each
 * test restores the files it changed. The last test starts the window in a child JVM with an empty
 * install to check a first start.
 */
package com.pt.client.gui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.Test;

/** The status window under a display (README: xvfb-run): live values from conf/status, and Preferences > Save. */
public class ClientUserUITest {

	/**
	 * Collects the control and every descendant, depth first and parent before children; the list
	 * passed in is filled and returned, so a fresh list can be passed inline.
	 */
	static List<Control> all(Control c, List<Control> out) {
		out.add(c);
		if (c instanceof org.eclipse.swt.widgets.Composite)
			for (Control k : ((org.eclipse.swt.widgets.Composite) c).getChildren())
				all(k, out);
		return out;
	}

	/**
	 * Set by the tests from Display.findDisplay on the GUI thread; ui and main read it, so it must
	 * be assigned before either is called.
	 */
	static Display display;

	/**
	 * Runs the callable on the UI thread and blocks until it finishes; an exception comes back as
	 * its toString, so null is returned only when the callable itself returned null.
	 */
	static String ui(java.util.concurrent.Callable<String> c) throws Exception {
		AtomicReference<String> r = new AtomicReference<String>();
		display.syncExec(() -> { try { r.set(c.call()); } catch (Exception e) { r.set(e.toString()); } });
		return r.get();
	}

	/**
	 * The main window is told apart from dialogs by having a menu bar; this returns null until
	 * that shell is built and must be called on the UI thread.
	 */
	static Shell main() {
		for (Shell s : display.getShells())
			if (s.getMenuBar() != null) return s;
		return null;
	}

	static Thread gui;

	/** One display per process: the window is started once and shared by the tests below. */
	static synchronized Thread gui() {
		if (gui == null) {
			gui = new Thread(() -> { try { ClientUserUI.main(new String[0]); } catch (Exception e) { e.printStackTrace(); } });
			gui.setDaemon(true);
			gui.start();
		}
		return gui;
	}

	@Test
	public void showsStatusAndSavesPreferences() throws Exception {
		Path local = Paths.get("conf/local.conf");
		byte[] saved = Files.readAllBytes(local);
		// The status file is written in GBK, one key=value pair per line with CRLF line ends, in
		// the form the status window reads.
		PrintStream st = new PrintStream("conf/status", "gbk");
		st.print("user=tester\r\nstatus=Online\r\nlogintime=2026-12-12 10:00:00\r\nonlinetime=0:05:00\r\n"
				+ "asktask=17\r\nfinishtask=16\r\nsenttask=15\r\novertimetask=3\r\nsenterror=2\r\n");
		st.close();
		Thread t = gui();
		try {
			String labels = "";
			// the login time is the last label of the status thread's cycle
			for (int i = 0; i < 100 && !labels.contains("|2026-12-12 10:00:00|"); i++) {
				Thread.sleep(200);
				// Skips this round until the GUI thread has a Display and that display has a main
				// shell; the inner call maps a missing main shell to null.
				if ((display = Display.findDisplay(t)) == null || ui(() -> main() == null ? null : "") == null) continue;
				labels = ui(() -> {
					Shell main = main();
					StringBuilder b = new StringBuilder();
					for (Control c : all(main, new ArrayList<Control>()))
						if (c instanceof Label) b.append(((Label) c).getText()).append('|');
					return b.toString();
				});
			}
			for (String v : new String[] { "|tester|", "|Online|", "|2026-12-12 10:00:00|", "|0:05:00|", "|17|", "|16|", "|15|", "|3|", "|2|" })
				assertTrue(v + " in " + labels, labels.contains(v));

			String title = ui(() -> {
				Shell main = main();
				// Item 1 of the menu bar and item 0 of its menu open the preferences dialog;
				// sending Selection runs the item's listeners without a real click.
				Widget pref = main.getMenuBar().getItem(1).getMenu().getItem(0);
				pref.notifyListeners(SWT.Selection, new Event());
				for (Shell s : display.getShells())
					if (s != main && s.isVisible()) {
						List<Text> texts = new ArrayList<Text>();
						for (Control c : all(s, new ArrayList<Control>()))
							if (c instanceof Text) texts.add((Text) c);
						// The first text field is the user name and the second the password, as
						// the local.conf check below confirms.
						texts.get(0).setText("newuser");
						texts.get(1).setText("newpass");
						// Save is found by push style and by its English or Chinese caption, and
						// pressed by sending MouseUp.
						for (Control c : all(s, new ArrayList<Control>()))
							if (c instanceof org.eclipse.swt.widgets.Button && (c.getStyle() & SWT.PUSH) != 0
									&& ((org.eclipse.swt.widgets.Button) c).getText().matches("Save|保存"))
								c.notifyListeners(SWT.MouseUp, new Event());
						return s.getText();
					}
				return null;
			});
			assertTrue(title != null);
			// local.conf is read back as UTF-8 and checked for the two XML elements with the new
			// values.
			String conf = new String(Files.readAllBytes(local), "utf-8");
			assertTrue(conf, conf.contains("<userName>newuser</userName>") && conf.contains("<password>newpass</password>"));
		} finally {
			// The original bytes are written back even when an assertion failed, so later tests
			// start from the same configuration.
			Files.write(local, saved);
			new File("conf/status").delete();
		}
	}

	/** Opens Setting > Preferences, runs the body on the dialog's two text fields, presses Save and returns what the body returned. */
	static String preferences(java.util.function.Function<List<Text>, String> body) throws Exception {
		Thread t = gui();
		// Waits up to 20 s (100 steps of 200 ms) for the GUI thread's display and its main shell,
		// as in the first test.
		for (int i = 0; i < 100 && ((display = Display.findDisplay(t)) == null || ui(() -> main() == null ? null : "") == null); i++)
			Thread.sleep(200);
		return ui(() -> {
			Shell main = main();
			main.getMenuBar().getItem(1).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
			for (Shell s : display.getShells())
				if (s != main && s.isVisible()) {
					List<Text> texts = new ArrayList<Text>();
					for (Control c : all(s, new ArrayList<Control>()))
						if (c instanceof Text) texts.add((Text) c);
					// The body runs before Save is pressed, so what it returns reflects the dialog
					// as it was filled from the file.
					String r = body.apply(texts);
					for (Control c : all(s, new ArrayList<Control>()))
						if (c instanceof org.eclipse.swt.widgets.Button && (c.getStyle() & SWT.PUSH) != 0
								&& ((org.eclipse.swt.widgets.Button) c).getText().matches("Save|保存")) {
							c.notifyListeners(SWT.MouseUp, new Event());
							// Stops after the first matching button, so Save fires only once.
							break;
						}
					return r;
				}
			return null;
		});
	}

	@Test
	public void preferencesShowAndKeepThePassword() throws Exception {
		Path local = Paths.get("conf/local.conf");
		byte[] saved = Files.readAllBytes(local);
		try {
			// The password is swapped by plain text replacement, which takes effect only if
			// local.conf contains that exact element.
			Files.write(local, new String(saved, "utf-8").replace("<password>probe</password>", "<password>secret</password>").getBytes("utf-8"));
			String shown = preferences(texts -> texts.get(1).getText());
			String conf = new String(Files.readAllBytes(local), "utf-8");
			// The dialog must show the stored password, and pressing Save without edits must leave
			// it unchanged in the file.
			assertTrue(shown + " / " + conf, "secret".equals(shown) && conf.contains("<password>secret</password>"));
		} finally {
			Files.write(local, saved);
		}
	}

	@Test
	public void preferencesSaveMarkupCharacters() throws Exception {
		Path local = Paths.get("conf/local.conf");
		byte[] saved = Files.readAllBytes(local);
		try {
			// Values containing & and < check that saving escapes them; reading back through
			// LocalConf.readConf must return them unchanged.
			preferences(texts -> { texts.get(0).setText("R&D <a>"); texts.get(1).setText("p<q&r"); return ""; });
			com.pt.client.conf.LocalConf conf = com.pt.client.conf.LocalConf.readConf("conf/local.conf");
			assertTrue(conf.getUserName() + " / " + conf.getPassword(), "R&D <a>".equals(conf.getUserName()) && "p<q&r".equals(conf.getPassword()));
		} finally {
			Files.write(local, saved);
		}
	}

	/** First start with no conf/local.conf yet, so no user name: the window comes up and saves the started flag. */
	@Test
	public void firstStartWithoutLocalConf() throws Exception {
		// A temporary install directory with its own conf folder, so the child's relative paths
		// resolve there and not in the project.
		Path dir = Files.createTempDirectory("ui");
		Path conf = Files.createDirectory(dir.resolve("conf"));
		// Copies every conf file except local.conf and status, so the child starts as on a first
		// run.
		for (File f : new File("conf").listFiles())
			if (f.isFile() && !f.getName().equals("local.conf") && !f.getName().equals("status"))
				Files.copy(f.toPath(), conf.resolve(f.getName()));
		// Uses the surefire class path when run under Maven surefire, otherwise this JVM's class
		// path; the child's working directory is the temporary install.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), ClientUserUI.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile()).start();
		try {
			Path local = conf.resolve("local.conf");
			String written = "";
			// Polls for up to 20 s until local.conf is complete, meaning it holds the closing root
			// tag, or until the child exits.
			for (int i = 0; i < 100 && p.isAlive() && !written.contains("</root>"); i++) {
				Thread.sleep(200);
				if (Files.exists(local)) written = new String(Files.readAllBytes(local), "utf-8");
			}
			// The extra half second checks that the child keeps running after writing the file.
			Thread.sleep(500);
			assertTrue(written + new String(Files.readAllBytes(dir.resolve("out"))), p.isAlive()
					&& written.contains("<started>true</started>") && written.contains("<peerip></peerip>"));
		} finally {
			// The child is stopped and waited for before its files are deleted, so none are still
			// in use.
			p.destroy();
			p.waitFor();
			for (File f : conf.toFile().listFiles()) f.delete();
			conf.toFile().delete();
			dir.resolve("out").toFile().delete();
			dir.toFile().delete();
		}
	}
}
