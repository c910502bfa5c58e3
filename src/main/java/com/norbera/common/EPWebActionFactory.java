/*
 * Maps web-view URNs to handler names and builds the matching EPWebActionHandler subclass for a
 * name. Two static tables are filled on first use: urnMap holds exact URNs and urnPrefixMap holds
 * URN prefixes. CreateEPWebActionHandlerByURN chains the two steps. It first resolves the name
 * through GetEPWebActionNameFromURN, then constructs the handler in
 * CreateEPWebActionHandlerByName, and it yields null when either step finds nothing. Many URNs
 * share one name, so several links and actions reach the same handler class.
 */
package com.norbera.common;

import java.util.HashMap;
import java.util.Set;

public class EPWebActionFactory 
{
	/**
	 * Maps an exact URN to a handler name. It stays null until Init runs, and every lookup calls
	 * Init first.
	 */
	private static HashMap<String, String> urnMap = null;
	/**
	 * Maps a prefix to a handler name. It is consulted only when the exact lookup fails.
	 */
	private static HashMap<String, String> urnPrefixMap = null;

	/**
	 * Fills both tables once. After the first call the null check on urnMap makes it return at
	 * once, so it is cheap to call before each lookup.
	 */
	public static void Init()
	{
		if ( urnMap == null )
		{
			urnMap = new HashMap<String, String>();
			urnPrefixMap = new HashMap<String, String>();
			
			//Kickoff
			urnMap.put("urn:norbera:all:webview:link:login_nothanks.html", "kickoff");
			urnMap.put("urn:norbera:all:webview:link:login_kickoff.html", "kickoff");
			urnMap.put("urn:norbera:all:webview:action:ep_up_later", "kickoff");
			urnMap.put("urn:norbera:all:webview:action:ep_up_nothanks", "kickoff");

			//About
			urnMap.put("urn:norbera:all:webview:link:about.html", "about");
			urnMap.put("urn:norbera:all:webview:action:ep_about", "about");

			//Login_NoCancel
			urnMap.put("urn:norbera:all:webview:action:ep_up_login_no_cancel", "login_nocancel");
			urnMap.put("urn:norbera:all:webview:link:page_nointernet_nocancel.html", "login_nocancel");
				
			//No Internet
			urnMap.put("urn:norbera:all:webview:link:page_nointernet.html", "no_internet");
				
			//Login
			urnMap.put("urn:norbera:all:webview:action:ep_up_login", "login");
			urnMap.put("urn:norbera:all:webview:link:login_login.html", "login");

			//Logging In
			urnMap.put("urn:norbera:all:webview:link:login_loggingin.html", "logging_in");
				
			//Login Success
			urnMap.put("urn:norbera:all:webview:link:login_success.html", "login_success");

			//Registration
			urnMap.put("urn:norbera:all:webview:action:ep_up_registration", "registration");
			urnMap.put("urn:norbera:all:webview:link:login_registration.html", "registration");

			//Registration Confirmation
			urnMap.put("urn:norbera:all:webview:link:login_regconfirm.html", "reg_confirm");

			//Logout
			urnMap.put("urn:norbera:all:webview:action:ep_up_logout_sync", "logout");
			urnMap.put("urn:norbera:all:webview:action:ep_up_logout", "logout");
			urnMap.put("urn:norbera:all:webview:link:login_logout.html", "logout");

			//Switch User
			urnMap.put("urn:norbera:all:webview:action:ep_up_switch", "switch_user");
			urnMap.put("urn:norbera:all:webview:link:login_switchuser.html", "switch_user");
			urnMap.put("urn:norbera:all:webview:action:ep_up_switchuser", "switch_user");

			//Settings
			urnMap.put("urn:norbera:all:webview:action:ep_twitter_settings", "settings");
			urnMap.put("urn:norbera:all:webview:action:ep_ics_settings", "settings");
			urnMap.put("urn:norbera:all:webview:action:ep_slide_settings", "settings");
			urnMap.put("urn:norbera:all:webview:action:ep_slide_settings", "settings");
			urnMap.put("urn:norbera:all:webview:action:ep_pdf_settings", "settings");
			urnMap.put("urn:norbera:all:webview:action:ep_up_settings", "settings");
			urnMap.put("urn:norbera:all:webview:link:page_settings.html", "settings");

			//OSO Settings
			urnMap.put("urn:norbera:all:webview:link:oso_settings.html", "oso_settings");
			urnMap.put("urn:norbera:all:webview:action:ep_oso_settings", "oso_settings");

			//SSO Login
			urnMap.put("urn:norbera:all:webview:action:private", "sso");
			urnMap.put("urn:norbera:all:webview:action:facebook", "sso");
			urnMap.put("urn:norbera:all:webview:action:google", "sso");
			urnMap.put("urn:norbera:all:webview:action:twitter", "sso");
			urnMap.put("urn:norbera:all:webview:action:doximity", "sso");
			urnMap.put("urn:norbera:all:webview:action:linkedin", "sso");
			
			//Map View
			urnMap.put("urn:norbera:all:webview:link:ep_map_view.html", "map");
			urnMap.put("urn:norbera:all:webview:action:map_resize", "map");
			urnMap.put("urn:norbera:all:webview:action:map_click", "map");
			urnMap.put("urn:norbera:all:webview:action:map_pindrop", "map");

			//Map Index View
			urnMap.put("urn:norbera:all:webview:link:ep_map_index.html", "map_index");
			urnMap.put("urn:norbera:all:mapview::", "map_index");
			urnMap.put("urn:norbera:all:maps::", "map_index");

			//Map Prefixes
			urnPrefixMap.put("urn:norbera:all:mapview:location:", "map");
			urnPrefixMap.put("urn:norbera:all:mapview:exh_location:", "map");
			urnPrefixMap.put("urn:norbera:all:mapview:agenda_location:", "map");
			urnPrefixMap.put("urn:norbera:all:mapview:map:", "map");
			
			//Map Index Prefixes
			urnPrefixMap.put("urn:norbera:all:mapview:exhibitors:", "map_index");
			
			//Send Logs
			urnPrefixMap.put("urn:norbera:all:webview:action:ep_email_log", "email_log");

		}	
	}
	
