/*
 * Runs BucketAlgorithm on small session lists and checks the blocks it builds for one day: which
 * ids share a block, and each block's start and end minute. Sessions serves rows of id, day, start
 * and end as a BucketObject.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class BucketAlgorithmTest {
	// Sessions as My schedule hands them to the algorithm: id, day, start and end minute
	static class Sessions implements BucketObject {
		final String[][] rows;
		Sessions(String[]... rows) { this.rows = rows; }
		public int GetNumBucketItems() { return rows.length; }
		public boolean Gradient() { return false; }
		public String GetName(int idx) { return rows[idx][0]; }
		public String GetLocation(int idx) { return ""; }
		public String GetSubName(int idx) { return ""; }
		public String GetPersonal(int idx) { return ""; }
		public int GetColor(int idx) { return 0; }
		public int GetStart(int idx) { return Integer.parseInt(rows[idx][2]); }
		public int GetEnd(int idx) { return Integer.parseInt(rows[idx][3]); }
		public String GetId(int idx) { return rows[idx][0]; }
		/**
		 * True only when the row's day matches; the d2 row of the first test ends up in no block.
		 */
		public boolean SetIndex(int idx, String additional) { return rows[idx][1].equals(additional); }
		public int GetIndex(String id) { return 0; }
	}

	/**
	 * Filled by Run with the ids of each block and each block's start and end minute. JUnit builds
	 * a new test object for each test, so these lists start empty.
	 */
	ArrayList<ArrayList<String>> ids = new ArrayList<ArrayList<String>>();
	ArrayList<Integer> tsi = new ArrayList<Integer>();
	ArrayList<Integer> tei = new ArrayList<Integer>();

	@Test
	public void overlappingSessionsShareABlockSideBySide() {
		Sessions s = new Sessions(new String[] { "a", "d1", "480", "540" }, new String[] { "b", "d1", "510", "600" },
				new String[] { "c", "d1", "600", "605" }, new String[] { "x", "d2", "480", "540" });
		// a (480-540) and b (510-600) overlap and form one block from 480 to 600. c starts as b
		// ends, so it opens a second block at 600; its end of 605 comes back as 615, with 15 as
		// the last argument.
		new BucketAlgorithm().Run(s, "d1", ids, tsi, tei, 4, 15);
		assertEquals(2, ids.size());
		assertEquals(Arrays.asList("a", "b"), ids.get(0));
		assertEquals(Arrays.asList(480, 600), tsi);
		assertEquals(Arrays.asList(600, 615), tei);
	}

	@Test
	public void aSessionBridgingTwoBlocksJoinsThem() {
		Sessions s = new Sessions(new String[] { "a", "d1", "480", "540" }, new String[] { "b", "d1", "600", "660" },
				new String[] { "c", "d1", "530", "610" });
		new BucketAlgorithm().Run(s, "d1", ids, tsi, tei, 4, 15);
		assertEquals(1, ids.size());
		assertEquals(Arrays.asList("a", "b", "c"), ids.get(0));
		assertEquals(Arrays.asList(480), tsi);
		assertEquals(Arrays.asList(660), tei);
	}

	@Test
	public void aFullBlockTakesNoMoreSessions() {
		Sessions s = new Sessions(new String[] { "a", "d1", "480", "540" }, new String[] { "b", "d1", "490", "540" },
				new String[] { "c", "d1", "500", "540" });
		// All three sessions overlap, but with 2 as the block capacity the first block holds only
		// a and b.
		new BucketAlgorithm().Run(s, "d1", ids, tsi, tei, 2, 15);
		assertEquals(Arrays.asList("a", "b"), ids.get(0));
	}
}
