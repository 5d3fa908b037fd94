/*
 * Shows a divider-less ListView as the fragment's root view and starts a network check that shows
 * a spinner dialog while it runs. MyTask shows its own spinner, then on the main thread attaches a
 * fresh ListAdapter and scrolls the list to the end. recreateTask has an empty background step and
 * then starts MyTask from its onPostExecute, so the two run one after the other. ListAdapter takes
 * its row count from HistoryObject.size(), so HistoryObject must be set before an adapter is
 * attached.
 */
package com.dralevan.view.temp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.vo.HistoryItemObject;

public class HistoryFragmentTab extends Fragment {


	Dialog dialog;
	private HistoryItemObject HistoryObject;
	
	AlertDialog.Builder builder;
    private ListView gv;
    String history_link;

	private int mPos = -1;

	public HistoryFragmentTab() {
	}

	/**
	 * The selection is posted to the list so it runs after the list has processed the new adapter
	 * and its pending layout.
	 */
	private void scrollMyListViewToBottom() {
	    gv.post(new Runnable() {
	        @Override
	        public void run() {
	        	gv.setSelection(gv.getCount());
	        }
	    });
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// The activity rebuilds its options menu each time this tab's view is created.
		this.getActivity().invalidateOptionsMenu();
		this.gv = (ListView) inflater.inflate(R.layout.contact_list, container,
				false);
		gv.setDivider(null);
		// The two nulls are ignored Void arguments; the spinner appears in onPreExecute before the
		// check runs.
		new checkInternet(savedInstanceState).execute(null, null);


		Util.Log("setted","setted");
		return gv;

	}
	private class recreateTask extends AsyncTask<Void, Void, Void>
	{
		 ProgressDialog Asycdialog = new ProgressDialog(HistoryFragmentTab.this.getActivity());
		 

		 @Override
			protected Void doInBackground(Void... params) {
			 	return null;
			}
		 @Override
			protected void onPostExecute(Void result) {
			    super.onPostExecute(result);
			    // onPostExecute runs on the main thread, so MyTask is started from there only
			    // after this task completes.
			    new MyTask().execute(null, null);
			}
		 @Override
			protected void onPreExecute() {
			    super.onPreExecute();	
			}
		 		
	}
	class MyTask extends AsyncTask<Void, Void, Void>
	{
		  /**
		   * The dialog is built with the task, so the fragment must be attached to an activity
		   * when MyTask is constructed.
		   */
		  final ProgressDialog Asycdialog = new ProgressDialog(HistoryFragmentTab.this.getActivity());
		 
		 @Override
		protected Void doInBackground(Void... params) {
			 return null;
			}
		 @Override
			protected void onPostExecute(Void result) {
			    super.onPostExecute(result);
			    Asycdialog.dismiss();
			    // Each run attaches a new adapter, which makes the list re-query getCount from
			    // HistoryObject.
			    gv.setAdapter(new ListAdapter());
			    scrollMyListViewToBottom();
			    
				}
		 @Override
			protected void onPreExecute() {
			    super.onPreExecute();	 
			    Asycdialog.setMessage("Loading...");
			    Asycdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    Asycdialog.show();
			}
					
	}


	private class ListAdapter extends BaseAdapter {
	


		@Override
		public int getCount() {
			// The row count equals HistoryObject.size(); a null HistoryObject fails here as soon
			// as the list asks for its count.
			return HistoryObject.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			// Each row's id is its position, so ids shift when rows are added or removed ahead of
			// it.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

	

			return convertView;
		}

	}
	  class checkInternet extends AsyncTask<Void, Void, Void>
		{
		
			  final ProgressDialog Asycdialog = new ProgressDialog(HistoryFragmentTab.this.getActivity(), 0);
			  int delayTime;
			
			 final Bundle savedInstanceState;
			 
			public checkInternet(Bundle savedInstanceState) {
				super();
				this.savedInstanceState = savedInstanceState;
			}

			@Override
				protected Void doInBackground(Void... params) {
				 
					 // Online gives delayTime 0 and offline gives 300000 ms, the same rule as the
					 // other fragments' checkInternet tasks.
					 if(Util.isNetAvailable(HistoryFragmentTab.this.getActivity())){
						 delayTime=0; 
					 }else{
						 delayTime=300000;
						 }

				    return null;
				}
			 @Override
				protected void onPostExecute(Void result) {
				    super.onPostExecute(result);
				    // This dismisses the spinner shown in onPreExecute once the background check
				    // is done.
				    Asycdialog.dismiss();
				}
			 
			 @Override
				protected void onPreExecute() {
				    super.onPreExecute();
				 
				    Asycdialog.setMessage("Loading...");
				    Asycdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				    Asycdialog.show();
				}

		}

}
