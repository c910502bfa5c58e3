/*
 * Toolbar button that returns the fixed icon names given to its constructor for the enabled,
 * disabled and selected states, whatever frame number is asked for.
 */
package com.norbera.common.Defines;

import android.content.Context;

public class DefinesToolbarButton extends DefinesHandoutButton 
{
	String icon = "";
	String icon_sel = "";
	String icon_dis = "";
	public DefinesToolbarButton(Context context, DefinesHandoutButtonHandler handler, 
			boolean enabled, String nameKey, String icon, String icon_sel, String icon_dis) {
		super(context, handler, enabled, nameKey, 0, false);
		this.icon = icon;
		this.icon_sel = icon_sel;
		this.icon_dis = icon_dis;
	}
	@Override
	public String GetIconEnabledName(int frameNumberPart) { return icon; }
	@Override
	public String GetIconDisabledName(int frameNumberPart) { return icon_dis; }
	@Override
	public String GetIconSelName(int frameNumberPart) { return icon_sel; }
}
