// Stand-in for com.radaee.pdf.Global of the Radaee PDF SDK (a native PDF library no registry serves):
// Init sets up the library's temporary directory, RemoveTmp deletes the temporary files in it.
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

public class Global
{
	static File tmp_dir;

	public static void Init(Context context)
	{
		tmp_dir = new File(context.getCacheDir(), "rdtmp");
		tmp_dir.mkdirs();
	}

	public static void RemoveTmp()
	{
		File[] files = tmp_dir == null ? null : tmp_dir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
