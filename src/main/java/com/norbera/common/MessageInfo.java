/*
 * Holds one chat message's text, sender names, icon, timestamp, position and display flags. All
 * values are set together through Init, called either by the full constructor or after the empty
 * one, and read back through getters.
 */
package com.norbera.common;

public class MessageInfo
{
	/**
	 * Each string defaults to empty, so getters return empty text rather than null before Init
	 * runs.
	 */
	protected String msg = "";
	protected String name = "";
	protected String first = "";
	protected String last = "";
	protected String icon = "";
	protected int ts = 0;
	/**
	 * Stays -1 until Init supplies a position.
	 */
	protected int index = -1;
	protected boolean bIsMyMessage = false;
	protected boolean bInvert = false;
	protected boolean bIsNew = false;
	protected boolean bShowDropShadow = false;
	
	public MessageInfo()
	{
	}
	
	/**
	 * The last argument is stored in bShowDropShadow and read back by GetHasDropShadow.
	 */
	public MessageInfo (String msg, String name, String first, String last, String icon, int ts, int index, boolean bIsMyMessage, boolean bInvert, boolean bIsNew, boolean bHasDropShadow)
	{
		Init(msg, name, first, last, icon, ts, index, bIsMyMessage, bInvert, bIsNew, bHasDropShadow);
	}
	
	public void Init(String msg, String name, String first, String last, String icon, int ts, int index, boolean bIsMyMessage, boolean bInvert, boolean bIsNew, boolean bHasDropShadow)
	{
		this.msg = msg;
		this.name = name;
		this.first = first;
		this.last = last;
		this.icon = icon;
		this.ts = ts;
		this.index = index;
		this.bIsMyMessage = bIsMyMessage;
		this.bInvert = bInvert;
		this.bIsNew = bIsNew;
		this.bShowDropShadow = bHasDropShadow;
	}

	public String GetMsg()
	{
		return msg;
	}
	
	public int GetIndex()
	{
		return index;
	}
	
	public String GetName()
	{
		return name;
	}
	
	public String GetFirst()
	{
		return first;
	}
	
	public String GetLast()
	{
		return last;
	}
	
	public String GetIcon()
	{
		return icon;
	}
	
	public int GetTs()
	{
		return ts;
	}
	
	public boolean GetIsMyMessage()
	{
		return bIsMyMessage;
	}

	public boolean GetInverted()
	{
		return bInvert;
	}
	
	public boolean GetIsNew()
	{
		return bIsNew;
	}
	
	public boolean GetHasDropShadow()
	{
		return bShowDropShadow;
	}
}
