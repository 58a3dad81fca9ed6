package net.sf.jml.impl;

import net.sf.jml.Email;
import net.sf.jml.MsnMessenger;

/** Stands in for JML's MsnMessengerFactory (net.sf.jml, served by no registry). */
public class MsnMessengerFactory {

	public static MsnMessenger createMsnMessenger(String email, String password) {
		Email e = Email.parseStr(email);
		if (e == null)
			throw new IllegalArgumentException("invalid email: " + email);
		return new MsnMessenger(e, password);
	}
}
