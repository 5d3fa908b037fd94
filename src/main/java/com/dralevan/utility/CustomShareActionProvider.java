package com.dralevan.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ActivityChooserView;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;

import com.zenbetix.como.library.R;

public class CustomShareActionProvider extends ShareActionProvider {
	private final Context mContext;
	public CustomShareActionProvider(Context context) {
		super(context);
		mContext = context;
	}
	@Override
	public View onCreateActionView() {
		// Get the ActivityChooserView from the parent
		ActivityChooserView chooserView =
				(ActivityChooserView)super.onCreateActionView();
		// Get the drawable we want to set the button image with.
		Drawable d2 = mContext.getResources().getDrawable(
				R.drawable.share);
		// Set the button's image using the drawable
		chooserView.setExpandActivityOverflowButtonDrawable(d2);
		return chooserView;
	}
	@Override
	public void setOnShareTargetSelectedListener(
			final OnShareTargetSelectedListener onShareTargetSelectedListener) {
		// A null history file name keeps the share history from being persisted. It is set on
		// every listener registration.
		setShareHistoryFileName(null);
		super.setOnShareTargetSelectedListener(onShareTargetSelectedListener);
	}
}
