/*
 * Builds the registration confirmation page. The inherited error value is treated as the user name
 * and escaped as HTML. It is placed both in the localized confirmation message and in the page,
 * and the other tokens become localized labels.
 */
package com.norbera.common;

import com.norbera.common.Util.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class UPRegConfirmWebAction extends EPWebActionHandler
{
	UPRegConfirmWebAction( String error_val )
	{
		super( error_val );
	}
	
	@Override
	public String ReplaceInPage( EPWebView epWebView, String htmlPage )
	{
		List<String> orig = new ArrayList<String>();
		List<String> repl = new ArrayList<String>();
			
		String userHtml = StringEscapeUtils.escapeHtml4( error );
		String confirmMsg = EPLocal.GetString( 448 );
		// The message's own ##USERNAME## is filled here, before the page pass, because replaceEach
		// does not rescan inserted text and the token would otherwise reach the page unchanged.
		confirmMsg = confirmMsg.replace( "##USERNAME##", userHtml );
			
		orig.add( "##CONFIRMATION##" );
		repl.add( EPLocal.GetString( 447 ) );

		orig.add( "##REGMSG##" );
		repl.add( confirmMsg );

		orig.add( "##OK##" );
		repl.add( EPLocal.GetString( 82 ) );

		// The page may also hold ##USERNAME## directly; it gets the same escaped value.
		orig.add( "##USERNAME##" );
		repl.add( userHtml );

		String[] origArr = orig.toArray( new String[0] );
		String[] replArr = repl.toArray( new String[0] );
    	String finHTML = StringUtils.replaceEach( htmlPage, origArr, replArr );
		
		return finHTML;
	}

}
