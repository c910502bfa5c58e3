/*
 * Holds one set of credentials with its auth type and the domain they apply to.
 */
package com.norbera.common;

public class EPAuth {
String user = "";
String pass = "";
String domain = "";
String type = "EP_AUTH_TYPE_NONE";

	public EPAuth(String authType, String authDomain, String authUser, String authPass)
	{
		user = authUser;
		pass = authPass;
		type = authType;
		domain = authDomain;
	}

	boolean DomainMatches(String url)
	{
		String host;
		try {
			host = new java.net.URL(url).getHost();
		} catch (java.net.MalformedURLException e) {
			return false;
		}
		host = host.toLowerCase();
		String d = this.domain.toLowerCase();
		// Case-insensitive match of the host or any subdomain: with domain "example.com",
		// "a.example.com" matches but "badexample.com" does not.
		return host.equals(d) || host.endsWith("." + d);
	}
	
	String GetType()
	{ 
		return type; 
	}

	String GetUser()
	{ 
		return user; 
	}

	String GetPass()
	{ 
		return pass; 
	}
}
