// Stand-in for com.radaee.reader.PDFReader of the Radaee PDF SDK (a native PDF library no registry serves):
// the reader View; it shows an opened Document as a blank page sheet (nothing is rendered) and tells its
// listener nothing, as no page is turned or clicked.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

public class PDFReader extends View
{
	public interface PDFReaderListener
	{
		public void OnPageModified(int pageno);
		public void OnPageChanged(int pageno);
		public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);
		public void OnSelectEnd(String text);
		public void OnOpenURI(String uri);
		public void OnOpenMovie(String path);
		public void OnOpenSound(int[] paras, String path);
		public void OnOpenAttachment(String path);
		public void OnOpen3D(String path);
	}

	private final Paint m_paint = new Paint();
	private Document m_doc;

	public PDFReader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}

	/**
	 * The listener is not kept here, unlike the SDK's reader, which reports page and link events
	 * to it.
	 */
	public void PDFOpen(Document doc, boolean anim, PDFReaderListener listener)
	{
		m_doc = doc;
		invalidate();
	}

	public void PDFClose()
	{
		m_doc = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (m_doc == null)
			return;
		// one A4 sheet, as wide as the view allows
		float w = getWidth() - 20;
		float h = Math.min(w * 297 / 210, getHeight() - 20);
		m_paint.setColor(Color.WHITE);
		canvas.drawRect(10, 10, 10 + h * 210 / 297, 10 + h, m_paint);
	}
}
