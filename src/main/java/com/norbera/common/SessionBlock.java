/*
 * Holds one schedule block that can absorb other blocks, so overlapping sessions can be shown as
 * one cell. AddBlock and Merge widen the start and end times to cover each block added. They also
 * union the block and session id sets, fill any empty id, date, subsession and overlap fields, and
 * blank the category when two blocks disagree. The start and end strings are paired with cached
 * integer values from EPUtility.TimeSinceMidnight, where -1 means not yet computed. The column
 * index and width are layout values kept here for callers.
 */
package com.norbera.common;

import android.database.Cursor;

import com.norbera.common.Data.BlocksData;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * SessionBlock is a table data object that can represent a schedule block
 * which may be composed of multiple overlapping sessions.
 */
public class SessionBlock extends BlocksData {
	public HashSet<String> sessionIDs = new HashSet<String>();
	public HashSet<String> blockIDs = new HashSet<String>();
	public ArrayList<SessionBlock> blocks = new ArrayList<SessionBlock>();
	protected String title2 = "";
	protected String color = "";
	protected String location = "";
	/**
	 * Cached integer form of start and end; -1 means it is recomputed on the next read.
	 */
	protected int startInt = -1;
	protected int endInt = -1;
	protected int columnWidth = 1;
	protected int columnIndex = 0;
	
	
	public SessionBlock() {
		super();
	}
	
	/**
	 * Copies the times, ids and display fields, but not the sub-block list or the column index and
	 * width, which start at their defaults.
	 */
	public SessionBlock(SessionBlock sb) {
		super();
		idVal = sb.GetId();
		categoryId = sb.GetCategoryId();
		
		SetStart(sb.GetStartTime());
		SetEnd(sb.GetEndTime());
		date = sb.GetDate();
		subsession = sb.GetSubsession();
		overlap = sb.GetOverlap();
		count = sb.GetCount();
		title2 = sb.GetTitle2();
		color = sb.GetColor();
		location = sb.GetLocation();
		sessionIDs.addAll(sb.sessionIDs);
		blockIDs.addAll(sb.blockIDs);
	}
	
	
	public SessionBlock(String sId, String sDate, String sTitle2, String sStart, String sStop, String sColor, String sLocation) {
		super();
		idVal = sId;
		date = sDate;
		title2 = sTitle2;
		// Assigned directly rather than through SetStart, so startInt and endInt stay -1 until
		// GetStartInt or GetEndInt first computes them.
		start = sStart;
		end = sStop;
		color = sColor;
		location = sLocation;
	}
	
	/**
	 * Resets the merge state so a reused object does not keep blocks from an earlier row; the
	 * block's own id seeds blockIDs.
	 */
	public boolean Init(Cursor c) {
		if (!super.Init(c))
			return false;

		blocks.clear();
		blockIDs.clear();
		blockIDs.add(idVal);

		sessionIDs.clear();
		// Column 17 holds a comma-separated id list. An empty column still yields one empty-string
		// id, and repeated ids collapse in the set.
		String ids[] = c.getString(17).split(",");
		for(int i = 0; i < ids.length; i++)
			sessionIDs.add(ids[i]);
		
		return true;
	}
	
	public int GetStartInt() {
		if (startInt == -1) {
			startInt = EPUtility.TimeSinceMidnight(start);
		}
		
		return startInt;
	}

	/**
	 * Setting the string also refreshes the cached integer, so the two cannot drift apart.
	 */
	public void SetStart(String newStart) {
		start = newStart;
		startInt = EPUtility.TimeSinceMidnight(start);
	}

	public int GetEndInt() {
		if (endInt == -1) {
			endInt = EPUtility.TimeSinceMidnight(end);
		}

		return endInt;
	}
	
	public void SetEnd(String newEnd) {
		end = newEnd;
		endInt = EPUtility.TimeSinceMidnight(end);
	}
	
	public boolean IsSubsession() {
		return subsession.equals("1");
	}
	
	public void SetCategory(String newCategory) {
		categoryId = newCategory;
	}
	
	public int GetColumnIndex() {
		return columnIndex;
	}

