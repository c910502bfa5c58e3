package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchManager
{
    private final static int MAX_NUMBER_RESULTS = 10;
    private final static String TAG = "SearchManager";

	 public static interface SearchManagerHandler
	 {
		 void SearchComplete();
	 }
 
	 //
	 // Calling activity
	 //
	 Context context = null;
	 
	 //
	 // Parameters for search 
	 //
	 private ArrayList<String> tableList = new ArrayList<String>();	 
	 protected String searchTerm;

	 protected String lastSearchTerm = "";	 
	 protected ArrayList<String> find = new ArrayList<String>();
	 protected ArrayList<String> required = new ArrayList<String>();
	 protected ArrayList<String> exclude = new ArrayList<String>();
	 protected String tableName;
	 protected boolean bFoundQuotedString; 
	 protected boolean bUseSelectorSet = false;
	 protected boolean bUseWhereInList = false;
	 protected boolean bPerformingAllIndexSearch = false;
	 protected ArrayList<String> whereInList = null;

	 //
	 // Results
	 //
	 // unique ids found in search
     protected ArrayList<String> idList = new ArrayList<String>();

     //
     // Intermediates
     //
     private ArrayList<Integer> maxList = new ArrayList<Integer>();
     private ArrayList<Boolean> priorityList = new ArrayList<Boolean>();
     private ArrayList<ArrayList<String>> idListList = new ArrayList<ArrayList<String>>();
     private ArrayList<ArrayList<String>> tsListList = new ArrayList<ArrayList<String>>();


	 //
	 // Handler of search complete messages
	 //
     protected SearchManagerHandler searchHandler = null;	 
	 //
	 // Broadcast handler
	 protected ArrayList<SearchManagerHandler> searchHandlers = null;	 


    //
    // Constructor
    //
    public SearchManager(Context cont, ArrayList<SearchManagerHandler> handlers) {
    	context = cont;
    	searchHandlers = new ArrayList<SearchManagerHandler>();
		for (int i = 0; i < handlers.size(); i++) {
			SearchManagerHandler h = handlers.get(i);
			searchHandlers.add(h);
		}
		// intermediates for a single table
		ArrayList<String> temp = new ArrayList<String>();
		idListList.add(temp);
		ArrayList<String> temp2 = new ArrayList<String>();
		tsListList.add(temp2);
		priorityList.add(false);
		maxList.add(1000000);
    }
    
    //
    // Get idList
    //
    public ArrayList<String> GetIdList()
    {
    	return idListList.get(0);
    }
    
    //
    // directly set table name
    //
     public void SetTableName(String tableName)
    {
    	tableList.clear();
    	tableList.add(tableName);	 
   }
    
    //
    // Search
    //
    public void Search(String searchTerm,ArrayList<String> list)
    {

    	// If search list specified use it
    	bUseWhereInList = false;
    	if (list!=null)
    		if (list.size() > 0)
    		{
    			bUseWhereInList = true;
    		}
    	whereInList = list;
    	
    	// Prep the search!!
		PrepSearch(searchTerm);
		ResetSearchParameters();		 
		// start the search
        searchMsgHandler.sendEmptyMessage(0);
    }
    
	 //
	 // Local copy of epTable method that uses members as parameters
	 //
    int SearchTable(int tableIndex, final String search, boolean priority, ArrayList<String> idList)
    {       
		if (ApplicationData.EP_DEBUG)
		{
			Log.i("SearchTable", "GetTable(" + tableList.get(tableIndex) + ")");
		}
	    EPTable table = ApplicationData.GetTable(context, tableList.get(tableIndex)); // assumes single table lookup  
        bUseSelectorSet = ((tableList.size() == 1) && !table.GetCurrentSelectorSet().Empty());
    	table.GetTableSearch(find, required, exclude, idListList.get(tableIndex),
    			bUseWhereInList ? whereInList: null,
    			table.GetTableSearchFields(),
    			1000000, 0, false,
    			bUseSelectorSet, true);
    	
    	return idListList.get(tableIndex).size();
    }
 
	 //
	 // Notify all search handlers
	 //
    void RunSearchTableComplete(final int index,final int numResults)
    {
		 // Broadcast - rather than single handler do direct notify here 
		 for (int i = 0; i < searchHandlers.size(); i++) {
				 SearchManagerHandler searchHandlerRun = (SearchManagerHandler) searchHandlers.get(i);
				 searchHandlerRun.SearchComplete(); 
		 }

    }

	 //
	 // Perform the full SearchTable and notify handlers
	 //
    void RunSearchTable(int tableIndex)
    { 
    	if (tableIndex < tableList.size()) 
    	{
    		int numResults = SearchTable(tableIndex,searchTerm,priorityList.get(tableIndex),idListList.get(tableIndex));   		
    		RunSearchTableComplete(tableIndex,numResults);
    	}
    }

    public Handler searchMsgHandler = new Handler() 
    {
         public void handleMessage(Message msg) {
        	RunSearchTable(msg.what);
         }
    };

	 //
	 // Save the search term and build the search criteria
	 //
    void PrepSearch(final String search)
    {    			
		// Save the search
		searchTerm = search;
		
		// If "new" search term - do the search
		if (!lastSearchTerm.equals(searchTerm))
		{
			// Build the arrays of search criteria
			ScanSearchTerm(searchTerm);
			lastSearchTerm = searchTerm;			
		}
    }
    
    public void Search()
    {    			
		ResetSearchParameters();		
        searchMsgHandler.sendEmptyMessage(0);
    }
    
	 //
	 // Post a delayed search message for the table
	 //
    void SearchIndex(int tableIndex)
    { 
    	searchMsgHandler.sendEmptyMessageDelayed(tableIndex,10);
    }

	 //
	 // Reset parameters to search    
	 //
	 void ResetSearchParameters()
	 {
		 if (ApplicationData.EP_DEBUG) {
		 		Log.i("GloalSearchActivity", "ResetSearchParameters");
		 	}
		 for (int i=0;i<tableList.size();i++) {
			 maxList.set(i,MAX_NUMBER_RESULTS);
			 priorityList.set(i,true);
			 idListList.get(i).clear();
		 }
	}

	 //
	 // Build search parameters
	 //
	 void ScanSearchTerm(String search)
	 {
		 find.clear();
		 exclude.clear();
		 required.clear();

		 if (search == null || search.length() == 0)
		        return; 

		 String term = search;		 

	                
		    //
			// Handle quoted string
		    //

		    // regex to find quotes
		char patternQuote = 34;
		String SEARCHPATTERN="\"([^\"]*)\"";
		    
		    try {
			   Pattern p = Pattern.compile(SEARCHPATTERN);
			   Matcher m = p.matcher(search);
			   while(m.find())
			   {
			       find.add(m.group(1));
			   }
		    }
		    catch(Exception e)
		    {
		    	Log.e(TAG,"Pattern match error");
		    }		   	
		    
			// remove all quoted tokens / search strings from search and add them to find string (preserving words)
		    for (int i = 0;i<find.size();i++)
		    {   		    
			// remove this quoted phrase from the term
		    String q = patternQuote + find.get(i) + patternQuote + "" ;
		    term = term.replace(q,"");
			// condition the word/phrase for the query
		    find.set(i, EPUtility.ConditionSearchTermForQuery(find.get(i)));	
		    }

			String[] split = term.split(" ");
	        for (int i = 0; i < split.length; i++) {
	            if (split[i].startsWith("-")) {
	                String val = split[i].substring(1);
	                if (val.length() > 0) {
	                    exclude.add(EPUtility.ConditionSearchTermForQuery(val));
	                }
	            } else if (split[i].startsWith("+")) {
	                String val = split[i].substring(1);
	                if (val.length() > 0) {
	                    required.add(EPUtility.ConditionSearchTermForQuery(val));
	                }
	            } else {
					String val = split[i];
	                if (val.length() > 0) {
	                    // condition the word/phrase for the query
	                	find.add(EPUtility.ConditionSearchTermForQuery(val));
	                }
	            }
	        }
	 }
}
