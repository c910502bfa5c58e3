// Stand-in for com.radaee.reader.ComboListAdt of the Radaee PDF SDK (not served by any registry): the adapter
// of the tree's ComboList (a form field's drop-down), one text row per option.
package com.radaee.reader;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ComboListAdt extends BaseAdapter
{
	public static int back_color = Color.WHITE;
	private String[] m_opts = new String[0];

	public void set_opts(String[] opts)
	{
		m_opts = opts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return m_opts.length;
	}

	@Override
	public Object getItem(int position)
	{
		return m_opts[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView view = convertView instanceof TextView ? (TextView)convertView : new TextView(parent.getContext());
		view.setText(m_opts[position]);
		view.setTextColor(Color.BLACK);
		return view;
	}
}
