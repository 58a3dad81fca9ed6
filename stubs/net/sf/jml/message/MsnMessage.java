package net.sf.jml.message;

/** Stands in for JML's MsnMessage (net.sf.jml, served by no registry): what a switchboard sends. */
public abstract class MsnMessage {

	protected String content = "";

	public String getContent() {
		return content;
	}
}
