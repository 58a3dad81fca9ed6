package net.sf.jml;

/** Stands in for JML's MsnContact (net.sf.jml, served by no registry): one entry of the contact list. */
public class MsnContact {

	private final Email email;
	private final String displayName;
	volatile MsnUserStatus status;

	MsnContact(Email email, MsnUserStatus status, String displayName) {
		this.email = email;
		this.status = status;
		this.displayName = displayName;
	}

	public Email getEmail() {
		return email;
	}

	public MsnUserStatus getStatus() {
		return status;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** the stand-in service keeps no personal messages */
	public String getPersonalMessage() {
		return null;
	}
}
