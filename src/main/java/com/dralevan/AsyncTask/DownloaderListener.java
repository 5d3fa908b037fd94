/*
 * Callback that receives a downloader's result on the UI thread.
 */
package com.dralevan.AsyncTask;

public interface DownloaderListener
{
	void setupView(Object object);
}
