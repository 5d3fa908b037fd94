/*
 * Loads product data for one navigation entry, parses it with the given language into a
 * ProductObject, and passes it to the listener. The listener is skipped when the read or parse
 * failed. The refresh spinner is shown for the duration of the request.
 */
package com.dralevan.AsyncTask;

import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.vo.ProductObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDownloader extends AsyncTask
{
	DownloaderListener listener;
	private final String lang;
	ProductObject ProductTemp;
	private final String navigationName;
	private SwipeRefreshLayout mAbPullToRefreshView;
	String apiUrl,appId;
    String androidId;

	public ProductDownloader(String apiUrl, String appId, String navigationName, String lang, DownloaderListener listener, SwipeRefreshLayout refreshLayout){
		this.apiUrl = apiUrl;
		this.appId = appId;
		this.lang = lang;
		this.navigationName = navigationName;
		this.listener = listener;
		this.mAbPullToRefreshView = refreshLayout;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		JSONObject json=null;
		// With appId "a1" and navigation name "shop" the query is
		// ?action=getProductData&appId=a1&nav=shop. The name is inserted without URL encoding.
		String url = (apiUrl+"?action=getProductData&appId=:app_id&nav=:nav_name").replace(":app_id",appId).replace(":nav_name",navigationName);
		Util.Log("url", url);
		try
		{
			json = JsonReader.main(url);
			ProductTemp = new ProductObject(json,lang);
		}
		catch (IOException e)
		{
			ProductTemp = null;
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			ProductTemp = null;
			e.printStackTrace();
		}

		return ProductTemp;
	}

	@Override
	protected void onPostExecute(Object product)
	{
		super.onPostExecute(product);
		if(mAbPullToRefreshView.isRefreshing()){
			mAbPullToRefreshView.setRefreshing(false);
		}
		// The field is tested rather than the parameter, but doInBackground returned that same
		// field, so both hold the same value here.
		if(ProductTemp!=null){
			listener.setupView(ProductTemp);
		}

	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	    // The layout is used without a null check, both here and in onPostExecute, so callers must
	    // supply one.
	    mAbPullToRefreshView.setRefreshing(true);
	}
}
