/*
 * Builds a horizontal bar with a gradient background that holds a spinner listing the given
 * strings. When the user picks an entry, its position is forwarded to the handler. BuildView must
 * run before GetSpinner returns anything other than null.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.norbera.common.ApplicationData;

import java.util.ArrayList;

public class DefinesSpinnerBarView extends DefinesView implements AdapterView.OnItemSelectedListener {

	DefinesSpinnerBarViewHandler handler = null;
	EditText textView = null;
	ArrayList<String> items = new ArrayList<String>();
	Activity activity = null;
	Spinner spinner = null;
	
	/**
	 * The activity is used to create the spinner and its adapter. The context is used for the
	 * surrounding layout and to look up the background drawable.
	 */
	public DefinesSpinnerBarView(Activity activity, Context context, ArrayList<String> items, DefinesSpinnerBarViewHandler handler) {
		super(context);
		
		this.activity = activity;
		this.handler = handler;
		this.items = items;
	}

	public View BuildView(Context context) {
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
	    linLayout.setGravity(Gravity.CENTER);
	    linLayout.setPadding(10, 10, 10, 5);
	    // Resolves the "gradient_search" drawable by name and uses it as the bar's background.
	    int resId = ApplicationData.GetDrawableResource("gradient_search", context);
	    linLayout.setBackgroundResource(resId);
		
		spinner = new Spinner(activity);
		spinner.setOnItemSelectedListener(this);
				
		// Uses Android's built-in layouts for the closed spinner item and for the drop-down rows.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		linLayout.addView(spinner);
		
		return linLayout;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The handler must not be null here, and the int it returns is ignored.
		handler.OnSpinnerBarViewChange(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Returns null until BuildView has created the spinner.
	 */
	public Spinner GetSpinner(){
		return spinner;
	}
}
