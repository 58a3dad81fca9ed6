package net.sf.jml;

/** Stands in for JML's MsnUserStatus (net.sf.jml, served by no registry): the presences used here. */
public enum MsnUserStatus {
	ONLINE, OFFLINE
}
