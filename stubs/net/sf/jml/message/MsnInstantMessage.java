package net.sf.jml.message;

/** Stands in for JML's MsnInstantMessage (net.sf.jml, served by no registry): a text message. */
public class MsnInstantMessage extends MsnMessage {

	public void setContent(String content) {
		this.content = content;
	}
}
