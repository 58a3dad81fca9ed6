package lotusroots.browser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/** How the Browser downloads: the same choices as for a single-URL download, plus URL filters. */
public class DownloadSetting {
	long maxKeepBytes = 500000;
	int autoRedirectMaxTimes = 10;
	String user, passwrod;
	final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	final List<Pattern> includes = new ArrayList<Pattern>(), excludes = new ArrayList<Pattern>();
	boolean notRenderPage;
	int timeout = 30000;

	public void setMaxKeepBytes(int maxKeepBytes) {
		this.maxKeepBytes = maxKeepBytes;
	}

	public void setAutoRedirectMaxTimes(int times) {
		this.autoRedirectMaxTimes = times;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPasswrod(String passwrod) {
		this.passwrod = passwrod;
	}

	/** A header on every request, replacing one of the same name. */
	public void addHeadParam(String name, String value) {
		headers.remove(name);
		headers.put(name, value);
	}

	/** Any limit is met: HtmlUnit fetches one resource at a time. */
	public void setMaxDownloadThread(int maxDownloadThread) {
	}

	/** Once one is given, only URLs matching an include pattern (as a whole) are downloaded. */
	public void addIncludeUrl(String regex) {
		includes.add(Pattern.compile(regex));
	}

	/** URLs matching an exclude pattern (as a whole) are not downloaded. */
	public void addExcludeUrl(String regex) {
		excludes.add(Pattern.compile(regex));
	}

	/** Only the page itself (and its redirects) is downloaded: no scripts, styles, images or frames. */
	public void setNotRenderPage(boolean notRenderPage) {
		this.notRenderPage = notRenderPage;
	}

	/** Connect and read timeout of each request in ms. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	boolean isWanted(String url) {
		boolean in = includes.isEmpty();
		for (Pattern p : includes)
			in |= p.matcher(url).matches();
		for (Pattern p : excludes)
			in &= !p.matcher(url).matches();
		return in;
	}
}
