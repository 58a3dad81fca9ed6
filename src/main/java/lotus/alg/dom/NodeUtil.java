package lotus.alg.dom;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeUtil {

	/**
	 * The absolute URLs linked from an HTML DOM, in document order, resolved against base or a
	 * &lt;base href&gt; of the page. Each flag adds one kind of link:
	 * withLinks: a and area href; withFrames: frame and iframe src; withForms: form action;
	 * withResources: img, script, embed src and link href. Element and attribute names match in
	 * any case. Fragment-only links ("#..."), javascript: and mailto: links, and values that are
	 * no valid URL are skipped. Duplicates are kept. A null root gives an empty list.
	 */
	public static List<String> getHtmlSubUrl(URL base, Node root, boolean withLinks, boolean withFrames,
			boolean withForms, boolean withResources) {
		List<String> ret = new ArrayList<String>();
		if (root == null)
			return ret;
		URL[] b = new URL[] { base };
		findBase(root, b);
		collect(root, b[0], ret, withLinks, withFrames, withForms, withResources);
		return ret;
	}

	private static boolean findBase(Node node, URL[] base) {
		if (node instanceof Element && "base".equalsIgnoreCase(node.getNodeName())) {
			String href = attr(node, "href");
			if (href != null && href.trim().length() > 0) {
				try {
					base[0] = new URL(base[0], href.trim());
					return true;
				} catch (MalformedURLException e) {
				}
			}
		}
		NodeList cs = node.getChildNodes();
		for (int i = 0; cs != null && i < cs.getLength(); i++) {
			if (findBase(cs.item(i), base))
				return true;
		}
		return false;
	}

	private static void collect(Node node, URL base, List<String> ret, boolean withLinks, boolean withFrames,
			boolean withForms, boolean withResources) {
		if (node instanceof Element) {
			String name = node.getNodeName().toLowerCase();
			String value = null;
			if (withLinks && (name.equals("a") || name.equals("area"))) {
				value = attr(node, "href");
			} else if (withFrames && (name.equals("frame") || name.equals("iframe"))) {
				value = attr(node, "src");
			} else if (withForms && name.equals("form")) {
				value = attr(node, "action");
			} else if (withResources && (name.equals("img") || name.equals("script") || name.equals("embed"))) {
				value = attr(node, "src");
			} else if (withResources && name.equals("link")) {
				value = attr(node, "href");
			}
			if (value != null) {
				value = value.trim();
				String lower = value.toLowerCase();
				if (value.length() > 0 && !value.startsWith("#") && !lower.startsWith("javascript:")
						&& !lower.startsWith("mailto:")) {
					try {
						ret.add(new URL(base, value).toString());
					} catch (MalformedURLException e) {
					}
				}
			}
		}
		NodeList cs = node.getChildNodes();
		for (int i = 0; cs != null && i < cs.getLength(); i++) {
			collect(cs.item(i), base, ret, withLinks, withFrames, withForms, withResources);
		}
	}

	/**
	 * The value of the attribute called name in any case, or null.
	 */
	private static String attr(Node node, String name) {
		if (node.getAttributes() == null)
			return null;
		for (int i = 0; i < node.getAttributes().getLength(); i++) {
			Node a = node.getAttributes().item(i);
			if (a.getNodeName().equalsIgnoreCase(name))
				return a.getNodeValue();
		}
		return null;
	}
}
