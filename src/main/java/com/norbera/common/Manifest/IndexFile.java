/*
 * Represents a downloaded .idx file: opening it always succeeds, and checking it goes to
 * NorbeRaXmlIndexer.Validate.
 */
package com.norbera.common.Manifest;

import android.content.Context;

import com.norbera.common.NorbeRaXmlIndexer;

public class IndexFile extends ManifestItem 
{	
	public IndexFile(String url, String name)
	{
		super(url, name);
		// Drops the first two characters, so "./a.idx" becomes "a.idx".
		filePath = url.substring(2);
		
		manifestType = ManifestType.ManifestTypeIdx;
	}
	
	@Override
	public boolean OpenFile(Context context) 
	{
		return true;
	}
	
	@Override
	protected boolean ValidateFile()
	{
		return NorbeRaXmlIndexer.Validate(filePath);
	}
}
