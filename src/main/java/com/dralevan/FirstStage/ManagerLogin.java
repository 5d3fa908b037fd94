/*
 * Logs a manager in and, on success, opens ManagerActivity with the returned list. The constructor
 * builds a progress dialog that onPreExecute shows. doInBackground sends the encoded credentials
 * and builds a DemoListObject from the reply. onPostExecute hides the dialog and either starts the
 * next screen or shows a retry toast. Any failure along the way ends as a null result.
 */
package com.dralevan.FirstStage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Base64;
import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.vo.DemoListObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* call asynctask check login email and password char
*/
class ManagerLogin extends AsyncTask<Void, Void, DemoListObject> {
	private Boolean NextPage;
	private final Activity activity;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog.show();
	}

	public ManagerLogin(Activity activity, String loginEdit, String passwordEdit, String apiUrl) {
		super();
		this.activity = activity;
		this.loginEdit = loginEdit;
		this.passwordEdit = passwordEdit;
		this.apiUrl = apiUrl;
		// Made non-cancelable so the user cannot dismiss it while the request runs.
		this.pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading");
		this.pDialog.setCancelable(false);
	}

	private DemoListObject demoListObject = null;

	private final String apiUrl;

	@Override
	protected DemoListObject doInBackground(Void... params) {
		String loginPassword_B64 = loginEdit + ":" + passwordEdit;
		try {
			loginPassword_B64 = URLEncoder.encode(Base64.encode(loginPassword_B64.getBytes("UTF-8")), "UTF-8");
			String url = apiUrl + "?action=demoLogin&data=:login_data&email=:email";
			url = url.replace(":login_data", loginPassword_B64);
			// The email is also sent on its own, URL-encoded separately from the credential blob.
			url = url.replace(":email", URLEncoder.encode(loginEdit, "UTF-8"));
			urlLogin = url;

			SharedPreferences settings = activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Only the login name is saved in preferences.
			editor.putString("loginEdit", loginEdit);
			// the password is not kept: one stored by an earlier version is removed
			editor.remove("passwordEdit");
			editor.commit();

			this.demoListObject = null;
			// With no network the request is skipped and null is returned, which leads to the
			// retry toast.
			if (Util.isNetAvailable(activity)) {
					// the encoded credentials are masked in the log
					Util.Log("urlLogin", url.replace(loginPassword_B64, "****"));
					JSONObject json_url = JsonReader.main(url);
					// A reply without "data", or with it null, counts as a failed login.
					if (json_url.isNull("data")) {
						this.demoListObject = null;
					} else {
						this.demoListObject = new DemoListObject(json_url, apiUrl, activity);

					}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			this.demoListObject = null;
		} catch (IOException | JSONException e) {
			this.demoListObject = null;
			e.printStackTrace();
		}

		return this.demoListObject;
	}

	@Override
	protected void onPostExecute(DemoListObject result) {
		super.onPostExecute(result);
		pDialog.dismiss();
		// A cancelled task is treated as a failure even when a list was loaded.
		if (result != null && !this.isCancelled()) {
			// The network is checked again before leaving, since it may have dropped during the
			// request.
			if (Util.isNetAvailable(activity)) {

				// pass the loaded list on to the manager screen
				Intent myIntent = new Intent(this.activity, ManagerActivity.class);
				Bundle b = new Bundle();
				// These keys match the ones ManagerActivity reads in its background task.
				b.putParcelable("DemoListObject", demoListObject);
				b.putString("apiUrl", apiUrl);
				myIntent.putExtras(b);
				this.activity.startActivity(myIntent);
				pDialog.dismiss();


			} else {
				Toast.makeText(this.activity, "Please try again", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this.activity, "Please try again", Toast.LENGTH_SHORT).show();
		}

	}
	private final String loginEdit;
	private final String passwordEdit;
	private final SweetAlertDialog pDialog;
	private String urlLogin;

}
