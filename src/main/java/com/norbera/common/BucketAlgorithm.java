/*
 * Groups time-ranged items into buckets of overlapping ranges, with each bucket capped at maxItems
 * ids. Run walks every item that obj.SetIndex accepts, widens ranges shorter than minBlockHeight,
 * and finds every bucket the item overlaps: no overlap starts a new bucket, one overlap adds the
 * item to that bucket, and several are merged into the first. The caller owns the three parallel
 * lists (ids, starts and ends per bucket); Run grows and shrinks them in place and keeps them the
 * same length.
 */
package com.norbera.common;

import java.util.ArrayList;

public class BucketAlgorithm {
// tsiList/teiList - start and end values of each bucket
	public BucketAlgorithm() {
	}
	
	// additional - i.e., date
	public void Run(BucketObject obj, String additional, ArrayList<ArrayList<String>> idListList, ArrayList<Integer> tsiList, ArrayList<Integer> teiList, int maxItems, int minBlockHeight) {
		int numItems = obj.GetNumBucketItems();
		for(int idx = 0;idx < numItems;idx++) {
			// Filter based on date
			if(obj.SetIndex(idx, additional)) {
				// For each item, find which bucket it will go in.  Matching bucket(s)
				// will be the ones that overlap with the item's start and end values.
				ArrayList<Integer> bucketToAddList = new ArrayList<Integer>();
				int tsiVal = obj.GetStart(idx);
				int teiVal = obj.GetEnd(idx);
				// e.g. start 600, end 610 and minBlockHeight 30 give end 630.
				if(teiVal - tsiVal < minBlockHeight) {
					teiVal = tsiVal + minBlockHeight;
				}
				String id = obj.GetId(idx);
				for(int iBucket = 0;iBucket < tsiList.size();iBucket++) {
					// Buckets are half-open: with bucket [600,660), an item [660,720) fails all
					// three tests and gets its own bucket.
					if(tsiVal >= tsiList.get(iBucket) && tsiVal < teiList.get(iBucket)) {
						bucketToAddList.add(iBucket);
					} else if(teiVal > tsiList.get(iBucket) && teiVal < teiList.get(iBucket)) {
						bucketToAddList.add(iBucket);
					} else if(tsiVal <= tsiList.get(iBucket) && teiVal >= teiList.get(iBucket)) {
						bucketToAddList.add(iBucket);
					}
				}
				if(bucketToAddList.size() == 0) {
					tsiList.add(tsiVal);
					teiList.add(teiVal);
					ArrayList<String> idList = new ArrayList<String>();
					idList.add(id);
					idListList.add(idList);
				} else if(bucketToAddList.size() == 1) {
					int bucket = bucketToAddList.get(0);
					// A full bucket drops the item without widening its bounds.
					if(idListList.get(bucket).size() < maxItems) {
						if(tsiVal < tsiList.get(bucket)) {
							tsiList.set(bucket, tsiVal);
						}
						if(teiVal > teiList.get(bucket)) {
							teiList.set(bucket, teiVal);
						}
						idListList.get(bucket).add(id);
					}
				} else if(bucketToAddList.size() > 1) {
					int firstBucket = bucketToAddList.get(0);
					ArrayList<String> firstList = idListList.get(firstBucket);
					int tmpLen = 0;
					for(int tmp = 0;tmp < bucketToAddList.size();++tmp) {
						tmpLen += (int)idListList.get(bucketToAddList.get(tmp)).size();
					}
					// Merging happens only if the overlapped buckets together hold fewer than
					// maxItems ids; otherwise the item is dropped and the buckets stay apart.
					if(tmpLen < maxItems) {
						int n = bucketToAddList.size(); 
						// Runs from the highest collected index down to position 1. The indices
						// were collected in ascending order, so each removal leaves the smaller
						// indices still to visit, and firstBucket, unchanged.
						for(int i = (n - 1); i > 0; i--) {
							int curBucket = bucketToAddList.get(i);
							ArrayList<String> curList = idListList.get(curBucket);
							int bNum = curList.size();
							for(int bIdx = 0;bIdx < bNum;bIdx++) {
								String curId = curList.get(bIdx);
								if(firstList.size() < maxItems) {
									firstList.add(curId);
								}
								// A bucket with no ids adds no bounds, since this runs once per
								// id.
								if(tsiList.get(curBucket) < tsiList.get(firstBucket)) {
									tsiList.set(firstBucket, tsiList.get(curBucket));
								}
								if(teiList.get(curBucket) > teiList.get(firstBucket)) {
									teiList.set(firstBucket, teiList.get(curBucket));
								}
							}
							// curBucket is an int, so remove uses the index overload on all three
							// lists, including the Integer ones.
							idListList.remove(curBucket);
							tsiList.remove(curBucket);
							teiList.remove(curBucket);
						}
						if(tsiVal < tsiList.get(firstBucket)) {
							tsiList.set(firstBucket, tsiVal);
						}
						if(teiVal > teiList.get(firstBucket)) {
							teiList.set(firstBucket, teiVal);
						}
						if(idListList.get(firstBucket).size() < maxItems) {
							idListList.get(firstBucket).add(id);
						}
					}
				}
			}
		}
	}
}
