/*
 * Shows the list of apps a logged-in manager can open, and registers this device to receive admin
 * messages for them. The launch bundle supplies the list object and the API base URL. onPostCreate
 * reads them in a background task, runs the one-time device registration there and builds the
 * adapter. It then attaches the adapter and creates the admin option dialog on the UI thread.
 * Until that task finishes, the adapter and dialog fields are null, so the menu and destroy paths
 * check the dialog before using it.
 */
package com.dralevan.FirstStage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.vo.DemoListObject;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 
 * display Manager Home page
 */

@SuppressWarnings("deprecation")
public class ManagerActivity extends AppCompatActivity {
    /**
     * Chinese (_C) and English (_E) label pairs. The list adapter picks one of each pair by
     * whether the default locale string contains "en" or "zh".
     */
    public static final String talkAdminAMode_C = "(管理模式)";
    public static final String talkAdminAMode_E = "(Admin Mode)";
    public static final String talkAdminComment_C = "使用此裝置接收以下應用程式用戶的Kuma訊息提示";
    public static final String talkAdminComment_E = "Use this device to receive Customer Kuma message from below App.";
    public static final String talkAdminPMode_C = "(預覽模式)";
    public static final String talkAdminPMode_E = "(Preview Mode)";
    private static final String talkAdminTitle_C = "Zenbetix 管理員";
    private static final String talkAdminTitle_E = "Zenbetix Admin";
    public static final String talkAdminselectionOff_C = "(已關閉)";
    public static final String talkAdminselectionOff_E = "(Off)";
    public static final String talkAdminselectionOn_C = "(已開啟)";
    public static final String talkAdminselectionOn_E = "(On)";

    /**
     * Base URL of the API, read from the launch bundle in the background task; it is null until
     * then.
     */
    private String apiUrl = null;

    /**
     * The adapter and the dialog receive this same reference when they are created.
     */
    public DemoListObject demoListObject;

    private ManagerListAdapter managerListAdapter;

    public final String talkAdminLogout_C = "登出預覽模式";
    public final String talkAdminLogout_E = "登出管理員模式";

    /**
     * Base64 image data, decoded into the menu icon here and into each row's admin marker in the
     * adapter.
     */
    public final String talkIcon = "iVBORw0KGgoAAAANSUhEUgAAADgAAAA4CAYAAACohjseAAABuklEQVRo3u3aTyuEQRzA8e9KCYflNTiIk3BQrsrFWclLEEqNZKRfaRxMEuUdeAFKe6McRMmf4pUIsad12JHSavexjxnWby6/ZnqmZz47zzPzzMwWKpUKrZzaaPGkQAUqUIEKVOB/BrZnuVicnwEWgSGgI2I7X4FLYEesOcxSsdDop5o4vwfM/4JOcWLNWq5AcX4WOAjZe2AFOBFryuJ8U60Va+rduwOYALaAwVA8JdaU8nxE50K8A8bFmqdY3SXWlIGSOH8GXAADwBJQynOQGQ5xNSbuE/QBsCE7kvco+j6gnCZ+/45DLP7INCHWPKfUiTWPOg8qUIEKVKACFahABSpQgQpUoAIVmHlF73x30hW988WfApZDnEzcIe/3f8gbeBvipjjfk6j3eoHNkL1ptF6j+6L7wBjQD5yL88tUN35fIsA6qW78eqAvFG83Wj/L1v0usJCxfYUaZSPAVRPmDbFmPXdgQE5TPZ8YBrq+Afwu7pmPw5ejTL9ws/+T+eJsolID+Bk3ClzXO5v4K/NgTVyrTPTJcDGASXExgElxMd/BJLhYwGS4GMCkuFzmQV0PKlCBClSgAv9wegNiDnyhSoRLRAAAAABJRU5ErkJggg==";

    private AdminOptionDialog mAdminOptionDialog;

    AlertDialog alert;
    private RecyclerView lv;

    ActionBar abar;

    /**
     * Written by the worker thread in regAppAdmin and read only after join, so each index's result
     * is read once its request has ended.
     */
    private Boolean status = false;

    /**
     * Registers each admin app in turn. Each call blocks until its request returns, so the total
     * time grows with the length of the admin list. An empty list sends nothing.
     */
    private void defaultAdminRegister() {
        for (int i = 0; i < demoListObject.getAdminListLength(); i++)
            regAppAdmin(i);
    }