	public void SetColumnIndex(int newIndex) {
		columnIndex = newIndex;
	}

	public int GetColumnWidth() {
		return columnWidth;
	}

	public void SetColumnWidth(int newWidth) {
		columnWidth = newWidth;
	}

	public String GetColor() {
		return color;
	}

	public void SetColor(String newColor) {
		// Empty values are ignored, so a merge never clears a value already set. A null argument
		// throws on length().
		if (newColor.length() > 0)
			color = newColor;
	}
	
	public String GetLocation() {
		return location;
	}
	
	public void SetLocation(String newLocation) {
		if (newLocation.length() > 0)
			location = newLocation;
	}
	
	public String GetTitle2() {
		return title2;
	}

	public void SetTitle2(String newTitle2) {
		if (newTitle2.length() > 0)
			title2 = newTitle2;
	}

	/**
	 * Ranges act as half-open. For example, this block 540–600 and other block 570–660 match the
	 * second test (600 > 570 and 600 < 660). A block ending at 600 and one starting at 600 match
	 * none of the three tests, so back-to-back blocks do not overlap.
	 */
	public boolean Overlap(SessionBlock block) {
		if (startInt == -1)
			startInt = EPUtility.TimeSinceMidnight(start);
		if (endInt == -1)
			endInt = EPUtility.TimeSinceMidnight(end);

		return ((GetStartInt() >= block.GetStartInt() && GetStartInt() < block.GetEndInt()) ||
			    (GetEndInt() > block.GetStartInt() && GetEndInt() < block.GetEndInt()) ||
			    (GetStartInt() <= block.GetStartInt() && GetEndInt() >= block.GetEndInt()));
	}

	/**
	 * The time range is widened before the block is stored. Nested sub-blocks are lifted one level
	 * into this list, and their ids are unioned here so no id is lost after Flatten.
	 */
	public void AddBlock(SessionBlock block) {
		MergeStartStop(block);
		blocks.add(block);
		blockIDs.add(block.GetId());
		OverwriteNullFields(block);
		if (!categoryId.equals(block.GetCategoryId()))
			categoryId = "";
		// Merge sub-blocks if applicable
		if (block.blocks.size() > 0)
			blocks.addAll(block.blocks);
		blockIDs.addAll(block.blockIDs);
		sessionIDs.addAll(block.sessionIDs);
	}

	public void Merge(ArrayList<SessionBlock> blocks) {
		for(int i = 0; i < blocks.size(); i++)
			AddBlock(blocks.get(i));
	}
	
	/**
	 * An empty start or end takes the other block's value. Otherwise only a wider bound replaces
	 * it: if start is 540 here and 510 there, start takes the other block's string.
	 */
	public void MergeStartStop(SessionBlock block) {
		if (start.length() == 0)
			SetStart(block.GetStartTime());
		else if (block.GetStartInt() < GetStartInt())
			SetStart(block.GetStartTime());
		if (end.length() == 0)
			SetEnd(block.GetEndTime());
		else if (block.GetEndInt() > GetEndInt())
			SetEnd(block.GetEndTime());
	}
	
	// Reduce block down to a one-dimensional list of blocks.
	public void Flatten() {
		// Each child is flattened first so its own children fill its empty fields, then it fills
		// ours. Times and ids were already merged by AddBlock, so clearing the list loses only the
		// objects.
		if (blocks.size() == 0)
			return;
		
		for(int iter = 0; iter < blocks.size(); iter++) {
			if (blocks.get(iter) != null) {
				blocks.get(iter).Flatten();
				OverwriteNullFields(blocks.get(iter));
			}
		}
		blocks.clear();
	}

	/**
	 * Fills only empty strings, so the first non-empty value seen wins and later blocks never
	 * override it.
	 */
	protected void OverwriteNullFields(SessionBlock overwriteBlock) {
		if (idVal.length() == 0)
			idVal = overwriteBlock.GetId();
		if (date.length() == 0)
			date = overwriteBlock.GetDate();
		if (subsession.length() == 0)
			subsession = overwriteBlock.GetSubsession();
		if (overlap.length() == 0)
			overlap = overwriteBlock.GetOverlap();
	}
}
