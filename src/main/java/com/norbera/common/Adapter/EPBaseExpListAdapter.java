/*
 * Adapts an EPDataSource to an ExpandableListView. Group and child counts come straight from the
 * data source, and each child's view type comes from EPItemViews using the group's table name and
 * the child's id. getChildView then switches on that type to build the row. List-style rows pass
 * the recycled convertView to an item view's ViewHolder and fill it with the child's table data,
 * while session-detail, banner, alert and ad rows build new views on every call. The adapter
 * passes itself as the callback handler to several builders; here most callbacks are empty, and
 * only an image update redraws the list.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.norbera.common.AdData;
import com.norbera.common.AgendaTable;
import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesHandoutViewHandler;
import com.norbera.common.Defines.DefinesImageViewHandler;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesTimeLocCellView;
import com.norbera.common.Defines.DefinesTitleView;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Manifest.AdXml;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.MapsXml;
import com.norbera.common.MapsTable;
import com.norbera.common.MessageInfo;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.View.AttendeeItemView;
import com.norbera.common.View.EPItemViews;
import com.norbera.common.View.EPListItemHandler;
import com.norbera.common.View.ExhibitorItemView;
import com.norbera.common.View.MediaAdItemView;
import com.norbera.common.View.MediaCacheHtmlItemView;
import com.norbera.common.View.MediaExtHtmlItemView;
import com.norbera.common.View.MediaHtmlItemView;
import com.norbera.common.View.MediaIntHtmlItemView;
import com.norbera.common.View.MediaPdfItemView;
import com.norbera.common.View.MediaXpubItemView;
import com.norbera.common.View.MediaYoutubeItemView;
import com.norbera.common.View.SearchMoreItemView;
import com.norbera.common.View.SessionItemView;
import com.norbera.common.View.SpeakerItemView;
import com.norbera.common.View.TrackBannerItemView;

import java.util.ArrayList;

/**
 * Declared abstract because it leaves getGroupView, onChildClick and onItemLongClick
 * unimplemented, so every concrete subclass must supply the group rows and the click and
 * long-click handling.
 */
