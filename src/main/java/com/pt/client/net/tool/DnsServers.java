/*
 * Helpers for name resolution: list the platform's configured DNS servers through the JDK DNS
 * naming provider, and pick the first one that answers a dig query. They also resolve a host or
 * the local host to an address string, and list a host's CNAMEs through the chosen server.
 * getCnames calls getValidDns, which runs Dig once per server until one passes.
 */
package com.pt.client.net.tool;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * Name servers come from the platform resolver configuration, as the JDK's DNS provider reads it.
 */
public class DnsServers {
	public static List<String> getDnsServers() {
		List<String> ret = null;
		List<String> rs = new ArrayList<String>();
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
		try {
			// Without a provider URL of its own the context takes the platform's name servers,
			// as "dns://<server> dns://<server>", an IPv6 address in brackets.
			Object urls = new InitialDirContext(env).getEnvironment().get(Context.PROVIDER_URL);
			for (String u : String.valueOf(urls).split(" ")) {
				if (u.startsWith("dns://"))
					rs.add(u.substring(6).replaceAll("^\\[(.*)\\]$", "$1"));
			}
		} catch (NamingException e) {
			// No name server configured: rs stays empty.
		}
		// Callers get null, not an empty list, when no server was found.
		if (rs.size() > 0) {
			ret = new ArrayList<String>(rs.size());
		}
		for (Object obj : rs) {
			ret.add(obj.toString());
		}
		return ret;
	}

	public static String getValidDns() {
		return getValidDns(null);
	}

	public static String getValidDns(String host) {
		if (host == null || host.isEmpty()) {
			host = "www.baidu.com";
		}
		List<String> ds = getDnsServers();
		if (ds == null)
			return null;
		for (String d : ds) {
			// Servers are tried in configured order, and each probe may take up to 10 seconds.
			NetResult r = Dig.dig(host, d, null);
			if (r.isPassed) {
				return d;
			}
		}
		return null;
	}

	public static String getIp(String host) {
		// The constructor resolves the name; an unresolvable name leaves the address null.
		InetSocketAddress addr = new InetSocketAddress(host, 80);
		InetAddress address = addr.getAddress();
		if (address == null)
			return null;
		return addr.getAddress().getHostAddress();
	}

	public static String getLocalIp() {
		String ret = null;
		try {
			InetAddress addr = InetAddress.getLocalHost();
			ret = addr.getHostAddress();
		} catch (Exception e) {

		}
		return ret;
	}

	public static void cancelCache() {
		// Sets the JVM-wide DNS cache lifetime to zero seconds, so successful lookups are not
		// cached.
		Security.setProperty("networkaddress.cache.ttl", "0");
	}

	public static String getCnames(String host) {
		String dns = getValidDns();
		if (dns == null)
			return "";
		List<String> cs = DNS_JNDI.LookupAllCNAME(dns, host);
		StringBuilder ret = new StringBuilder();
		for (String c : cs) {
			ret.append(c).append(",");
		}
		// Each name is followed by a comma, e.g. "a.example.com,b.example.com,"; with no passing
		// server the result is empty.
		return ret.toString();
	}

	public static void main(String[] args) {
		List<String> ss = getDnsServers();
		for (String s : ss) {
			System.out.println(s);
		}

		System.out.println(getValidDns());
		long time = System.nanoTime();
		getIp("www.baidu.com");

		System.out.println("dns time: " + (System.nanoTime() - time));

	}

}
