/*
 * Chat page fragment that shows the talk history list, sends typed messages through
 * SubmitCheckInternetAsyncTask, and uploads camera photos straight to the same addChat endpoint.
 * The history adapter is kept in the static App.mTalkHistoryAdapter, so it outlives this fragment.
 * onActivityCreated either binds that adapter at once or starts TalkHistoryAsyncTask with this
 * fragment as its listener. setupView, the listener method, then builds the adapter if needed and
 * binds it. After a text or a photo posts successfully the history is loaded again. The adapter's
 * refresh callback points at this page from resume until onPause clears it.
 */
package com.dralevan.view.talk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.SecondStage.MainActivity;
import com.dralevan.SecondStage.TalkAdapter;
import com.dralevan.SecondStage.TalkHistoryAsyncTask;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.utility.dialog.CustomDialog;
import com.dralevan.utility.firebase.MyFirebaseMessagingService;
import com.dralevan.utility.firebase.NotificationReceiver;
import com.dralevan.utility.loading.LoadingDot;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.view.video.myVideo.RefreshCallBack;

import info.hoang8f.widget.FButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.Header;

public class TalkView extends BaseFragment implements DownloaderListener, ClearRefreshCallBack, RefreshCallBack {

    private EditText MessageEditText;
    private LinearLayout greetingLayout;
    private LinearLayout mRelativeLayout1;
    private RecyclerView gv;
    private ImageButton cameraButton;
    private FButton submitButton;

    private String TAG = "TalkView";
    private View rootView;
    private TalkHistoryAsyncTask mTalkHistoryAsyncTask;
    private SharedPreferences sharedPrefs;
    /**
     * JPEG bytes of the last captured photo; set to null after a successful upload or a successful
     * text send.
     */
    private byte[] byteArray;

    /**
     * Request code that lets onActivityResult match the camera's result to the launch in
     * cameraCapture.
     */
    private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Output location handed to the camera app; it is read back in onActivityResult to find the
     * saved file.
     */
    private Uri cameraPictureUrl;

    /**
     * Stays -1 until onActivityCreated copies App.talkIcon_UniNum into it; it serves as the
     * navigation index for NavigationName.
     */
    private int mPos = -1;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Always null here, so messages sent from this page never carry an AppPath field.
     */
    private final String mdialogUseURL = null;


