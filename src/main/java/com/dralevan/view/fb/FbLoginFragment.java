/*
 * Shows a Facebook login button, or skips the button and goes straight to the
 * email-and-registration background task when the stored login state already says a profile exists
 * and the member-login flag is not set. The state is a string under "FB_Login" plus a boolean
 * member-login flag, both kept in the private preferences opened in onCreate. The login callbacks,
 * the background task and the token tracker all write to those preferences. Lifecycle order
 * matters: onCreate opens the preferences and starts the tracker, onCreateView inflates and hides
 * the button, and onActivityCreated reads the preferences to choose a branch. A logout seen by the
 * tracker wipes the stored member data and restarts the host activity.
 */
package com.dralevan.view.fb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.ThemeObject;

import java.util.Arrays;

public class FbLoginFragment extends BaseFragment {

    LoginButton loginButton;
    /**
     * Opened in onCreate; it holds the "FB_Login" string, the member-login flag and the member
     * fields that the background task fills and the tracker removes.
     */
    SharedPreferences sharedPrefs;
    /**
     * Created only in the button branch of onActivityCreated; onActivityResult forwards login
     * results to it.
     */
    CallbackManager callbackManager;
    private ThemeObject apptheme;
    private LabelObject appLabel;
    private String apiUrl;
    private String appId;
    private GetEmailAndGoRegisteryAsyncTask mGetEmailAndGoRegisteryAsyncTask;
    private String TAG = getClass().getSimpleName();
    private CustomAccessTokenTracker mCustomAccessTokenTracker;
    /**
     * Restored in onCreateView from the saved state under "mPos" and written back in
     * onSaveInstanceState, so a value given to setInfo survives recreation.
     */
    private int mPos;
    private String name;

    View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These four App statics replace whatever setInfo stored for theme, label, API URL and app
        // id, so setInfo's values for them last only until this runs.
        apptheme = App.APPTHEME;
        appLabel = App.APPLabel;
        apiUrl = App.APPAPIURL;
        appId = App.APPAPPID;


        // A missing key defaults to "FB_NoToken", so a first launch shows the button. Only
        // "FB_HaveProfile" with the member-login flag false or absent skips it, for example a
        // profile found earlier whose member lookup failed or reported a new member.
        if (sharedPrefs.getString("FB_Login", "FB_NoToken").equals("FB_HaveProfile")
                && !sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false)) {

            if (Util.isNetAvailable(getActivity())) {
                // Uses the token the SDK currently holds, since no login happens on this branch.
                mGetEmailAndGoRegisteryAsyncTask = new GetEmailAndGoRegisteryAsyncTask(getActivity(), AccessToken.getCurrentAccessToken(), apptheme);
                mGetEmailAndGoRegisteryAsyncTask.execute((Void[]) null);

            } else {
                Util.noInternetDialog(getActivity());
            }

        } else {
            // Binding the button to this fragment sends the login activity's result to this
            // fragment's onActivityResult, which passes it on to callbackManager.
            loginButton.setFragment(this);
            loginButton.setReadPermissions(Arrays.asList(
                    "public_profile", "email", "user_birthday"));

            // Callback registration
            callbackManager = CallbackManager.Factory.create();

            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // commit writes synchronously, so "FB_HaveToken" is stored before the task
                    // starts, and the task may then overwrite it.
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("FB_Login", "FB_HaveToken");
                    editor.commit();

                    if (Util.isNetAvailable(getActivity())) {
                        // Get JSON api from fb by new request , and get email , then go register
                        mGetEmailAndGoRegisteryAsyncTask = new GetEmailAndGoRegisteryAsyncTask(getActivity(), loginResult.getAccessToken(), apptheme);
                        mGetEmailAndGoRegisteryAsyncTask.execute((Void[]) null);


                    } else {
                        Util.noInternetDialog(getActivity());
                    }
                }

                @Override
                public void onCancel() {
                    Toast.makeText(getActivity(), "Canceled", Toast.LENGTH_SHORT).show();

                    // Cancel and error both reset the state to "FB_NoToken", so the next
                    // onActivityCreated shows the button again.
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("FB_Login", "FB_NoToken");
                    editor.commit();
                }

                @Override
                public void onError(FacebookException exception) {
                    exception.printStackTrace();
                    Toast.makeText(getActivity(), "Please Retry.", Toast.LENGTH_SHORT).show();

                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("FB_Login", "FB_NoToken");
                    editor.commit();
                }
            });

            // The button was hidden in onCreateView and is shown only on this branch, so the skip
            // branch never displays it.
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager is what turns this result into the onSuccess, onCancel or onError
        // call registered above.
        callbackManager.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started here and stopped in onDestroy; the tracker only acts when the current token
        // becomes null.
        mCustomAccessTokenTracker = new CustomAccessTokenTracker(this);
        mCustomAccessTokenTracker.startTracking();


        // reformabit login state is kept in shared preferences
        sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY),
                Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fb_login, container, false);

        loginButton = (LoginButton) view.findViewById(R.id.login_button);
        // Kept hidden until onActivityCreated decides which branch to take.
        loginButton.setVisibility(View.GONE);

        if (savedInstanceState != null) {
            mPos = savedInstanceState.getInt("mPos");
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the tracker keeps logout handling from running after the fragment is gone, and
        // cancel(true) also interrupts the task's background thread.
        mCustomAccessTokenTracker.stopTracking();
        mCustomAccessTokenTracker = null;
        callbackManager = null;
        if (mGetEmailAndGoRegisteryAsyncTask != null) {
            mGetEmailAndGoRegisteryAsyncTask.cancel(true);
            mGetEmailAndGoRegisteryAsyncTask = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("mPos", mPos);
    }

    /**
     * Stores the caller's values; theme, label, URL and id are overwritten later in
     * onActivityCreated, while mPos and name are kept.
     */
    public void setInfo(int mPos, ThemeObject apptheme, LabelObject appLabel, String apiUrl, String appId, String name) {
        this.mPos = mPos;
        this.apptheme = apptheme;
        this.appLabel = appLabel;
        this.apiUrl = apiUrl;
        this.appId = appId;
        this.name = name;
    }

    /**
     * As an inner class it reads the outer fragment's sharedPrefs directly.
     */
    private class CustomAccessTokenTracker extends AccessTokenTracker {
        FbLoginFragment fragment;

        public CustomAccessTokenTracker(FbLoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            // A null current token means the user logged out: clear the stored login state
            if (currentAccessToken == null) {
                Util.Log(FbLoginFragment.class.getSimpleName(), "onLogout catched");
                // Resets the state to "FB_NoToken" and the flag to false, then in a second commit
                // removes the stored name, email, gender, height, weight and birth fields.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("FB_Login", "FB_NoToken");
                editor.putBoolean("reformabit_fb_plus_Member_login", false);
                editor.commit();

                SharedPreferences.Editor editor3 = sharedPrefs.edit();
                editor3.remove("reformabit_member_Name");
                editor3.remove("reformabit_member_Email");
                editor3.remove("reformabit_member_Gender");
                editor3.remove("reformabit_member_Height");
                editor3.remove("reformabit_member_Weight");
                editor3.remove("reformabit_member_birth_year");
                editor3.remove("reformabit_member_birth_month");
                editor3.remove("reformabit_member_birth_day");
                editor3.commit();


                // Finishing and relaunching with the same intent rebuilds the screen, and
                // onActivityCreated then sees "FB_NoToken" and shows the button.
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                getActivity().startActivity(intent);
            }

        }
    }
}
