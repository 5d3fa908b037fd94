/*
 * Makes a FragmentTabHost the whole view of this fragment, with tab fragments held by its child
 * fragment manager. Activity results that reach this parent are passed on to the child tagged
 * "Tab1". The inner task checks the network on a background thread while a spinner dialog shows.
 * When the task finishes, it shows the builder's dialog if the network is down and posts a delayed
 * Runnable.
 */
package com.dralevan.view.temp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;

public class CameraPageView extends Fragment {
		private AlertDialog.Builder builder;
		private FragmentTabHost tabHost;
		
		
		private int mPos = -1;

		public CameraPageView() {
		}
		


		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			Fragment fragment = getChildFragmentManager().findFragmentByTag("Tab1");
			if (fragment != null)
				fragment.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			this.tabHost = new FragmentTabHost(this.getActivity());
			// Setup uses the child fragment manager, so tab fragments are nested inside this
			// fragment; that nesting is what lets onActivityResult find "Tab1".
			tabHost.setup(this.getActivity(), getChildFragmentManager(), R.layout.my_parent_fragment);

			return tabHost;

		}
		
		  class checkInternet extends AsyncTask<Void, Void, Void>
			{
				
				  /**
				   * The dialog is built when the task object is constructed, so the fragment must
				   * already be attached to an activity then.
				   */
				  final ProgressDialog Asycdialog = new ProgressDialog(CameraPageView.this.getActivity(), 0);
				  int delayTime;
				
				 @Override
					protected Void doInBackground(Void... params) {
					 // delayTime is a delay in milliseconds for postDelayed: 0 when online, 300000
					 // ms (five minutes) when offline.
					 if(Util.isNetAvailable(CameraPageView.this.getActivity())){
							 delayTime=0;
						 }else{
							 delayTime=300000;
							 }

					    return null;
					}
				 @Override
					protected void onPostExecute(Void result) {
					    super.onPostExecute(result);
					  
					    Asycdialog.dismiss();
						    // The network is checked again here on the main thread, so the result
						    // reflects the state at completion, not the value seen in
						    // doInBackground.
						    if(Util.isNetAvailable(CameraPageView.this.getActivity()) || Util.isNetAvailable(CameraPageView.this.getActivity())){

							 
						 }else{
							 // builder must be assigned before an offline run reaches this line,
							 // since create() is called on it.
							 builder.create().show();
						 }
					    Handler h = new Handler();
				        h.postDelayed(new Runnable() {
				           public void run() {
				        	   if(delayTime==300000){

				         	 }
				        	   }
				        }, delayTime);

				
					}
				 
				 @Override
					protected void onPreExecute() {
					    super.onPreExecute();
					 
					    // The spinner is shown before doInBackground starts and is dismissed at
					    // the top of onPostExecute.
					    Asycdialog.setMessage("Loading...");
					    Asycdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					    Asycdialog.show();
					}

			}


}
