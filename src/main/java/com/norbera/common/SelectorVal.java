/*
 * Holds one selector entry: a field name, a value that is a ';'-separated list, and a wrapper
 * string. It has plain setters and getters, and a copy constructor that copies the three
 * references.
 */
package com.norbera.common;

import android.util.Log;

public class SelectorVal {
	
	private String field;
	private String value;
	private String wrapper;
	
	public SelectorVal()
	{
	}
	
	public SelectorVal(SelectorVal selectorVal)
	{
		this.field = selectorVal.field;
		this.value = selectorVal.value;
		this.wrapper = selectorVal.wrapper;
	}
	
	public void Print()
	{
		// Logs only when ApplicationData.EP_DEBUG is set.
		if(ApplicationData.EP_DEBUG)
			Log.e("SelectorVal", "field = " + field + " val = " + value);
	}
	
	public void SetName(String f)
	{
		field = f;
	}
	
	public void SetValue(String v)
	{
		value = v;
	}
	
	public void SetWrapper(String w)
	{
		wrapper = w;
	}
	
	public String GetName()
	{
		return field;
	}
	
	public String GetValue()
	{
		return value;
	}
	
	public String GetWrapper()
	{
		return wrapper;
	}
	
}
