/*
 * Declares one callback that refreshes news and passes a DownloaderListener along.
 */
package com.dralevan.view.news;

import com.dralevan.AsyncTask.DownloaderListener;

public interface UpdateCallback {
	void RefreshNews(DownloaderListener listener);
}
