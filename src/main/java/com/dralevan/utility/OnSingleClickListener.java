package com.dralevan.utility;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
	private long mLastClickTime; // time of the last accepted click
	private final long MIN_CLICK_INTERVAL = 1000; // minimum gap between accepted clicks, in ms
	@Override
	public final void onClick(View v) {
		// mLastClickTime starts at 0, so even the first click is accepted only once uptime passes
		// one second.
		long currentClickTime = SystemClock.uptimeMillis();
		long elapsedTime = currentClickTime - mLastClickTime;
		if (elapsedTime > MIN_CLICK_INTERVAL) { // ignore repeated clicks
			mLastClickTime = currentClickTime;
			onSingleClick(v);
		}
	}
	public abstract void onSingleClick(View v);
}
