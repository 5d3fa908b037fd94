/*
 * Shows one news item whose picture stands in for a video, and plays that video. onCreate builds
 * the prepared listener, onCreateView inflates and hides the views, and onActivityCreated restores
 * the fields, shows a progress dialog and loads the picture. Only a loaded picture sets up the
 * video: the frame and the VideoView take the picture's layout params, the controller and the
 * full-screen button are wired, and the prepared listener starts playback, closes the dialog and
 * reveals the body and time. The FullScreen activity receives the playback position and hands one
 * back, which onActivityResult resumes from. setInfo or the saved state must fill the news fields
 * before onActivityCreated reads them.
 */
package com.dralevan.view.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.ToolbarFragment;
import com.dralevan.view.video.FullScreen;
import com.dralevan.view.web.InsideWebView;
import com.dralevan.vo.NewsObject;
import com.squareup.picasso.Callback;

import info.hoang8f.widget.FButton;

public class ReformabitNewsFeedItemVView extends ToolbarFragment {
	private final String TAG = "NewsFeedItemView";
	
	/**
	 * Shows the picture, and its layout params are copied onto the video frame and VideoView, so
	 * the loaded picture sets the video's size.
	 */
	private ImageView videoImage;
	private ImageView fullscreen;
	private TextView text;
	private TextView bodytext;
	private TextView timetext;

	private FButton Button1;
	private View v;
	private View bs;

	private RelativeLayout video_frame_layout;
	private VideoView video;
	private MediaController mediaController;
	private SweetAlertDialog pDialog;

	/**
	 * Filled by setInfo(NewsObject.news) or from the saved Bundle; any may be null, since
	 * Bundle.getString gives null for a missing key.
	 */
	private String newsFullPicture;
	private String newsVideoUrl;
	private String newsMessage;
	private String newsName;
	private String newsButtonUrl;
	private String newsCreatedTime;
	private String newsLink;
	private SharedPreferences sharedPrefs;

	/**
	 * Made in onCreate but attached to the VideoView only in the picture's onSuccess, so it never
	 * fires when the picture fails.
	 */
	private MediaPlayer.OnPreparedListener MediaPlayerOnPreparedListener;
	/**
	 * Marks the FullScreen request so onActivityResult only acts on that result.
	 */
	private final int REQUEST_CODE = 5000;


	/**
	 * Builds the ACTION_SEND text: the first 40 characters of the message, then "...", then the
	 * app name inside << >>, then newsLink after three line breaks when it is set. A 100-character
	 * message is cut to 40 characters; a 30-character one is kept whole, with no "...". newsMessage must be
	 * non-null here.
	 */
	private void sharefunction() {
		String shareString = (newsMessage.length() >= 40) ?
						(newsLink != null) ? newsMessage.substring(0,40) + "...\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>\n\n\n" + newsLink : newsMessage.substring(0,40) + "...\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>" :
						(newsLink != null) ? newsMessage + "\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>\n\n\n" + newsLink : newsMessage + "\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>";

		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND);
		share_intent.putExtra(Intent.EXTRA_TEXT, shareString);
		share_intent.setType("text/plain");
		this.getActivity().startActivity(share_intent);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The keys must match those written in onSaveInstanceState; a missing int key gives 0 for
		// mPos.
		if (savedInstanceState != null) {
			Util.Log(TAG, "Recreate");
			mPos = savedInstanceState.getInt("mPos");
			fragmentTitle = savedInstanceState.getString("fragmentTitle");
			newsFullPicture = savedInstanceState.getString("newsFullPicture");
			newsMessage = savedInstanceState.getString("newsMessage");
			newsVideoUrl = savedInstanceState.getString("newsVideoUrl");
			newsName = savedInstanceState.getString("newsName");
			newsButtonUrl = savedInstanceState.getString("newsButtonUrl");
			newsCreatedTime = savedInstanceState.getString("newsCreatedTime");
			newsLink = savedInstanceState.getString("newsLink");
		}
		else {
			Util.Log(TAG, "NEW");
		}

