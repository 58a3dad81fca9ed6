package com.pt.nt.probe.fetion.data;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public class ContactUtil {
	/**
	 * Returns the "contacts" value of the response as a string, or null when it is JSON null.
	 * Malformed JSON or a missing key makes the library throw.
	 */
	public static String getContacts(String response) {
		JSONObject obj = JSONObject.fromObject(response);
		if (obj.get("contacts") instanceof JSONNull)
			return null;
		return obj.getString("contacts");
	}
}
