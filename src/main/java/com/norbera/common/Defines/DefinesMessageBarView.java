/*
 * Builds a horizontal message entry bar with a multi-line EditText, an optional clear button and
 * an optional send button that has a "Send" label laid over it. The configuration setters store
 * flags that BuildView reads when it creates the widgets, so most of them must be called before
 * it. A TextWatcher enables the send button only while there is text, and it enforces the
 * character limit. Tapping the send button or pressing Enter passes the text to the handler,
 * clears the field and hides the keyboard. onResume and onPause show and hide the soft keyboard.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.ApplicationData;

public class DefinesMessageBarView extends DefinesView implements View.OnClickListener, View.OnKeyListener
{
	/**
	 * Set once in the constructor; it receives send and cancel results and the keyboard-shown
	 * notice.
	 */
	private DefinesMessageBarViewHandler handler = null;
	private ImageButton button = null;
	private EditText textView = null;
	private TextView sendTv = null;
	private int maxChar = 0;
	private boolean bSingleLine = true;
	private boolean bIncludeButton = true;
	private boolean bClearButton = false;
	private boolean setFocus = true;
	/**
	 * Lets onResume force the keyboard open only the first time it runs for this instance.
	 */
	private boolean bFirst = true;
	private boolean bSetFocusOnStart = false;
	private boolean bEnabled = true;
    Context context = null;
	
	public DefinesMessageBarView(Context context, DefinesMessageBarViewHandler defineshandler, boolean includeButton)
	{
		super(context);
		
		this.context = context;
		
		handler = defineshandler;
		
		bIncludeButton = includeButton;
	}
	
	/**
	 * Null until BuildView has run.
	 */
	public TextView GetTextView()
	{
		return textView;
	}
	
	/**
	 * Read only in BuildView, so it must be set before the view is built.
	 */
	public void SetClearButton(boolean val)
	{
		bClearButton = val;
	}
	
	/**
	 * A value of zero or less disables the limit; the watcher checks it on every change, so it can
	 * still be changed after building.
	 */
	public void SetMaxCharacters(int max)
		{ maxChar = max; }
	
	public void SetSingleLine(boolean val)
		{ bSingleLine = val; }
	
	public void HideKeyboard(Context context)
	{
		if(textView != null)
		{
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
		}
	}
	
	public void SetFocus(boolean val)
		{ setFocus = val; }
	
	public void SetFocusOnStart(boolean val)
		{ bSetFocusOnStart = val; }
	
    /**
     * Stored for a later BuildView and applied at once if the field already exists.
     */
    public void SetEnabled(boolean val)
    {
        bEnabled = val;
        
        if(textView != null)
            textView.setEnabled(val);
    }
	
	@Override
	public View BuildView(Context context)
	{
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.setPadding(10, 8, 5, 2);
		linLayout.setBackgroundColor(bgColor);
		
		// This gradient replaces the plain background colour set just above.
		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{ 0xFFEEEEEE, 0xFFEFEFEF, 0xFFEEEEEE });
		linLayout.setBackgroundDrawable(g);
		
		textView = new EditText(context);
		// onClick tells the text field, send and clear buttons apart by these tag strings, so the
		// tags must match the ones it compares.
		textView.setTag("text");
		// A weight of 1 makes the field take all the width the buttons leave.
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		textView.setHint("");
		textView.setText("");
		textView.setMaxLines(3);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		textView.setOnKeyListener(this);
		textView.setOnClickListener(this);
		textView.setGravity(Gravity.TOP);
		textView.setImeOptions(EditorInfo.IME_ACTION_SEND);
        textView.setEnabled(bEnabled);
		
        // TYPE_NULL means the input method does not treat the field as editable text.
        if(!setFocus)
        	textView.setInputType(InputType.TYPE_NULL);
        
        if(bSetFocusOnStart)
			textView.requestFocus();
        
        TextWatcher inputTextWatcher = new TextWatcher()
		{
            public void afterTextChanged(Editable s)
            {
                // The send label only exists when the button is included
                if(sendTv == null)
                    return;

                // A grey label marks an empty message and a black label a sendable one.
                if(textView.getText().toString().equals(""))
                    sendTv.setTextColor(Color.GRAY);
                else
                    sendTv.setTextColor(Color.BLACK);
            }
            
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {}

		    public void onTextChanged (CharSequence s, int start, int before, int count)
		    {
                // Enabled for any non-empty text and disabled when the field is empty.
                if(button != null)
                {
                    if(s.length() > 0)
                        button.setEnabled(true);
                    else
                        button.setEnabled(false);
                }

                    // Past the limit, a toast is shown and the text is cut back; setText runs this
                    // watcher again, but the new length no longer exceeds the limit.
                    if(maxChar > 0 && s.length() > maxChar)
                    {
                        Toast.makeText(DefinesMessageBarView.this.context, "Message cannot exceed " + maxChar + " characters.", Toast.LENGTH_SHORT).show();

					    String msgText = s.toString();

                        // One character over means a single typed character, so the character
                        // before the cursor is removed; with maxChar 10, typing at position 4
                        // gives 11 characters with the cursor at 5, index 4 is dropped and the
                        // cursor goes back to 4.
                        if(s.length() == maxChar + 1)
                        {
                        	int cursorLocation = textView.getSelectionEnd();
                        	
                        	msgText = msgText.substring(0, cursorLocation - 1) + msgText.substring(cursorLocation);
                        	textView.setText(msgText);
                        	textView.setSelection(cursorLocation - 1);
                        }
                        else
                        {
                        	// Larger overflows, such as a paste, keep only the first maxChar
                        	// characters.
                        	msgText = msgText.substring(0, maxChar);
                        	textView.setText(msgText);
                        	textView.setSelection(maxChar - 1);
                        }
                    }
            }
        };
        
        textView.addTextChangedListener(inputTextWatcher);
		
		linLayout.addView(textView);
		
        // This column fills the bar's height and centres the send button vertically.
        RelativeLayout buttonLayout = new RelativeLayout(context);
        buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        buttonLayout.setGravity(Gravity.CENTER);
        linLayout.addView(buttonLayout);

		// Holds the send image and its label, and CENTER_IN_PARENT lays the label over the middle
		// of the image.
		RelativeLayout buttonContainer = new RelativeLayout(context);
		buttonContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonLayout.addView(buttonContainer);
		
		if(bClearButton)
		{
			ImageButton buttonClear = new ImageButton(context);
			buttonClear.setTag("cancel");
			buttonClear.setImageResource(ApplicationData.GetDrawableResource("btn_cancel", context));
			buttonClear.setBackgroundColor(Color.TRANSPARENT);
			buttonClear.setOnClickListener(this);
				
			linLayout.setGravity(Gravity.TOP);
			linLayout.addView(buttonClear);
		}
		
		if(bIncludeButton)
		{
			// Starts disabled because the field starts empty; the watcher enables it once text
			// appears.
			button = new ImageButton(context);
			button.setTag("ok");
			button.setImageResource(ApplicationData.GetDrawableResource("button_blank_xml", context));
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setEnabled(false);
			button.setOnClickListener(this);
			
			buttonContainer.addView(button);
			
			sendTv = new TextView(context);
			sendTv.setTextColor(Color.GRAY);
			sendTv.setGravity(Gravity.CENTER);
			sendTv.setText("Send");
			sendTv.setPadding(0, 0, 0, 10);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			sendTv.setLayoutParams(params);
			
			buttonContainer.addView(sendTv);
		}
		
		return linLayout;
	}
	
	/**
	 * Forces the keyboard visible only on the first resume after the view is built; later resumes
	 * do nothing.
	 */
	public void onResume(Activity context)
	{
		if(textView != null)
		{
			if(bFirst)
			{
				context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.toggleSoftInput(0, 0);
			    
			    bFirst = false;
			}
		}
	}

	public void onPause(Context context)
	{
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
	}
	
	/**
	 * Dispatches on the tags set in BuildView.
	 */
	public void onClick(View v)
	{
		if(v.getTag().equals("text"))
		{
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
			
			handler.DefinesMessageBarKeyboardShow();
		}
		else if(v.getTag().equals("ok"))
		{
			// The handler receives the text before the field is cleared.
			handler.OnMessageBarButtonClick("ok", textView.getText().toString());
	
			textView.setText("");
			
            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	      
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0); 
		}
		else if(v.getTag().equals("cancel"))
		{
			// The field is cleared first, then the handler is told with an empty message.
			textView.setText("");
			
			handler.OnMessageBarButtonClick("cancel", "");
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{ 
		boolean bProcessed = false;
		
		// Enter releases are consumed without action, so each key stroke sends only once, on the
		// press.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_DOWN)
			return true;
		
		if(keyCode == KeyEvent.KEYCODE_ENTER)
		{
			// This is the same send path as the button, but it runs even for empty text because
			// the button's enabled state is not checked.
			handler.OnMessageBarButtonClick("ok", textView.getText().toString());
    		
    		textView.setText("");
    		
            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	      
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0); 
            
            bProcessed = true;
		}
		
		// Other keys return false so the EditText still handles them.
		return bProcessed;
	}
}
