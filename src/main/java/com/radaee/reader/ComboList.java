/*
 * A ListView that shows a set of option strings through its own ComboListAdt adapter and takes
 * that adapter's background color.
 */
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ComboList extends ListView
{
	ComboListAdt m_adt = new ComboListAdt();
	public ComboList(Context context, AttributeSet attrs) 
	{ 
		super(context, attrs);
	}
	public void  set_opts(String[] opts)
	{
		setAdapter(m_adt);
		m_adt.set_opts(opts);	
		setBackgroundColor(ComboListAdt.back_color);
	}
}
