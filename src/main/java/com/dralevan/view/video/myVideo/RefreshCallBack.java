/*
 * Callback through which a list owner asks its screen to refresh the RecyclerView.
 */
package com.dralevan.view.video.myVideo;

public interface RefreshCallBack 
{
	public void refreshRecyclerView();
}
