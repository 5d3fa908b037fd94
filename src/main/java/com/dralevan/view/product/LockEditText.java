/*
 * An EditText that, when the back key is released while the keyboard is up, hides the keyboard,
 * drops focus and asks its attached PersonalDialog to validate. With no dialog attached it passes
 * the key on like a plain field.
 */
package com.dralevan.view.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dralevan.utility.Util;

class LockEditText extends EditText {
	
	/**
	 * Null unless setActivity was called, in which case the back-key validation is skipped.
	 */
	private PersonalDialog activity;

	public LockEditText(Context context) {
		super(context);
	}

	public LockEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public LockEditText(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	@Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release acts, so one back press validates once rather than on both down and
        // up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
    	{
        	if (activity!=null){
            	Util.hideSoftKeyboard(activity.getActivity());
		        this.clearFocus();
	       		activity.checkOutput();
        }
    	}
    return super.dispatchKeyEvent(event);   
    
    }
	
	public void setActivity(PersonalDialog act){
		activity = act;
	}
	
}
