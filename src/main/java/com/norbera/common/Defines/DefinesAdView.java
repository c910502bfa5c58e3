/*
 * An image view built entirely by DefinesImageView, with null as the second argument.
 */
package com.norbera.common.Defines;

import android.content.Context;

public class DefinesAdView extends DefinesImageView
{
	public DefinesAdView (Context ctx)
	{
		super (ctx, null);
	}
}
