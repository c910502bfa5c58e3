/*
 * Builds the rows of a session detail screen in an expandable list. getChildView asks the data
 * source which row type sits at each position and builds a fresh view for it: track or subsession
 * banners, an ad, the title, time and location, the description, a comment, or a bar of handout
 * buttons. The handout bar checks app defines and flags, plus the user's saved credits, schedule,
 * likes and notes, to decide which buttons appear and whether each starts on or off. The "near me"
 * lookup runs once per adapter and is stored in two fields that later handout rows reuse.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.norbera.common.AdData;
import com.norbera.common.AgendaTable;
import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MapsData;
import com.norbera.common.Data.TableData;
import com.norbera.common.DataSources.EPDetailDataSource;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Defines.DefinesMessageItemView;
import com.norbera.common.Defines.DefinesMessageItemViewHandler;
import com.norbera.common.Defines.DefinesTimeLocCellView;
import com.norbera.common.Defines.DefinesTitleView;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.MapsTable;
import com.norbera.common.MessageInfo;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.Util.EPUtility;
import com.norbera.common.View.EPItemViews;
import com.norbera.common.View.TrackBannerItemView;

import java.util.ArrayList;

public class EPBaseDetailAdapter extends EPBaseExpListAdapter implements DefinesMessageItemViewHandler {

    @SuppressWarnings("unused")
    private static final String TAG = "EPBaseDetailAdapter";
        
    // Data
    protected String mTid = "";
    /**
     * Set once the near-me lookup has run, so rebuilding the handout row does not repeat the
     * GetNearMeList query.
     */
    boolean bCheckedNearMe = false;
    /**
     * Result of that single lookup: true when GetNearMeList returned at least one entry.
     */
    boolean bNearMeAvailable = false;
    
    
    /**
     * Instantiates a new list adapter.
     *
     * @param activity the activity
     * @param dataSource the data source
     */
    public EPBaseDetailAdapter(Activity activity, EPDetailDataSource dataSource) {
        super(activity, dataSource);
        // Caches the detail id from the data source; it is protected so subclasses can read it.
        mTid = dataSource.getDetailId();
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        
        // Get data items
        EPItemViews.TYPE vhType = getChildEnum(groupPosition, childPosition);
        // In the SESSION_* cases this row data is cast to AgendaData, so the data source must
        // return AgendaData for those rows or a ClassCastException follows.
        TableData tableData = mDataSource.getTableData(groupPosition, childPosition);

        View view = null;
        // Each handled type builds a new view and ignores convertView. Only the default branch
        // passes convertView to the parent adapter.
        switch (vhType) {
            
	        case SESSION_BANNER_SUBSESSION: {
	            String subsessionTitle = ApplicationData.Get(mContext).EP_SUBSESSION_TITLE;
	            view = new TrackBannerItemView(mContext, subsessionTitle, "#1D2321", "#FFFFFF", true);
	            break;
	        }
        	case SESSION_BANNER_TRACK: {
	            String category = ((AgendaData) tableData).GetCategory();
	            if (category != null && !category.equals("")) {
	                CategoriesXml catXml = ApplicationData.GetCategoriesXml(mContext);
	                String trackColor = catXml.GetCategoryColor(category);
	                
	                // TrackBannerItemView
	                view = new TrackBannerItemView(mContext, category, trackColor, "#B3FFFFFF", false);
	            } else {
	                // An empty FrameLayout still gives the list a non-null view for this row when
	                // the session has no category.
	                view = new FrameLayout(mContext);
	            }
	
	            break;
	        }
	        
        	case DETAIL_AD: {
                String AD_URL;
                // The request URL is the app domain with the AD_URL define appended. The ad view
                // is then built from the XML that AdData.GetAdXml returns for this AdData.
                AdData adData = new AdData(mContext, this);
                AD_URL = ApplicationData.Get(mContext).GetDomain(mContext);
                AD_URL += ApplicationData.GetDefine(mContext, "AD_URL");
                adData.Request(mContext, AD_URL);
                view = createAdView(mContext, AdData.GetAdXml(mContext, adData));
                
                break;
            }


	        
            case SESSION_DETAIL_TITLE: {
                DefinesTitleView titleView = new DefinesTitleView(mContext);
                titleView.SetTitle(((AgendaData) tableData).GetTitle());
                titleView.SetGravity(Gravity.LEFT);
                titleView.SetPadding(EPUtility.DP(16), EPUtility.DP(25), EPUtility.DP(5), EPUtility.DP(10));
                titleView.SetTextColor(Color.BLACK);
                titleView.SetTextSize(20);
                view = titleView.BuildView(mContext);
                break;
            }

            case SESSION_DETAIL_TIME_LOC: {
                DefinesTimeLocCellView locationView = new DefinesTimeLocCellView(mContext);
                
                // Build strings from the data
                String time = EPUtility.GetLocalizedTime2(mContext, ((AgendaData) tableData).GetStart());
                String endTimeStr = EPUtility.GetLocalizedTime2(mContext, ((AgendaData) tableData).GetStop());
                String dateStr = EPUtility.ConvertDateToDayOfWeekPlusShortDate(mContext, ((AgendaData) tableData).GetDate());
                String loc = ((AgendaData) tableData).GetLocation();              
                String ses = ((AgendaData) tableData).GetSessionNum();
                
                // Build the view
                locationView.SetParameters(time, endTimeStr, dateStr, loc, ses, this, null, null);
                view = locationView.BuildView(mContext);
                break;
            }
            
            case SESSION_DETAIL_DESCRIPTION: {
                DefinesDescriptionView descriptionView = new DefinesDescriptionView(mContext);
                descriptionView.SetDescription(((AgendaData) tableData).GetDesc()); 
                view = descriptionView.BuildView(mContext);
                break;
            }
            
            case DETAIL_COMMENT: {
                DefinesMessageItemView messageItemView = new DefinesMessageItemView(mContext, this);
                
                // The comment row reads its message from the data source, so this row type
                // requires mDataSource to be a SessionDetailDataSource.
                MessageInfo mi = ((SessionDetailDataSource)mDataSource).GetMessageInfo();
                // Fill the Detail view. No visible imageView
                view = NorbeRaViewFactory.FillMessageItemView(mContext, messageItemView.BuildView(mContext), mi, null);
                break;
            }
            case SESSION_DETAIL_HANDOUT: {
                DefinesHandoutView handoutView = new DefinesHandoutView(mContext, this);
                int dp10 = EPUtility.DP(10);
                handoutView.SetPadding(0, dp10, 0, dp10);
              
                // Get data items
                String tid = mDataSource.getId(groupPosition, childPosition);
                AgendaData agendaData = (AgendaData)tableData;

                AgendaTable agenda = (AgendaTable) ApplicationData.GetTable(mContext, "agenda");

                // The credit button appears only when the define is exactly "true" and the agenda
                // row's first metaid3 value is not empty. Its state is 1 when a credit is already
                // saved for this session and 0 otherwise.
                if(ApplicationData.GetDefine(mContext, "EP_CREDIT_TRACKING_ENABLED").equals("true"))
                {
                    ArrayList<String> metaid3Array = new ArrayList<String>(); // Credits
                    agenda.GetIndexList(agendaData.GetId(), "metaid3", metaid3Array); 

                    if((metaid3Array.size() > 0) && (metaid3Array.get(0).length() > 0))		
                    {
                        if (SessionDetailActivity.CreditSessionExists(mContext, tid))
                            handoutView.AddCredit(mContext, true, 1);
                        else
                            handoutView.AddCredit(mContext, true, 0);
                    }
                }

                if (!ApplicationData.Get(mContext).EP_HIDE_SCHEDULE_BUTTON) 
                {                    
                    // As with the like and note buttons below, the last argument is the starting
                    // state: 1 when the user already has this item, 0 when not.
                    if (SessionDetailActivity.ScheduleSessionExists(mContext, tid))
                        handoutView.AddSchedule(mContext, true, 1);
                    else
                        handoutView.AddSchedule(mContext, true, 0);
                }

                if(!ApplicationData.Get(mContext).EP_HIDE_ALL_LIKE_HANDOUTS)
                {
                    if (SessionDetailActivity.LikeExists(mContext, tid)) 
                        handoutView.AddLike(mContext, true, 1);
                    else
                        handoutView.AddLike(mContext, true, 0);
                }

                if(!ApplicationData.Get(mContext).EP_HIDE_ALL_NOTE_HANDOUTS)
                {
                    // Notes count as present when the stored text is not empty. For example, ""
                    // gives state 0 and "see slides" gives state 1.
                    String val = SessionDetailActivity.NoteGet(mContext, tid);
                    if (val.equals("")) {
                        handoutView.AddNotes(mContext, true, 0);
                    } else {
                        handoutView.AddNotes(mContext, true, 1);
                    }
                }
                
                // Don't show the Map if there is no location or location not available for mapping
                boolean foundMapLocation = false;
                MapsData mapsData = new MapsData();
                MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(mContext, "maps");
                String locStr = agendaData.GetLocation();

                {
                    // The maps lookup runs even for an empty location. The map button needs both a
                    // non-empty location and a match, so an empty string never shows it.
                    foundMapLocation = mapsTable.GetTableData(locStr, mapsData);
                    if (!locStr.equals("") && foundMapLocation) {
                        handoutView.AddMap(mContext, true);

                        // The near-me query needs a mappable location, so it is only tried after
                        // the map check passes. Its lists are used only to measure the result and
                        // are cleared right away.
                        if (!bCheckedNearMe) {
                            ArrayList<TableData> nearMeDataList = new ArrayList<>();
                            ArrayList<ArrayList<String>> resultsList = new ArrayList<>();
                            ApplicationData.GetNearMeList(mContext, agendaData, nearMeDataList, "", resultsList);

                            bNearMeAvailable = resultsList.size() > 0;

                            nearMeDataList.clear();
                            resultsList.clear();
                            bCheckedNearMe = true;
                        }
                    }
                }

                // Near Me
                if (!ApplicationData.Get(mContext).EP_HIDE_NEAR_ME) {
                     // Near Me has three conditions: the EP_HIDE_NEAR_ME flag is off, the location
                     // is mappable, and the cached lookup found at least one result.
                     if (!locStr.equals("") && foundMapLocation) {
                        if (bNearMeAvailable)
                            handoutView.AddNearMe(mContext, bNearMeAvailable);
                     }
                }

                // Share Handout
                if(ApplicationData.GetDefine(mContext, "SHARE_HANDOUT_OPTION_ENABLED").equals("true"))
                {
                    handoutView.AddShare(mContext, true, 0);					
                }

                // Comment handout
                if(ApplicationData.GetDefine(mContext, "EP_USERPROFILE_ENABLE_COMMENTING").equals("true")) 
                {
                    // The comment button starts on when FetchComments reports more than zero
                    // comments, so this needs a SessionDetailDataSource.
                    boolean hasComments = ((SessionDetailDataSource)mDataSource).FetchComments() > 0;
                    handoutView.AddComment(mContext, true, hasComments);
                }
                
                view = handoutView.BuildView(mContext);
                break;
            }
            default: {
            	// Any row type not handled here goes to the parent adapter, along with the
            	// recycled convertView.
            	view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            	break;
            }
        }
        
        return view;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // Returning false means the click is not consumed, so the list's default child-click
        // handling still runs.
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parentView, View view, int position, long id) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void showContextMenu(int index) {
        // For child class to override

    }

    /**
     * DefinesMessageItemViewHandler Interface
     */
    @Override
    public void onMessageItemClick(int index) {
        
    }

    
    /**
     * DefinesMessageItemViewHandler Interface
     */
    @Override
    public void onProfileImageClick(int index) {
        // Profile image taps go through onMessageItemClick, so a subclass that overrides it
        // handles both kinds of tap.
        onMessageItemClick(index);
    }
}
