/*
 * Shows one news item whose media is a video, using the loaded picture as the size and cover for
 * the player. The item arrives through setInfo before the fragment is shown, or from the saved
 * bundle after a restore. onCreateView finds the views, then onActivityCreated reads the theme and
 * labels from App statics, builds the toolbar and share menu, shows a progress dialog and starts
 * the Picasso load. Only a successful load wires up the VideoView; the prepared listener made in
 * onCreate then starts playback, closes the dialog and reveals the text. The fullscreen icon
 * passes the playback position to FullScreen, and onActivityResult resumes from the position it
 * returns.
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
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.NewsObject;
import com.dralevan.vo.ThemeObject;
import com.squareup.picasso.Callback;

import info.hoang8f.widget.FButton;

public class NewsFeedItemVView extends ToolbarFragment {

    /**
     * Shadow strip behind the "more" button; it is shown and hidden together with Button1.
     */
    private View bs;
	private View v;
    private TextView text;

    private ImageView videoImage;
    private ImageView fullscreen;
    private RelativeLayout video_frame_layout;

    /**
     * Player sized and started only in the Picasso success callback; it has no URI until then.
     */
    private VideoView video;
    private MediaController mediaController;

    private SharedPreferences sharedPrefs;
    private String appId;
    private String apiUrl;

    private ThemeObject mThemeObject;
    private LabelObject mLabelObject;
    private ChangeFragmentCallBack mChangeFragmentCallBack;

    private SweetAlertDialog pDialog;

    private FButton Button1;

    private NewsObject.news mNews;

    /**
     * Request code that onActivityResult matches to tell the FullScreen result apart from others.
     */
    private final int REQUEST_CODE = 5000;

    /** Setup Fragment Menu */
    private void setFragmentMenu(final View v, final String title){
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main_single_icon);
        toolbar.getMenu().findItem(R.id.talk).setIcon(Util.resizeImage(getActivity().getResources(), R.drawable.share, 0.6f, 0.6f));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.talk) {
                    sharefunction();
                }
                return true;
            }

        });
    }

    /**
     * Builds a plain-text summary of the item and hands it to any app that accepts ACTION_SEND.
     */
    private void sharefunction() {
        String mg;
        String title;

        // Messages of 40 or more characters are cut to their first 40. For example, a 55-character
        // message keeps characters 0 to 39, then gets "..." and the app name in << >>. A shorter
        // one is kept whole, with no "...".
        if (mNews.getmessage().length() >= 40) {
            title = mNews.getmessage().substring(0, 40) + "...\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>";
        } else {
            title = mNews.getmessage() + "\n<< " + getActivity().getResources().getString(R.string.app_name) + " >>";
        }

        // The link is added after three line breaks only when the item has one.
        if(mNews.getlink() != null){
            mg = title + "\n\n\n" + mNews.getlink();
        }else{
            mg = title;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, mg);
        intent.setType("text/plain");
        getActivity().startActivity(intent);
    }

    /**
     * Runs after onCreateView, so v, text, videoImage and the other views already exist here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a restore the item comes from the bundle written by onSaveInstanceState, since
        // setInfo is not called again.
        if (savedInstanceState != null) {
            mPos = savedInstanceState.getInt("mPos");
            fragmentTitle = savedInstanceState.getString("fragmentTitle");
            mNews = (NewsObject.news) savedInstanceState.getSerializable("mNews");
        }

        appId = App.APPAPPID;
        apiUrl = App.APPAPIURL;
        mThemeObject = App.APPTHEME;
        mLabelObject = App.APPLabel;

        setFragmentToolbar(v,mThemeObject , fragmentTitle);

        setFragmentMenu(v, fragmentTitle);

        // The dialog stays up until the video is prepared or the fragment pauses; setCancelable
        // lets the user close it sooner.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading");
        pDialog.setCancelable(true);
        pDialog.show();

        // The picture loads first, and the video is wired only in onSuccess, so that it can take
        // the picture's measured size.
        App.picasso.load(mNews.getfull_picture()).into(videoImage, new Callback() {
            // Fills the message text and, when there is a button URL, styles and shows the "more"
            // button; both callback branches call it.
            private void setInfo() {
                text.setTypeface(App.ContentFont);
                text.setTextColor(mThemeObject.getColor("Font_main"));
                text.setText(mNews.getmessage() + "\n\n\n");

                // With no button URL the button and its shadow stay INVISIBLE, keeping their space
                // in the layout.
                if(mNews.getbutton_url() != null){
                    bs.setBackgroundColor(mThemeObject.getColor("Location_Bg"));
                    Button1.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@news_btn_more"));
                    Button1.setTextColor(mThemeObject.getColor("Button_Pri_Font"));
                    Button1.setButtonColor(mThemeObject.getColor("Button_Pri"));
                    Button1.setShadowColor(mThemeObject.getColor("Button_Sdw"));
                    Button1.setShadowEnabled(true);
                    Button1.setShadowHeight(4);
                    Button1.setCornerRadius(12);

                    Button1.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // The activity is cast again on each click, replacing the callback
                            // given to setInfo, and the web view opens only if that cast result is
                            // non-null.
                            mChangeFragmentCallBack = (ChangeFragmentCallBack) getActivity();
                            if (mChangeFragmentCallBack != null) {
                                InsideWebView fg = InsideWebView.newInstance(mNews.getbutton_url(),mThemeObject.getColor("Header_Font"),  mThemeObject.getColor("Header"));
                                mChangeFragmentCallBack.changeFragment(true, fg, 0);
                            }
                        }
                    });
                    Button1.setVisibility(View.VISIBLE);
                    bs.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess() {
                // Giving the frame and the player the picture's layout params makes the video
                // cover the same area as the loaded image.
                video_frame_layout.setLayoutParams(videoImage.getLayoutParams());
                video.setLayoutParams(videoImage.getLayoutParams());

                mediaController = new MediaController(getActivity());
                mediaController.setAnchorView(video_frame_layout);
                Uri video_uri = Uri.parse(mNews.getvideo_url());
                video.setMediaController(mediaController);
                // The listener must be set before the URI so it is in place when preparation
                // finishes.
                video.setOnPreparedListener(MediaPlayerOnPreparedListener);
                video.setVideoURI(video_uri);

                //fullscreen icon
                Bitmap originalBitmap = BitmapFactory.decodeResource(getActivity().getResources() , R.drawable.fullscreen);
                // The fullscreen icon is tinted with the theme's header font color and brought
                // above the video.
                fullscreen.setImageBitmap(Util.changeBitmapColor(originalBitmap, Color.parseColor(mThemeObject.getStringColor("Header_Font"))));
                fullscreen.bringToFront();
                fullscreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Orientation follows the picture's measured shape, so a 640×360 picture
                        // gives "landscape" and a 360×640 or square one gives "portrait".
                        String Orientation = videoImage.getMeasuredWidth() > videoImage.getMeasuredHeight() ? "landscape" : "portrait";

                        Intent newIntent = new Intent(getActivity(), FullScreen.class);
                        // The current playback position goes along so FullScreen can continue from
                        // the same point.
                        newIntent.putExtra("currenttime", video.getCurrentPosition());
                        newIntent.putExtra("mode", Orientation);
                        newIntent.putExtra("Url", mNews.getvideo_url());
                        Util.Log("NewsObject.getvideo_url(mPos)", mNews.getvideo_url());
                        startActivityForResult(newIntent, REQUEST_CODE);
                    }
                });

                setInfo();
            }

            // The video is not set up on this path, so the prepared listener that normally reveals
            // the text never runs; the text is shown here instead.
            @Override
            public void onError() {
                text.setVisibility(View.VISIBLE);
                setInfo();
            }
        });
    }

    /**
     * Resumes inline playback at the position FullScreen reports back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                if (data.hasExtra("currenttime")) {
                    Bundle extras = data.getExtras();
                    int position = extras.getInt("currenttime", 0);
                    // A position of 0 is taken as nothing to resume, so playback is only restarted
                    // for a later position.
                    if (position > 0 && video != null) {
                        // Playback is started and then moved to the returned position.
                        video.start();
                        video.seekTo(position);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences read later by Util.checkLanguage to pick the button label's language.
        sharedPrefs = getActivity().getSharedPreferences(
                getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);

        // Created here, before onActivityCreated hands it to the VideoView, so it is never null
        // when used there.
        MediaPlayerOnPreparedListener = new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // closing progress dialog
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                text.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Inflates the layout and finds the views; all content is filled later in onActivityCreated.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        v = inflater.inflate(R.layout.news_feed_item_v, container, false);
        v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

        videoImage = (ImageView) v.findViewById(R.id.videoImage);
        video = (VideoView) v.findViewById(R.id.video_view);
        fullscreen = (ImageView) v.findViewById(R.id.fullscreen);
        video_frame_layout = (RelativeLayout) v.findViewById(R.id.video_frame_layout);

        text = (TextView) v.findViewById(R.id.TitleText);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setVisibility(View.GONE);//hide until content done load

        bs = v.findViewById(R.id.buttonShadow);
        Button1 = (FButton) v.findViewById(R.id.moreButton);
        // INVISIBLE rather than GONE, so the button's space is kept while it has no content.
        Button1.setVisibility(View.INVISIBLE);
        bs.setVisibility(View.INVISIBLE);

		return v;
	}

    @Override
    public void onPause() {
        super.onPause();
        // dismiss dialog
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Stops any pending Picasso load into videoImage when the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A picture still loading would call back into a view, and maybe an activity, that are gone.
        App.picasso.cancelRequest(videoImage);
    }

    /**
     * Stores the position, title and item so onActivityCreated can rebuild them after a restore.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("mPos", mPos);
        savedInstanceState.putString("fragmentTitle", fragmentTitle);
        savedInstanceState.putSerializable("mNews", mNews);
    }

    @Override
    public void setPosition(int position) {
        this.mPos = position;
    }

    /**
     * Must be called before the fragment is shown, since onActivityCreated and sharefunction read
     * mNews without checking it.
     */
    public void setInfo(NewsObject.news newsObject, ChangeFragmentCallBack changeFragmentCallBack){
        this.mNews = newsObject;
        this.mChangeFragmentCallBack = changeFragmentCallBack;
    }

    /**
     * Assigned in onCreate; it starts playback, closes the dialog and shows the text once the
     * video is prepared.
     */
    private MediaPlayer.OnPreparedListener MediaPlayerOnPreparedListener;
}
