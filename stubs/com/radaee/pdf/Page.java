// Stand-in for com.radaee.pdf.Page of the Radaee PDF SDK (a native PDF library no registry serves):
// only its Annotation, whose link target the reader's listener opens.
package com.radaee.pdf;

public class Page
{
	public class Annotation
	{
		private final String uri;

		Annotation(String uri)
		{
			this.uri = uri;
		}

		public String GetURI()
		{
			return uri;
		}
	}
}
