/*
 * Builds a horizontal search bar: a text field with a search icon, plus optional clear and search
 * buttons, all reporting to a DefinesSearchBarViewHandler. SetClearButton, SetFocus and SetHint
 * are read only by BuildView, so they must be called before it. SetText, GetText, Activate and the
 * keyboard helpers work on the EditText that BuildView creates. Every text change goes to the
 * handler as it happens, while the search button and the Enter key send the text as an "ok" click.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norbera.common.ApplicationData;
import com.norbera.common.Util.EPLocal;

public class DefinesSearchBarView extends DefinesView implements View.OnClickListener, View.OnKeyListener 
{
	DefinesSearchBarViewHandler handler = null;
	EditText textView = null;
	LinearLayout linLayout = null;
    boolean bIncludeButton = false;
    boolean bClearButton = false;
    boolean setFocus = true;
    /**
     * Default hint, replaced by SetHint if that is called before BuildView.
     */
    String hint = EPLocal.GetString(314);
	
	public DefinesSearchBarView(Context context, DefinesSearchBarViewHandler handler, boolean includeButton)
	{	
		super(context);
		this.handler = handler;
		bIncludeButton = includeButton;
		// Kindle Fire devices always get the search button
        if (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF")))
        	bIncludeButton = true;
	}
	
	public void SetClearButton(boolean val)
	{
		bClearButton = val;
	}
	
	public void HideKeyboard(Context context)
	{
		if (textView != null)
		{
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( textView.getWindowToken(), 0);
		}
	}
	public void SetFocus(boolean val)
	{
		setFocus = val;
	}
	public void SetHint(String val)
	{
		hint = val;
	}
	public void SetText(String val)
	{
		if (textView != null)
			textView.setText(val);
	}
	public String GetText()
	{
		return textView != null ? textView.getText().toString() : "";
	}
	@Override
	public View GetView()
	{
		return linLayout;
	}
	
	/** --- Activate the keyboard to input new value ---- */
	public void Activate()
	{		
		// Restores a text input type in case BuildView set it to 0 because focus was disabled, so
		// the soft keyboard can open.
		textView.setInputType(InputType.TYPE_CLASS_TEXT);
		textView.requestFocus();
		
	    textView.setCursorVisible(true);
	    InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imgr.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
	}

    @Override
    public View BuildView(Context context) 
	{
    	linLayout = new LinearLayout(context);
    	linLayout.setOrientation(LinearLayout.HORIZONTAL);
    	linLayout.setPadding(10, 8, 5, 5);
    	linLayout.setBackgroundColor(bgColor);
    	
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xffeeeeee, 0xffefefef, 0xffeeeeee});
        linLayout.setBackgroundDrawable(g);
        
        
		textView = new EditText(context);
		textView.setTag("text");
		// Weight 1 lets the field take whatever width the optional buttons leave.
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));  
		textView.setCompoundDrawablesWithIntrinsicBounds(ApplicationData.GetDrawableResource("ic_searchbar", context), 0, 0, 0);

		textView.setCompoundDrawablePadding(5);
		textView.setHint(hint);
		// This runs before the TextWatcher is attached, so it does not reach the handler.
		textView.setText("");
		
		// Equal min and max heights pin the field at 35 pixels.
		textView.setMinHeight(35);
		textView.setMaxHeight(35);
		
		textView.setOnKeyListener(this);
		textView.setOnClickListener(this);
		// With focus disabled, input type 0 keeps the keyboard from opening when the field is
		// tapped; onClick then calls Activate to turn typing on.
		if (!setFocus)
		{
			textView.setInputType(0);
			textView.setFocusable(true);
		}
		else
		{
			textView.requestFocus();
		}
		final TextWatcher inputTextWatcher = new TextWatcher()
	    {
			@Override
			public void afterTextChanged(Editable s)
			{
				// Fires on every edit, including SetText calls, and passes the full current text
				// rather than only the change.
				handler.OnSearchBarButtonKeyInput(textView.getText().toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
	    };
	    textView.addTextChangedListener(inputTextWatcher);		 
		linLayout.addView(textView);
		
		 
		// The buttons are added after the field, so they sit to its right in this order: clear,
		// then search.
		if (bClearButton == true)
		{
	        ImageButton buttonClear = new ImageButton(context);
			buttonClear.setTag("cancel");
			buttonClear.setImageResource(ApplicationData.GetDrawableResource( "btn_cancel", context)); 
			buttonClear.setBackgroundColor(Color.TRANSPARENT);
			buttonClear.setOnClickListener(this);
			linLayout.addView(buttonClear);

		}
		
		if (bIncludeButton == true)
		{
	        ImageButton button = new ImageButton(context);
			button.setTag("ok");
			button.setImageResource(ApplicationData.GetDrawableResource( "btn_search", context)); 
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setOnClickListener(this);
			linLayout.addView(button);

		}
     
    	return linLayout;
	}

	public void onResume(Context context)
	{
		InputMethodManager inputMethodManager;
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs BuildView to have run first. An empty field toggles the soft keyboard; text
		// already present hides it.
		if(textView.getText().toString().equals(""))
			inputMethodManager.toggleSoftInput(0, 0);
		else
			inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
	}

	public void onPause(Context context)
	{
		InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		input.hideSoftInputFromWindow(textView.getWindowToken(), 0);
	}
	
	@Override
	public void onClick(View v) 
	{
        // Tapping the field notifies the handler first, then Activate opens the keyboard.
        if (v.getTag().equals("text"))
        {	       	
        	handler.OnSearchBarSelect(textView.getText().toString());
        	Activate();
        }
        else if (v.getTag().equals("ok"))
        {
            handler.OnSearchBarButtonClick("ok", textView.getText().toString());
            InputMethodManager input = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    		input.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }      
        else if (v.getTag().equals("cancel"))
        {
	        handler.OnSearchBarButtonClick("cancel", textView.getText().toString());
	        // Cancel hides the cursor and the keyboard but does not clear the text here.
	        textView.setCursorVisible(false);
            InputMethodManager input = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    		input.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
		
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean back = false; 
		switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				back = true;
				// Enter is consumed on both key down and key up, but action 0 (ACTION_DOWN) limits
				// the handler call to once per press.
				if (event.getAction() == 0)
				{
		            handler.OnSearchBarButtonClick("ok", textView.getText().toString());
		            onResume(context);	// toggle or hide the soft keyboard
				}

				break;
			
			default:
				break;
		}
		return back;
	}

}
