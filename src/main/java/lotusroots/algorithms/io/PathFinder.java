package lotusroots.algorithms.io;

import java.io.File;
import java.net.URISyntaxException;

public class PathFinder {

	/**
	 * The directory holding c's code: the folder of its jar, or the classes directory. It has no
	 * trailing separator.
	 */
	public static String getAppPath(Class<?> c) throws URISyntaxException {
		File f = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
		if (f.isFile()) {
			f = f.getParentFile();
		}
		return f.getAbsolutePath();
	}

	/**
	 * The directory the program runs in, which is the install directory (the start scripts run
	 * from it). It has no trailing separator.
	 */
	public static String getCurExecPath() {
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}
}
