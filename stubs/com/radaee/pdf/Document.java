// Stand-in for com.radaee.pdf.Document of the Radaee PDF SDK (a native PDF library no registry serves):
// opens a PDF from a file or from memory with Radaee's result codes (0 opened, -10 access denied or invalid
// path, -3 damaged or invalid format); it checks the PDF header only and renders nothing.
package com.radaee.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Document
{
	private byte[] data;

	public int Open(String path, String password)
	{
		File file = new File(path);
		byte[] bytes = new byte[(int)file.length()];
		try (FileInputStream in = new FileInputStream(file))
		{
			int n = 0;
			while (n < bytes.length)
			{
				int r = in.read(bytes, n, bytes.length - n);
				if (r < 0)
					break;
				n += r;
			}
		}
		catch (IOException e)
		{
			return -10;
		}
		return OpenMem(bytes, password);
	}

	public int OpenMem(byte[] bytes, String password)
	{
		if (bytes == null || bytes.length < 5 || !new String(bytes, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-"))
			return -3;
		data = bytes;
		return 0;
	}

	public void Close()
	{
		data = null;
	}
}
