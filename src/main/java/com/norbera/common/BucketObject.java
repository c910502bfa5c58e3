/*
 * Indexed item source read by BucketAlgorithm: an item count, a start, end and id for each index,
 * a SetIndex filter that takes an extra string, plus display getters and a lookup of an index by
 * id.
 */
package com.norbera.common;

public interface BucketObject {
	public int GetNumBucketItems();
	abstract public boolean Gradient();
	abstract public String GetName(int idx);
	abstract public String GetLocation(int idx);
	abstract public String GetSubName(int idx);
	abstract public String GetPersonal(int idx);
	abstract public int GetColor(int idx);
	abstract public int GetStart(int idx);
	abstract public int GetEnd(int idx);
	abstract public String GetId(int idx);
	abstract public boolean SetIndex(int idx, String additional);
	abstract public int GetIndex(String id);
}
