package com.norbera.common.Util;

import android.content.Context;

import com.norbera.common.ApplicationData;
import com.norbera.common.Manifest.LocalizeXml;

import java.util.List;

// The string table of EPLocal's ids, read from the Localization file (assets data/localize.xml, LocalizeXml's format)
public class AtivLocal
{
	private static final String TAG = "AtivLocal";
	static final String LOCALIZE_URL = "./localize.xml";

	private static List<String[]> strings = null;
	private static int language = 0;

	// Language column of the table: 0 is English
	public static void SetLanguage(int lang)
	{
		language = lang;
	}

	// Reads the Localization file once
	public static void init(Context context)
	{
		if(strings != null)
			return;

		LocalizeXml localizeXml = new LocalizeXml(LOCALIZE_URL, "localize");
		if(localizeXml.Open(context))
		{
			strings = localizeXml.GetStrings();
			if(ApplicationData.EP_DEBUG) LogUtil.i(TAG, "init: " + strings.size() + " strings");
		}
		else
		{
			LogUtil.e(TAG, "init: unable to read " + LOCALIZE_URL);
		}
	}

	// String of the current language
	public static String GetString(int id)
	{
		return GetString(id, language);
	}

	// String of the given language; English when that language has none; "" for an unknown id
	public static String GetString(int id, int lang)
	{
		if(strings == null || id < 0 || id >= strings.size())
		{
			LogUtil.e(TAG, "GetString: no string " + id);
			return "";
		}

		String[] langs = strings.get(id);
		if(lang >= 0 && lang < langs.length && langs[lang] != null)
			return langs[lang];
		return langs.length > 0 ? langs[0] : "";
	}
}
