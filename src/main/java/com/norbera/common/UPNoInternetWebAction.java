/*
 * Builds the no-internet page by replacing three placeholder tokens with localized strings in one
 * StringUtils.replaceEach pass over the HTML.
 */
package com.norbera.common;

import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UPNoInternetWebAction extends EPWebActionHandler
{
	UPNoInternetWebAction( String error_val )
	{
		super( error_val );
	}
	
	@Override
	public String ReplaceInPage( EPWebView epWebView, String htmlPage )
	{
		List<String> orig = new ArrayList<String>();
		List<String> repl = new ArrayList<String>();
			
		orig.add( "##NOINTERNET##" );
		repl.add( EPLocal.GetString( 457 ) );

		orig.add( "##NOINTERNETTRYLATER##" );
		repl.add( EPLocal.GetString( 458 ) );

		orig.add( "##OK##" );
		repl.add( EPLocal.GetString( 82 ) );

		String[] origArr = orig.toArray( new String[0] );
		String[] replArr = repl.toArray( new String[0] );
    	// replaceEach pairs each token with the replacement at the same index and scans once, so
    	// text inserted from a localized string is never searched again for tokens.
    	String finHTML = StringUtils.replaceEach( htmlPage, origArr, replArr );
		
		return finHTML;
	}

}
