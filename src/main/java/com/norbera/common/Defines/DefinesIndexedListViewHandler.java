/*
 * Adds section lookups, mapping sections to list positions and back, to a list view handler for an
 * indexed list.
 */
package com.norbera.common.Defines;

public interface DefinesIndexedListViewHandler extends DefinesListViewHandler {
	
	abstract Object[] DefinesIndexedListViewSections();
	abstract int DefinesIndexedListViewPositionForSection(int section);
	abstract int DefinesIndexedListViewSectionForPosition(int position);
}
