/*
 * Holds a volume number and an issue number as a pair.
 */
package com.norbera.common;

public class VolIssue {
	
	int volume = 0;
	int issue = 0;
	
	public VolIssue(int vol, int iss)
	{
		volume = vol;
		issue = iss;
	}

}
