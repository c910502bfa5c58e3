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
		return (url.indexOf(this.domain) != -1) ? true : false;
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
