/*
 * A media cell with its own background name. Its icon URL is the app domain, then a configured
 * define, then the given ISBN, joined in that order.
 */
package com.norbera.common.Defines;

import android.content.Context;

import com.norbera.common.ApplicationData;

public class DefinesAmazonView extends DefinesStandardMediaView
{
	public DefinesAmazonView (Context ctx)
	{
		super (ctx);
	}
	
	protected String GetCellBackground ()
	{
		return "bg_cell_amazon";
	}

	public void SetISBN (Context context, String ISBN)
	{
		String url = ApplicationData.Get (context).GetDomain (context);
		url += ApplicationData.GetDefine (context, "EP_AMAZON_BOOK_IMAGE_GEN_URL");
		url += ISBN;
		SetIconImage (url);
	}
}
