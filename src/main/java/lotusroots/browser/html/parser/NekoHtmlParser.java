package lotusroots.browser.html.parser;

import java.io.StringReader;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Parses HTML as browsers do (NekoHTML): element names in upper case, attribute names in lower. */
public class NekoHtmlParser {
	/** The W3C DOM document of the HTML text. */
	public Node parseStandard(String html) throws Exception {
		DOMParser parser = new DOMParser();
		parser.parse(new InputSource(new StringReader(html)));
		return parser.getDocument();
	}
}
