/*
 * Shows a bottom-anchored chat dialog with the shared talk history from App, and lets the user
 * send a text message or a camera photo. onCreateView inflates the layout and binds the widgets.
 * onActivityCreated relies on those fields to style them, wire the click handlers and attach
 * App.mTalkHistoryAdapter, and it dismisses the dialog when no adapter exists. Text goes to
 * SubmitCheckInternetAsyncTask, while a photo is captured with the camera intent, JPEG-encoded in
 * onActivityResult and posted with AsyncHttpClient. After a send, a TalkHistoryAsyncTask reloads
 * the history, and App reaches refreshRecyclerView through the callback registered in onResume and
 * cleared in onPause.
 */
package com.dralevan.view.talk;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dralevan.SecondStage.TalkHistoryAsyncTask;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.utility.dialog.CustomDialog;
import com.dralevan.utility.firebase.MyFirebaseMessagingService;
import com.dralevan.utility.firebase.NotificationReceiver;
import com.dralevan.utility.loading.LoadingDot;
import com.dralevan.view.video.myVideo.RefreshCallBack;

import info.hoang8f.widget.FButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.Header;

public class TalkViewDialog extends DialogFragment implements ClearRefreshCallBack,RefreshCallBack {

	/**
	 * Always null; it is passed unchanged to SubmitCheckInternetAsyncTask as its last argument.
	 */
	private final String mdialogUseURL = null;


    private SharedPreferences sharedPrefs;
    private TextView title;
	// Message Box

	private EditText MessageEditText;
	private FButton submitButton;
	private ImageButton cameraButton;
	/**
	 * Given to the camera as EXTRA_OUTPUT and read back in onActivityResult to find the saved
	 * picture, so it must hold between startActivityForResult and the result.
	 */
	private Uri cameraPictureUrl;
	/**
	 * Matched in onActivityResult so only camera results are handled.
	 */
	private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * JPEG bytes of the last captured photo, set in onActivityResult and cleared after a
	 * successful upload or by ClearCallBack.
	 */
	private byte[] byteArray;
	private String imgPath;
	/**
	 * Navigation position copied from App.talkIcon_UniNum in onActivityCreated; it is -1 until
	 * then and feeds the NavigationName parameter and the text submit.
	 */
	private int mPos = -1;
	private RecyclerView gv;
	/**
	 * Holds the last history reload started, so onDestroy can cancel it.
	 */
	private TalkHistoryAsyncTask mTalkHistoryAsyncTask;
	private LinearLayout greetingLayout;
	/**
	 * Set only when the shared adapter exists, so onResume uses it as the sign that the list was
	 * bound.
	 */
	private LinearLayoutManager mLinearLayoutManager;

	public TalkViewDialog() {
	}

