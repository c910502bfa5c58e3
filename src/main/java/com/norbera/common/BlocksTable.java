/*
 * Loads schedule blocks for a set of sessions from a MySQL-backed database, cuts them into buckets
 * of blocks linked by overlapping times, and merges blocks within each bucket so that no time
 * point needs more than a given number of columns. GetOrganizedBlocks drives the flow:
 * GetIntersections writes the blocks to the temporary table tmp_blocks and splits the timeline,
 * CombineByTrack and CombineByTrackPriority shrink crowded time points, and CombineBlocks fuses
 * blocks that share a session. The remaining public methods sort, split, trim and pack one bucket
 * into columns, setting each placed block's column index and width. Loaded rows are read back from
 * the preallocated SessionBlock objects in tableDataList, which every load shares, and both the
 * temporary table and the group_concat setting belong to the database session.
 */
package com.norbera.common;

import android.util.Log;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.BlocksData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class BlocksTable extends EPTable
{
    /**
     * Single comparator instance reused by SortBlocks; it reaches back into this table to look up
     * category positions, so sorting issues database queries.
     */
    private BlockTrackCompare blockTrackCompare = new BlockTrackCompare();
    private BlocksData nullData;

    /**
     * Configures the table keyed by blockid and ordered by starttime, preallocates the row objects
     * that loads fill, and widens GROUP_CONCAT for this database session.
     */
    BlocksTable(NorbeRaDatabase database, String name)
    {
        super(database, name);
        this.tablePrimaryKey = "blockid";
        this.tableOrderField = "starttime";
        this.maxRowsToStore = 100;

        this.nullData = new BlocksData();
        this.nullData.Init(null);

        // One SessionBlock per storable row; GetBlocksForSessions passes this list's size to
        // GetItemList, and the cast in GetOrganizedBlocksForSessions relies on every entry being a
        // SessionBlock.
        for(int idx = 0; idx < this.maxRowsToStore; ++idx)
        {
            this.tableDataList.add(new SessionBlock());
        }

        // MySQL cuts GROUP_CONCAT output at group_concat_max_len, so without this a block holding
        // many sessions would come back with a truncated sessionids list; the setting lasts only
        // for the current connection's session.
        String sql = "SET SESSION group_concat_max_len = 10000000;";
        database.Execute(sql);
    }

    @Override
    public TableData CreateDataObject()
    {
        return new BlocksData();
    }

    /**
     * Fetches one row per block that contains any of the given sessions, with GROUP_CONCAT
     * gathering the block's distinct matching session IDs into a sessionids column. The returned
     * count is what GetOrganizedBlocksForSessions treats as the number of filled entries in
     * blocksList.
     */
    public int GetBlocksForSessions(String sessionIDs, ArrayList<TableData> blocksList)
    {
        String sqlStatement = "SELECT *, GROUP_CONCAT(DISTINCT b.sessionid) AS sessionids FROM blocks a ";

        sqlStatement += "LEFT OUTER JOIN agenda_blocks_index b ON a.blockid = b.blockid ";
        sqlStatement += "LEFT OUTER JOIN agenda_category_index c ON b.sessionid = c.sessionid ";
        // Filtering on b.sessionid discards blocks with no index row, so the outer join acts like
        // an inner join here.
        sqlStatement += "WHERE b.sessionid IN ";

        sqlStatement += "(";
        // sessionIDs is pasted verbatim, so it must already be a comma-separated list in SQL
        // literal form and must not be empty, or the IN clause is invalid.
        sqlStatement += sessionIDs;
        sqlStatement += ")";

        // Grouping by block folds the per-session join rows back into one row per block; DISTINCT
        // keeps a session listed once even when the category join yields several rows for it.
        sqlStatement += " GROUP BY b.blockid";

        return this.epDatabase.GetItemList(sqlStatement, "", 0, blocksList.size(), blocksList);
    }

    /**
     * Only subsession blocks whose overlap value is "0" or "1" get their times reset; all other
     * blocks keep the times loaded from the blocks table.
     */
    public void TrimSubsessions(ArrayList<SessionBlock> blocks)
    {
    	for(int idx = 0; idx < blocks.size(); ++idx)
    	{
    		if(blocks.get(idx).IsSubsession() && (blocks.get(idx).GetOverlap().equals("0") || blocks.get(idx).GetOverlap().equals("1")))
        	{
    			TrimBlock(blocks.get(idx));
        	}
    	}
    }
    
    /**
     * Resets every block's times, running two agenda queries per block that has sessions.
     */
    public void TrimBlocks(ArrayList<SessionBlock> blocks)
    {
    	for(int idx = 0; idx < blocks.size(); ++idx)
    	{
    		TrimBlock(blocks.get(idx));
    	}
    }
    
    /**
     * Narrows a block to the span of its sessions: start becomes the earliest agenda start and end
     * the latest agenda stop among its session IDs. A block with no session IDs is left unchanged.
     */
    public void TrimBlock(SessionBlock block)
    {
    	if(block.sessionIDs.size() == 0)
        {
            return;
        }

        String sSessionIDs = EPUtility.CreateSeparatedString(block.sessionIDs, ",", true);

        String sql = "SELECT start FROM agenda WHERE sessionid IN (";
        sql += sSessionIDs;
        sql += ") ORDER BY start ASC LIMIT 1";

        ArrayList<String> times = new ArrayList<String>();

        epDatabase.GetList(sql, times);

        // If no agenda row matches the IDs, times is empty and get(0) throws
        // IndexOutOfBoundsException.
        block.SetStart(times.get(0));

        sql = "SELECT stop FROM agenda WHERE sessionid IN (";
        sql += sSessionIDs;
        sql += ") ORDER BY stop DESC LIMIT 1";

        // Cleared before reuse so that index 0 can only hold a result of the stop query.
        times.clear();
        epDatabase.GetList(sql, times);

        block.SetEnd(times.get(0));
    }

    /**
     * Entry point for session schedules: loads the blocks holding the given sessions, trims
     * subsession blocks to their sessions, then groups and merges them with track combining on.
     * Each list appended to newBlocks is one bucket of blocks linked by overlapping times.
     */
    public void GetOrganizedBlocksForSessions(String sessionIDs, int maxColumns,
                                                    ArrayList<ArrayList<SessionBlock>> newBlocks)
    {
        // An empty list would produce an invalid IN () clause, so the method returns without
        // adding anything to newBlocks.
        if(sessionIDs.length() == 0)
            return;

        int blockCount = GetBlocksForSessions(sessionIDs, tableDataList);

        ArrayList<SessionBlock> blocks = new ArrayList<SessionBlock>(blockCount);

        for(int blockIndex = 0; blockIndex < blockCount; ++blockIndex)
        {
            // Only the first blockCount pooled entries hold rows from this query; entries past
            // that point are not read.
            blocks.add((SessionBlock) tableDataList.get(blockIndex));
        }

        TrimSubsessions(blocks);

        GetOrganizedBlocks(blocks, maxColumns, newBlocks, true);
    }

    /**
     * Meetings skip trimming and track combining: every intersection keeps its blocks as they are,
     * and only CombineBlocks may fuse them.
     */
    public void GetOrganizedBlocksForMeetings(ArrayList<SessionBlock> meetings, int maxColumns,
                                                        ArrayList<ArrayList<SessionBlock>> newBlocks)
    {
        GetOrganizedBlocks(meetings, maxColumns, newBlocks, false);
    }

    /**
     * For each bucket from GetIntersections, picks the blocks for each time point, then fuses
     * blocks that share sessions. With bTrackCombine, every chosen block gets a fresh sequential
     * ID ("0", "1", ...) counted across all buckets, replacing the database block ID; since
     * GetIntersections builds a new SessionBlock from a block at every time point where it is
     * active, one block can end up under several IDs and is reunited only through its shared
     * sessions in CombineBlocks.
     */
    protected void GetOrganizedBlocks(ArrayList<SessionBlock> blocks, int maxColumns,
                                      ArrayList<ArrayList<SessionBlock>> newBlocks, boolean bTrackCombine)
    {
        int nextID = 0;

        ArrayList<ArrayList<Intersection>> intersections = new ArrayList<ArrayList<Intersection>>();

        GetIntersections(blocks, intersections);

        for(int bucket = 0; bucket < intersections.size(); ++bucket)
        {
            if(bTrackCombine)
            {
                for(int idx = 0; idx < intersections.get(bucket).size(); ++idx)
                {
                    if(intersections.get(bucket).get(idx).count == 0)
                        continue;

                    ArrayList<SessionBlock> trackBlocks = new ArrayList<SessionBlock>();

                    // A lone block needs no combining; it is only flattened and given the next
                    // sequential ID.
                    if(intersections.get(bucket).get(idx).count == 1)
                    {
                        intersections.get(bucket).get(idx).result = intersections.get(bucket).get(idx).blocks;
                        intersections.get(bucket).get(idx).result.get(0).Flatten();

                        intersections.get(bucket).get(idx).result.get(0).SetId("" + nextID);
                        nextID++;
                    }
                    else if(bTrackCombine)
                    {
                        // Several blocks active at once are first collapsed to one block per
                        // category.
                        CombineByTrack(intersections.get(bucket).get(idx).blocks, trackBlocks);

                        // Example: with maxColumns 3, four categories at one time point exceed the
                        // limit and go to CombineByTrackPriority, which folds the highest-position
                        // ones together until three blocks remain.
                        if(trackBlocks.size() <= maxColumns)
                        {
                            for(SessionBlock block : trackBlocks)
                            {
                                block.SetId("" + nextID);
                                nextID++;
                            }
                            intersections.get(bucket).get(idx).result = trackBlocks;
                        }
                        else
                        {
                            ArrayList<SessionBlock> priorityBlocks = new ArrayList<SessionBlock>();
                            CombineByTrackPriority(trackBlocks, maxColumns, priorityBlocks);
                            for(SessionBlock block : priorityBlocks)
                            {
                                block.SetId("" + nextID);
                                nextID++;
                            }

                            intersections.get(bucket).get(idx).result = priorityBlocks;
                        }
                    }
                    else
                    {
                        intersections.get(bucket).get(idx).result = intersections.get(bucket).get(idx).blocks;
                    }
                }
            }
            else // NON-TRACK blocks
            {
                for(int idx = 0; idx < intersections.get(bucket).size(); ++idx)
                {
                    intersections.get(bucket).get(idx).result = intersections.get(bucket).get(idx).blocks;
                }
            }
            // combine blocks
            HashMap<String, SessionBlock> uidBlocks = new HashMap<String, SessionBlock>();
            HashMap<String, HashSet<String>> blocksMap = new HashMap<String, HashSet<String>>();
            // uidBlocks keeps the first block seen per ID, and blocksMap maps each ID to the
            // sessionIDs set object of a block carrying it, a reference rather than a copy, so the
            // unions in CombineBlocks grow that block's own session set.
            for(Intersection intersection : intersections.get(bucket))
            {
                for(SessionBlock block : intersection.result)
                {
                    if(!uidBlocks.containsKey(block.GetId()))
                    {
                        uidBlocks.put(block.GetId(), block);
                    }
                    blocksMap.put(block.GetId(), block.sessionIDs);
                }
            }

            CombineBlocks(blocksMap, uidBlocks);

            ArrayList<SessionBlock> newBlocksArr = new ArrayList<SessionBlock>();
            // HashMap iteration decides the order within a bucket, so a caller that needs a stable
            // order must sort, for example with SortBlocks.
            newBlocksArr.addAll(uidBlocks.values());

            newBlocks.add(newBlocksArr);
        }
    }

    /**
     * Groups blocks by category ID and folds every block of a category into the first one seen, so
     * newBlocks receives one block per distinct category, in HashMap order. That first block is
     * modified in place. An empty input adds nothing and returns false.
     */
    protected boolean CombineByTrack(ArrayList<SessionBlock> blocks, ArrayList<SessionBlock> newBlocks)
    {
        boolean result = false;

        if(blocks.size() == 0)
        {
            if(ApplicationData.EP_DEBUG)
            {
                Log.e("BlocksTable", "TrackBlockCombineAlgorithm - no blocks to combine");
            }
            return false;
        }

        result = true;

        // find unique categoryids
        HashMap<String, ArrayList<SessionBlock>> categoryMap = new HashMap<String, ArrayList<SessionBlock>>();
        ArrayList<SessionBlock> blockV;

        for(int idx = 0; idx < blocks.size(); ++idx)
        {
            if(!categoryMap.containsKey(blocks.get(idx).GetCategoryId()))
            {
                blockV = new ArrayList<SessionBlock>();
                categoryMap.put(blocks.get(idx).GetCategoryId(), blockV);
            }
            categoryMap.get(blocks.get(idx).GetCategoryId()).add(blocks.get(idx));
        }

        for(ArrayList<SessionBlock> categoryBlocks : categoryMap.values())
        {
            if(categoryBlocks.size() > 1)
            {
                // combine the block together
                for(int blockIndex = 1; blockIndex < categoryBlocks.size(); ++blockIndex)
                {
                    categoryBlocks.get(0).AddBlock(categoryBlocks.get(blockIndex));
                }
            }
            // Flatten also runs on single-block categories, so every output block has passed
            // through it.
            categoryBlocks.get(0).Flatten();
            newBlocks.add(categoryBlocks.get(0));
        }

    	return result;
    }


    /**
     * Reduces blocks to nDesiredColumns by folding the blocks with the highest category position
     * into one new bucket block. The database returns block IDs ordered by categories.position
     * descending; the first numExtraColumns + 1 go into the bucket and the rest pass through
     * unchanged. Example: 5 blocks and 3 columns give numExtraColumns 2, so the first three IDs
     * fill the bucket and the last two stay, for 3 blocks in all.
     */
    protected boolean CombineByTrackPriority(ArrayList<SessionBlock> blocks, int nDesiredColumns,
            ArrayList<SessionBlock> newBlocks)
    {
        boolean result = false;

        if(blocks.size() == 0)
        {
            if(ApplicationData.EP_DEBUG)
            {
                Log.e("BlocksTable", "CombineByTrackPriority - no blocks to combine");
            }
            return false;
        }
        result = true;

        ArrayList<String> blockIDs = new ArrayList<String>();

        HashMap<String, SessionBlock> blocksIdMap = new HashMap<String, SessionBlock>();
        for(int idx = 0; idx < blocks.size(); ++idx)
        {
            blockIDs.add(blocks.get(idx).GetId());
            blocksIdMap.put(blocks.get(idx).GetId(), blocks.get(idx));
        }

        // These are still the database block IDs, because GetOrganizedBlocks assigns sequential
        // IDs only after this method returns.
        String sBlockIDs = EPUtility.CreateSeparatedString(blockIDs, ",", false);

        String sql = "SELECT b.blockid from blocks b ";
        sql += "LEFT JOIN categories c ON b.categoryid = c.name ";
        sql += "WHERE b.blockid IN (";
        sql += sBlockIDs;
        sql += ") GROUP BY b.blockid ";
        // GROUP BY keeps one row per block even when the category join matches several rows.
        sql += "ORDER BY c.position DESC";

        blockIDs.clear();
        epDatabase.GetList(sql, blockIDs);

        // addedIDs drops an ID repeated in the query result so it cannot take a second column.
        HashSet<String> addedIDs = new HashSet<String>();

        int total = blockIDs.size();
        // When the database yields no more IDs than nDesiredColumns, nothing is appended to
        // newBlocks, though true is still returned.
        if(total > nDesiredColumns)
        {
            int numExtraColumns = total - nDesiredColumns;
            SessionBlock bucket = null;
            for(int blockIdx = 0; blockIdx < blockIDs.size(); ++blockIdx)
            {
                if(!addedIDs.contains(blockIDs.get(blockIdx)))
                {
                    addedIDs.add(blockIDs.get(blockIdx));
                    if(numExtraColumns > 0)
                    {
                        // The first block only opens the bucket; each later one uses up one extra
                        // column, so the bucket absorbs numExtraColumns + 1 blocks while occupying
                        // a single column itself.
                        if(bucket == null)
                        {
                            bucket = new SessionBlock();
                        }
                        else
                        {
                            numExtraColumns--;
                        }
                        bucket.AddBlock(blocksIdMap.get(blockIDs.get(blockIdx)));
                        // The bucket is appended once, at the moment its quota is filled, which
                        // places it ahead of the pass-through blocks.
                        if(numExtraColumns == 0)
                        {
                            bucket.Flatten();
                            newBlocks.add(bucket);
                        }
                    }
                    else
                    {
                        newBlocks.add(blocksIdMap.get(blockIDs.get(blockIdx)));
                    }
                }
            }

        }

    	return result;
    }

    /**
     * Repeats passes until none merges a block still in uidBlocks. Each pass inverts blocksMap to
     * find, for every session, the IDs containing it; for a session shared by several IDs the
     * first in iteration order becomes the target and the others are folded into it, their
     * sessions unioned into its set, and then deleted from uidBlocks. Example: "0" with {s1, s2}
     * and "1" with {s2, s3} share s2, so one absorbs the other and ends with {s1, s2, s3}.
     */
    protected void CombineBlocks(HashMap<String, HashSet<String>> blocksMap, HashMap<String, SessionBlock> uidBlocks)
    {
        boolean bMergeRequired = true;
        while(bMergeRequired)
        {
            bMergeRequired = false;

            HashMap<String, String> mergeMap = new HashMap<String, String>();
            HashMap<String, String> removeMap = new HashMap<String, String>();
            HashMap<String, ArrayList<String>> mergeContent = new HashMap<String, ArrayList<String>>();

            // Keys of invertMap are the session IDs stored as blocksMap values; each maps to every
            // block ID whose set holds that session.
            HashMap<String, ArrayList<String>> invertMap = new HashMap<String, ArrayList<String>>();
            ArrayList<String> uids;
            for(String uid : blocksMap.keySet())
            {
                for(String blockId : blocksMap.get(uid))
                {
                    if(!invertMap.containsKey(blockId))
                    {
                        uids = new ArrayList<String>();
                        invertMap.put(blockId, uids);
                    }
                    invertMap.get(blockId).add(uid);
                }
            }

            for(ArrayList<String> uidArr : invertMap.values())
            {
                if(uidArr.size() > 1)
                {
                    int count = 0;
                    String masterUid = "";
                    for(String uid : uidArr)
                    {
                        if(count == 0)
                        {
                            mergeMap.put(uid, uid);
                            masterUid = uid;
                        }
                        else
                        {
                            removeMap.put(uid, uid);
                            if(!mergeContent.containsKey(masterUid))
                            {
                                ArrayList<String> uids2 = new ArrayList<String>();
                                mergeContent.put(masterUid, uids2);
                            }
                            mergeContent.get(masterUid).add(uid);
                        }
                        count++;
                    }
                }
            }

            // If this block already has a merge key then it is an extranious merge key
            for(String idStr : mergeMap.keySet())
            {
                // An ID that is a target for one session is never deleted in this pass, even if it
                // is also a source for another; it is still folded into the other target, and
                // because that merge sets bMergeRequired, another pass follows.
                removeMap.remove(idStr);
            }

            ArrayList<String> fromArr;

            for(String into : mergeMap.values())
            {
                fromArr = mergeContent.get(into);
                if(fromArr != null)
                {
                    for(String from : fromArr)
                    {
                        // A source deleted in an earlier pass is skipped for block merging and
                        // does not force another pass, which is what lets the loop end while
                        // blocksMap still lists removed IDs.
                        if(uidBlocks.containsKey(from))
                        {
                            uidBlocks.get(into).AddBlock(uidBlocks.get(from));
                            uidBlocks.get(into).Flatten();
                            bMergeRequired = true;
                        }
                        // Runs even for deleted sources; blocksMap entries are never removed, so
                        // their session sets remain available here.
                        blocksMap.get(into).addAll(blocksMap.get(from));
                    }
                }
            }

            for(String remove : removeMap.values())
            {
                uidBlocks.remove(remove);
            }
        }

        // no need to return anything as uidBlock is already altered
    }

    /**
     * Each comparison may run up to two category lookups against the database, so sorting n blocks
     * costs on the order of n log n queries.
     */
    public void SortBlocks(ArrayList<SessionBlock> blocks)
    {
        Collections.sort(blocks, this.blockTrackCompare);
    }

    /**
     * Greedily assigns blocks to nDesiredColumns columns in list order, then sets each placed
     * block's column index and width, and returns how many columns received a block. Blocks that
     * fit no column get no new column index or width.
     */
    public int PackBlocks(ArrayList<SessionBlock> blocks, int nDesiredColumns)
    {
        ArrayList<ArrayList<SessionBlock>> columns = new ArrayList<ArrayList<SessionBlock>>();
        columns.ensureCapacity(nDesiredColumns);
        for(int col = 0; col < nDesiredColumns; ++col)
        {
            ArrayList<SessionBlock> temp = new ArrayList<SessionBlock>();
            columns.add(temp);
        }

        int nFilledColumns = 0;

        HashSet<Integer> blocksUsed = new HashSet<Integer>();
        for(int colIdx = 0; colIdx < columns.size(); ++colIdx)
        {
            for(int idx = 0; idx < blocks.size(); ++idx)
            {
                if(blocksUsed.contains(idx))
                    continue;

                // An empty column always takes the next unused block, so a column stays empty only
                // when every block is placed; the filled columns are therefore the first
                // nFilledColumns.
                if(columns.get(colIdx).size() == 0)
                {
                    columns.get(colIdx).add(blocks.get(idx));
                    blocksUsed.add(idx);
                    nFilledColumns++;
                    continue;
                }

                // if there is overlap with another block don't add this one
                boolean bOverlap = false;
                // A block joins a non-empty column only if it overlaps nothing already there; a
                // rejected block is tried again against the next column.
                for(int otherIdx = 0; otherIdx < columns.get(colIdx).size(); ++otherIdx)
                {
                    if(columns.get(colIdx).get(otherIdx).Overlap(blocks.get(idx)))
                    {
                        bOverlap = true;
                        break;
                    }
                }
                if(!bOverlap)
                {
                    columns.get(colIdx).add(blocks.get(idx));
                    blocksUsed.add(idx);
                }
            }
        }

        // Calculate widths
        for(int colIdx = 0; colIdx < columns.size(); ++colIdx)
        {
            for(int idx = 0; idx < columns.get(colIdx).size(); ++idx)
            {
                // Width counts this column plus each following filled column with no block
                // overlapping this one, stopping at the first column that has one. Example: a
                // block in column 0 with nothing overlapping it in columns 1 and 2 but a clash in
                // column 3 gets width 3.
                int blockWidth = 1;
                for(int nextCol = colIdx + 1; nextCol < nFilledColumns; ++nextCol)
                {
                    boolean bOverlap = false;
                    for(int nextIdx = 0; nextIdx < columns.get(nextCol).size(); ++nextIdx)
                    {
                        if(columns.get(colIdx).get(idx).Overlap(columns.get(nextCol).get(nextIdx)))
                        {
                            bOverlap = true;
                            break;
                        }
                    }
                    if(bOverlap)
                        break;
                    else
                        blockWidth++;
                }

                columns.get(colIdx).get(idx).SetColumnIndex(colIdx);
                columns.get(colIdx).get(idx).SetColumnWidth(blockWidth);
            }
        }

        return nFilledColumns;
    }

    /**
     * When there are fewer blocks than columns, some block holds several sessions, and the total
     * session count fits the columns, blocks are broken into single-session blocks to fill the
     * free columns; every block is then trimmed to its sessions' times. Example: blocks with 3 and
     * 1 sessions and 4 columns total 4 sessions, so they split into 4 blocks; with 5 sessions no
     * split happens.
     */
    public void SplitBlocks(ArrayList<SessionBlock> blocks, int nDesiredColumns)
    {
        if(blocks.size() < nDesiredColumns)
        {
            // if the size is less than the total number of columns attempt to split the blocks,
            // but only if some block contains multiple sessions
            boolean allSingleSession = true;
            int sessionCount = 0;
            for(int idx = 0; idx < blocks.size(); ++idx)
            {
                if(blocks.get(idx).sessionIDs.size() > 1)
                    allSingleSession = false;

                sessionCount += blocks.get(idx).sessionIDs.size();
            }

            if(!allSingleSession && sessionCount <= nDesiredColumns)
            {
                SplitIntoSessions(blocks, nDesiredColumns);
            }
        }

        // trim the times of the blocks to their sessions
        TrimBlocks(blocks);
    }



    /**
     * For each multi-session block, every session after the first in the set's iteration order
     * moves into a new appended block whose category and times come from that session's agenda
     * row; the first session stays in the original block. Stops as soon as the list reaches
     * maxColumns.
     */
    protected void SplitIntoSessions(ArrayList<SessionBlock> blocks, int maxColumns)
    {
        // blockCount is fixed before the loop so blocks appended here are not visited again.
        long blockCount = blocks.size();
        for(int idx = 0; idx < blockCount; ++idx)
        {
            if(blocks.get(idx).sessionIDs.size() > 1)
            {
            	// Sessions are collected and removed after the inner loop because removing from
            	// the set while iterating it would throw ConcurrentModificationException.
            	HashSet<String> sessionsRemoved = new HashSet<String>();
            	
            	int index = 0;
            	
                for(String sessionID : blocks.get(idx).sessionIDs)
                {
                	if(index > 0)
                	{
                		SessionBlock newBlock = new SessionBlock();
                        newBlock.sessionIDs.add(sessionID);
                        AgendaData ad = new AgendaData();
                        GetAgendaItemAndCategory(sessionID, ad);

                        newBlock.SetCategory(ad.GetCategory());
                        newBlock.SetStart(ad.GetStart());
                        newBlock.SetEnd(ad.GetStop());

                        blocks.add(newBlock);
                        
                        sessionsRemoved.add(sessionID);
                	}

                	index++;
                	
                    // Breaking here leaves the remaining sessions in the original block, so the
                    // column limit caps the number of blocks rather than forcing a full split.
                    if(blocks.size() == maxColumns)
                    {
                        break;
                    }
                }
                
                for(String removedID : sessionsRemoved)
                {
                	blocks.get(idx).sessionIDs.remove(removedID);
                }

            }
            if(blocks.size() == maxColumns)
            {
                break;
            }
        }
    }

    /**
     * @param blocks - meeting blocks
     * @param intersectionsV - returning array of intersections
     * @return - always true
     */
    protected boolean GetIntersections(ArrayList<SessionBlock> blocks,
                                                        ArrayList<ArrayList<Intersection>> intersectionsV)
    {
        // The temporary table is visible only to this database session; it is created if absent
        // and emptied on every call, so each call sees just the blocks passed in.
        String sql = "CREATE TEMPORARY TABLE IF NOT EXISTS tmp_blocks(";
        sql += "blockid int NOT NULL,";
        sql += "categoryid varchar(200)  NOT NULL,";
        sql += "starttime varchar(20)  NOT NULL,";
        sql += "endtime varchar(20)  NOT NULL,";
        sql += "date varchar(20)  NOT NULL,";
        sql += "subsession int(1) NOT NULL,";
        sql += "overlap int(2) NOT NULL,";
        sql += "count int NOT NULL,";
        sql += "PRIMARY KEY (blockid, categoryid, starttime, endtime, date, subsession)";
        sql += ")";

        epDatabase.Execute(sql);

        sql = "DELETE FROM tmp_blocks";
        epDatabase.Execute(sql);

        String sBlockIds = "";
        HashMap<String, SessionBlock> blockIdMap = new HashMap<String, SessionBlock>();
        for(int blockIndex = 0; blockIndex < blocks.size(); ++blockIndex)
        {
            if(sBlockIds.length() > 0)
                sBlockIds += ",";
            sBlockIds += blocks.get(blockIndex).GetId();

            blockIdMap.put(blocks.get(blockIndex).GetId(), blocks.get(blockIndex));

            SessionBlock sb = blocks.get(blockIndex);
            // Values are spliced into the statement as text; only the category ID goes through
            // ConditionSearchTermForQuery.
            sql = "INSERT INTO tmp_blocks (blockid, categoryid, starttime, endtime, date, subsession, overlap, count) VALUES ('";

            sql += sb.GetId();
            sql += "','";

            sql += EPUtility.ConditionSearchTermForQuery(sb.GetCategoryId());
            sql += "','";

            sql += sb.GetStartTime();
            sql += "','";

            sql += sb.GetEndTime();
            sql += "','";

            sql += sb.GetDate();
            sql += "','";

            sql += sb.GetSubsession();
            sql += "','";

            sql += sb.GetOverlap();

            sql += "','";
            sql += sb.GetCount();

            sql += "')";

            epDatabase.Execute(sql);
        }

        sql = "SELECT DISTINCT starttime FROM tmp_blocks WHERE blockid IN (";
        sql += sBlockIds;
        sql += ") ORDER BY starttime";

        ArrayList<String> startTimes = new ArrayList<String>();

        epDatabase.GetList(sql, startTimes);

        String sStartTimes = EPUtility.CreateSeparatedString(startTimes, ",", true);

        sql = "SELECT DISTINCT endtime FROM tmp_blocks WHERE blockid IN (";
        sql += sBlockIds;
        sql += ") AND endtime NOT IN (";
        sql += sStartTimes;
        sql += ")";

        ArrayList<String> endTimes = new ArrayList<String>();

        epDatabase.GetList(sql, endTimes);

        ArrayList<String> intersectionTimes = new ArrayList<String>();

        intersectionTimes.addAll(startTimes);
        intersectionTimes.addAll(endTimes);

        // Cut points are every distinct start time plus every end time that is not already a start
        // time, sorted as strings, so the stored times must use a format whose text order matches
        // time order.
        Collections.sort(intersectionTimes);

        ArrayList<Intersection> intersections = new ArrayList<Intersection>();

        // At each cut point T, startingIds are the blocks active at T (start <= T < end) and
        // spanningIds those strictly across it (start < T < end). A T with no spanning block
        // closes the current bucket; since the largest cut point is not before any end time, the
        // last bucket is always closed. Example: A 09:00-10:00, B 09:30-11:00, C 11:00-12:00 give
        // cut points 09:00, 09:30, 10:00, 11:00, 12:00 and buckets [{A}, {A,B}, {B}] and [{C}].
        for(int timeIdx = 0; timeIdx < intersectionTimes.size(); ++timeIdx)
        {
            sql = "SELECT blockid FROM tmp_blocks WHERE blockid IN (";
            sql += sBlockIds;
            sql += ") AND starttime <= '";
            sql += intersectionTimes.get(timeIdx);
            sql += "' AND endtime > '";
            sql += intersectionTimes.get(timeIdx);
            sql += "'";

            ArrayList<String> startingIds = new ArrayList<String>();
            epDatabase.GetList(sql, startingIds);

            // get ones that are spanning
            sql = "SELECT blockid FROM tmp_blocks WHERE blockid IN (";
            sql += sBlockIds;
            sql += ") AND starttime < '";
            sql += intersectionTimes.get(timeIdx);
            sql += "' AND endtime > '";
            sql += intersectionTimes.get(timeIdx);
            sql += "'";

            ArrayList<String> spanningIds = new ArrayList<String>();
            epDatabase.GetList(sql, spanningIds);

            // if there are no spanning blocks at this overlap then we can stop comparing
            // because the blocks on both sides of this intersection have zero overlap
            if(spanningIds.size() == 0)
            {
                // at this point all the blocks have been compared back to
                // the last intersection

                if(intersections.size() > 0)
                {
                    // A new list is stored because the working list is cleared and reused for the
                    // next bucket.
                    ArrayList<Intersection> intersectionsCopy = new ArrayList<Intersection>(intersections);
                    intersectionsV.add(intersectionsCopy);
                    intersections.clear();
                }
            }

            if(startingIds.size() != 0)
            {
                ArrayList<SessionBlock> sbs = new ArrayList<SessionBlock>();
                for(int sbIdx = 0; sbIdx < startingIds.size(); ++sbIdx)
                {
                    // Each time point gets new SessionBlock objects built from the loaded blocks,
                    // so the same block appears once per time point where it is active.
                    sbs.add(new SessionBlock(blockIdMap.get(startingIds.get(sbIdx))));
                }

                Intersection intersection = new Intersection();
                intersection.count = startingIds.size();
                intersection.blocks = sbs;

                intersections.add(intersection);
            }
        }

        return true;
    }

    /**
     * Returns the category's position, or 0 when the lookup yields an empty string; a non-numeric
     * value would make parseInt throw NumberFormatException.
     */
    protected int GetCategoryPosition(String categoryName)
    {
        String sql = "SELECT position FROM categories WHERE name = '";
        sql += EPUtility.ConditionSearchTermForQuery(categoryName);
        sql += "'";

        String sVal = epDatabase.GetValue(sql);
        return sVal.length() > 0 ? Integer.parseInt(sVal) : 0;
    }

    /**
     * Loads the agenda row for one session and joins all its category IDs into the categoryid
     * column with GROUP_CONCAT; sessionID is placed between quotes as given.
     */
    protected boolean GetAgendaItemAndCategory(String sessionID, AgendaData ad)
    {
        String idQuery = "";

        idQuery += "SELECT a.*, GROUP_CONCAT(DISTINCT b.categoryid) AS categoryid FROM agenda a ";
        idQuery += "LEFT OUTER JOIN agenda_category_index b ON a.sessionid = b.sessionid ";
        idQuery += "WHERE a.sessionid = '";
        idQuery += sessionID;
        idQuery += "'";

        return epDatabase.GetItem(idQuery, ad);
    }

    /**
     * Orders blocks by category position, lowest first, and blocks without sessions by ID text.
     */
    private class BlockTrackCompare implements Comparator<SessionBlock>
    {
        @Override
        public int compare(SessionBlock b1, SessionBlock b2)
        {
            int result;

            // non-track meeting blocks should maintain natural order
            if(b1.sessionIDs.size() == 0)
            {
                // Only b1's session list is checked, so a pair is compared by ID whenever b1 has
                // no sessions, whatever b2 holds; the comparison is textual, so "10" sorts before
                // "9".
                result = b1.GetId().compareTo(b2.GetId());
            }
            else
            {
                // 1000000 places a block with no category ID after every block whose category
                // position is below that value; equal positions compare as 0.
                int block1Priority = 1000000;
                int block2Priority = 1000000;

                if(b1.GetCategoryId().length() > 0)
                {
                    block1Priority = BlocksTable.this.GetCategoryPosition(b1.GetCategoryId());
                }

                if(b2.GetCategoryId().length() > 0)
                {
                    block2Priority = BlocksTable.this.GetCategoryPosition(b2.GetCategoryId());
                }

                if(block1Priority < block2Priority)
                    result = -1;
                else if(block1Priority > block2Priority)
                    result = 1;
                else
                    result = 0;
            }

            return result;
        }
    }
}
