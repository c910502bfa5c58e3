/*
 * Abstract base for views described by XML elements, each holding an ordered tree of child
 * definitions, colors, gravity and the Android View that subclasses create in BuildView. The
 * element constructor asks the view factory for one child per sub element and passes each to
 * AddDefinesView. That method builds and attaches the child's View only once this node's own View
 * has been set. GetDefinesView searches the whole tree by name, while GetView(String) checks
 * direct children only. Image callbacks are posted to the UI thread.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norbera.common.ApplicationData;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.ImageDisplayer;
import com.norbera.common.ImageReceivedCallback;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public abstract class DefinesView extends NorbeRaXml implements ImageReceivedCallback {

	public enum DefinesViewTypes {
		DefinesListView,
		DefinesTitleView,
		DefinesLocationView,
		DefinesSpeakerView,
		DefinesDescriptionView,
		DefinesMediaView,
		DefinesAdView,
		DefinesSessionView,
		DefinesSearchBar,
		DefinesScrollBar,
		DefinesExpoView,
		DefinesWebView,
		DefinesLinearView,
		DefinesDayBar,
		/**
		 * Kept last, so its ordinal (14) equals the number of view kinds before it.
		 */
		NumDefinesViewTypes};
	
	/**
	 * Null until SetView; AddDefinesView casts it to ViewGroup, so a node that takes children must
	 * set a ViewGroup here.
	 */
	View view = null;
	protected int gravity = 1;
	protected int bgColor = 0;
	protected int fgColor = Color.WHITE;
	protected Activity activity = null;
	protected boolean storeImages = true;
	protected List<DefinesView> list = null;
	protected Context context = null;
	
	public DefinesView(Context context) {
		super((Element)null,"");
		this.context = context;
		list = new ArrayList<DefinesView>();
		// Colors come from the application-wide settings rather than from an element.
		bgColor = Color.parseColor(ApplicationData.Get(context).EP_BACKGROUND_COLOR);
		fgColor = Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR);
	}
	
	/*
	 * Builds a child view for every sub element of the given element
	 */
	public DefinesView(NorbeRaElement elem,Context context) {
		super(elem,"");
		list = new ArrayList<DefinesView>();
		activity = (context instanceof Activity) ? (Activity)context : null;
		if (elem != null) {
			int num = GetNumSubItems(0);
			for (int idx=0;idx<num;idx++) {
				String name = GetElement(idx).GetTagName();
				// The factory may return null for a tag; AddDefinesView then logs and skips that
				// child.
				DefinesView definesView = NorbeRaViewFactory.CreateDefinesView(activity,name);
				AddDefinesView(definesView,context);
			}
		}
	}
	
	public boolean AddDefinesView(DefinesView definesView,Context context) {
		boolean rv = false;
		if (definesView != null) {
			list.add(definesView);
			// Children added before this node has a View are only listed, and subclasses must
			// build their Views later.
			if (view != null) {
				View newView = definesView.BuildView(context);
				// The tag maps the built View back to the DefinesView that produced it.
				newView.setTag(definesView);
				((ViewGroup)view).addView(newView);
			}
			rv = true;
		} else {
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesView","Unable to create DefinesView: ");
			
		}
		return rv;
	}
	
	public void SetBackgroundColor(int color) {
		bgColor = color;
	}
	
	public void SetBackgroundColor(String colorStr) {
		// Starts from the current color, so a string Color.parseColor rejects leaves bgColor
		// unchanged.
		int colorVal = bgColor;
		try {
			colorVal = Color.parseColor(colorStr);
		} catch (IllegalArgumentException ex) {
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesView", "IllegalArgumentException: " + ex.getLocalizedMessage());
		} catch (Exception ex) {
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesView","Exception: " + ex.getLocalizedMessage());
		}
		bgColor = colorVal;
	}
	
	public void SetForegroundColor(int color) {
		fgColor = color;
	}
	
	public void SetGravity(int gravityValue) {
		gravity = gravityValue;
	}
	
	public Element GetElement() {
		return elem;
	}
	
	@Override
	public String GetAttr(String attr) {
		// With no element, every attribute reads as an empty string.
		return (elem != null) ? elem.getAttribute(attr) : "";
	}
	
	public abstract View BuildView(Context context);
	
	public void SetView(View newView) {
		view = newView;
	}
	
	public View GetView() {
		return view;
	}
	
	public int GetNumDefinesView() {
		return list.size();
	}
	
	public DefinesView GetDefinesView(int idx) {
		// An index at or past the end yields null rather than an exception.
		return (idx < list.size()) ? list.get(idx) : null;
	}
	
	public DefinesView GetDefinesView(String realFName) {
		DefinesView rv = this;
		// Depth-first, pre-order search: this node first, then each child's subtree in list order,
		// and the first match wins. For A containing B containing C, searching "C" from A checks
		// A, then B, then returns C.
		if (!GetName().equals(realFName)) {
			int num = GetNumDefinesView();
			for (int idx=0;idx<num;idx++) {
				rv = GetDefinesView(idx).GetDefinesView(realFName);
				if (rv != null) {
					return rv;
				}
			}
			// Reached only when no subtree matched.
			rv = null;
		}
		return rv;
	}
	
	/*
	 * Search for the view with the given name
	 */
	public View GetView(String realFName) {
		if (ApplicationData.EP_DEBUG)
			Log.i("DefinesView","GetView(" + realFName + ")");
		View rv = null;
		int num = list.size();
		// Direct children only, first match by name; the result can still be null if that child's
		// View was never set.
		for (int idx=0;idx<num;idx++) {
			DefinesView v = list.get(idx);
			if (v.GetName().equals(realFName)) {
				if (ApplicationData.EP_DEBUG)
					Log.i("DefinesView","View found");
				rv = v.GetView();
				break;
			}
		}
		if (rv == null) {
			if (ApplicationData.EP_DEBUG)
				Log.e("DefinesView","GetView(" + realFName + ") unable to find view");
		}
		return rv;
	}
	
	public void SetStoreImages(Activity activity,boolean val) {
		// Also replaces the activity stored by the constructor.
		this.activity = activity;
		storeImages = val;
	}
	
	@Override
	public void onImageReceived(Activity activity,ImageDisplayer displayer) {
		// Uses the passed activity, not the field, and a null activity drops the image silently.
		if (activity != null) {
			activity.runOnUiThread(displayer);
		}
	}
}
