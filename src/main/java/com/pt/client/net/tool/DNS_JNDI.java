package com.pt.client.net.tool;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.log4j.Logger;

/**
 * DNS queries through the JDK's JNDI DNS provider, sent to one given name server.
 */
public class DNS_JNDI {
	static Logger logger = Logger.getLogger(DNS_JNDI.class);

	/** Longest CNAME chain followed; a longer one is taken as a loop. */
	static final int MAX_CHAIN = 16;

	/**
	 * The CNAME chain of host as dnsServer answers it, in order, each name without its trailing
	 * dot. Example: www.a.example -> a.cdn.example -> b.cdn.example gives [a.cdn.example,
	 * b.cdn.example]. A host without CNAME gives an empty list. When a query fails (no such
	 * name, no answer) the chain found so far is returned.
	 */
	public static List<String> LookupAllCNAME(String dnsServer, String host) {
		List<String> ret = new ArrayList<String>();
		Hashtable<String, String> env = new Hashtable<String, String>();
		// The JDK's JNDI DNS provider. The URL names only the server.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
		// An IPv6 server address goes in brackets in the URL.
		env.put(Context.PROVIDER_URL, "dns://" + (dnsServer.indexOf(':') >= 0 ? "[" + dnsServer + "]" : dnsServer));
		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			String name = host;
			// At most MAX_CHAIN names are returned. The loop stops at 16 even if more follow.
			while (ret.size() < MAX_CHAIN) {
				Attributes attrs = ctx.getAttributes(name, new String[] { "CNAME" });
				Attribute cname = attrs.get("CNAME");
				if (cname == null || cname.size() == 0)
					break;
				name = cname.get(0).toString();
				// The trailing dot is dropped so that a repeated name compares equal in the loop
				// check.
				if (name.endsWith("."))
					name = name.substring(0, name.length() - 1);
				// A name seen before means a loop, and the chain stops without repeating it. The
				// queried host itself is not in ret.
				if (ret.contains(name))
					break;
				ret.add(name);
			}
		} catch (NamingException e) {
			// Logged at debug level only. The caller just gets the shorter list.
			logger.debug("cname lookup of " + host + " at " + dnsServer + ": " + e);
		} finally {
			if (ctx != null) {
				try {
					// Close errors are ignored, since the list is already complete.
					ctx.close();
				} catch (NamingException e) {
				}
			}
		}
		return ret;
	}
}
