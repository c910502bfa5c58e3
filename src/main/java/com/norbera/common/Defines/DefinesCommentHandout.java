/*
 * A handout button that passes "comment" to DefinesHandoutButton. Its enabled, disabled and
 * selected icon names switch to the _2x set when NorbeRaActivity.bHighDensity is true, and the
 * type argument is not used. The constructor's state flag is kept in bHasComments.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.NorbeRaActivity;

public class DefinesCommentHandout extends DefinesHandoutButton implements DefinesHandoutButtonInterface
{
    boolean bHasComments = false;

	public DefinesCommentHandout (Context ctx, DefinesHandoutButtonHandler _handler, boolean _bEnabled, boolean _bState)
	{
		super (ctx, _handler, _bEnabled, "comment", 0, true);

		bHasComments = _bState;
	}

	@Override
	public String GetIconEnabledName (int type)
	{
		return NorbeRaActivity.bHighDensity ? "ep_commentxml_2x" : "ep_commentxml";
	}


	@Override
	public String GetIconDisabledName (int type)
	{
		return NorbeRaActivity.bHighDensity ? "ep_comment_dis_2x" : "ep_comment_dis";
	}


	@Override
	public String GetIconSelName (int type)
	{
		return NorbeRaActivity.bHighDensity ? "ep_comment_sel_2x" : "ep_comment_sel";
	}
}
