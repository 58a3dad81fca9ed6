package lotusroots.algorithms.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class SystemUtil {
	static Logger logger = Logger.getLogger(SystemUtil.class);

	/**
	 * The operating system the program runs on, from the JVM's system properties.
	 */
	public static class OsInfo {
		private String osName;
		private String osVersion;

		public static OsInfo getOsInf() {
			OsInfo ret = new OsInfo();
			ret.osName = System.getProperty("os.name");
			ret.osVersion = System.getProperty("os.version");
			return ret;
		}

		/**
		 * e.g. "Windows 7", "Linux".
		 */
		public String getOsName() {
			return osName;
		}

		/**
		 * e.g. "6.1" for Windows 7, "10.0" for Windows 10, "6.1.0-18-amd64" on Linux.
		 */
		public String getOsVersion() {
			return osVersion;
		}
	}

	public static OsInfo getOsInf() {
		return OsInfo.getOsInf();
	}

	/**
	 * The MAC address of this machine as upper-case hex bytes joined by '-', e.g.
	 * "00-1A-2B-3C-4D-5E". It is the peer id when none is configured, so it must not change
	 * between runs: of the non-loopback, non-virtual interfaces with a 6-byte address, those up
	 * come first, then the lowest interface index wins. Without any such interface the host name
	 * is returned instead.
	 */
	public static String getMacAddress() {
		List<NetworkInterface> nis = new ArrayList<NetworkInterface>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (!ni.isLoopback() && !ni.isVirtual() && mac != null && mac.length == 6 && !isZero(mac)) {
					nis.add(ni);
				}
			}
			Collections.sort(nis, new Comparator<NetworkInterface>() {
				public int compare(NetworkInterface a, NetworkInterface b) {
					try {
						if (a.isUp() != b.isUp())
							return a.isUp() ? -1 : 1;
					} catch (Exception e) {
					}
					return a.getIndex() - b.getIndex();
				}
			});
			if (!nis.isEmpty()) {
				byte[] mac = nis.get(0).getHardwareAddress();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++) {
					sb.append(i > 0 ? "-" : "").append(String.format("%02X", mac[i] & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			logger.error(LogUtil.getErrorMessage(e));
		}
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			logger.error(LogUtil.getErrorMessage(e));
			return "localhost";
		}
	}

	private static boolean isZero(byte[] mac) {
		for (byte b : mac) {
			if (b != 0)
				return false;
		}
		return true;
	}
}
