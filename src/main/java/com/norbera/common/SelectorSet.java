/*
 * Keeps selector entries keyed by field name, each holding a value that is a ';'-separated list
 * and a wrapper string. initWithURN rebuilds the set from URN parameters of the form field=value,
 * keeping only names that appear in a given list. Add creates or updates an entry, Remove and
 * Clear drop entries, and the getters return "" for missing keys.
 */
package com.norbera.common;

import android.util.Log;

import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectorSet
{
	/**
	 * The key always equals the entry's name, because Add uses name for both.
	 */
	HashMap<String, SelectorVal> selectorMap;
	
	boolean debug;
	
	public SelectorSet()
	{
		selectorMap = new HashMap<String, SelectorVal>();
		debug = true;
	}
	
	/**
	 * The new set shares the same map object as set, so changes through either show in both. debug
	 * keeps its default of false.
	 */
	public SelectorSet(SelectorSet set)
	{
		selectorMap = set.selectorMap;
	}

	/**
	 * Always empties the set first, and returns true when at least one parameter was accepted. For
	 * example, "room=a;b" with valid names ["room"] adds room → "a;b". A parameter with no '=' or
	 * with more than one is skipped, as is any field not in validSelectorNamesList.
	 */
	public boolean initWithURN(String url_in, ArrayList<String> validSelectorNamesList)
	{
		boolean bRet = false;
		
		Clear();
		
		// each parameter is formatted as <field>=<value>, where value is a ';' separated list
		if(url_in.length() > 0)
		{
			String table[] = new String[1];
	    	String activity[] = new String[1];
	    	ArrayList<String> valueList = new ArrayList<String>();
	    	
	    	if(EPUtility.ParseURNForTypeAndActivity(url_in, table, activity, valueList))
	    	{    		
		    	for(int idx = 0; idx < valueList.size(); idx++)
		    	{
					String partsList[] = valueList.get(idx).split("=");
					if(partsList.length != 2)
						continue;
					
					String valList[] = partsList[1].split(";");
					if(valList.length > 0)
					{
						String field = partsList[0];
						String val = partsList[1];
						
						boolean bFound = false;
						for(int x = 0; x < validSelectorNamesList.size(); x++)
							if(validSelectorNamesList.get(x).equals(field))
								bFound = true;
						
						if(bFound)
						{ 
			                Add(field, val);
			                bRet = true;
						}
					}
		    	}
	    	}
		}
	    
		return bRet;		
	}
	
	public void Print()
	{
		if(ApplicationData.EP_DEBUG)
			Log.i("SelectorSet", "SelectorSet");
		
		Iterator<HashMap.Entry<String, SelectorVal>> it = selectorMap.entrySet().iterator();
	    while (it.hasNext()) 
	    {
	        HashMap.Entry<String, SelectorVal> pairs = (HashMap.Entry<String, SelectorVal>)it.next();
	        
	        if(ApplicationData.EP_DEBUG)
	        	System.out.println( (String) pairs.getKey() + " = " + ((SelectorVal) pairs.getValue()).GetValue() );
	    }
	}
	
	
	public boolean Empty()
	{
		return (selectorMap.size() == 0);
	}
	
	public int Num()
    {
        // Tolerates a null map and returns 0, whereas Empty dereferences the map directly.
        return (selectorMap == null) ? 0 : selectorMap.size();
    }
	
	public boolean IsSet(String key)
	{
		SelectorVal val = selectorMap.get(key);
		return (val != null);
	}

    /**
     * this will copy the matching field list from inList to outList 
     */
    void SetMatchingFieldList(ArrayList<String> fieldListIn, ArrayList<String> fieldListOut)
    {
        for(int idx = 0; idx < fieldListIn.size(); idx++)
        {
        	SelectorVal val = selectorMap.get(fieldListIn.get(idx));
        	if(val != null)
        		fieldListOut.add(val.GetName());
        }
    }
    
    /**
     * Appends every key in HashMap iteration order, which is not insertion order.
     */
    void SetSelectorFieldList(ArrayList<String> fieldList)
    {
    	for (Map.Entry<String, SelectorVal> entry : selectorMap.entrySet())
        {
    		fieldList.add(entry.getKey());
        }
    }
    
    /**
     * Returns the name at position idx in HashMap iteration order, or "" when idx is out of range.
     * That order can change after adds or removes.
     */
    public String GetField(int idx)
    {
        int cnt = 0;
    	Iterator<HashMap.Entry<String, SelectorVal>> it = selectorMap.entrySet().iterator();
        
    	while (it.hasNext()) 
        {
            HashMap.Entry<String, SelectorVal> pairs = (HashMap.Entry<String, SelectorVal>)it.next();
            if (cnt == idx)
            	return pairs.getValue().GetName();        
            cnt++;
        }
        return "";
    }
    
    
    public void Clear()
    {
    	selectorMap.clear();
    }
    
    /**
     * Updates an existing entry through Set, or creates a new one when Set reports the key is
     * absent. Always returns true.
     */
    boolean Add(String name, String val, String wrapper)
    {
        if (!Set(name, val, wrapper))
        {
        	SelectorVal selectorVal = new SelectorVal();
        	selectorVal.SetName(name);
        	selectorVal.SetValue(val);
        	selectorVal.SetWrapper(wrapper);
        	selectorMap.put(name, selectorVal);
        }
            
        return true;
    }
    
    
    public boolean Add(String field_name, String field_val)
    {
    	return Add(field_name, field_val, "");
    }
    
    
    /**
     * Returns true only when an entry was present and has been removed.
     */
    boolean Remove(String name)
    {
    	Object obj = selectorMap.remove(name);
    	return (obj != null);
    }
    
    
    public boolean Clear(String name)
    {
    	return Remove(name);
    }
    
    
    /**
     * Replaces the value of an existing entry and returns true. Returns false without adding when
     * key is absent, which is how Add decides to create an entry.
     */
    boolean Set(String key, String value, String wrapper)
    {
        boolean bRet = false;

        SelectorVal val = selectorMap.get(key);
        if (val != null)
        {
        	val.SetValue(value);
            
        	if (wrapper.equals(""))
        		val.SetWrapper(wrapper);

            bRet = true;
        }

        return bRet;    
    }
    
    
    boolean Set(String key, String value)
    {
        return Set(key, value, "");
    }
    
    
    /**
     * Returns "" for a missing key, so callers can split the result without a null check.
     */
    String GetValue(String key)
    {
        SelectorVal val = selectorMap.get(key);
        return (val != null) ? val.GetValue() : "";    
    }
    
    
    String GetWrapper(String key)
    {
        SelectorVal val = selectorMap.get(key);
        return (val != null) ? val.GetWrapper() : "";
    }    
	
}
