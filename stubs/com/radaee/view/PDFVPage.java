// Stand-in for com.radaee.view.PDFVPage of the Radaee PDF SDK (a native PDF library no registry serves):
// a page as laid out in the reader view; only passed to PDFReader.PDFReaderListener.OnAnnotClicked.
package com.radaee.view;

public class PDFVPage
{
}
