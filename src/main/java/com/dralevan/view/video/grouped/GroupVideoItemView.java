/*
 * Plays one video full page, with its title and description, inside a themed toolbar. The intent
 * extras must hold a ThemeObject under "ThemeObject" and a VideoObject.video under "VideoObject".
 * onCreate colors the toolbar and status bar from the theme and fills the text views. It then
 * initializes the YouTube player, which loads the video once it reports ready. A full-screen
 * listener switches orientation, toggles the action bar and drives FullScreenManager. onDestroy
 * releases the player.
 */
package com.dralevan.view.video.grouped;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.view.video.FullScreenManager;
import com.dralevan.vo.ThemeObject;
import com.dralevan.vo.VideoObject;
import com.pierfrancescosoffritti.youtubeplayer.AbstractYouTubeListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;

public class GroupVideoItemView extends AppCompatActivity {



	private TextView text,bodytext,timetext;
	private YouTubePlayerView youTubePlayerView;
	private FullScreenManager fullScreenManager;
	private VideoObject.video videoObject;
	private String id_2;
	private ThemeObject themeObject;
	private Toolbar toolbar;

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

		 // Both extras are read before the layout is set, because the toolbar title and colors
		 // depend on them.
		 themeObject = getIntent().getExtras().getParcelable("ThemeObject");
		 videoObject = (VideoObject.video) getIntent().getExtras().getSerializable("VideoObject");




			// Created here so the full-screen callbacks below can use it; onDestroy clears it.
			fullScreenManager = new FullScreenManager(this);

			setContentView(R.layout.reformabit_fullscreen_demo);
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			TextView toolbartitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

			setSupportActionBar(toolbar);

			toolbartitle.setText(videoObject.gettitle());
			toolbartitle.setTextColor(themeObject.getColor("Header_Font"));
			toolbartitle.setTypeface(App.ContentFont);
			toolbar.setBackgroundColor(themeObject.getColor("Header"));
			ActionBar actionBar = getSupportActionBar();
		 // Only one of the listed app ids selects the stat_back arrow. Every other id, including
		 // the default, uses the left drawable, and all are scaled to 60% in each direction.
		 switch (Util.getRealAppID(this)){
			 case "com.appone.mobilebuilder.manager":
				 actionBar.setHomeAsUpIndicator(Util.resizeImage(getResources(),R.drawable.left, 0.6f, 0.6f));
				 break;
			 case "com.zenbetix.sports.reformabit":
			 actionBar.setHomeAsUpIndicator(Util.resizeImage(getResources(),R.drawable.stat_back, 0.6f, 0.6f));
			 break;
			 case "com.zenbetix.demo.appbuilder":
			 case "com.zenbetix.appbuilder.manager":
			 actionBar.setHomeAsUpIndicator(Util.resizeImage(getResources(),R.drawable.left, 0.6f, 0.6f));
			 break;
			 default:
			 actionBar.setHomeAsUpIndicator(Util.resizeImage(getResources(),R.drawable.left, 0.6f, 0.6f));
			 break;
		 }

			// The built-in title is hidden because the custom toolbar_title view already shows the
			// video title.
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(false);

			// Window.setStatusBarColor exists only from API 21, so older devices keep the default
			// status bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				// The theme's header color string goes through Color.parseColor, which throws
				// IllegalArgumentException on a malformed string.
				int color=Color.parseColor(themeObject.getStringColor("Header"));
				this.getWindow().setStatusBarColor(Util.manipulateStatusBarColor(color));

			}



			youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
			text = (TextView) findViewById(R.id.TitleText);
			bodytext = (TextView) findViewById(R.id.BodyText);
			timetext = (TextView) findViewById(R.id.TimeText);

						// The id is held in a field so the anonymous player listener can read it
						// later in onReady.
						id_2=videoObject.getvideoId();
						text.setText(videoObject.gettitle());
						bodytext.setText(videoObject.getdescription());
						// Three line breaks only add vertical space below the description.
						timetext.setText("\n" + "\n" + "\n");

			youTubePlayerView.initialize(new AbstractYouTubeListener() {
				@Override
				public void onReady() {
					// The video can load only after the player signals it is ready, and it starts
					// at position 0.
					youTubePlayerView.loadVideo(id_2, 0);
				}
			}, true);

			youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
				@Override
				public void onYouTubePlayerEnterFullScreen() {
					// Entering full screen forces landscape and hides the action bar, and exiting
					// restores portrait and shows it again.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					getSupportActionBar().hide();
					fullScreenManager.enterFullScreen();
				}

				@Override
				public void onYouTubePlayerExitFullScreen() {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					getSupportActionBar().show();
					fullScreenManager.exitFullScreen();
				}
			});
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The player is released only if the layout lookup in onCreate got as far as assigning
			// it.
			if(youTubePlayerView != null)
				youTubePlayerView.release();

			fullScreenManager = null;
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Util.Log("item.getItemId()",""+item.getItemId());
		switch (item.getItemId()) {
			// The toolbar's up arrow acts as back. Every item returns true, so each selection
			// counts as handled.
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}


	/**
	 * Scales a drawable resource by x and y, e.g. 100x40 at 0.6, 0.6 gives 60x24.
	 */
	public Drawable resizeImage(int ImageName, float x, float y){
		Bitmap bMap;
		bMap = BitmapFactory.decodeResource(getResources(), ImageName);
		int width = bMap.getWidth();
		int height =  bMap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(x, y);
		// Filtering is on, so the scaled bitmap is smoothed instead of using nearest-pixel
		// sampling.
		Bitmap resizedBitmap = Bitmap.createBitmap(bMap, 0, 0, width,
				height, matrix, true);
		return new BitmapDrawable(getResources(),resizedBitmap);
	}
}
