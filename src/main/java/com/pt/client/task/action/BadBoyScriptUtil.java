package com.pt.client.task.action;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import lotus.alg.lang.Pair;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the script of a transaction task: the web requests to make one after another, each with
 * its parameters, headers and a check of the returned page. The script is XML:
 *
 * <pre>
 * &lt;script&gt;
 *   &lt;request url="http://shop.example/login.do" method="post"&gt;
 *     &lt;param name="user" value="bob"/&gt;
 *     &lt;param name="token" value="ref_page=name=&amp;quot;token&amp;quot; value=&amp;quot;(\w+)&amp;quot;"/&gt;
 *     &lt;header name="Referer" value="http://shop.example/"/&gt;
 *     &lt;check text="Welcome" contain="true" regex="false"/&gt;
 *   &lt;/request&gt;
 *   &lt;request url="http://shop.example/cart.do"/&gt;
 * &lt;/script&gt;
 * </pre>
 *
 * <ul>
 * <li>request: url (query parameters go in param elements, not in the url), method "get" (the
 * default) or "post".</li>
 * <li>param: name and value, sent as name=value in the query (get) or the body (post). A value
 * "ref_page=&lt;regex&gt;" takes group 1 (or the whole match) of the regex from the previous
 * request's page.</li>
 * <li>header: name and value of a request header.</li>
 * <li>check (at most one): text the page must contain (contain="true", the default) or must not
 * contain (contain="false"); regex="true" makes text a regular expression searched in the
 * page.</li>
 * </ul>
 */
public class BadBoyScriptUtil {
	static Logger logger = Logger.getLogger(BadBoyScriptUtil.class);

	public static class ScriptUrl {
		public String url;
		/** "get" or "post". */
		public String method;
		/** null when there is none. */
		public List<Pair<String, String>> params;
		/** null when there is none. */
		public List<Pair<String, String>> headers;
		/** true: the page must contain checkTxt; false: it must not. */
		public boolean isInclusive;
		/** checkTxt is a regular expression. */
		public boolean isCheckTxtReg;
		/** null: the page is not checked. */
		public String checkTxt;
	}

	/**
	 * The requests of a script in order. A script that is empty or not well-formed gives an
	 * empty list.
	 */
	public static List<ScriptUrl> decode(String script) {
		List<ScriptUrl> ret = new ArrayList<ScriptUrl>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(script))).getDocumentElement();
			// Descendant search: request elements anywhere under the root are taken, in document
			// order.
			NodeList requests = root.getElementsByTagName("request");
			for (int i = 0; i < requests.getLength(); i++) {
				Element r = (Element) requests.item(i);
				ScriptUrl su = new ScriptUrl();
				// A missing url attribute gives an empty string, not null.
				su.url = r.getAttribute("url").trim();
				// The method is kept as written. Its case is not changed, and an empty attribute
				// stays empty.
				su.method = r.hasAttribute("method") ? r.getAttribute("method") : "get";
				su.params = pairs(r, "param");
				su.headers = pairs(r, "header");
				// The default, for a request without a check.
				su.isInclusive = true;
				NodeList checks = r.getElementsByTagName("check");
				// Only the first check counts, and any later ones are ignored.
				if (checks.getLength() > 0) {
					Element c = (Element) checks.item(0);
					// A check without text gives an empty checkTxt, not null, so the page is still
					// checked.
					su.checkTxt = c.getAttribute("text");
					// Anything but "false", a missing attribute included, means the page must
					// contain the text.
					su.isInclusive = !"false".equalsIgnoreCase(c.getAttribute("contain"));
					// Only "true" makes the text a regex. A missing attribute means plain text.
					su.isCheckTxtReg = "true".equalsIgnoreCase(c.getAttribute("regex"));
				}
				ret.add(su);
			}
		} catch (Exception e) {
			// A failure while reading keeps the requests added so far.
			logger.error("unusable transaction script: " + e);
		}
		return ret;
	}

	private static List<Pair<String, String>> pairs(Element r, String tag) {
		// Also a descendant search: matching elements nested deeper inside the request are taken
		// too.
		NodeList ns = r.getElementsByTagName(tag);
		// null rather than an empty list, which ScriptUrl reads as none.
		if (ns.getLength() == 0)
			return null;
		List<Pair<String, String>> ret = new ArrayList<Pair<String, String>>();
		for (int i = 0; i < ns.getLength(); i++) {
			Element e = (Element) ns.item(i);
			Pair<String, String> p = new Pair<String, String>();
			// A missing name or value becomes an empty string. ref_page values are kept here as
			// written.
			p.first = e.getAttribute("name");
			p.second = e.getAttribute("value");
			ret.add(p);
		}
		return ret;
	}
}
