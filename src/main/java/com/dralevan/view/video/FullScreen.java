/*
 * Plays a video from a URI passed in the launching intent, starting at a given millisecond offset,
 * with the orientation taken from a mode extra. A loading dialog stays up until the player is
 * prepared. When the activity finishes, it returns the playback position to the caller as the
 * "currenttime" result extra.
 */
package com.dralevan.view.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenbetix.como.library.R;

public class FullScreen extends Activity {

    Button btn;

    private VideoView videoView = null;
    private ProgressDialog progressDialog;
    private int currenttime = 0;
    private String Url = "";
    private String Mode;

    public FullScreen() {
    }



    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("currenttime", videoView.getCurrentPosition());
        // setResult has to come before super.finish(), otherwise the caller never receives this
        // position.
        setResult(RESULT_OK, data);
        super.finish();
    }
    public void onBackPressed() {
        // Closes the loading dialog if it is still showing, so it does not outlive the activity.
        progressDialog.dismiss();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currenttime = extras.getInt("currenttime", 0);
            Url = extras.getString("Url");
            Mode = extras.getString("mode");
        }

                // Only the exact string "landscape" selects landscape; a missing extra (null) or
                // any other value falls back to portrait.
                if ("landscape".equals(Mode)) {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                }



        setContentView(R.layout.full);
        progressDialog = ProgressDialog.show(this, "", "Loading...", true);
        progressDialog.setCancelable(true);
        videoView = (VideoView)findViewById(R.id.VideoViewfull);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        Uri video = Uri.parse(Url);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(video);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressDialog.dismiss();
                videoView.start();
                // Seeking right after start resumes at the passed offset, so 30000 resumes at 30
                // seconds; with no extra it plays from 0.
                videoView.seekTo(currenttime);

            }
        });


    }



}
