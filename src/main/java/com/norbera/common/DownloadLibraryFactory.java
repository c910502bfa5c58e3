/*
 * Turns one library.xml element into a child item for an owner library, picking the class from its
 * type attribute: "lib" gives a nested library that copies the owner's external flag, "xpub" an
 * xpub item, and anything else a plain item under the owner's base path. Every item built is
 * registered with the owner, so its download results reach it.
 */
package com.norbera.common;

import android.content.Context;

import com.norbera.common.Manifest.NorbeRaElement;

public class DownloadLibraryFactory
{
	public static DownloadLibraryItem BuildDownloadLibraryItem(Context context, NorbeRaElement elem, DownloadLibrary owner)
	{
		DownloadLibraryItem dlItem = null;
		// A null element gives null.
		if(elem != null)
		{
			String url       = elem.GetAttribute("url");
			boolean download = elem.GetAttribute("download").equals("true");
			boolean local    = elem.GetAttribute("local").equals("true");
			String type      = elem.GetAttribute("type");
			String path      = elem.GetAttribute("path");
			
			if(path.length() == 0)
				path = elem.GetAttribute("s");

			if(type.equals("lib"))
			{
				dlItem = new DownloadLibrary(context, url, download, local, path, type, owner.external, owner, "");
				dlItem.Register(owner);
			}
			else if(type.equals("xpub"))
			{
				dlItem = new DownloadLibraryXpub(context, path, url, owner.external, owner);
				dlItem.Register(owner);
			}
			else
			{
				dlItem = new DownloadLibraryItem(context, url, download, local, path, owner.GetBasePath(), "", owner);
				dlItem.Register(owner);
			}
		}
		return dlItem;
	}
}
