package com.norbera.common.Defines;

import android.content.Context;
import android.widget.ImageView;

//
// DefinesActionBarIconView
//
// The icon of DefinesActionBarView (a clickable ImageView)
//
public class DefinesActionBarIconView extends ImageView
{
	public DefinesActionBarIconView(Context context)
	{
		super(context);
	}
}
