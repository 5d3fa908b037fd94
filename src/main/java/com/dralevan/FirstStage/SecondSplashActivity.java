/*
 * Shows a splash image for one entry of a parcelled demo list, then starts a ReadConfigTask for
 * that entry's app id. The intent extras supply the list, the API URL and the index. onCreate must
 * read them before normalAppInitial, because the image path, the app id and the mode all come from
 * demoListObject at AppIndex. The task is created only in the Picasso callback, so readConfigTask
 * stays null until the image load ends. Back press and onDestroy both check or cancel that shared
 * field.
 */
package com.dralevan.FirstStage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.APPAdapter.ReadConfigTask;
import com.dralevan.utility.firebase.MyFirebaseMessagingService;
import com.dralevan.utility.loading.LoadingDot;
import com.dralevan.vo.DemoListObject;
import com.squareup.picasso.Callback;

public class SecondSplashActivity extends Activity{
    private DemoListObject demoListObject;
    private LoadingDot loader;
    private ReadConfigTask readConfigTask = null;
    private SharedPreferences sharedPrefs;
    private String apiUrl;
    private int AppIndex;

    private boolean ReadConfigTaskisNull() {
        return readConfigTask == null;
    }

    private void cancel() {
        if (readConfigTask != null) {
            readConfigTask.cancel(true);
        }
    }

    /**
     * Callers must check ReadConfigTaskisNull first, because this reads the task's status
     * directly.
     */
    private AsyncTask.Status getReadConfigTaskStatus() {
        return readConfigTask.getStatus();
    }

    @Override
    public void onBackPressed() {
        // With no task yet (the image is still loading), back works normally. A pending or running
        // task is cancelled with interruption before leaving. With a finished task the press is
        // consumed and the activity stays open.
        if (!ReadConfigTaskisNull()) {
            if (getReadConfigTaskStatus() == AsyncTask.Status.PENDING) {
                cancel();
                super.onBackPressed();
            } else if (getReadConfigTaskStatus() == AsyncTask.Status.RUNNING) {
                cancel();
                super.onBackPressed();
            } else if (getReadConfigTaskStatus() == AsyncTask.Status.FINISHED) {

            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        this.demoListObject = b.getParcelable("DemoListObject");
        this.apiUrl = b.getString("apiUrl");
        this.AppIndex = b.getInt("AppIndex");

        this.sharedPrefs = getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);
        normalAppInitial();
    }

    private void normalAppInitial() {
        setContentView(R.layout.splashscreen);
        ImageView splashscreen = (ImageView) findViewById(R.id.splashscreen);
        splashscreen.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        this.loader = new LoadingDot(this, ContextCompat.getColor(this, R.color.gray_white));
        this.loader.show();

        // Success and failure both end in load, so the config task starts whether or not the
        // splash image could be fetched.
        App.picasso.load(this.demoListObject.getsplashPath(AppIndex)).fit().centerCrop().into(splashscreen, new Callback() {
            public void onError() {
                if (loader.isShowing()) {
                    loader.cancel();
                }
                load();
            }

            public void onSuccess() {
                if (loader.isShowing()) {
                    loader.cancel();
                }
                load();
            }

            private void load() {
                // This runs in the image callback on the main thread, where AsyncTask.execute has
                // to be called. The last argument is passed as null.
                readConfigTask = new ReadConfigTask(SecondSplashActivity.this, SecondSplashActivity.this.apiUrl, demoListObject.getappId(AppIndex), null);
                // Only an entry whose demo mode equals "admin" stores the list's token. Every
                // other mode overwrites admin_token with an empty string, so a token from an
                // earlier admin entry does not stay behind.
                if (demoListObject.getdemo(AppIndex).getmode().equals("admin")) {
                    readConfigTask.setAdminMode(ReadConfigTask.ADMIN_MODE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("admin_token", demoListObject.token);
                    // commit writes synchronously, so the token is stored before the task is
                    // executed below.
                    editor.commit();
                } else {
                    readConfigTask.setAdminMode(ReadConfigTask.DEMO_MODE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("admin_token", "");
                    editor.commit();
                }
                readConfigTask.execute();

                MyFirebaseMessagingService.addDemoAppId(demoListObject.getappId(AppIndex));
            }
        });
    }

    /**
     * Cancelling here stops a task still pending or running when the activity is destroyed, and
     * the splash image load, whose callback would start a new one.
     */
    protected void onDestroy() {
        App.picasso.cancelRequest((ImageView) findViewById(R.id.splashscreen));
        cancel();
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }
}
