package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

import com.norbera.common.ExpListAdapter;

//
//
// Provides a listView with dynamic content driven by a handler
// Creates a non-expandable list
//
public class DefinesTabListView extends DefinesExpListView implements DefinesExpListViewHandler {

	private int tabNumber;
	private DefinesTabListViewHandler handler;

	/**
	 * handler must be non-null. The constructor registers itself as the list handler, turns off
	 * collapsing, and asks the owner for the adapter so it exists before the list is used.
	 */
	public DefinesTabListView(Context context, int groupIdx, DefinesTabListViewHandler handler) {
		super(context);

		tabNumber = groupIdx;
		this.handler = handler;

		SetHandler(this);	// Register ourself as handler...
		
		bNoCollapse = true;

		handler.GetTabListViewAdapter(this);	// Forces creation of ListAdapter
	}

	
	/* Methods which belong to parent */
    public int GetGroupIdx()
    {
    	return tabNumber;
    }


    
    
	/* DefinesExpListViewHandler Implementation */
	
	
	/*
	 * (non-Javadoc)
	 * @see com.norbera.common.Defines.DefinesExpListViewHandler#NumDefinesExpListViewGroupItems()
	 */
	@Override
	public int NumDefinesExpListViewGroupItems() {
		// A single group always holds every row, so the list appears flat.
		return 1;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.norbera.common.Defines.DefinesExpListViewHandler#NumDefinesExpListViewItems(int)
	 */
	@Override
	public int NumDefinesExpListViewItems(int groundIndex) {
		// The group index is ignored, and the owner is asked by tab number instead.
		return handler.NumDefinesTabListViewItems( tabNumber );
	}

	/*
	 * (non-Javadoc)
	 * @see com.norbera.common.Defines.DefinesExpListViewHandler#DefinesExpListViewGroupItemView(android.view.View, int, boolean)
	 */
	@Override
	public View DefinesExpListViewGroupItemView(View convertView,
			int groundIndex, boolean isExpanded) {
		return(handler.DefinesTabListViewGroupItemView(convertView, tabNumber ,isExpanded));
	}

	/*
	 * (non-Javadoc)
	 * @see com.norbera.common.Defines.DefinesExpListViewHandler#DefinesExpListViewItemView(android.view.View, int, int, boolean)
	 */
	@Override
	public View DefinesExpListViewItemView(View convertView,
			int groupPosition, int childPosition, boolean isLastChild) {
		return(handler.DefinesTabListViewItemView(convertView, tabNumber, childPosition, isLastChild));
	}

	/*
	 * (non-Javadoc)
	 * @see com.norbera.common.Defines.DefinesExpListViewHandler#DefinesExpListViewOnItemClick(android.view.View, int, int)
	 */
	@Override
	public void DefinesExpListViewOnItemClick(View item, int groupPosition,
			int childPosition) {
		handler.DefinesTabListViewOnItemClick( item, tabNumber, childPosition);
	}


	/**
	 * Passing this lets the owner build or return the adapter tied to this list.
	 */
	@Override
	public ExpListAdapter GetExpListViewAdapter()
	{
		// Pass-through to owner-handler
		return handler.GetTabListViewAdapter(this);
	}

	@Override
	public void DefinesExpListViewOnItemLongClick(View item, int groupPosition, int childPosition) {
		handler.DefinesTabListViewOnItemLongClick( item, tabNumber, childPosition);
	}


	/**
	 * Only later callbacks use the new number, and the existing adapter is not rebuilt.
	 */
	public void SetTabNumber(int tabNumber) {
		this.tabNumber = tabNumber;
		
	}

}