	/**
	 * Resolves a URN in three steps: the login-page special case, then the exact table, then a
	 * scan of the prefixes. It returns null when none applies. urn is dereferenced directly, so
	 * callers pass a non-null value.
	 */
	public static String GetEPWebActionNameFromURN(String urn, String error, String opt)
	{
		Init();

		String name;
		// The login page URN gives "login_nocancel" when error contains "hide_cancel", for example
		// "hide_cancel:x". Any other error falls through to the exact table and yields "login".
		// This check runs before the table lookup, so the table entry cannot override it.
		if ( urn.equals("urn:norbera:all:webview:link:login_login.html") && error.contains("hide_cancel") )
			name = "login_nocancel";
		else		
		{
			name = urnMap.get(urn);
			// Exact matches win, and the prefix scan runs only when the URN is not a key in
			// urnMap.
			if ( name == null )
			{
				Set<String> keys = urnPrefixMap.keySet();
				Object[] keyArray = keys.toArray();
				for ( int idx = 0; idx < keyArray.length; idx++ )
				{
					if ( urn.startsWith((String)keyArray[idx]) )
					{
						name = urnPrefixMap.get(keyArray[idx]);
						break;
					}
				}
			}
		}
		
		return name;
	}
	
	/**
	 * Compares name against a fixed set of strings and constructs the matching handler, passing
	 * the error string to each one. Only the login and sso handlers receive opt, and only the two
	 * map handlers receive urn. An unrecognised name returns null.
	 */
	public static EPWebActionHandler CreateEPWebActionHandlerByName(String name, String urn, String error, String opt)
	{
		EPWebActionHandler obj = null;
	
		if ( name.equals("kickoff") )
			obj = new UPKickoffWebAction(error);
		else if ( name.equals("login_nocancel") )
			obj = new UPLoginNoCancelWebAction(error);
		else if ( name.equals("about") )
			obj = new AboutWebAction(error);
		else if ( name.equals("no_internet") )
			obj = new UPNoInternetWebAction(error);
		else if ( name.equals("login") )
			obj = new UPLoginWebAction(error, opt);
		else if ( name.equals("logging_in") )
			obj = new UPLoggingInWebAction(error);
		else if ( name.equals("login_success") )
			obj = new UPLogInSuccessWebAction(error);
		else if ( name.equals("registration") )
			obj = new UPRegistrationWebAction(error);
		else if ( name.equals("reg_confirm") )
			obj = new UPRegConfirmWebAction(error);
		else if ( name.equals("logout") )
			obj = new UPLogoutWebAction(error);
		else if ( name.equals("switch_user") )
			obj = new UPSwitchUserWebAction(error);
		else if ( name.equals("settings") )
			obj = new SettingsWebAction(error);
		else if ( name.equals("oso_settings") )
			obj = new EPOSOSettingsWebAction(error);
		else if ( name.equals("sso") )
			obj = new UPLoginWebAction(error, opt);
		else if ( name.equals("map") )
			obj = new MapEPWebAction(error, urn);
		else if ( name.equals("map_index") )
			obj = new MapIndexWebAction(error, urn);
		else if ( name.equals("email_log") )
			obj = new AboutWebAction(error);
		return obj;
	
	}
	
	/**
	 * When the URN resolves to no name it returns null without calling the name-based factory.
	 */
	public static EPWebActionHandler CreateEPWebActionHandlerByURN(String urn, String error, String opt)
	{
		EPWebActionHandler webActionHandler = null;
		String name = GetEPWebActionNameFromURN(urn, error, opt);
		if ( name != null )
			webActionHandler = CreateEPWebActionHandlerByName(name, urn, error, opt);
		return webActionHandler;
	}
}