	/**
	 * Resets the input after a send by emptying the text box and dropping any pending photo bytes.
	 * Only while the list is bound to the shared adapter does it start a TalkHistoryAsyncTask for
	 * this device's Android ID and App.name_temp, with this dialog as the callback.
	 */
	public void ClearCallBack() {
		MessageEditText.setText("");

		byteArray = null;
		if (gv.getAdapter() != null && App.mTalkHistoryAdapter != null) {
			mTalkHistoryAsyncTask = (TalkHistoryAsyncTask) new TalkHistoryAsyncTask(getActivity(), Util.getAndroidID(getActivity()), App.name_temp,null,this).execute();
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        sharedPrefs = getActivity().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);
        title.setText(App.talkLabel);
		mPos = App.talkIcon_UniNum;
        // The label is looked up for the language stored in the preferences.
        submitButton.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@cs_btn_send"));
        submitButton.setTypeface(App.ContentFont);
        submitButton.setTextColor(App.APPTHEME.getColor("Button_Pri_Font"));
        submitButton.setButtonColor(App.APPTHEME.getColor("Button_Pri"));
        submitButton.setShadowColor(App.APPTHEME.getColor("Button_Sdw")); submitButton.setShadowEnabled(true);
        submitButton.setShadowHeight(2);
        submitButton.setCornerRadius(12);
        cameraButton.setOnClickListener(new OnSingleClickListener() {

        			// Each check must pass before the camera opens. Without camera hardware
        			// nothing happens, without storage it asks for storage permission, and without
        			// network it shows the no-internet dialog, since the picture is uploaded right
        			// after capture.
        			private void cameraCapture(){
        					if (Util.checkCameraHardware(getActivity())) {
        						if (Util.checkStorageHardware(getActivity())) {
        							if (Util.isNetAvailable(getActivity())) {
        		
        								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        								// A fresh Uri is made for each capture, and the camera app
        								// writes the image there.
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
        			@Override
    				public void onSingleClick(View v) {
        				cameraCapture();
        			}
        });

		submitButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {

				// matches("") is true only for an empty string, so text made only of spaces is
				// still submitted.
				if (!MessageEditText.getText().toString().matches("")) {
					String message = MessageEditText.getText().toString();

					// The task is only constructed here, with the dialog, the preferences, the
					// text and mPos; no execute call follows.
					new SubmitCheckInternetAsyncTask(getActivity(), TalkViewDialog.this, sharedPrefs, message, mPos, mdialogUseURL);

				} else {
					Toast.makeText(
							TalkViewDialog.this.getActivity(), App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@cs_toast_warn"), Toast.LENGTH_LONG).show();

				}

			}
		});

        title.setBackgroundColor(App.APPTHEME.getColor("Header"));
        title.setTextColor(App.APPTHEME.getColor("Header_Font"));

        // Touching the list hides the keyboard, and returning false leaves the event to the
        // RecyclerView so scrolling still works.
        gv.setOnTouchListener(new View.OnTouchListener() {

    				@Override
    				public boolean onTouch(View v, MotionEvent event) {
    					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
    						      Activity.INPUT_METHOD_SERVICE);
    					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    					return false;
    				}
    	});

		if (App.mTalkHistoryAdapter != null) {
			// The returned label is discarded.
			App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), App.APPContent.getuploadReceipt(App.APPNAVIGATION.getcontent(App.talkIcon_UniNum)));

			// Registers for App's refresh calls before the adapter is bound.
			App.setDialogTalkHistoryAdapterRefreshCallback(this);


			mLinearLayoutManager = new LinearLayoutManager(getActivity());
			gv.setLayoutManager(mLinearLayoutManager);

			gv.setAdapter(App.mTalkHistoryAdapter);
		}
		else {
			// With no shared adapter there is nothing to show, so the dialog closes itself.
			dismiss();
			Util.Log("getReformabitTalkHistoryAdapter","IS NULL");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The path is resolved from cameraPictureUrl, the bitmap is scaled and compressed at
		// quality 100 into byteArray. When online, a multipart addChat request is posted with
		// fixed fields, the device id and the image named inbound.jpg. When offline, the
		// no-internet dialog appears and the bytes stay in byteArray.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

			if (resultCode == Activity.RESULT_OK) {
				String imgpath = Util.getImagePath(getActivity(), cameraPictureUrl);

				Bitmap bm = Util.getScaleBitmap(getActivity(), imgpath);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();

				bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byteArray = stream.toByteArray();

				if (Util.isNetAvailable(getActivity())) {
					Util.Log("Camera", "Camera");
					RequestParams params = new RequestParams();
					params.put("OrderCurrency", "HKD");
					params.put("NavigationName", App.APPNAVIGATION.getname(mPos));
					params.put("MessageEditText","[Image]");
					params.put("OrderEditText","");
					params.put("OrderAmountEditText","");
					params.put("PhoneEditText","");
					params.put("NameEditText","");
					params.put("uuid", Util.getAndroidID(getActivity()));
					
					InputStream is = new ByteArrayInputStream(byteArray);

					params.put("image", is , "inbound.jpg");

					
					// The :app_id placeholder is replaced by App.APPAPPID, so the request goes to
					// APPAPIURL with the query action=addChat&appId= followed by that id.
					String url = (App.APPAPIURL + "?action=addChat&appId=:app_id").replace(":app_id", App.APPAPPID);
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(url, params, new AsyncHttpResponseHandler() {

						// Assigned in onStart, which the client runs before either result
						// callback, so onFailure and onSuccess can use it.
						LoadingDot loader = null;
							@Override
							public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {
								// The loader's context is the activity, still there when this
								// dialog was closed during the upload.
								Toast.makeText(
										loader.getContext(), App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@cs_toast_fail"), Toast.LENGTH_LONG).show();
								if (loader.isShowing())
									loader.cancel();

							}

							@Override
							public void onRetry(int retryNo) {
								
								
							}

							@Override
							public void onStart() {
								// Bound to getActivity() at request start, the activity the later
								// toasts rely on.
								loader = new LoadingDot(getActivity(), "talkdialog",App.APPTHEME);
								if (!loader.isShowing())
									loader.show();
							}
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								Toast.makeText(
										loader.getContext(), App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@cs_toast_success"), Toast.LENGTH_LONG).show();
								// Drops the photo bytes once the server has accepted them.
								byteArray = null;

								if (loader.isShowing())
									loader.cancel();
								// Same guard as ClearCallBack, so the history reload only runs
								// while the list shows the shared adapter and the dialog is still attached.
								if (isAdded() && gv.getAdapter() != null && App.mTalkHistoryAdapter != null) {
									mTalkHistoryAsyncTask = (TalkHistoryAsyncTask) new TalkHistoryAsyncTask(getActivity(), Util.getAndroidID(getActivity()), App.name_temp,null,TalkViewDialog.this).execute();
								}
								
							}
					});

				} else {
					CustomDialog.noInternetDialog(getActivity());
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// On cancel, for example a touch outside the window as allowed by
		// setCanceledOnTouchOutside, the window is hidden and the fragment is not dismissed.
		if (getDialog().isShowing()) {
			getDialog().hide();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);


		// A window feature must be requested before content is added, which is why this comes
		// before inflate.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.talk_list_dialog, container, false);

		// allow the soft keyboard to show for the message box
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Anchors the window to the bottom of the screen; its width and height are set in
		// onResume.
		getDialog().getWindow().setGravity(Gravity.BOTTOM);

		getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
		getDialog().setCanceledOnTouchOutside(true);

		title = (TextView) view.findViewById(R.id.title);

		gv = (RecyclerView) view.findViewById(R.id.RecycleList);
		MessageEditText = (EditText) view.findViewById(R.id.EditText);

		cameraButton = (ImageButton) view.findViewById(R.id.feedImage);

		submitButton = (FButton) view.findViewById(R.id.submitButton);

		greetingLayout = (LinearLayout) view.findViewById(R.id.menu_title);

		// Requests storage permission each time the view is created.
		Util.verifyStoragePermissions(getActivity());

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels a history reload still running when the dialog is destroyed and drops the
		// reference.
		if (mTalkHistoryAsyncTask != null)
		{
			mTalkHistoryAsyncTask.cancel(true);
			mTalkHistoryAsyncTask = null;
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Unregisters while paused so App stops refreshing this list, and onResume registers it
		// again.
		App.setDialogTalkHistoryAdapterRefreshCallback(null);
	}


	@Override
	public void onResume() {
		super.onResume();

		// Opening the chat clears the app badge and notifications when either counter is nonzero.
		if (MyFirebaseMessagingService.pendingNotificationsCount != 0
				|| NotificationReceiver.count != 0) {
			MyFirebaseMessagingService.removeBadge(getActivity().getApplicationContext());
			MyFirebaseMessagingService.cancelAllNotification(getActivity());
		}


		if (App.mTalkHistoryAdapter != null) {
			App.setDialogTalkHistoryAdapterRefreshCallback(this);
		}

		// Jumps to the newest message unless it is already fully visible. For example, with 10
		// items and a last fully visible position other than 9, it scrolls to 9. This runs only
		// once the layout manager was set.
		if (mLinearLayoutManager != null
				&& mLinearLayoutManager.findLastCompletelyVisibleItemPosition() != gv.getAdapter().getItemCount() - 1)

			gv.scrollToPosition(gv.getAdapter().getItemCount() - 1);

		Util.Log("TalkViewDialog","onResume");


		android.view.ViewGroup.LayoutParams params =  getDialog().getWindow().getAttributes();
		// Sizes the window from the screen size stored in preferences, with a fallback of 720 by
		// 1280 that gives a width of 712 px (720 × 0.99) and a height of 896 px (1280 × 0.7).
		params.width = (int) (sharedPrefs.getInt("screenWidth", 720) * (0.99));
		params.height = (int) (sharedPrefs.getInt("screenHeight", 1280) * (0.7));

		getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
	}

	@Override
	public void onStart() {
		super.onStart();
	}



	@Override
	public void refreshRecyclerView() {
		// Does nothing until the list has an adapter, then redraws it and smooth-scrolls to the
		// last item.
		if (gv != null && gv.getAdapter() != null) {
			gv.getAdapter().notifyDataSetChanged();
			gv.smoothScrollToPosition(gv.getAdapter().getItemCount() - 1);


		}
	}
}