    /**
     * Runs after a text message posts. It empties the input and drops any held photo bytes, then
     * reloads history only when the list already has an adapter bound and the shared adapter
     * exists.
     */
    @Override
    public void ClearCallBack() {
        MessageEditText.setText("");
        byteArray = null;
        if (gv.getAdapter() != null && App.mTalkHistoryAdapter != null) {

            // This five-argument form is the reload call, used here and after a photo upload; the
            // first load in onActivityCreated uses the four-argument form with the listener
            // second.
            mTalkHistoryAsyncTask = new TalkHistoryAsyncTask(getActivity(), Util.getAndroidID(getActivity()), App.name_temp, TalkView.this, null);
            mTalkHistoryAsyncTask.execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replaces any value given earlier through setPosition.
        mPos = App.talkIcon_UniNum;

        submitButton.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@cs_btn_send"));
        submitButton.setTypeface(App.ContentFont);
        submitButton.setTextColor(App.APPTHEME.getColor("Button_Pri_Font"));
        submitButton.setButtonColor(App.APPTHEME.getColor("Button_Pri"));
        submitButton.setShadowColor(App.APPTHEME.getColor("Button_Sdw"));
        submitButton.setShadowEnabled(true);
        submitButton.setShadowHeight(2);
        submitButton.setCornerRadius(12);

        cameraButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                cameraCapture();
            }

            private void cameraCapture() {
                // Without camera hardware the click does nothing. When storage is not ready,
                // permissions are requested and the user taps again once they are granted.
                if (Util.checkCameraHardware(getActivity())) {
                    if (Util.checkStorageHardware(getActivity())) {
                        // The photo is uploaded as soon as it is captured, so the camera is not
                        // opened while offline.
                        if (Util.isNetAvailable(getActivity())) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraPictureUrl = Util.createImageUri(getActivity());
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPictureUrl);
                            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                        } else {
                            Util.noInternetDialog(getActivity());
                        }

                    } else {
                        Util.verifyStoragePermissions(getActivity());
                    }

                }
            }
        });


        submitButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                // matches("") is true only for a completely empty field, so text made only of
                // spaces is still sent.
                if (!MessageEditText.getText().toString().matches("")) {
                    String emoji = MessageEditText.getText().toString();

                    // The constructor does all the sending; the object itself is not kept.
                    new SubmitCheckInternetAsyncTask(getActivity(), TalkView.this, sharedPrefs, emoji, mPos, mdialogUseURL);

                } else {
                    Toast.makeText(getActivity(), App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@cs_toast_warn"), Toast.LENGTH_LONG).show();

                }

            }
        });

        // When user touch the screen, then hide soft keyboard
        gv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false lets the touch continue to the list, so scrolling still works
                // after the keyboard hides.
                return false;
            }
        });

        // A shared adapter from an earlier visit is reused without fetching history again.
        if (App.mTalkHistoryAdapter != null) {
            setupView(App.mTalkHistoryAdapter);
        } else {
            mTalkHistoryAsyncTask = new TalkHistoryAsyncTask(getActivity(), TalkView.this, Util.getAndroidID(getActivity()), App.name_temp);
            mTalkHistoryAsyncTask.execute();
            Util.Log("getReformabitTalkHistoryAdapter", "IS NULL");
        }

    }

    // For Camera
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // A cancelled capture or any other result code is ignored, and the old byteArray is
            // kept.
            if (resultCode == Activity.RESULT_OK) {
                String path = Util.getImagePath(getActivity(), cameraPictureUrl);
                Bitmap bitmap = Util.getScaleBitmap(getActivity(), path);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG at quality 100; the bytes stay in byteArray until an upload succeeds.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byteArray = stream.toByteArray();

                // When offline the photo bytes are kept but not sent, and only a dialog is shown.
                if (Util.isNetAvailable(getActivity())) {
                    Util.Log("Camera", "Camera");
                    RequestParams rp = new RequestParams();
                    rp.put("OrderCurrency", "HKD");
                    rp.put("NavigationName", App.APPNAVIGATION.getname(mPos));

                    // The image goes out as the placeholder text "[Image]", with the order,
                    // amount, phone and name fields sent empty.
                    rp.put("MessageEditText", "[Image]");
                    rp.put("OrderEditText", "");
                    rp.put("OrderAmountEditText", "");
                    rp.put("PhoneEditText", "");
                    rp.put("NameEditText", "");
                    rp.put("uuid", Util.getAndroidID(getActivity()));
                    // The JPEG bytes are attached as a file part called inbound.jpg under the key
                    // "image".
                    rp.put("image", new ByteArrayInputStream(byteArray), "inbound.jpg");
                    String url = App.APPAPIURL + "?action=addChat&appId=:app_id";
                    url = url.replace(":app_id", App.APPAPPID);

                    AsyncHttpClient client = new AsyncHttpClient();
                    client.post(url, rp, new AsyncHttpResponseHandler() {
                        // Each upload has its own loader, set in onStart and used by both outcome
                        // handlers.
                        LoadingDot loader;

                        @Override
                        public void onStart() {

                            loader = new LoadingDot(getActivity(), "talkdialog", App.APPTHEME);
                            if (!loader.isShowing()) {
                                loader.show();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            // The loader's context is the activity, which this page may have
                            // left during the upload.
                            Toast.makeText(loader.getContext(), App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@cs_toast_fail"), Toast.LENGTH_LONG).show();

                            if (loader.isShowing()) {
                                loader.cancel();
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Toast.makeText(loader.getContext(), App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@cs_toast_success"), Toast.LENGTH_LONG).show();
                            // The photo has been delivered, so the held bytes are released.
                            byteArray = null;

                            if (loader.isShowing()) {
                                loader.cancel();
                            }
                            // Reload history only if the page is still attached and the shared
                            // adapter is already attached to the list.
                            if (isAdded() && gv.getAdapter() != null && App.mTalkHistoryAdapter != null) {

                                mTalkHistoryAsyncTask = new TalkHistoryAsyncTask(getActivity(), Util.getAndroidID(getActivity()), App.name_temp, TalkView.this, null);
                                mTalkHistoryAsyncTask.execute();
                            }
                        }

                        // Retries do nothing extra; the loader stays visible through them.
                        @Override
                        public void onRetry(int retryNo) {
                        }

                    });

                } else {
                    // Offline case, handled through CustomDialog here rather than the Util dialog
                    // used by cameraCapture.
                    CustomDialog.noInternetDialog(getActivity());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Preferences stored under the R.string.KEY name. They supply the
        // language for labels and the saved screenWidth.
        sharedPrefs = getActivity().getSharedPreferences(
                getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Pan mode moves the window up when the keyboard opens instead of resizing it, which keeps
        // the input row visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        rootView = inflater.inflate(R.layout.talk_list, container, false);
        mRelativeLayout1 = (LinearLayout) rootView.findViewById(R.id.RelativeLayout1);
        gv = (RecyclerView) rootView.findViewById(R.id.RecycleList);
        MessageEditText = (EditText) rootView.findViewById(R.id.EditText);

        cameraButton = (ImageButton) rootView.findViewById(R.id.feedImage);
        submitButton = (FButton) rootView.findViewById(R.id.submitButton);

        greetingLayout = (LinearLayout) rootView.findViewById(R.id.menu_title);

        // Storage permission is requested on every view creation, ahead of any camera use.
        Util.verifyStoragePermissions(getActivity());

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a history load that is still running so its result does not arrive after the
        // page is destroyed.
        if (mTalkHistoryAsyncTask != null) {
            mTalkHistoryAsyncTask.cancel(true);
            mTalkHistoryAsyncTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.Log(TAG, "onPause");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        // Clears the adapter's refresh callback so it no longer reaches this paused page.
        App.setTalkHistoryAdapterRefreshCallback(null);

    }

    @Override
    public void onResume() {

        super.onResume();
        Util.Log(TAG, "onResume");
        // Badges and notifications are cleared only if either counter shows something pending.
        if (MyFirebaseMessagingService.pendingNotificationsCount != 0 || NotificationReceiver.count != 0) {
            MyFirebaseMessagingService.removeBadge(getActivity().getApplicationContext());
            MyFirebaseMessagingService.cancelAllNotification(getActivity());
        }


        // Registers for refreshes again only when the shared adapter already exists; otherwise
        // setupView registers once the adapter is built.
        if (App.mTalkHistoryAdapter != null) {
            App.setTalkHistoryAdapterRefreshCallback(TalkView.this);

        }
        // mLinearLayoutManager is set only in setupView after the adapter is bound, so
        // getAdapter() is non-null here. For example, with 10 items and item 7 as the last fully
        // visible one, the list jumps to item 9.
        if (mLinearLayoutManager != null) {
            if (mLinearLayoutManager.findLastCompletelyVisibleItemPosition() != gv.getAdapter().getItemCount() - 1) {
                gv.scrollToPosition(gv.getAdapter().getItemCount() - 1);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores mPos in the bundle under the key "mPos".
        outState.putInt("mPos", mPos);
    }

    @Override
    public void onStart() {
        super.onStart();
        Util.Log(TAG, "onStart");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Util.Log(TAG, "onViewStateRestored");
    }

    @Override
    public void refreshRecyclerView() {
        // Guards against a refresh that arrives before the view exists or before an adapter is
        // bound.
        if (gv != null) {
            if (gv.getAdapter() != null) {
                gv.getAdapter().notifyDataSetChanged();
                // Redraws every row and then scrolls smoothly to the newest message at the last
                // index.
                gv.smoothScrollToPosition(gv.getAdapter().getItemCount() - 1);
            }

        }
    }

    /**
     * onActivityCreated later replaces this value with App.talkIcon_UniNum.
     */
    public void setPosition(int pos) {
        mPos = pos;
    }

    @Override
    public void setupView(Object obj) {
        // Builds the title in three steps: the navigation content at talkIcon_UniNum, then that
        // value mapped through getuploadReceipt, then its localized label.
        String title = App.APPNAVIGATION.getcontent(App.talkIcon_UniNum);
        title = App.APPContent.getuploadReceipt(title);
        title = App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), title);
        if (App.mTalkHistoryAdapter == null) {
            // The width is 48% of the saved screenWidth, which falls back to 720. For example, 720
            // * 0.48 = 345.6, cast down to 345.
            App.mTalkHistoryAdapter = new TalkAdapter(getActivity(), App.APPAPIURL, App.APPAPPID, title, (int) (sharedPrefs.getInt("screenWidth", 720) * 0.48));

        }
        // Always true at this point, because the block above creates the adapter when it is
        // missing.
        if (App.mTalkHistoryAdapter != null) {
            App.setTalkHistoryAdapterRefreshCallback(TalkView.this);
            // A fresh layout manager per binding, which onResume later uses for its scroll check.
            mLinearLayoutManager = new LinearLayoutManager(getActivity());
            gv.setLayoutManager(mLinearLayoutManager);
            gv.setAdapter(App.mTalkHistoryAdapter);
            if (mLinearLayoutManager != null) {
                if (mLinearLayoutManager.findLastCompletelyVisibleItemPosition() != gv.getAdapter().getItemCount() - 1) {
                    gv.scrollToPosition(gv.getAdapter().getItemCount() - 1);
                }
            }
        }


    }

    /**
     * Shows an "Info" dialog with the localized text for the given navigation index. It reads
     * preferences through the passed activity, so it does not need this fragment's own fields.
     */
    public void shareFunction(MainActivity activity, int mPos) {
        SharedPreferences sharedPrefs = activity.getSharedPreferences(
                activity.getString(R.string.KEY), Context.MODE_PRIVATE);
        String message = App.APPNAVIGATION.getcontent(mPos);
        message = App.APPContent.getuploadReceipt(message);
        new AlertDialog.Builder(activity).setTitle("Info").setMessage(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), message)).show();

    }


}