    /**
     * Does nothing unless the running app is one of the two manager builds. Otherwise it fills the
     * URL template, replacing :device_uuid with the Android ID and :app_id with the admin app ID
     * at index, and sends it. The admin entry is marked active only when the reply has a non-null
     * true "status".
     */
    private void regAppAdmin(final int index) {
        if (Util.getRealAppID(ManagerActivity.this).equals("com.zenbetix.appbuilder.manager") || Util.getRealAppID(ManagerActivity.this).equals("com.appone.mobilebuilder.manager")) {
            // Reset before each request so a true result from an earlier index is not reused for
            // this one.
            status = false;
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = apiUrl + "?action=updateAdminDevice&appid=:app_id&uuid=:device_uuid";
                        url = url.replace(":device_uuid", Util.getAndroidID(ManagerActivity.this));
                        url = url.replace(":app_id", demoListObject.getadminappId(index));
                        Util.Log("updateAdminDevice", url);
                        JSONObject json_url = JsonReader.main(url);

                        // A reply without "status" leaves status false, so the entry is not
                        // marked.
                        if (!json_url.isNull("status")) {
                            status = json_url.getBoolean("status");
                        }
                    } catch (Exception e) {
                        Log.e("e", String.valueOf(e.getMessage()));
                        // no answer: the next start tries again
                        getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE).edit().putBoolean("DemofirstTimeOperation", true).commit();
                    }
                }
            });
            th.start();
            // Joining at once makes the request synchronous with the caller. This runs from
            // doInBackground, so the UI thread is not held.
            try {
                th.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (status) {
                Util.Log("status", "true");
                demoListObject.setAdminStatus(index, true);
            } else {
                Util.Log("status", "false");
            }
        }
    }

    /**
     * Sets the title text and background colour from the app ID, then the back indicator. For each
     * app ID the title is English when the locale string contains "en", Chinese when it contains
     * "zh", and English otherwise. For example, "zh_TW" gives the Chinese title and "fr_FR" the
     * English one. The default case gives the same result as the first two IDs.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        textView.setTextColor(Color.WHITE);
        String titleText = "AppOne Admin";
        String toolbarColor = "#fde017";
        switch (Util.getRealAppID(ManagerActivity.this)) {
            case "com.zenbetix.demo.appbuilder":
                if (Locale.getDefault().toString().contains("en")) {
                    titleText = "Zenbetix Admin";
                } else if (Locale.getDefault().toString().contains("zh")) {
                    titleText = "Zenbetix 管理員";
                } else {
                    titleText = "Zenbetix Admin";
                }
                toolbarColor = "#fde017";
                break;
            case "com.zenbetix.appbuilder.manager":
                if (Locale.getDefault().toString().contains("en")) {
                    titleText = "Zenbetix Admin";
                } else if (Locale.getDefault().toString().contains("zh")) {
                    titleText = "Zenbetix 管理員";
                } else {
                    titleText = "Zenbetix Admin";
                }
                toolbarColor = "#fde017";
                break;
            case "com.appone.mobilebuilder.manager":
                if (Locale.getDefault().toString().contains("en")) {
                    titleText = "AppOne Admin";
                } else if (Locale.getDefault().toString().contains("zh")) {
                    titleText = "AppOne 管理員";
                } else {
                    titleText = "AppOne Admin";
                }
                toolbarColor = "#457E9E";
                break;
            default:
                if (Locale.getDefault().toString().contains("en")) {
                    titleText = "Zenbetix Admin";
                } else if (Locale.getDefault().toString().contains("zh")) {
                    titleText = "Zenbetix 管理員";
                } else {
                    titleText = "Zenbetix Admin";
                }

                toolbarColor = "#fde017";
                break;
        }
        textView.setText(titleText);
        toolbar.setBackgroundColor(Color.parseColor(toolbarColor));

        // back indicator icon depends on the app
        final ActionBar actionBar = getSupportActionBar();
        Drawable back_landing_btn = null;
        // Only one app ID uses the stat_back drawable. Every other ID, listed or not, gets the
        // left arrow; both are scaled to 0.6 of their size.
        switch (Util.getRealAppID(ManagerActivity.this)) {
            case "com.zenbetix.sports.reformabit":
                back_landing_btn = Util.resizeImage(getResources(), R.drawable.stat_back, 0.6f, 0.6f);
                break;
            case "com.zenbetix.demo.appbuilder":
            case "com.zenbetix.appbuilder.manager":
            case "com.appone.mobilebuilder.manager":
            default:
                back_landing_btn = Util.resizeImage(getResources(), R.drawable.left, 0.6f, 0.6f);
                break;
        }
        actionBar.setHomeAsUpIndicator(back_landing_btn);
        // The title is shown through the toolbar's own TextView, so the built-in title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
    }

    /**
     * The adapter is created in the background task of onPostCreate, so this can be used only
     * after that task has run.
     */
    public void notifyDataSetChanged() {
        managerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.gc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.list_view);
        setToolbar();

        // Only the view is looked up here; its layout manager and adapter are set once the
        // background task finishes.
        lv = (RecyclerView) findViewById(R.id.list_view);
        lv.setBackgroundResource(android.R.color.white);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Only the two manager builds get the menu; returning false for any other app ID shows no
        // options menu.
        if (Util.getRealAppID(ManagerActivity.this).equals("com.zenbetix.appbuilder.manager") || Util.getRealAppID(ManagerActivity.this).equals("com.appone.mobilebuilder.manager")) {
            getMenuInflater().inflate(R.menu.main_single_icon, menu);

            String selectIcon = talkIcon;

            // The Base64 data is decoded twice, once for the bytes and once for their length. The
            // result is recoloured white and scaled by 1.8.
            final Bitmap d = Util.changeBitmapColor(BitmapFactory.decodeByteArray(Base64.decode(selectIcon, Base64.DEFAULT), 0, Base64.decode(selectIcon, Base64.DEFAULT).length), Color.parseColor("#FFFFFF"));
            final MenuItem item = menu.findItem(R.id.talk);
            item.setVisible(true);
            item.setIcon(Util.resizeImage(getResources(), d, 1.8f, 1.8f));
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only after the background task has finished, so a screen closed
        // earlier has nothing to stop.
        if (mAdminOptionDialog != null)
            mAdminOptionDialog.stopAsyncTask();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.talk) {
            // Opens the dialog only when it has been created and no fragment tagged "dialog" is
            // already showing, so repeated taps do not stack copies.
            if (mAdminOptionDialog != null && getFragmentManager().findFragmentByTag("dialog") == null
                    && !mAdminOptionDialog.isVisible()) {
                mAdminOptionDialog.show(getFragmentManager(), "dialog");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Extras, preferences and network calls are handled off the UI thread; only view work is
        // left to onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            LinearLayoutManager mLinearLayoutManager;

            @Override
            protected Void doInBackground(final Void... params) {
                final Bundle bundle = getIntent().getExtras();
                // Expects the keys set by the login step: the parcelable list under
                // "DemoListObject" and the base URL under "apiUrl".
                demoListObject = bundle.getParcelable("DemoListObject");
                apiUrl = bundle.getString("apiUrl");

                final SharedPreferences SP = getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);
                // The key is missing on first launch, so the default true triggers registration.
                // It is cleared before registering, and a failed request sets it back to true.
                final boolean DemofirstTimeOperation = SP.getBoolean("DemofirstTimeOperation", true);
                if (DemofirstTimeOperation) {
                    SP.edit().putBoolean("DemofirstTimeOperation", false).commit();
                    defaultAdminRegister();
                }

                // Linear Layout Manager
                mLinearLayoutManager = new LinearLayoutManager(ManagerActivity.this);
                // Adapter init
                managerListAdapter = new ManagerListAdapter(demoListObject, ManagerActivity.this, apiUrl);
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);

                // Set Layout Manager
                lv.setLayoutManager(mLinearLayoutManager);
                // Attach adapter
                lv.setAdapter(managerListAdapter);

                // init admin dialog
                mAdminOptionDialog = AdminOptionDialog.newInstance(demoListObject, apiUrl);
            }
        }.execute();
    }

    /**
     * Only the activity's reference is replaced; the adapter and dialog keep the object they were
     * given when created.
     */
    public void updateDemoListObject(DemoListObject demoListObject) {
        this.demoListObject = demoListObject;
    }


}
