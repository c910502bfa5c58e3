/*
 * Fills the login-success page's ##TITLE##, ##MSG## and ##OK## markers with localized strings 394,
 * 406 and 82 in one StringUtils.replaceEach pass. origList and replList must stay index-aligned,
 * pair by pair.
 */
package com.norbera.common;

import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UPLogInSuccessWebAction extends EPWebActionHandler {
	
	UPLogInSuccessWebAction(String error) {
		super(error);
	}
	
	public String ReplaceInPage(EPWebView submitWebView, String strPage) {
		List<String> origList = new ArrayList<String>();
		List<String> replList = new ArrayList<String>();
		
		origList.add("##TITLE##");
		replList.add(EPLocal.GetString(394));
		
		origList.add("##MSG##");
		replList.add(EPLocal.GetString(406));
		
		origList.add("##OK##");
		replList.add(EPLocal.GetString(82));
		
		
		String orig[] = origList.toArray(new String[0]);
		String repl[] = replList.toArray(new String[0]);
		
		return StringUtils.replaceEach(strPage, orig, repl);
	}

}
