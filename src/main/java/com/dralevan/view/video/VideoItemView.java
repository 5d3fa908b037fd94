/*
 * Shows one YouTube video on a themed screen. The video object and theme arrive as intent extras,
 * and the toolbar and status bar take their colours from the theme. A text view below the player
 * shows the title and description. The player loads the video id once it reports ready, and its
 * full-screen callbacks rotate the screen, hide or show the action bar and toggle the system bars
 * through a FullScreenManager. The player is released when the activity is destroyed.
 */
package com.dralevan.view.video;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.vo.ThemeObject;
import com.dralevan.vo.VideoObject;
import com.pierfrancescosoffritti.youtubeplayer.AbstractYouTubeListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;

public class VideoItemView extends AppCompatActivity {

    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubePlayerView;
    private TextView text;
    private String id_2;
    private Toolbar toolbar;
    TextView actionbarTextview;
    private int mPos;
    private ThemeObject themeObject;
    private FullScreenManager fullScreenManager;
    private RelativeLayout baseLayout;
    private boolean fullscreen;
    private VideoObject.video videoObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mPos = getIntent().getIntExtra("Video Pos", 0);
        themeObject = getIntent().getExtras().getParcelable("ThemeObject");
        videoObject = (VideoObject.video) getIntent().getExtras().getSerializable("VideoObject");
        // No views are passed, so entering and leaving full screen only changes the system UI
        // flags on the window's decor view.
        fullScreenManager = new FullScreenManager(this);
        setContentView(R.layout.fullscreen_demo);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setMaxLines(2);

        setSupportActionBar(toolbar);
        mTitle.setText(videoObject.gettitle());

        mTitle.setTextColor(themeObject.getColor("Header_Font"));
        mTitle.setTypeface(App.ContentFont);

        toolbar.setBackgroundColor(themeObject.getColor("Header"));
        ActionBar actionBar = getSupportActionBar();
        String realAppID = Util.getRealAppID(this);
        // One specific app id gets a different back icon, and every other id uses the left arrow;
        // both are scaled to 60% in each direction.
        switch (realAppID) {
            case "com.zenbetix.sports.reformabit":
                actionBar.setHomeAsUpIndicator(Util.resizeImage(this.getResources(), R.drawable.stat_back, 0.6f, 0.6f));
                break;
            default:
                actionBar.setHomeAsUpIndicator(Util.resizeImage(this.getResources(), R.drawable.left, 0.6f, 0.6f));
                break;
        }


        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        // Window.setStatusBarColor exists only from API 21 on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = Color.parseColor(themeObject.getStringColor("Header"));
            getWindow().setStatusBarColor(Util.manipulateStatusBarColor(color));
        }


        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);

        text = (TextView) findViewById(R.id.TitleText);
        id_2 = videoObject.getvideoId();
        text.setTextColor(themeObject.getColor("Font_main"));
        // The text reads the title, a blank line, "+" and the description, then trailing blank
        // lines.
        text.setText(videoObject.gettitle() + "\n\n"
                + "+" + videoObject.getdescription() + "\n\n" + "\n");
        youTubePlayerView.initialize(new AbstractYouTubeListener() {
            @Override
            public void onReady() {
                // Starts at second 0, and is called from onReady so loading waits until the player
                // signals it is ready.
                youTubePlayerView.loadVideo(id_2, 0);
            }
        }, true);
        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {

            @Override
            public void onYouTubePlayerEnterFullScreen() {
                // Entering full screen forces landscape and exiting forces portrait, whatever
                // orientation the user had before.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                VideoItemView.this.getSupportActionBar().hide();
                fullScreenManager.enterFullScreen();
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                VideoItemView.this.getSupportActionBar().show();
                fullScreenManager.exitFullScreen();
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (youTubePlayerView != null) {
            // Frees the player's resources; the null check covers an onCreate that stopped before
            // the view was found.
            youTubePlayerView.release();
        }


    }

    public boolean onOptionsItemSelected(MenuItem menuitem) {
        Util.Log("item.getItemId()", "" + menuitem.getItemId());
        // Only the toolbar's up button is handled, acting like back; true is returned for every
        // item, so none is passed on.
        switch (menuitem.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return true;
    }


    /**
     * Scales a drawable resource by the factors x and y with filtering, so a 100x80 bitmap with
     * 0.6 and 0.6 becomes 60x48.
     */
    public Drawable resizeImage(int resourceImage, float x, float y) {
        // Get current dimensions
        Bitmap BitmapOrg = BitmapFactory.decodeResource(getResources(), resourceImage);
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();

        // Create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // Resize the bit map

        matrix.postScale(x, y);

        // Recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0,
                width, height, matrix, true);

        // Convert to Drawable
        return new BitmapDrawable(getResources(), resizedBitmap);

    }
}
