/*
 * Holds data collected from an OPF package by ParseOpfHandler: the number of itemref elements,
 * reported as chapters, the title, and PNG and JPEG image hrefs in document order.
 */
package com.norbera.common;

import java.util.ArrayList;
import java.util.List;

public class ParsedOpfDataSet {
	
	public int itemRefCnt = 0;
	public String title;
	public String creator;
	public String subject;
	public String date;
	public String lang;
	public String rights;
	public String publisher;
	public String identifier;
	public String source;
	public List<String> imagePngList = new ArrayList<String>();
	public List<String> imageJpgList = new ArrayList<String>();
	
	public int GetNumChapters() {
		return itemRefCnt;
	}

	/**
	 * Resets the count and the image lists but leaves title and the other strings as they are.
	 */
	public void Clear() {
		this.itemRefCnt=0;
		imagePngList.clear();
		imageJpgList.clear();
	}

	public String GetTitle() {
		return title;
	}
	
	public String GetPngFile(int index) {
		// Returns "" for an index at or past the end; with 2 images, index 2 gives "".
		return index < imagePngList.size() ? imagePngList.get(index) : "";
	}

	public String GetJpgFile(int index) {
		return index < imageJpgList.size() ? imageJpgList.get(index) : "";
	}
}
