/*
 * Adds fast-scroll sections to CustomViewAdapter by passing each SectionIndexer call to the
 * handler that also supplies the rows. That handler's section and position mappings must therefore
 * agree with its item count.
 */
package com.norbera.common;

import android.widget.SectionIndexer;

import com.norbera.common.Defines.DefinesIndexedListViewHandler;

//
// CustomIndexedViewAdapter
//
// CustomViewAdapter with the sections (fast-scroll index) of a DefinesIndexedListViewHandler
//
public class CustomIndexedViewAdapter extends CustomViewAdapter implements SectionIndexer
{
	/**
	 * The same object as the base handler, kept under its indexed type so that no cast is needed.
	 */
	private DefinesIndexedListViewHandler indexedHandler;

	public CustomIndexedViewAdapter(DefinesIndexedListViewHandler handler)
	{
		super(handler);
		indexedHandler = handler;
	}

	@Override
	public Object[] getSections()
	{
		return indexedHandler.DefinesIndexedListViewSections();
	}

	@Override
	public int getPositionForSection(int section)
	{
		return indexedHandler.DefinesIndexedListViewPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return indexedHandler.DefinesIndexedListViewSectionForPosition(position);
	}
}
