/*
 * Message handout button that picks its icon names from whether there are new messages and whether
 * the display is high density, adding "_2x" for high density. For example, new messages on a
 * high-density screen give "ep_newmessagexml_2x". The index argument is ignored.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.NorbeRaActivity;

public class DefinesMessageHandout extends DefinesHandoutButton implements DefinesHandoutButtonInterface
{
	boolean newMessages = false;
	
	public DefinesMessageHandout(Context context, DefinesHandoutButtonHandler defineshandler, boolean enabled, boolean newMessages)
	{
		super(context, defineshandler, enabled, "message", 0, true);
		
		this.newMessages = newMessages;
	}
	
	public String GetIconEnabledName(int index)
	{
		return newMessages ? NorbeRaActivity.bHighDensity ? "ep_newmessagexml_2x" : "ep_newmessagexml" : NorbeRaActivity.bHighDensity ? "ep_messagexml_2x" : "ep_messagexml";
	}

	public String GetIconDisabledName(int index)
	{
		return NorbeRaActivity.bHighDensity ? "ep_message_dis_2x" : "ep_message_dis";
	}
	
	public String GetIconSelName(int index)
	{
		return NorbeRaActivity.bHighDensity ? "ep_message_sel_2x" : "ep_message_sel";
	}
}
