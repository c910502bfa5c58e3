/*
 * Builds a centred square overlay with a header, a label, a spacer and an indeterminate spinner,
 * hidden until SetVisible(true) is called. The setters keep their values in fields so the values
 * survive until BuildView creates the widgets. Once the text views exist, the setters update them
 * directly.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPUtility;

public class DefinesActivityIndicatorView extends DefinesView
{
    boolean bVisible = false;
    LinearLayout linLayout = null;
    TextView tv = null;
    TextView headerTv = null;
    ProgressBar progressBar = null;
    /**
     * Side length of the square; both width and height pass it through EPUtility.DP. It is 150
     * unless SetSize changes it.
     */
    int width = 150;

    String title = "";
    String header = "";
    
	public DefinesActivityIndicatorView(Context context)
	{
		super (context);
	}
	
	public void SetVisible (boolean _v)
	{
		bVisible = _v;
		if (linLayout != null)
		{
			if (_v)
				linLayout.setVisibility (View.VISIBLE);
			else
				linLayout.setVisibility (View.GONE);
		}
	}

	public void SetHeader (String _header)
	{
		header = _header;
		if (headerTv != null)
			headerTv.setText (header);
	}

	public void SetSize (int _size)
	{
		// Only affects later BuildView calls; a layout that is already built keeps its size.
		width = _size;
	}

	public void SetLabel (String _label)
	{
		title = _label;
		if (tv != null)
			tv.setText (title);
	}

	@Override
	public View BuildView(Context context)
	{
		linLayout = new LinearLayout (context);
		linLayout.setOrientation (LinearLayout.VERTICAL);
		// Starts hidden whatever bVisible holds, so SetVisible(true) must be called after
		// BuildView to show the box.
		linLayout.setVisibility (View.GONE);
		linLayout.setGravity (Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		linLayout.setBackgroundColor (Color.GRAY);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT,
                																   ViewGroup.LayoutParams.MATCH_PARENT);
		// -1 is RelativeLayout.TRUE, so the box centres itself when its parent is a
		// RelativeLayout.
		layoutParams.addRule (RelativeLayout.CENTER_IN_PARENT, -1);
		// Overrides the MATCH_PARENT values given above, which makes the box square.
		layoutParams.height = EPUtility.DP (width);
		layoutParams.width = EPUtility.DP (width);
		linLayout.setLayoutParams (layoutParams);
		linLayout.setBackgroundResource (ApplicationData.GetResourceByName ("border_round10", "layout", context));

		headerTv = new TextView (context);
		headerTv.setTextColor (Color.WHITE);
		headerTv.setGravity (Gravity.CENTER_HORIZONTAL);
		headerTv.setTextSize (20.0f);
		// An empty header leaves the text unset; SetHeader fills it in later, and the title check
		// below does the same for SetLabel.
		if (header.length () > 0)
			headerTv.setText (header);
		linLayout.addView (headerTv);

		tv = new TextView (context);
		tv.setTextColor (Color.WHITE);
		tv.setGravity (Gravity.CENTER);
		tv.setTextSize (16.0f);
		tv.setPadding (0, EPUtility.DP (2), 0, 0);
		if (title.length () > 0)
			tv.setText (title);
		linLayout.addView (tv);

		int p10 = EPUtility.DP (10);
		// An empty view of fixed size that acts as a gap between the label and the spinner.
		View v = new View (context);
		v.setLayoutParams (new ViewGroup.LayoutParams(p10, p10));
		linLayout.addView (v);
		
		progressBar = new ProgressBar (context);
		progressBar.setIndeterminate (true);
		progressBar.setBackgroundColor (Color.TRANSPARENT);
		linLayout.addView (progressBar);

		return linLayout;
	}
	
}
