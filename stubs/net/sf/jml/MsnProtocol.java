package net.sf.jml;

/** Stands in for JML's MsnProtocol (net.sf.jml, served by no registry): the version offered at login. */
public enum MsnProtocol {
	MSNP11
}