public abstract class EPBaseExpListAdapter extends BaseExpandableListAdapter
		implements 
			ExpandableListView.OnChildClickListener,  
			AdapterView.OnItemLongClickListener,
			EPListItemHandler,
			DefinesHandoutViewHandler,
			DefinesImageViewHandler,
			DefinesTimeLocCellView.DefinesTimeLocCellViewHandler,
			AdData.AdDataHandler
{
	private static final String TAG = "EPBaseExpListAdapter";
	
	//---------------------------------
	// Data source
	//---------------------------------
	protected EPDataSource mDataSource;
	
	/**
	 * Gives subclasses and callers the same data source the adapter reads counts, ids and table
	 * data from.
	 */
	public EPDataSource getDataSource() { return mDataSource;  }
	
	/**
	 * Holds the same object as mContext; only the MEDIA_ALERT row needs it typed as an Activity,
	 * for the view factory's media cell.
	 */
	protected Activity mActivity;
	protected Context mContext;	
	
	/**
	 * The activity serves as both Activity and Context. The data source must not be null, because
	 * every count, type and view call reads from it.
	 */
	public EPBaseExpListAdapter(  Activity activity, EPDataSource dataSource )
	{		
		mActivity = activity;
		mContext = activity;
		mDataSource = dataSource;		
	}

	// Return the total number of children for a group and group item
	@Override
	public int getChildrenCount(int groupPosition) {		
		// Passes the group position through unchanged, so the data source decides how many rows
		// each group shows.
		return mDataSource.getChildrenCount(groupPosition);		
	}

	
	//----------------------------------------
	// Return the number of different child types
	//----------------------------------------
	@Override
	public int getChildTypeCount() {		
		// Reports one view type per EPItemViews.TYPE constant, so the list keeps a separate
		// recycle pool for each. getChildType returns the enum ordinal, which always falls within
		// 0 to count minus one, as the adapter contract requires.
		return EPItemViews.TYPE.values().length;
	}
	
	//----------------------------------------
	// Return the number of children of all groups
	//----------------------------------------
	public int totalChildrenAllGroups()
	{
		// Sums the children over every group. For example, groups with 3, 0 and 2 children give 5,
		// and a data source with no groups gives 0.
		int count = 0;
		for ( int idx=0; idx < getGroupCount(); ++idx )
		{
			count += getChildrenCount(idx);
		}
		return count;
	}
	
	//---------------------------------------
	// Return the childtype of the corresponding group and child
	//---------------------------------------
	@Override
	public int getChildType( int groupPosition, int childPosition )
	{	
		// Uses the enum's ordinal as the integer view type, which matches the count given by
		// getChildTypeCount.
		return getChildEnum(groupPosition, childPosition).ordinal();
	}
	
	//---------------------------------------
	// Get the child Enum of the corresponding group and child
	//---------------------------------------
	public EPItemViews.TYPE getChildEnum( int groupPosition, int childPosition )
	{		
		// The row type depends on the group's table name and the child's id, not on the data
		// object, so rows of one table can still get different types per id.
		return EPItemViews.getViewEnum(mContext, mDataSource.getTableName(groupPosition),
				 mDataSource.getId(groupPosition, childPosition));
	}
		
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Supplies no child object; getChildView gets row data from mDataSource.getTableData
		// instead.
		return null;	
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child's position within its group serves as its id.
		return childPosition;
	}
	
	//----------------------------------------
	// getChildView
	//----------------------------------------
	@Override
	public View getChildView( int groupPosition, int childPosition, boolean isLastChild,
							  View convertView, ViewGroup parent) {
     	
     	// Every switch branch, default included, assigns this variable, so it is always set by the
     	// return.
     	View convertView1; 
     
     	// The type is worked out first and the table data is fetched once. Each branch then casts
     	// that data to the class it expects, so a data object of another class for that type
     	// throws ClassCastException.
     	EPItemViews.TYPE vhType = getChildEnum(groupPosition, childPosition); 
     	String tableName = mDataSource.getTableName(groupPosition);
		TableData tableData = mDataSource.getTableData(groupPosition, childPosition); 
		
		switch(vhType) 
        {          
	        case SPEAKER: 
	        	{                   
	        		// The recycled convertView goes to CreateView, and the holder is read back
	        		// from the returned view's tag. CreateView must therefore leave a
	        		// SpeakerItemView.ViewHolder in that tag.
	        		convertView1 = SpeakerItemView.ViewHolder.CreateView(mContext, convertView); 
	             
	        		// invoke the getTag method on that layout to retrieve the holder 
	        		SpeakerItemView.ViewHolder speakerVh = (SpeakerItemView.ViewHolder) convertView1.getTag(); 
	             
	        		// Update the SpeakerVh with the current Speaker object details 
	        		speakerVh.fill(mContext, tableName, (SpeakerData)tableData );                  
	        	} 
        		break;  
        	
	        case ATTENDEE: 
	        {                   
	            // Attendee rows reuse SpeakerData as their data class and, like speakers, pass the
	            // table name to fill.
	            convertView1 = AttendeeItemView.ViewHolder.CreateView(mContext, convertView); 
	             
	            // invoke the getTag method on that layout to retrieve the holder 
	            AttendeeItemView.ViewHolder attendeeVh = (AttendeeItemView.ViewHolder) convertView1.getTag(); 
	             
	            // Update the AttendeeVh with the current Attendee object details 
	            attendeeVh.fill(mContext, tableName, (SpeakerData)tableData );                  
	        } 
	        break;        
        
	        case EXHIBITOR: 
	        { 
	            // Unlike the speaker and media holders, the exhibitor holder is filled without the
	            // table name.
	            convertView1 = ExhibitorItemView.ViewHolder.CreateView(mContext, convertView);             
	            // invoke the getTag method on that layout to retrieve the holder 
	            ExhibitorItemView.ViewHolder exhibitorVh = (ExhibitorItemView.ViewHolder) convertView1.getTag(); 
	             
	            // Update the ExhibitorsVh with the current Exhibitors object details 
	            exhibitorVh.fill(mContext,  (ExhibitorData)tableData );                
	        } 
	        break;

	        case SESSION: 
		    { 
	        	// Session rows take AgendaData; the same cast is used by every session-detail case
	        	// below.
	        	convertView1 = SessionItemView.ViewHolder.CreateView(mContext, convertView);             
	            // invoke the getTag method on that layout to retrieve the holder 
		        SessionItemView.ViewHolder sessionVh = (SessionItemView.ViewHolder) convertView1.getTag(); 
		             
		           // Update the SessionVh with the current Session object details 
		        sessionVh.fill(mContext,  (AgendaData)tableData );                
		    } 
		    break;

		    case MEDIAEXT: 
		    { 
		    	// MEDIAEXT shares its holder class with MEDIA_EXT_HTML further down, so both types
		    	// render through the same item view.
		    	convertView1 = MediaExtHtmlItemView.ViewHolder.CreateView(mContext, convertView);             
		            // invoke the getTag method on that layout to retrieve the holder 
		        MediaExtHtmlItemView.ViewHolder mediaExtVh = (MediaExtHtmlItemView.ViewHolder) convertView1.getTag(); 
		             
		           // Update the MediaExtHtmlVh with the current MediaExt object details 
		        mediaExtVh.fill(mContext, tableName, (MediaData)tableData );                
		    } 
		    break;

	        //----------------------------------
	        // MEDIA - Advertisement
	        //----------------------------------        
	        case MEDIA_AD: 
	        {
	        	// The ad holder also receives this adapter, presumably as its EPListItemHandler,
	        	// so its image callbacks can reach OnListItemImageUpdate.
	        	convertView1 = MediaAdItemView.ViewHolder.CreateView(mContext, this, convertView);             
	            // invoke the getTag method on that layout to retrieve the holder 
	        	MediaAdItemView.ViewHolder mediaAdVh = (MediaAdItemView.ViewHolder) convertView1.getTag(); 
	             
	           // Update the MediaAdVh with the current MediaAd object details 
	        	mediaAdVh.fill(mContext,   (MediaData)tableData );                
	        } 
	        break;

	        //----------------------------------
	        // MEDIA - Youtube
	        //----------------------------------        
	        case MEDIA_YOUTUBE: 
	        {
	        	// The YouTube holder also gets this adapter as a handler, along with the table
	        	// name.
	        	convertView1 = MediaYoutubeItemView.ViewHolder.CreateView(mContext,  this, convertView);             
	            // invoke the getTag method on that layout to retrieve the holder 
	        	MediaYoutubeItemView.ViewHolder mediaYoutubeVh = (MediaYoutubeItemView.ViewHolder) convertView1.getTag(); 
	             
	           // Update the MediaYoutubeVh with the current MediaYoutube object details 
	        	mediaYoutubeVh.fill(mContext,  tableName, (MediaData)tableData );                
	        } 
	        break;
	        
	        //----------------------------------
	        // MEDIA - Generic MediaAlert
	        //----------------------------------        
	        case MEDIA_ALERT: 
	        { 
	        	// Alert must always come through mediaTable 
	        	boolean bNote = ApplicationData.GetUserProfile(mContext).ItemExists(mContext, "media", "note", tableData.GetId() );
	        	// Like and note flags are looked up in the user profile under the "media" table
	        	// whatever the group's table is, keyed by the item's own id.
	        	boolean bLike = ApplicationData.GetUserProfile(mContext).ItemExists(mContext, "media", "like", tableData.GetId() );
	        	   
	        	// Ignores convertView and builds a new cell from mActivity on every call. The
	        	// false argument sits before the like and note flags, and the adapter is passed as
	        	// the handler.
	        	convertView1 = NorbeRaViewFactory.CreateMediaCell( mActivity, (MediaData)tableData, false, bLike, bNote, this);	        	
	        } 
	        break;
	        
	        case MEDIA_XPUB: 
	        { 
	        	// Like the ad and YouTube rows, the Xpub holder is created with this adapter as a
	        	// handler.
	        	convertView1 = MediaXpubItemView.ViewHolder.CreateView(mContext, this, convertView);             
	            // invoke the getTag method on that layout to retrieve the holder 
	        	MediaXpubItemView.ViewHolder mediaXpubVh = (MediaXpubItemView.ViewHolder) convertView1.getTag(); 
	             
	           // Update the MediaXpubVh with the current MediaXpub object details 
	        	mediaXpubVh.fill(mContext,  tableName, (MediaData)tableData );                
	        } 
	        break;  

	        case MEDIA_PDF: 
	        { 	        	
	        	convertView1 = MediaPdfItemView.ViewHolder.CreateView(mContext, convertView);             
	            // invoke the getTag method on that layout to retrieve the holder 
	        	MediaPdfItemView.ViewHolder mediaPdfVh = (MediaPdfItemView.ViewHolder) convertView1.getTag(); 
	             
	           // Update the MediaPdf Vh with the current MediaPdf object details 
	        	mediaPdfVh.fill(mContext,   tableName, (MediaData)tableData );                
	        } 
	        break;

	        case MEDIA_HTML: 
	        { 	        	
	        	convertView1 = MediaHtmlItemView.ViewHolder.CreateView(mContext, convertView);             
	            // invoke the getTag method on that layout to retrieve the holder 
	        	MediaHtmlItemView.ViewHolder mediaHtmlVh = (MediaHtmlItemView.ViewHolder) convertView1.getTag(); 
	             
	           // Update the MediaHtml Vh with the current MediaHtml object details 
	        	mediaHtmlVh.fill(mContext,   tableName, (MediaData)tableData );                
	        } 
	        break;

	        case MEDIA_CACHE_HTML: 
	        { 	        	
	        	convertView1 = MediaCacheHtmlItemView.ViewHolder.CreateView(mContext, convertView);             
	            // invoke the getTag method on that layout to retrieve the holder 
	        	MediaCacheHtmlItemView.ViewHolder mediaCacheHtmlVh = (MediaCacheHtmlItemView.ViewHolder) convertView1.getTag(); 
	             
	           // Update the MediaCacheHtmlVh with the current MediaCacheHtml object details 
	        	mediaCacheHtmlVh.fill(mContext,  tableName, (MediaData)tableData );                
	        } 
	        break;

	        case MEDIA_EXT_HTML: 
	        { 	        	
	        	convertView1 = MediaExtHtmlItemView.ViewHolder.CreateView(mContext, convertView);             
	            // invoke the getTag method on that layout to retrieve the holder 
	        	MediaExtHtmlItemView.ViewHolder mediaExtHtmlVh = (MediaExtHtmlItemView.ViewHolder) convertView1.getTag(); 
	             
	           // Update the MediaExtHtmlVh with the current MediaExtHtml object details 
	        	mediaExtHtmlVh.fill(mContext,   tableName, (MediaData)tableData );                
	        } 
	        break;

	        case MEDIA_INT_HTML: 
	        { 	        	
	        	convertView1 = MediaIntHtmlItemView.ViewHolder.CreateView(mContext, convertView);             
	            // invoke the getTag method on that layout to retrieve the holder 
	        	MediaIntHtmlItemView.ViewHolder mediaIntHtmlVh = (MediaIntHtmlItemView.ViewHolder) convertView1.getTag(); 
	             
	           // Update the MediaIntHtmlVh with the current MediaIntHtml object details 
	        	mediaIntHtmlVh.fill(mContext,   tableName, (MediaData)tableData );                
	        } 
	        break;

	        case SEARCH_MORE:
	        	// Only a view is created here; nothing from tableData is filled into this row.
	        	convertView1 = SearchMoreItemView.ViewHolder.CreateView(mContext, convertView);
	        	break;
	        	
	        case SESSION_BANNER_SUBSESSION:
	        	String subsessionTitle;
	        	// When the captions define is "true", the configured subsession title is used,
	        	// otherwise the literal "Subsession". The define lookup must return a non-null
	        	// string, because equals is called on it.
	        	if ( ApplicationData.GetDefine(mContext, "EP_ENABLE_CAPTIONS").equals("true") )
	        		subsessionTitle = ApplicationData.Get(mContext).EP_SUBSESSION_TITLE;
	        	else
	        		subsessionTitle = "Subsession";
	        	
	        	// The banner uses two fixed color strings, and its last flag is true, whereas the
	        	// track banner below passes false.
	        	convertView1 = new TrackBannerItemView(mContext, subsessionTitle, "#1D2321", "#FFFFFF", true ); 
	        	break;
	        	
	        case SESSION_BANNER_TRACK:
	        	{	        		
	        		// A null or empty category yields an empty FrameLayout, so the row still takes
	        		// its slot but shows nothing.
	        		String category = ((AgendaData)tableData).GetCategory();
	        		if (  category != null &&
	        			 ! category.equals(""))
	        		{
	        			CategoriesXml catXml = ApplicationData.GetCategoriesXml(mContext); 
	        			
	        			// This fallback color stays in place when no categories XML is loaded;
	        			// otherwise the category's own color replaces it.
	        			String trackColor = "#888888";
	        	        if ( catXml != null )
	        	        	trackColor = catXml.GetCategoryColor( category );
	        			convertView1 = new TrackBannerItemView(mContext, category, trackColor, "#B3FFFFFF", false );
	        		}
	        		else
	        		{
	        			convertView1 = new FrameLayout(mContext);	// add empty view 
	        		}
	        	}
	        	break;
	        	
	        case DETAIL_AD:
	         {	        	
	        	 
	        	 // The ad URL is the app's domain followed by the AD_URL define. The request is
	        	 // made with this adapter as its handler, and the ad XML is read right after the
	        	 // request call.
	        	 AdData adData = new AdData(mContext, this);
	        	 String AD_URL = ApplicationData.Get(mContext).GetDomain(mContext);
	        	 AD_URL += ApplicationData.GetDefine(mContext, "AD_URL");
	        	 	        	
	        	 adData.Request(mContext, AD_URL  );

	        	 AdXml adXml = AdData.GetAdXml(mContext, adData);            
	        	 // createAdView returns an empty FrameLayout in this class, so ad rows show
	        	 // content only when a subclass overrides it.
	        	 convertView1 = createAdView( mContext, adXml );     	        
	         }
	        	break;	        
        	
	        case SESSION_DETAIL_TITLE:	
	        {        	
		        // The title is left-aligned, padded 16, 25, 5 and 10 dp (left, top, right,
		        // bottom), with opaque black text at size 20.
		        DefinesTitleView titleView = new DefinesTitleView(mContext);	        	
		        titleView.SetTitle( ((AgendaData)tableData).GetTitle() );
		        titleView.SetGravity(Gravity.LEFT);
		        titleView.SetPadding( EPUtility.DP(16), EPUtility.DP(25), EPUtility.DP(5), EPUtility.DP(10) );	        	
		        titleView.SetTextColor(0xff000000);
		        titleView.SetTextSize(20);
		        
		        convertView1 = titleView.BuildView(mContext);
	        }
	        	break;	
	        
        	
	        case SESSION_DETAIL_TIME_LOC:	
	        {
		        DefinesTimeLocCellView locationView = new DefinesTimeLocCellView(mContext);
		        
		        // Start and stop times are localized separately and the date is rendered as a
		        // weekday plus a short date. The adapter is passed as the cell handler, so taps
		        // reach OnTimeButtonPress, OnDateButtonPress and OnLocationButtonPress.
		        String time = EPUtility.GetLocalizedTime2(mContext, ((AgendaData)tableData).GetStart()) ;
		        String endTimeStr = EPUtility.GetLocalizedTime2(mContext, ((AgendaData)tableData).GetStop());
		        
		        String dateStr = EPUtility.ConvertDateToDayOfWeekPlusShortDate(mContext,((AgendaData)tableData).GetDate());
		        
		        String loc = ( (AgendaData)tableData).GetLocation();
		        String ses = ( (AgendaData)tableData).GetSessionNum();
		        
		        locationView.SetParameters(time,		        						   
		        		endTimeStr,	
										   dateStr,
										   loc,
										   ses,
										   this,
										   null,
										   null);
		        
		        convertView1 = locationView.BuildView(mContext);
	        }         	
	        	break;	        	

	        case SESSION_DETAIL_DESCRIPTION:	
	        {
		       DefinesDescriptionView descriptionView = new DefinesDescriptionView(mContext);
		       
		       // Only the session description is set; the view's other properties keep whatever
		       // defaults DefinesDescriptionView gives them.
		       descriptionView.SetDescription( ((AgendaData)tableData).GetDesc() );	        	
			   convertView1 = descriptionView.BuildView(mContext); 
			}	
	        	break;	        	

	        case DETAIL_COMMENT:	
	        {	
	        	DefinesMessageItemView messageItemView = new DefinesMessageItemView(mContext);         
	        	
	        	// This cast only succeeds when the adapter was built with a
	        	// SessionDetailDataSource; the comment count in the handout case relies on the
	        	// same cast.
	        	MessageInfo messageInfo = ((SessionDetailDataSource)mDataSource).GetMessageInfo();
	        	
	 			convertView1 = NorbeRaViewFactory.FillMessageItemView(mContext, 				
	 										   messageItemView.BuildView(mContext), 
	 										   messageInfo,  		
	 										   null);	
	        }        	
	        	break;
			        
	        case SESSION_DETAIL_HANDOUT:	
	        {	
	        	String val;
	        	
	        	// The handout bar is assembled by Add calls in this order: credit, schedule, like,
	        	// notes, map, near me, share and comment. Each button's state is 1 when the user
	        	// already has that item and 0 otherwise.
	        	DefinesHandoutView handoutView = new DefinesHandoutView(mContext, this);
	        	int dp10 = EPUtility.DP(10);
	        	handoutView.SetPadding(0, dp10, 0, dp10);
	        	
			    // The row id from the data source is the key for every per-user check below:
			    // credit, schedule, like and note.
			    String tid = mDataSource.getId(groupPosition, childPosition);
				AgendaData agendaData = (AgendaData)tableData;
				AgendaTable agendaTable = ((AgendaTable)ApplicationData.GetTable(mContext, "agenda"));
				
				// credit
				if( ApplicationData.GetDefine(mContext, "EP_CREDIT_TRACKING_ENABLED").equals("true") )
				{
					 ArrayList<String> creditList = new ArrayList<String>();
					 // The credit button appears only when tracking is enabled and the first
					 // metaid3 index entry is non-empty. For example, a list holding just "" adds
					 // no button.
					 agendaTable.GetIndexList(agendaData.GetId(), "metaid3", creditList);
					 if(creditList.size() > 0 && creditList.get(0).length() > 0) 
					 {
						if(SessionDetailActivity.CreditSessionExists(mContext, tid))
							handoutView.AddCredit(mContext, true, 1);	// On
						else
							handoutView.AddCredit(mContext, true, 0);	// Off
					 }
						
				}
				
				// schedule
				if(!ApplicationData.Get(mContext).EP_HIDE_SCHEDULE_BUTTON)
				{
					// Unless the schedule button is hidden, its state is 1 when the session is
					// already on the user's schedule.
					if(SessionDetailActivity.ScheduleSessionExists(mContext, tid))
						handoutView.AddSchedule(mContext, true, 1);
					else
						handoutView.AddSchedule(mContext, true, 0);
				}
				
				// like
				if(!ApplicationData.Get(mContext).EP_HIDE_ALL_LIKE_HANDOUTS)
				{
					// Unless like handouts are hidden, the like button's state is 1 when the
					// session is already liked.
					if(SessionDetailActivity.LikeExists(mContext, tid))
						handoutView.AddLike(mContext, true, 1);
					else
						handoutView.AddLike(mContext, true, 0);
				}
				
				// notes
				if(!ApplicationData.Get(mContext).EP_HIDE_ALL_NOTE_HANDOUTS)
				{
					// A saved note with any text sets the notes button to 1, and an empty note
					// sets it to 0.
					val = SessionDetailActivity.NoteGet(mContext, tid);
					if(val.equals(""))
						handoutView.AddNotes(mContext, true, 0);
					else
						handoutView.AddNotes(mContext, true, 1);
				}	
				
				// map
				boolean bNearMeAvailable = false;
				// The session's location is looked up in the maps table. foundMapLocation gates
				// both the map and near-me buttons.
				MapsData mapsData = new MapsData();
				MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(mContext, "maps");
				String locStr = agendaData.GetLocation();
				boolean foundMapLocation = mapsTable.GetTableData(locStr, mapsData);
				
				// get location for nearme and verify it has nearby locations
				if(!locStr.equals("") && foundMapLocation)
				{
					handoutView.AddMap(mContext, true);
					// The one-element array is an out parameter for GetLocationsNearby, which
					// returns a count; a count above zero makes near me available. With no maps
					// XML, bNearMeAvailable stays false.
					Integer nearMeIndex[] = new Integer[1];
					locStr = agendaData.GetLocation();
					ArrayList<String> locList = new ArrayList<String>();
					MapsXml mapXml = ApplicationData.GetMapsXml(mContext);
					if ( mapXml != null )
					{
						if(mapXml.GetLocationsNearby(locStr, nearMeIndex, locList) > 0)
							bNearMeAvailable = true;
						else
							bNearMeAvailable = false;
					}
				}
				
				// Near me needs all four conditions: it is not hidden, the location is non-empty,
				// the location is in the maps table, and at least one nearby location exists. A
				// mapped location with 0 nearby gets a map button but no near-me button.
				if(!ApplicationData.Get(mContext).EP_HIDE_NEAR_ME && !locStr.equals("") && foundMapLocation && bNearMeAvailable)
					handoutView.AddNearMe(mContext, bNearMeAvailable);
				
				// share
				if(ApplicationData.GetDefine(mContext, "SHARE_HANDOUT_OPTION_ENABLED").equals("true"))
				{
					// Share is added with state 0 whenever the define is enabled, and no
					// per-session state is checked.
					handoutView.AddShare(mContext, true, 0);
				}
				
				// comment
				if(ApplicationData.GetDefine(mContext, "EP_USERPROFILE_ENABLE_COMMENTING").equals("true"))
				{	
					boolean comments;
					// The comment button's flag is true when FetchComments reports more than zero
					// comments for the session.
					if(((SessionDetailDataSource)mDataSource).FetchComments() > 0)
						comments = true;
					else
						comments = false;

					handoutView.AddComment(mContext, true, comments);
				}
				
				convertView1 = handoutView.BuildView(mContext);

			}	
	        	break;

	        default: 
	        {            	
	        	convertView1 = new FrameLayout(mContext); // add empty view 	        	
	        } 
	        break; 
        }     
        // Returns the row built by whichever branch ran; for types without a case, that is the
        // empty FrameLayout from default.
        return convertView1;
	}
	
	// Default ad view is empty; subclasses may build a real one
	public View createAdView(Context context, AdXml adXml) 
	{
		// Always returns an empty view built from mContext rather than the context argument;
		// subclasses override this to render the ad XML.
		return new FrameLayout(mContext);
	}
	
	//--------------------------------------------------------------------
	// Return the total number of different groups.
	//--------------------------------------------------------------------
	@Override
	public int getGroupTypeCount() {		
		// All groups share a single view type, which is why getGroupType always returns 0.
		return 1;
	}

	// Return the type of the group view
	@Override
	public int getGroupType(int groupPosition) {
		return 0;
	}

	//--------------------------------------------------------------------
	// No group object is provided
	//--------------------------------------------------------------------
	@Override
	public Object getGroup(int groupPosition) {
		// Supplies no group object; group content comes from the data source in the subclass's
		// getGroupView.
		return null;
	}

	//--------------------------------------------------------------------
	// Group id is the group position
	//--------------------------------------------------------------------
	@Override
	public long getGroupId(int groupPosition) {
		// A group's position serves as its id.
		return groupPosition;
	}

	//--------------------------------------------------------------------
	// Return stable ids for groups
	//--------------------------------------------------------------------
	@Override
	public boolean hasStableIds() {
		// Tells the list that these position-based ids are stable.
		return true;
	}
	
	//----------------------------------
	// Return the number of groups
	//----------------------------------
	@Override
	public int getGroupCount() {
		// The group count comes straight from the data source, and totalChildrenAllGroups loops up
		// to this value.
		return mDataSource.getGroupCount();		 
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Every child is selectable, so child taps can reach the subclass's onChildClick.
		return true;		
	}
	
	//----------------------------------------------
	// EPListItemHandler	
	//----------------------------------------------

	@Override
	public void OnListItemImageUpdate(String url) {
		// When an item image finishes loading, the whole list is redrawn so rows can pick it up.
		notifyDataSetChanged();
	}

	/**
	 * Left empty: a failed image load keeps the row as it is.
	 */
	@Override
	public void OnListItemImageUpdateFailed(String url) {
	}
	
	/**
	 * Empty here; subclasses override it to react to image taps.
	 */
	@Override
	public void OnListItemImageClick() {
	}

	/**
	 * Empty here; subclasses override it to open an item by its id.
	 */
	@Override
	public void OnListItemClick(Activity activity, String tid) {
		

	}
	
	@Override
	public int OnHandoutButtonClick(Context context, String name, int index,
			int itemIndex) {
		// Returns 0 without acting on the button; subclasses override it to handle handout taps
		// from the session-detail bar.
		return 0;
	}

	@Override
	public void OnDefinesImageViewUpdate(String url) {
		
	}

	@Override
	public void OnDefinesImageViewUpdateFailed(String url) {
		
	}

	@Override
	public void OnTimeButtonPress() {
		
	}

	@Override
	public void OnDateButtonPress() {
		
	}

	@Override
	public void OnLocationButtonPress() {
		
	}
	
	@Override
	public void AdDataUpdate(Context context) {
		
	}

	@Override
	public void AdDataUpdateFailed()
	{
	}

}
