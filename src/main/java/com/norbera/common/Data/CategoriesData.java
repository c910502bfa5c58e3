/*
 * Holds one category row and builds the image address for its background. The address switches
 * between proof and release versions based on the application setting.
 */
package com.norbera.common.Data;

import android.content.Context;
import android.database.Cursor;

import com.norbera.common.ApplicationData;
import com.norbera.common.NorbeRaActivity;

public class CategoriesData extends TableData
{
	private String idVal = "";
	private String name = "";
	private String color = "";
	private String position = "";
	private String active = "";
	private String version = "";
	private String proof_version = "";

	public CategoriesData copy() {
		CategoriesData tmpCategoriesData = new CategoriesData();
		tmpCategoriesData.idVal = idVal;
		tmpCategoriesData.name = name;
		tmpCategoriesData.color = color;
		tmpCategoriesData.position = position;
		tmpCategoriesData.active = active;
		tmpCategoriesData.version = version;
		tmpCategoriesData.proof_version = proof_version;
		return tmpCategoriesData;
	}

	public boolean Init(Cursor cursor)
	{
		if (cursor != null) {
			idVal			= cursor.getString(1);
			name	        = cursor.getString(2);
			color	        = cursor.getString(3);
			position	    = cursor.getString(4);
			active			= cursor.getString(5);
			version			= cursor.getString(6);
			proof_version	= cursor.getString(7);

			// A row counts as valid only when the id in column 1 is non-empty.
			return (idVal != null && !idVal.equals(""));
		}
		else {
			return false;
		}
	}

	public String GetId() {
		return idVal;
	}

	public String GetTitle() {
 		return name;
 	}
	
	public String GetColor() {
		return color;
	}
	
	public String GetVersion() {
		return version;
	}
	
	public String GetProofVersion() {
		return proof_version;
	}
	
	/**
	 * The chosen version is parsed with Integer.parseInt, so non-numeric text throws
	 * NumberFormatException. A value of 0 or less returns a local resource name instead of a URL.
	 * An empty version keeps "0" as the query string.
	 */
	public String GetImage(Context context)
	{
		String ver = "0";
		if (ApplicationData.IsProof(context)) {
			if (proof_version.length() > 0) {
				if (Integer.parseInt(proof_version) <= 0) {
					return "urn:norbera:all:file:res:cat_bg_" + idVal;
				}
				ver = proof_version;
			}
		}
		else {
			if (version.length() > 0) {
				if (Integer.parseInt(version) <= 0) {
					return "urn:norbera:all:file:res:cat_bg_" + idVal;
				}
				ver = version;
			}
		}

		String url = ApplicationData.Get(context).GetDomain(context);
		// The path is appended directly after the domain string, with no separator added.
		url += "doc/clients";
		url += "/" + ApplicationData.GetDefine(context, "EP_ORG_NAME");
		url += "/" + ApplicationData.GetDefine(context, "EP_PROJECT_NAME");
		url += "/event_images/";
		if (NorbeRaActivity.bHighDensity) {
			url += "cat_bg_" + idVal + "@2x.png?" + ver;
		}
		else {
			url += "cat_bg_" + idVal + ".png?" + ver;
		}
		
		return url;
	}
}
