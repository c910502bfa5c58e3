/*
 * Wraps a RelativeLayout whose children come from DefinesViews queued through AddDefinesView;
 * BuildView creates the layout and builds each queued child in the order it was added.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.norbera.common.Manifest.NorbeRaElement;

public class DefinesRelativeView extends DefinesView {

	/**
	 * Both default to true, meaning WRAP_CONTENT; false gives MATCH_PARENT.
	 */
	boolean widthWrap = true;
	boolean heightWrap = true;

	public DefinesRelativeView(Context contextIn) {
		super(contextIn);
	}

	public DefinesRelativeView(NorbeRaElement elem, Context contextIn) {
		super(elem, contextIn);
	}

	public void SetWidthWrap(boolean val) {
		widthWrap = val;
	}

	public void SetHeightWrap(boolean val) {
		heightWrap = val;
	}

	/**
	 * Casts view to a RelativeLayout, so BuildView must already have created it.
	 */
	public void AddView(View newView, ViewGroup.LayoutParams params) {
		if (params != null) {
			((RelativeLayout)view).addView(newView, params);
		} else {
			((RelativeLayout)view).addView(newView);
		}
	}

	public void RemoveViews() {
		((RelativeLayout)view).removeAllViews();
	}

	public View GetLayout() {
		return view;
	}


	@Override
	public boolean AddDefinesView(DefinesView newView, Context context) {
		boolean status = false;

		if (newView != null) {
			list.add(newView);
			status = true;
		}

		return status;

	} // AddDefinesView

	@Override
	public View BuildView(Context context) {
		view = new RelativeLayout(context);
		((RelativeLayout)view).setBackgroundColor(bgColor);

		int wWrap = LayoutParams.MATCH_PARENT;
		int hWrap = LayoutParams.MATCH_PARENT;
		if (widthWrap) {
			wWrap = LayoutParams.WRAP_CONTENT;
		}
		if (heightWrap) {
			hWrap = LayoutParams.WRAP_CONTENT;
		}

		((RelativeLayout)view).setLayoutParams(new RelativeLayout.LayoutParams(
					wWrap, hWrap));

		DefinesView aDefinesView = null;

		int num = list.size();
		for (int idx = 0; idx < num; idx++) {
			aDefinesView = list.get(idx);

			((RelativeLayout)view).addView(aDefinesView.BuildView(context));
		}

		return view;

	} // BuildView
}
