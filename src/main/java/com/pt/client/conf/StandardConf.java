/*
 * Parses an XML definition file into three flat lists of id/name pairs, taken from the isp,
 * country and net elements under their define sections, and answers lookups over the country list
 * by the digit pattern of its ids. read is the only place the lists get filled: it parses once and
 * then runs the three private loaders, each of which turns elements into pairs through getIdName.
 * The region queries split a six-character id into a two-character head, a middle part and a
 * two-character tail, where runs of '0' mark the coarser entries; for example 110000, 110100 and
 * 110101 nest in that order.
 */
package com.pt.client.conf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StandardConf {
	static final String TAG_ISP_DEFINE = "ispdefine";
	static final String TAG_ISP = "isp";
	static final String TAG_COUNTRY_DEFINE = "countrydefine";
	static final String TAG_COUNTRY = "country";
	static final String TAG_NET_DEFINE = "netdefine";
	static final String TAG_NET = "net";
	static final String PROP_ID = "id";
	static final String PROP_NAME = "name";
	/**
	 * Holds one entry's id and name attribute values; within this class they are set only by
	 * getIdName.
	 */
	public static class IdName {
		String Id;
		String Name;
		public String getId() {
			return Id;
		}
		public String getName() {
			return Name;
		}
	}
	List<IdName> isps = new ArrayList<IdName>();
	List<IdName> countries = new ArrayList<IdName>();
	List<IdName> nets = new ArrayList<IdName>();

	public static StandardConf read(String fileName) throws SAXException,
			IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(fileName);
		StandardConf ret = new StandardConf();
		// The loaders run one after another on the same document; each throws NullPointerException
		// if its define element is missing, since item(0) then returns null and the cast element
		// is null.
		ret.getIsp(doc);
		ret.getCountry(doc);
		ret.getConn(doc);

		return ret;
	}

	/**
	 * Returns the field list itself, so changes made by a caller show in later calls; getNets does
	 * the same.
	 */
	public List<IdName> getIsps() {
		return isps;
	}

	/**
	 * Builds a new list of entries whose id has at least six characters and only '0' from index 2
	 * on, so 110000 is kept and 110100 is not.
	 */
	public List<IdName> getCountries() {
		List<IdName> ret = new ArrayList<IdName>();
		for (IdName in : countries) {
			if (in.Id.length() >= 6 && isStringAllEqual(in.Id, 2, in.Id.length(), '0')) {
				ret.add(in);
			}
		}
		return ret;
	}
	
	
	/**
	 * Matches on the first two characters of id and returns the last all-zero-tail entry with that
	 * head, or null when none exists or id is shorter than six; for 110101 it returns 110000.
	 */
	public IdName getCountry(String id){
		if(id.length() < 6) return null;
		String c = id.substring(0,2);
		IdName ret = null;
		for (IdName in : countries) {
			if (in.Id.length() >= 6 && in.Id.substring(0,2).equals(c)
					&& isStringAllEqual(in.Id, 2, in.Id.length(), '0')) {
				ret = in;
			}
		}
		return ret;
	}
	
	/**
	 * Drops the last two characters of id and returns the last entry with the same head ending in
	 * "00"; for 110101 that is 110100, and for 110100 it is that entry itself.
	 */
	public IdName getProvince(String id){
		if(id.length() < 6) return null;
		String p = id.substring(0,id.length()-2);
		IdName ret = null;
		for (IdName in : countries) {
			if (in.Id.length() >= 6 && in.Id.substring(0,in.Id.length()-2).equals(p)
					&& isStringAllEqual(in.Id, in.Id.length()-2, in.Id.length(), '0')) {
				ret = in;
			}
		}
		return ret;
	}
	
	/**
	 * Exact id match; the loop does not stop early, so with duplicate ids the last one is
	 * returned.
	 */
	public IdName getCity(String id){
		if(id.length() < 6) return null;
		IdName ret = null;
		for (IdName in : countries) {
			if (in.Id.length() >= 6 && in.Id.equals(id)) {
				ret = in;
			}
		}
		return ret;
	}
	
	
	
	public List<IdName> getNets(){
		return nets;
	}
	
	/**
	 * Keeps entries sharing the first two characters whose middle part is not all '0' and whose
	 * last two are '0'; for 110000 that gives 110100 but not 110000 or 110101. Ids shorter than
	 * six give null, not an empty list.
	 */
	public List<IdName> getProvinces(String cid){
		if(cid.length() < 6) return null;
		String c = cid.substring(0,2);
		List<IdName> ret = new ArrayList<IdName>();
		for (IdName in : countries) {
			if (in.Id.length() >= 6 && in.Id.substring(0,2).equals(c)
					&& !isStringAllEqual(in.Id, 2, in.Id.length()-2, '0')
					&& isStringAllEqual(in.Id, in.Id.length()-2, in.Id.length(), '0')) {
				ret.add(in);
			}
		}
		return ret;
	}
	
	public List<IdName> getCities(String pid){
		if(pid.length() < 6) return null;
		// The four-character head is compared with each entry's id minus its last two characters,
		// so only six-character entries can match; for 110100 it returns 110101, 110102 and so on,
		// skipping ids ending in "00".
		String c = pid.substring(0, 4);
		List<IdName> ret = new ArrayList<IdName>();
		for (IdName in : countries) {
			if (in.Id.length() >= 6 && in.Id.substring(0, in.Id.length() - 2).equals(c)
					&& !isStringAllEqual(in.Id, in.Id.length()-2, in.Id.length(), '0')) {
				ret.add(in);
			}
		}
		return ret;
	}
	
	/**
	 * True when every char in [start, end) equals c, and also when the range is empty.
	 */
	private boolean isStringAllEqual(String txt, int start, int end, char c) {
		for (int index = start; index < end; index++) {
			if (txt.charAt(index) != c)
				return false;
		}
		return true;
	}

	/**
	 * Under the DOM standard an absent attribute reads as an empty string, and the length checks
	 * in the country queries then leave such entries out.
	 */
	private IdName getIdName(Node node) {
		Element e = (Element) node;
		StandardConf.IdName ret = new IdName();
		ret.Id = e.getAttribute(PROP_ID);
		ret.Name = e.getAttribute(PROP_NAME);
		return ret;
	}

	private void getIsp(Document doc) {
		// getElementsByTagName searches all descendants, so nested isp elements under the first
		// ispdefine are collected too, in document order.
		Element e = (Element) doc.getElementsByTagName(TAG_ISP_DEFINE).item(0);
		NodeList ns = e.getElementsByTagName(TAG_ISP);
		for (int index = 0; index < ns.getLength(); index++) {
			isps.add(getIdName(ns.item(index)));
		}
	}

	private void getConn(Document doc) {
		Element e = (Element) doc.getElementsByTagName(TAG_NET_DEFINE).item(0);
		NodeList ns = e.getElementsByTagName(TAG_NET);
		for (int index = 0; index < ns.getLength(); index++) {
			nets.add(getIdName(ns.item(index)));
		}
	}

	private void getCountry(Document doc) {
		Element e = (Element) doc
				.getElementsByTagName(TAG_COUNTRY_DEFINE).item(0);
		NodeList ns = e.getElementsByTagName(TAG_COUNTRY);
		for (int index = 0; index < ns.getLength(); index++) {
			countries.add(getIdName(ns.item(index)));
		}
	}

}
