/*
 * Adapts an AgendaTabBar to DefinesView. The tab bar is created once in the constructor with the
 * given handler, and each BuildView call redraws its tabs and returns the same instance.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

import com.norbera.common.View.AgendaTabBar;

public class DefinesAgendaTabBar extends DefinesView
{
    private AgendaTabBar tabBar;

    public DefinesAgendaTabBar (Context ctx, AgendaTabBar.AgendaTabBarHandler _handler)
    {
    	super (ctx);
        tabBar = new AgendaTabBar (ctx, _handler);
    }

    public AgendaTabBar GetTabBar ()
    {
    	return tabBar;
    }

    @Override public View BuildView (Context ctx)
    {
    	tabBar.DrawTabs();
    	return tabBar;
    }
}
