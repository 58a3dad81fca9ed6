/*
 * Classifies a response by substring tests on its lower-cased Content-Type.
 */
package com.pt.http.download;

/** The kind of a response, from its Content-Type. */
public enum EnumDataType {
	HTML, CSS, JAVASCRIPT, IMAGE, TEXT, OTHER;

	public static EnumDataType of(String contentType) {
		String t = contentType == null ? "" : contentType.toLowerCase();
		// Tests run in this order, so "text/css" is CSS, not TEXT, and a null type gives OTHER.
		return t.contains("html") ? HTML : t.contains("css") ? CSS : t.contains("javascript") ? JAVASCRIPT
				: t.startsWith("image") ? IMAGE : t.startsWith("text") ? TEXT : OTHER;
	}
}
