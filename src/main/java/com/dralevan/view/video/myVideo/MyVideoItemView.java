/*
 * Plays one purchased video in an embedded YouTube player and shows its title, expiry date and a
 * two-page pager of description and discussion. onCreate reads every value from the launching
 * Intent's extras, including a parcelable ThemeObject that colours the toolbar, status bar and
 * texts. The player loads the video once it reports ready, and its full-screen callbacks rotate
 * the screen, hide or show the action bar and hand the layout to FullScreenManager. Two buttons
 * page the ViewPager, whose adapter builds a TextFragment for page 0 and a TalkFragment for page
 * 1. A recreated activity backs out instead of being used.
 */
package com.dralevan.view.video.myVideo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.view.video.FullScreenManager;
import com.dralevan.vo.ThemeObject;
import com.pierfrancescosoffritti.youtubeplayer.AbstractYouTubeListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;

import info.hoang8f.widget.FButton;

public class MyVideoItemView extends AppCompatActivity
{
    private FullScreenManager fullScreenManager;

    private Toolbar toolbar;
    private ThemeObject themeObject;

    private YouTubePlayerView youTubePlayerView;

    /**
     * These are filled from Intent extras in onCreate, and any extra that is missing stays null.
     */
    private String videoId, appId, videoExpiryDate, videoThumbnails, videoTitle,videoDescription;

    private ViewPager viewPager;

    private TextView titleText;
    private TextView expDate;

    private FButton left_button;
    private FButton right_button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Leave the screen when recreated from a saved state
        if (savedInstanceState != null) {
            // Saved state means the system is recreating the activity, and onSaveInstanceState
            // makes sure such a bundle exists. onBackPressed only starts leaving, so the setup
            // below still runs once.
            onBackPressed();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        videoId = getIntent().getStringExtra("VideoId");
        appId = getIntent().getStringExtra("appId");
        videoExpiryDate = getIntent().getStringExtra("VideoExpiryDate");
        videoThumbnails = getIntent().getStringExtra("VideoThumbnails");
        videoTitle = getIntent().getStringExtra("VideoTitle");
        videoDescription = getIntent().getStringExtra("VideoDescription");
        // getExtras must be non-null here; a launch without extras throws a NullPointerException.
        themeObject = getIntent().getExtras().getParcelable("ThemeObject");

        fullScreenManager = new FullScreenManager(this);

        setContentView(R.layout.fullscreen_demo_reformabit);

        //TODO:Toolbar setup
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setMaxLines(2);
        setSupportActionBar(toolbar);
        toolbar_title.setText(videoTitle);
        toolbar_title.setTextColor(themeObject.getColor("Header_Font"));
        toolbar_title.setTypeface(App.ContentFont);
        toolbar.setBackgroundColor(themeObject.getColor("Header"));
        ActionBar actionBar = getSupportActionBar();
        // The back icon depends on the real application id. The reformabit id gets stat_back, and
        // every other id, listed or not, gets left; both are scaled to 60%.
        switch (Util.getRealAppID(this)) {
            case "com.zenbetix.sports.reformabit":
                actionBar.setHomeAsUpIndicator(Util.resizeImage(this.getResources(), R.drawable.stat_back, 0.6f, 0.6f));
                break;
            case "com.zenbetix.demo.appbuilder":
            case "com.zenbetix.appbuilder.manager":
            case "com.appone.mobilebuilder.manager":
            default:
                actionBar.setHomeAsUpIndicator(Util.resizeImage(this.getResources(), R.drawable.left, 0.6f, 0.6f));
                break;
        }


        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // setStatusBarColor exists only from API 21, so older versions keep the default bar. Here
        // the colour is derived from the header colour string by Util.manipulateStatusBarColor.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            int color = Color.parseColor(themeObject.getStringColor("Header"));
            getWindow().setStatusBarColor(Util.manipulateStatusBarColor(color));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);

        titleText = (TextView) findViewById(R.id.TitleText);
        expDate = (TextView) findViewById(R.id.expDate);

        left_button = (FButton) findViewById(R.id.leftButton);
        left_button.setButtonColor(ContextCompat.getColor(this, R.color.fbutton_color_reformabit));
        left_button.setShadowColor(ContextCompat.getColor(this, R.color.fbutton_shadowcolor_reformabit));
        right_button = (FButton) findViewById(R.id.rightButton);
        right_button.setButtonColor(ContextCompat.getColor(this, R.color.fbutton_color_reformabit));
        right_button.setShadowColor(ContextCompat.getColor(this, R.color.fbutton_shadowcolor_reformabit));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With exactly two pages, an off-screen limit of 1 keeps both fragments alive while either
        // one is shown.
        viewPager.setOffscreenPageLimit(1);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getFragmentManager());
        viewPager.setAdapter(adapter);

        titleText.setTextColor(themeObject.getColor("Font_main"));
        titleText.setText(videoTitle);
        expDate.setTextColor(themeObject.getColor("Font_main"));
        // The expiry date string is shown exactly as received, after a fixed label.
        expDate.setText("到期日: "+ videoExpiryDate);


        youTubePlayerView.initialize(new AbstractYouTubeListener() {
            @Override
            public void onReady() {
                // Loading waits for onReady and starts the video at 0 seconds.
                youTubePlayerView.loadVideo(videoId, 0);
            }
        }, true);

        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                // Entering full screen forces landscape and hides the toolbar, and exiting
                // reverses both.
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

        // Switch between the Info and Talk pages
        leftButton = (FButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });
        rightButton = (FButton) findViewById(R.id.rightButton);
        rightButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                viewPager.setCurrentItem(1,true);
            }
        });
    }

    private FButton leftButton;
    private FButton rightButton;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released together with the activity.
        youTubePlayerView.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so none falls through to the superclass; only home acts, by
        // going back.
        Util.Log("item.getItemId()", item.getItemId() + "");
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This guarantees the saved bundle holds a key, which is what makes onCreate leave on
        // recreation.
        outState.putString("saved", "saved");
        super.onSaveInstanceState(outState);
    }

    /**
     * Decodes the resource at full size, then scales it through a matrix with filtering. For
     * example, a 100x80 image at 0.6 and 0.6 becomes 60x48.
     */
    public Drawable resizeImage(int drawable, float scaleWidth, float scaleHeight) {
        Bitmap BitmapOrg = BitmapFactory.decodeResource(this.getResources(), drawable);

        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);

        return new BitmapDrawable(this.getResources(), resizedBitmap);
    }


    /**
     * Adapter for the viewpager using FragmentPagerAdapter
     */
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * This is the page count, and getItem returns null for any position other than 0 and 1.
         */
        private int NUM_ITEMS=2;

        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a page only the first time it is needed, so the
            // description and ids are read when each page is first built.
            switch (position) {
                case 0: // Description page
                    return TextFragment.newInstance(videoDescription,"");
                case 1: // Talk page
                    TalkFragment talkFragment= new TalkFragment();
                    talkFragment.setInfo(videoId,appId);
                    return talkFragment;
                default:
                    return null;
            }
        }
    }
}
