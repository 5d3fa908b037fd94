/*
 * Runs a launch screen that, when the activity is the task root, saves the screen size to shared
 * preferences and then calls main(). main() reports the install in the background for ordinary
 * apps, seeds or updates stored preferences, and picks one of two paths. Ordinary apps get a
 * fading splash and, a second later, a ReadConfigTask fed the stored API URL. The three listed
 * manager app IDs get a login form that starts a ManagerLogin task against the default API. The
 * tasks, the shared handler and the preferences are held in fields, so onCreate must open the
 * preferences before main() runs, and onDestroy stops the pending work.
 */
package com.dralevan.FirstStage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dralevan.APPAdapter.ReadConfigTask;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.utility.dialog.CustomDialog;
import com.dralevan.utility.firebase.MyFirebaseInstanceIdService;
import com.dralevan.utility.json.JsonReader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import info.hoang8f.widget.FButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

public class FirstSplashActivity extends Activity implements ChangeImageCallBack {

    /**
     * Built from the runtime class's simple name and used as the log tag by the install-reporting
     * thread.
     */
    private final String TAG = getClass().getSimpleName();
    private EditText loginEdit;
    private ImageView splashView;

    /**
     * Created inside the delayed runnable in normalAppInitial; cancel() stops it and clears the
     * reference, and onResume checks it.
     */
    private ReadConfigTask readConfigTask;
    /**
     * A new instance is made for each valid submit, which replaces the reference, so onDestroy can
     * cancel only the latest one.
     */
    private ManagerLogin managerLogin;

    /**
     * Opened in onCreate under the name in R.string.KEY; every method below reads sizes, flags and
     * URLs from it.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Assigned at the start of main() and shared with the install thread, which commits through
     * the same editor.
     */
    private SharedPreferences.Editor editor;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created with the activity, so it posts to the main thread; onDestroy removes everything it
     * still holds.
     */
    private final Handler handler = new Handler();


    /**
     * Passes true so a running task may be interrupted, then nulls the field so repeated calls and
     * the onResume check skip it.
     */
    private void cancel() {
        if (readConfigTask != null) {
            readConfigTask.cancel(true);
            readConfigTask = null;
        }
    }

