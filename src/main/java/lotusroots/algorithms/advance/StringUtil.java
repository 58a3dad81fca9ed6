package lotusroots.algorithms.advance;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	/**
	 * True for null, "" and text of white space only.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Splits at every occurrence of the literal character sep. Empty tokens are kept, so the
	 * result has one token more than s has separators. Example: split("a==b", '=') gives
	 * ["a", "", "b"].
	 */
	public static List<String> split(String s, char sep) {
		List<String> ret = new ArrayList<String>();
		int start = 0;
		int p;
		while ((p = s.indexOf(sep, start)) >= 0) {
			ret.add(s.substring(start, p));
			start = p + 1;
		}
		ret.add(s.substring(start));
		return ret;
	}
}
