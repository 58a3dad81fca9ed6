package net.sf.jml;

/**
 * Stands in for JML's Email (the MSN Messenger library net.sf.jml, which no registry serves):
 * an account address, compared without case.
 */
public class Email {

	private final String email;

	private Email(String email) {
		this.email = email;
	}

	/** null when the text is not an address */
	public static Email parseStr(String email) {
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+"))
			return null;
		return new Email(email.toLowerCase());
	}

	public boolean equals(Object o) {
		return o instanceof Email && ((Email) o).email.equals(email);
	}

	public int hashCode() {
		return email.hashCode();
	}

	public String toString() {
		return email;
	}
}