		// Stays up until the prepared listener or onPause dismisses it; setCancelable(true) lets
		// the user close it with back.
		pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("Loading");
		// The bar colour is set only when the real app ID equals this one package name; other apps
		// keep the dialog's default colour.
		if (Util.getRealAppID(getActivity()).equals("com.zenbetix.sports.reformabit")) pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
		pDialog.setCancelable(true);
		pDialog.show();
		

		// v comes from onCreateView, which runs before onActivityCreated, so it is already
		// inflated here.
		this.setFragmentToolbar(v, App.APPTHEME, this.fragmentTitle);
		
		App.picasso.load(newsFullPicture).into(videoImage, new Callback() {
			// Fills the texts for both callbacks; the more button and its shadow stay INVISIBLE
			// from onCreateView unless newsButtonUrl is non-null.
			private void setInfo() {
				text.setTypeface(App.ContentFont);
				text.setText(newsName);
				bodytext.setTypeface(App.ContentFont);
				bodytext.setText(newsMessage);
				timetext.setTypeface(App.ContentFont);
				// The three line breaks leave blank space under the time text.
				timetext.setText(newsCreatedTime + "\n\n\n");
				if (newsButtonUrl != null) {
					bs.setBackgroundColor(App.APPTHEME.getColor("Location_Bg"));
					Button1.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@news_btn_more"));
					Button1.setTextColor(App.APPTHEME.getColor("Button_Pri_Font"));
					Button1.setButtonColor(App.APPTHEME.getColor("Button_Pri"));
					Button1.setShadowColor(App.APPTHEME.getColor("Button_Sdw"));
					Button1.setShadowEnabled(true);
					Button1.setShadowHeight(4);
					Button1.setCornerRadius(12);
					Button1.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void onSingleClick(View _v) {
							// getActivity() is null once the fragment is detached, which the check
							// skips; an activity that does not implement ChangeFragmentCallBack
							// makes the cast throw ClassCastException.
							ChangeFragmentCallBack changeFragmentCallBack = (ChangeFragmentCallBack)getActivity();
							if (changeFragmentCallBack != null) changeFragmentCallBack.changeFragment(true, InsideWebView.newInstance(newsButtonUrl, App.APPTHEME.getColor("Header_Font"), App.APPTHEME.getColor("Header")), 0);
						}
					});
					Button1.setVisibility(View.VISIBLE);
					bs.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onSuccess() {
				// Giving the frame and the VideoView the picture's params makes the video fill
				// exactly the area of the loaded picture.
				video_frame_layout.setLayoutParams(videoImage.getLayoutParams());
				video.setLayoutParams(videoImage.getLayoutParams());
				
				mediaController = new MediaController(getActivity());
				// Anchoring to the frame places the playback controls over the video area.
				mediaController.setAnchorView(video_frame_layout);
				
				Uri video_uri = Uri.parse(newsVideoUrl);
				video.setMediaController(mediaController);
				video.setOnPreparedListener(MediaPlayerOnPreparedListener);
				video.setVideoURI(video_uri);
				
				Bitmap button_icon = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.fullscreen);
				// The full-screen icon is recoloured with the theme's header font colour;
				// Color.parseColor needs a string such as "#FFFFFF" and throws
				// IllegalArgumentException on any other form.
				fullscreen.setImageBitmap(Util.changeBitmapColor(button_icon, Color.parseColor(App.APPTHEME.getStringColor("Header_Font"))));
				// Raised above its siblings so the video view does not cover the icon.
				fullscreen.bringToFront();
				
				fullscreen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String mode = "portrait";
						// Orientation follows the picture: 1080 by 608 gives "landscape", while
						// 608 by 1080, or a square, keeps "portrait".
						if (videoImage.getMeasuredWidth() > videoImage.getMeasuredHeight()) mode = "landscape";
						
						Intent intent = new Intent(getActivity(), FullScreen.class);
						// The position in milliseconds lets FullScreen start where the inline
						// video is.
						intent.putExtra("currenttime", video.getCurrentPosition());
						intent.putExtra("mode", mode);
						intent.putExtra("Url", newsVideoUrl);
						startActivityForResult(intent, REQUEST_CODE);
					}
				});
				setInfo();
			}
			@Override
			public void onError() {
				// If the picture fails, the video is never set up. The prepared listener then
				// never fires, so the dialog stays until pause or cancel; the body and time show
				// here instead.
				text.setVisibility(View.GONE);
				bodytext.setVisibility(View.VISIBLE);
				timetext.setVisibility(View.VISIBLE);
				setInfo();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for REQUEST_CODE counts; data is used without a null check.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE) {
				if (data.hasExtra("currenttime")) {
					int currenttime = data.getExtras().getInt("currenttime", 0);
					// A returned position of 0, or a missing extra, leaves playback untouched;
					// otherwise play resumes and jumps to the returned milliseconds.
					if (currenttime > 0 && video != null) {
						video.start();
						video.seekTo(currenttime);
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);

		// Starts playback at once, closes the loading dialog and swaps the title for the body and
		// time texts.
		MediaPlayerOnPreparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				if (pDialog.isShowing()) pDialog.dismiss();
				text.setVisibility(View.GONE);
				bodytext.setVisibility(View.VISIBLE);
				timetext.setVisibility(View.VISIBLE);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		v = inflater.inflate(R.layout.reformabit_news_feed_item_v, container, false);
		v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
		videoImage = (ImageView) v.findViewById(R.id.videoImage);
		video = (VideoView) v.findViewById(R.id.video_view);
		fullscreen = (ImageView) v.findViewById(R.id.fullscreen);
		video_frame_layout = (RelativeLayout) v.findViewById(R.id.video_frame_layout);
		
		text =(TextView) v.findViewById(R.id.TitleText);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		// All three texts start GONE and appear only from a picture or video callback.
		text.setVisibility(View.GONE);
		
		bodytext =(TextView) v.findViewById(R.id.BodyText);
		bodytext.setMovementMethod(LinkMovementMethod.getInstance());
		bodytext.setVisibility(View.GONE);
		
		timetext =(TextView) v.findViewById(R.id.TimeText);
		timetext.setVisibility(View.GONE);
		bs = v.findViewById(R.id.buttonShadow);
		Button1 = (FButton) v.findViewById(R.id.moreButton);
		// INVISIBLE keeps the button's space in the layout, whereas GONE would let the content
		// below move up when the button appears.
		Button1.setVisibility(View.INVISIBLE);
		bs.setVisibility(View.INVISIBLE);
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();

		// onActivityCreated is not rerun on resume, so a dialog dismissed here does not come back.
		if (pDialog.isShowing()) pDialog.dismiss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A picture still loading would call back into a view, and maybe an activity, that are gone.
		App.picasso.cancelRequest(videoImage);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Every field onActivityCreated reads back is written here under the same key.
		savedInstanceState.putInt("mPos", mPos);
		savedInstanceState.putString("fragmentTitle", fragmentTitle);
		savedInstanceState.putString("newsFullPicture", newsFullPicture);
		savedInstanceState.putString("newsVideoUrl", newsVideoUrl);
		savedInstanceState.putString("newsMessage", newsMessage);
		savedInstanceState.putString("newsName", newsName);
		savedInstanceState.putString("newsButtonUrl", newsButtonUrl);
		savedInstanceState.putString("newsCreatedTime", newsCreatedTime);
		savedInstanceState.putString("newsLink", newsLink);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Only copies the values; views are filled from them in onActivityCreated, so a later call
	 * does not change a view already shown.
	 */
	public void setInfo(NewsObject.news newsItem) {
		newsFullPicture = newsItem.getfull_picture();
		newsVideoUrl = newsItem.getvideo_url();
		newsMessage = newsItem.getmessage();
		newsName = newsItem.getname();
		newsButtonUrl = newsItem.getbutton_url();
		newsCreatedTime = newsItem.getcreated_time();
		newsLink = newsItem.getlink();
	}

	@Override
	public void setPosition(int pos) {
		// mPos is written to the saved state and read back on recreation.
		mPos = pos;
	}
}