    /**
     * Precondition: sharedPrefs and mFirebaseAnalytics are already set by onCreate, because both
     * are used here and in the thread started here.
     */
    private void main() {
        editor = sharedPrefs.edit();

        // The three listed manager IDs skip install reporting; every other app ID falls to the
        // default branch.
        switch (Util.getRealAppID(this)) {
            case "com.zenbetix.demo.appbuilder":
            case "com.zenbetix.appbuilder.manager":
            case "com.appone.mobilebuilder.manager":
                break;
            default:
                // Report the install once to the API until the server confirms it
                if (!sharedPrefs.getBoolean("androidInstall", false)) {
                    // The request runs on its own thread because URL.openStream blocks while it
                    // waits for the network.
                    new Thread(new Runnable() {
                        public void run() {
                            Util.Log(TAG, "androidInstall");

                            // Each placeholder is filled by String.replace, which substitutes
                            // every occurrence: first the device ID, then the real app ID.
                            String request = Util.DefaultAPI + "?action=androidInstall&appId=:app_id&uuid=:device_uuid";
                            request = request.replace(":device_uuid", Util.getAndroidID(FirstSplashActivity.this));
                            request = request.replace(":app_id", Util.getRealAppID(FirstSplashActivity.this));

                            // try-with-resources closes the stream even when reading fails; the
                            // reader decodes the body as UTF-8.
                            try (InputStream is = new URL(request).openStream()) {
                                BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
                                String jsonText = JsonReader.readAll(rd);

                                // Only a body equal to "1" sets the flag; any other body leaves it
                                // false, so the next launch sends the report again.
                                if ("1".equals(jsonText)) {
                                    Util.Log(TAG, "androidInstall_done");

                                    editor.putBoolean("androidInstall", true);
                                    editor.commit();
                                } else {
                                    Util.Log(TAG, "androidInstall_NOT done");

                                    editor.putBoolean("androidInstall", false);
                                    editor.commit();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();

                                // A network failure also leaves the flag false for a retry, and it
                                // is logged to analytics as a SELECT_CONTENT event that carries
                                // the request URL and Status false.
                                editor.putBoolean("androidInstall", false);
                                editor.commit();

                                Bundle params = new Bundle();
                                params.putString("Action", "androidInstall");
                                params.putString("Content", request);
                                params.putBoolean("Status", false);
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                            }
                        }
                    }).start();
                }
                break;
        }

        // Stays 0 if the package lookup fails, and the check further down treats that as a reason
        // to reset the version.
        int versionCode = 0;
        try {
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String apiUrl = Util.DefaultAPI;
        // The default of true means a fresh install, with no key stored yet, takes this branch
        // exactly once.
        if (sharedPrefs.getBoolean("firstTimeOperation", true)) {
            //FIRST TIME OPERATION
            Util.Log(TAG, "firstTimeOperation");

            editor.putBoolean("firstTimeOperation", false);
            editor.putBoolean("notification", true);
            editor.putString("language", "first");
            editor.putString("version", "0");
            // The same URL is stored as both apiUrl and apiUrlInUse; later launches read only
            // apiUrlInUse.
            editor.putString("apiUrl", apiUrl);
            editor.putString("apiUrlInUse", apiUrl);
            editor.putInt("versionCode", versionCode);
            editor.putString("FB_Login", "FB_NoToken");
            editor.putBoolean("reformabit_fb_plus_Member_login", false);
            editor.commit();
        } else {
            //AFTER FIRST TIME OPERATION
            Util.Log(TAG, "AfterFirstTimeOperation");

            // Example: stored 5 and installed 6 resets the version to "0"; stored 6 and installed
            // 6 keeps it. This branch does not write versionCode, so the comparison always uses
            // the last stored value.
            if (sharedPrefs.getInt("versionCode", 0) < versionCode || versionCode == 0) {
                //Reset version
                editor.putString("version", "0");
                editor.commit();
            }

            // Push registration is resent on each later launch until FM_register is true. A stored
            // registration_id is preferred, and otherwise the current Firebase token is used.
            if (!sharedPrefs.getBoolean("FM_register", false)) {
                String registration_id = sharedPrefs.getString("registration_id", null);
                if (registration_id != null) {
                    MyFirebaseInstanceIdService.sendRegistrationToServer(this.getApplication(), registration_id);
                } else {
                    MyFirebaseInstanceIdService.sendRegistrationToServer(this.getApplication(), FirebaseInstanceId.getInstance().getToken());
                }
            }

            // Falls back to Util.DefaultAPI when no apiUrlInUse has been saved.
            apiUrl = sharedPrefs.getString("apiUrlInUse", Util.DefaultAPI);
        }

        // Manager apps always log in against Util.DefaultAPI, even if a different apiUrlInUse is
        // stored; other apps use the apiUrl chosen above.
        switch (Util.getRealAppID(this)) {
            case "com.zenbetix.demo.appbuilder":
            case "com.zenbetix.appbuilder.manager":
            case "com.appone.mobilebuilder.manager":
                specialAppInitial(Util.DefaultAPI);
                break;
            default:
                normalAppInitial(apiUrl);
                break;
        }
    }

    /**
     * Fades the splash in over 500 ms, then starts the config task after 1000 ms. The task is
     * posted through the shared handler so onDestroy can drop it if the activity closes first.
     */
    private void normalAppInitial(final String APPAPI) {
        setContentView(R.layout.splashscreen);
        splashView = (ImageView) findViewById(R.id.splashscreen);
        splashView.setImageResource(R.drawable.splash);
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(splashView, android.view.View.ALPHA, 0f, 1f);
        alphaAnimation.setDuration(500);
        alphaAnimation.start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity is passed both as context and as the ChangeImageCallBack argument,
                // so the task can ask this screen to swap the splash image.
                readConfigTask = new ReadConfigTask(FirstSplashActivity.this, APPAPI, Util.getRealAppID(FirstSplashActivity.this), FirstSplashActivity.this);
                readConfigTask.execute((Void) null, (Void) null);
            }
        }, 1000);
    }

    /**
     * Builds the manager login screen. The soft keyboard starts hidden, and every size is derived
     * from the screen dimensions that onCreate stored.
     */
    private void specialAppInitial(final String defaultAPI) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.loginsplashscreen);

        // This local shadows the field, so the splashView field stays unassigned on this path.
        ImageView splashView = (ImageView) findViewById(R.id.splashscreen);

        double imageHeightRatio = 0.18;
        double imageWidthRatio = 0.20;
        switch (Util.getRealAppID(this)) {
            case "com.zenbetix.demo.appbuilder":
                splashView.setImageResource(R.drawable.login);
                break;
            case "com.zenbetix.appbuilder.manager":
                splashView.setImageResource(R.drawable.login);
                break;
            case "com.appone.mobilebuilder.manager":
                splashView.setImageResource(R.mipmap.icon);
                break;
            default:
                splashView.setImageResource(R.drawable.login);
                break;
        }

        // The cast requires the parent layout to hand the image margin-capable layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) splashView.getLayoutParams();
        // Example: on a 1080x1920 screen the top margin is (int)(1920*0.18)=345 and the height is
        // (int)(1080*0.20)=216. The fallbacks 1280 and 720 apply only if onCreate stored nothing.
        layoutParams.topMargin = (int) (sharedPrefs.getInt("screenHeight", 1280) * imageHeightRatio);
        layoutParams.height = (int) (sharedPrefs.getInt("screenWidth", 720) * imageWidthRatio);
        splashView.requestLayout();


        TextView loginText = (TextView) findViewById(R.id.textViewsplash);

        switch (Util.getRealAppID(this)) {
            case "com.zenbetix.demo.appbuilder":
                loginText.setText("");
                break;
            case "com.zenbetix.appbuilder.manager":
                loginText.setText("");
                break;
            case "com.appone.mobilebuilder.manager":
                loginText.setText("Studio Manager");
                break;
            default:
                loginText.setText("");
                break;
        }

        loginEdit = (EditText) findViewById(R.id.loginEdit);

        switch (Util.getRealAppID(this)) {
            case "com.zenbetix.demo.appbuilder":
                loginEdit.setHint("e.g. login@company-one.example");
                break;
            case "com.zenbetix.appbuilder.manager":
                loginEdit.setHint("e.g. login@company-one.example");
                break;
            case "com.appone.mobilebuilder.manager":
                loginEdit.setHint("e.g. login@company-two.example");
                break;
            default:
                loginEdit.setHint("e.g. login@company-one.example");
                break;
        }

        final EditText passwordEdit = (EditText) findViewById(R.id.passwordEdit);

        // Pre-fills the fields from saved "loginEdit" and "passwordEdit" values; a missing key
        // leaves the layout's text as it is.
        if (sharedPrefs.getString("loginEdit", null) != null) {
            loginEdit.setText(sharedPrefs.getString("loginEdit", null));
        }

        if (sharedPrefs.getString("passwordEdit", null) != null) {
            passwordEdit.setText(sharedPrefs.getString("passwordEdit", null));
        }


        FButton submitButton = (FButton) findViewById(R.id.splashSubmitButton);
        // Example: a 1920-pixel height gives (int)(0.035*1920)=67 px, and a 1080-pixel width gives
        // (int)(0.16*1080)=172 px.
        submitButton.setHeight((int) (0.035 * sharedPrefs.getInt("screenHeight", 1280)));
        submitButton.setWidth((int) (0.16 * sharedPrefs.getInt("screenWidth", 720)));
        submitButton.setTextColor(Color.WHITE);
        switch (Util.getRealAppID(this)) {
            case "com.zenbetix.demo.appbuilder":
                submitButton.setButtonColor(Color.parseColor("#fde017"));
                break;
            case "com.zenbetix.appbuilder.manager":
                submitButton.setButtonColor(Color.parseColor("#fde017"));
                break;
            case "com.appone.mobilebuilder.manager":
                submitButton.setButtonColor(Color.parseColor("#457E9E"));
                break;
            default:
                submitButton.setButtonColor(Color.parseColor("#fde017"));
                break;
        }

        submitButton.setShadowEnabled(true);
        submitButton.setShadowHeight(2);
        submitButton.setCornerRadius(12);
        submitButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without a network, a dialog is shown and no login task starts.
                if (Util.isNetAvailable(FirstSplashActivity.this)) {
                    // matches("") is true only for empty text, so a field holding only spaces
                    // passes this check.
                    if (loginEdit.getText().toString().matches("")
                            || passwordEdit.getText().toString().matches("")) {
                        Toast.makeText(FirstSplashActivity.this, "Please fill in account name and pw", Toast.LENGTH_SHORT).show();
                    } else {
                        managerLogin = new ManagerLogin(FirstSplashActivity.this, loginEdit.getText().toString(), passwordEdit.getText().toString(), defaultAPI);
                        managerLogin.execute((Void) null, (Void) null);
                    }
                } else {
                    CustomDialog.noInternetDialog(FirstSplashActivity.this);
                }
            }
        });

        ViewGroup.MarginLayoutParams buttonLayoutParams = (ViewGroup.MarginLayoutParams) submitButton.getLayoutParams();
        // Example: 0.1*1920 gives a 192-pixel bottom margin.
        buttonLayoutParams.bottomMargin = (int) (0.1 * sharedPrefs.getInt("screenHeight", 1280));
        submitButton.requestLayout();
    }

    @Override
    public void changeImageCallBackBack() {
    }


    @Override
    public void changeImageCallBack(final ChangeImageCallBack mChangeImageCallBack, final String imageUrl) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Load Image from URL
                Target target = new Target() {
                    private void load() {
                        Util.Log("loading()", "load");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mChangeImageCallBack.changeImageCallBackBack();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        load();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Util.Log("loading image", "animation");
                        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(splashView, android.view.View.ALPHA, 1f, 0f);
                        alphaAnimation.setDuration(800);
                        alphaAnimation.start();

                        splashView.setImageBitmap(bitmap);

                        ObjectAnimator alphaAnimation2 = ObjectAnimator.ofFloat(splashView, android.view.View.ALPHA, 0f, 1f);
                        alphaAnimation2.setDuration(800);
                        alphaAnimation2.start();

                        load();
                    }
                };
                // Picasso holds targets weakly, so the tag keeps this Target reachable until the
                // load finishes.
                splashView.setTag(target);
                // Resized to the screen size and center-cropped; onlyScaleDown leaves images
                // smaller than the screen at their own size.
                App.picasso.load(imageUrl).noFade().resize((int) Util.getScreenWidth(FirstSplashActivity.this), (int) Util.getScreenHeight(FirstSplashActivity.this)).onlyScaleDown().centerCrop().into(target);
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        // Stops the config task before the default back handling finishes the activity.
        cancel();
        super.onBackPressed();
        System.gc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity opens on top of an existing task, it closes at once and sets nothing
        // up; onDestroy still copes because every field it touches is null-checked or empty.
        if (!isTaskRoot()) {
            finish();
        } else {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            sharedPrefs = this.getSharedPreferences(this.getString(R.string.KEY), Context.MODE_PRIVATE);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Uses a local editor because main() has not created the shared one yet. commit()
            // writes synchronously, so the login layout can read screenWidth and screenHeight
            // right away.
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("screenWidth", size.x);
            editor.putInt("screenHeight", size.y);
            editor.commit();

            main();
        }
    }

    @Override
    protected void onDestroy() {
        // the config task that the splash would start a second after it opens
        handler.removeCallbacksAndMessages(null);
        // Besides the config task, any login task still running is cancelled, so neither keeps
        // working for a destroyed screen.
        cancel();
        if (managerLogin != null) {
            managerLogin.cancel(true);
            managerLogin = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // cancel() clears the field when it cancels the task, so a recreate happens only when the
        // task was cancelled some other way while still referenced here.
        if (readConfigTask != null) {
            if (readConfigTask.isCancelled()) {
                recreate();
            }
        }
    }
}
