package net.sf.jml;

/** Stands in for JML's MsnOwner (net.sf.jml, served by no registry): the presence sent at login. */
public class MsnOwner {

	private MsnUserStatus initStatus = MsnUserStatus.ONLINE;

	public void setInitStatus(MsnUserStatus status) {
		initStatus = status;
	}

	MsnUserStatus getInitStatus() {
		return initStatus;
	}
}
