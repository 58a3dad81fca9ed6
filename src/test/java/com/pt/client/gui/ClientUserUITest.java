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

	static List<Control> all(Control c, List<Control> out) {
		out.add(c);
		if (c instanceof org.eclipse.swt.widgets.Composite)
			for (Control k : ((org.eclipse.swt.widgets.Composite) c).getChildren())
				all(k, out);
		return out;
	}

	static Display display;

	static String ui(java.util.concurrent.Callable<String> c) throws Exception {
		AtomicReference<String> r = new AtomicReference<String>();
		display.syncExec(() -> { try { r.set(c.call()); } catch (Exception e) { r.set(e.toString()); } });
		return r.get();
	}

	static Shell main() {
		for (Shell s : display.getShells())
			if (s.getMenuBar() != null) return s;
		return null;
	}

	@Test
	public void showsStatusAndSavesPreferences() throws Exception {
		Path local = Paths.get("conf/local.conf");
		byte[] saved = Files.readAllBytes(local);
		PrintStream st = new PrintStream("conf/status", "gbk");
		st.print("user=tester\r\nstatus=Online\r\nlogintime=2026-12-12 10:00:00\r\nonlinetime=0:05:00\r\n"
				+ "asktask=17\r\nfinishtask=16\r\nsenttask=15\r\novertimetask=3\r\nsenterror=2\r\n");
		st.close();
		Thread t = new Thread(() -> { try { ClientUserUI.main(new String[0]); } catch (Exception e) { e.printStackTrace(); } });
		t.setDaemon(true);
		t.start();
		try {
			String labels = "";
			for (int i = 0; i < 100 && !labels.contains("15"); i++) {
				Thread.sleep(200);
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
				Widget pref = main.getMenuBar().getItem(1).getMenu().getItem(0);
				pref.notifyListeners(SWT.Selection, new Event());
				for (Shell s : display.getShells())
					if (s != main && s.isVisible()) {
						List<Text> texts = new ArrayList<Text>();
						for (Control c : all(s, new ArrayList<Control>()))
							if (c instanceof Text) texts.add((Text) c);
						texts.get(0).setText("newuser");
						texts.get(1).setText("newpass");
						for (Control c : all(s, new ArrayList<Control>()))
							if (c instanceof org.eclipse.swt.widgets.Button && (c.getStyle() & SWT.PUSH) != 0
									&& ((org.eclipse.swt.widgets.Button) c).getText().matches("Save|保存"))
								c.notifyListeners(SWT.MouseUp, new Event());
						return s.getText();
					}
				return null;
			});
			assertTrue(title != null);
			String conf = new String(Files.readAllBytes(local), "utf-8");
			assertTrue(conf, conf.contains("<userName>newuser</userName>") && conf.contains("<password>newpass</password>"));
		} finally {
			Files.write(local, saved);
			new File("conf/status").delete();
		}
	}
}
