/*
 * Chat screen for one video that shows a shared message history and lets the user send either
 * typed text or a recorded voice clip of up to one minute. The history adapter lives in App as
 * shared state. onActivityCreated attaches it, fetching it through MainActivity when it is
 * missing, and registers this fragment as its refresh callback. The record button toggles a
 * MediaRecorder writing into one cache file, while a Timer updates an elapsed-time label. The
 * submit button posts either that file or the text, with the Facebook access token, to the addChat
 * endpoint. A successful post runs an AsyncTask that reloads the history, clears the input and
 * scrolls to the newest entry. onStop releases the recorder, player, timer and shared adapter.
 */
package com.dralevan.view.video.myVideo;

import android.app.Fragment;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.facebook.AccessToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dralevan.SecondStage.MainActivity;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;

import info.hoang8f.widget.FButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class TalkFragment extends Fragment implements RefreshCallBack{

    /**
     * Path of the single recording file; static, so every instance shares it and each new
     * recording overwrites the last.
     */
    private static String mFileName = null;

    private MediaRecorder mRecorder = null;

    private MediaPlayer mPlayer = null;
    private RecyclerView gv;
    private TextView tv;
    /**
     * True when the next tap on the record button starts a recording, false when it stops one.
     */
    private boolean mStartRecording;
    /**
     * Set true when a record tap leaves a recording running and false when a tap stops it; the
     * submit handler reads it to choose between sending audio and sending text.
     */
    private boolean mStartPlaying;
    /**
     * seconds and minius hold the elapsed recording time; startProgress advances them once per
     * timer tick.
     */
    private int seconds;
    private int minius;
    private ImageButton recordImage;
    private TextView talkProgressBar;
    private Timer timer;
    /**
     * Created on each submit tap; closed by onFailure or by the refresh task's onPostExecute.
     */
    private SweetAlertDialog pDialog;
    private RefreshReformabitTalkAdapterAsyncTask mRefreshReformabitTalkAdapterAsyncTask;
    /**
     * Counts fetch attempts in DownloaderAndSetupAdapter; reset to 0 in onCreateView.
     */
    private int retryNumber;

    private String videoId;
    private String appId;
    private EditText MessageEditText;
    private FButton submitButton;

    private static final String LOG_TAG = "AudioRecordTest";
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;

    /**
     * Recording limit in milliseconds passed to setMaxDuration; 60000 ms is the one minute shown
     * as 1:00 in the timer label.
     */
    int MAX_DURATION=60000;

    /**
     * Asks MainActivity to build the shared history adapter, then checks App right after the call
     * returns. While the adapter is still null the method calls itself again, while retryNumber
     * climbs from 0 to 3, so there are at most four attempts. After that the list stays without an
     * adapter. An InterruptedException from the fetch is caught at that level and ends the
     * attempts.
     */
    private void DownloaderAndSetupAdapter()
    {
        try {
            ((MainActivity)getActivity()).ReformabitGetTalkHistoryAdapter(true);
            if (App.mReformabitTalkHistoryAdapter != null)
                SetupAdapter();
            else
            {
                if(retryNumber<3)
                {
                    retryNumber++;
                    DownloaderAndSetupAdapter();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the shared adapter at this fragment's video and registers this fragment so the
     * adapter can ask it to scroll. Stacking from the end makes the list open at its newest,
     * bottom rows. The adapter is attached only when its filtered history already exists.
     */
    private void SetupAdapter()
    {
        App.mReformabitTalkHistoryAdapter.setvideoId(videoId);
        App.setTalkHistoryAdapterRefreshCallback(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setStackFromEnd(true);
        gv.setLayoutManager(layoutManager);
        if (App.mReformabitTalkHistoryAdapter.mHistoryObjectFiltered != null) {
            Util.Log("gv set","gv set");
            gv.setAdapter(App.mReformabitTalkHistoryAdapter);
        }
    }

    /**
     * Routes a toggle to start or stop playback of the recorded file.
     */
    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    /**
     * Routes the record toggle: true begins a new recording, false ends the current one.
     */
    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * Plays the file at mFileName; a prepare failure is only logged, leaving mPlayer created but
     * not started.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    /**
     * Starts a fresh recording into mFileName. Playing audio and any recorder still held are
     * stopped first, then a new recorder is set up: AAC in MPEG-4, 96 kbit/s, 44.1 kHz, capped at
     * MAX_DURATION.
     */
    private void startRecording() {
        // A new Timer per recording, because stopRecording cancels the previous one and a
        // cancelled java.util.Timer cannot schedule again.
        timer = new Timer();
        if(mPlayer!=null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.reset();
            }
        }
        if(mRecorder!=null) {
            mRecorder.stop();
            mRecorder.reset();
        }
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioEncodingBitRate(96000);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setMaxDuration(MAX_DURATION);


        // If prepare fails, start below throws and is caught there.
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
        // Swaps the text field for the elapsed-time label, discards typed text and restarts the
        // counters at 0:00 before the timer begins.
        tv.setVisibility(View.VISIBLE);
        MessageEditText.setVisibility(View.GONE);
        MessageEditText.setText("");
        minius = 0;
        seconds = 0;
        startProgress();

        // If start throws, stopRecording puts back the record icon, releases the recorder and
        // cancels the timer.
        try {
            recordImage.setImageResource(android.R.drawable.ic_delete);
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecording();
        }

    }

    private void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
    }

    /**
     * Ends the recording and restores the idle UI. stop is wrapped because it may throw, for
     * example after startProgress has already released the recorder and set it to null. Release,
     * timer cancel and the UI reset still run afterwards.
     */
    private void stopRecording() {

        try {
            recordImage.setImageResource(R.drawable.recording);
            mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mRecorder!=null) mRecorder.release();
        mRecorder = null;

        timer.cancel();
        tv.setVisibility(View.GONE);
        MessageEditText.setVisibility(View.VISIBLE);
    }


    /**
     * Runs after onViewCreated, so gv is already set when the adapter is attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(App.mReformabitTalkHistoryAdapter!=null)
            SetupAdapter();
        else
        {     Util.Log("getReformabitTalkHistoryAdapter","IS NULL");
             DownloaderAndSetupAdapter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reformabit_fragment_talk, container, false);
        // Reset here so each new view gets a fresh set of fetch attempts.
        retryNumber = 0;
        gv = (RecyclerView)v.findViewById(R.id.RecycleList);
        // Touching the list hides the soft keyboard; returning false lets the RecyclerView still
        // handle the touch for scrolling.
        gv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
                return false;
            }
        });
        MessageEditText = (EditText)v.findViewById(R.id.EditText);
        submitButton =(FButton)v.findViewById(R.id.submitButton);

        recordImage = (ImageButton)v.findViewById(R.id.recordImage);
        tv = (TextView)v.findViewById(R.id.talkProgressBar);

        // The record button calls verifyPermissions again whenever checkVoiceHardware fails.
        Util.verifyPermissions(getActivity());
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getRefWatcher(getActivity()).watch(this);
    }

    @Override
   public void onStop() {
        super.onStop();
        if(mRecorder!=null){
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
        if(mPlayer!=null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if(this.timer!=null)
            this.timer.cancel();

        App.setTalkHistoryAdapterRefreshCallback(null);
        App.setReformabitTalkHistoryAdapterStopAndRelease();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Styles the submit button: label, white text on the theme colour, shadow height 2 and
        // corner radius 12.
        submitButton.setText("傳送");
        submitButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        submitButton.setButtonColor(ContextCompat.getColor(getActivity(),R.color.text_reformabit));
        submitButton.setShadowEnabled(true);
        submitButton.setShadowHeight(2);
        submitButton.setCornerRadius(12);
        // getExternalCacheDir needs the activity, so the path is built here; the same path serves
        // recording, playback and upload.
        mFileName = getActivity().getExternalCacheDir().getAbsolutePath();
        mFileName +="/audio.mp3";
        // Idle state: the first record tap starts recording.
        mStartRecording = true;
        recordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With working voice hardware, each tap flips the state. Example: the first tap
                // records, mStartRecording becomes false and mStartPlaying true; the second tap
                // stops, mStartRecording becomes true and mStartPlaying false. Otherwise the
                // permission request is repeated.
                if (Util.checkVoiceHardware(getActivity())) {
                    onRecord(mStartRecording);
                    mStartRecording = !mStartRecording;
                    if(!mStartRecording) mStartPlaying = true;
                    else mStartPlaying = false;

                } else
                    Util.verifyPermissions(getActivity());
            }
        });
        mStartPlaying = false;
        submitButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Builds a non-cancelable progress dialog, then sends audio when a recording is
                // running and text otherwise.
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading");
                // The progress bar is tinted with the theme colour only when the real app ID
                // matches this one package name.
                if(Util.getRealAppID(getActivity()).equals("com.zenbetix.sports.reformabit"))
                {
                    pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
                }

                pDialog.setCancelable(false);
                // The running recording is stopped first so the file is complete, and the toggles
                // return to the idle state before the file is read.
                if(mStartPlaying)
                {
                    mStartRecording = false;
                    onRecord(mStartRecording);
                    mStartRecording = true;
                    mStartPlaying = !mStartPlaying;
                    recordImage.setImageResource(R.drawable.recording);
                    // If opening the file fails, this zero-length array is what the upload
                    // carries.
                    byte[] byteArray = new byte[0];
                    try {
                        InputStream inputStream = getActivity().getContentResolver().openInputStream(Uri.fromFile(new File(mFileName)));
                        byteArray = new byte[inputStream.available()];
                        byteArray  = toByteArray(inputStream);
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Without a current Facebook access token nothing is posted and the dialog is
                    // never shown; the time label is still hidden below.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if(accessToken!=null)
                    {
                        pDialog.show();
                        String FB_UserId = accessToken.getUserId();
                        // Multipart form with the token, the audio bytes as voice.mp3, login type
                        // FB with the user ID, the video ID encrypted with key "FB" plus the user
                        // ID, and the fixed message text [Audio].
                        RequestParams params = new RequestParams();
                        params.put("accessToken", accessToken.getToken());
                        ByteArrayInputStream ByteInputStream =new ByteArrayInputStream(byteArray);
                        params.put("audio",ByteInputStream,"voice.mp3");
                        params.put("loginType", "FB");
                        params.put("loginId", FB_UserId);
                        params.put("videoId", Util.encrypt(videoId,"FB"+FB_UserId));
                        params.put("MessageEditText", "[Audio]");
                        // The :app_id placeholder in the query is replaced by the appId given to
                        // setInfo.
                        String urlString = Util.ReformabitAPI + "?action=addChat&appId=:app_id";
                        urlString  = urlString.replace(":app_id",appId);
                        Util.Log("encrypted",Util.encrypt(videoId,"FB"+FB_UserId));
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.post(urlString, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // called before request is started
                            }

                            // The dialog stays open here; the refresh task cancels it in
                            // onPostExecute once the history is reloaded.
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // called when response HTTP status is "200 OK"
                                Toast.makeText(getActivity(), "SENT_VOICE", Toast.LENGTH_SHORT).show();
                                Util.Log("onSuccess",statusCode + "  "+headers.toString() +"  " + new String(response));
                                mRefreshReformabitTalkAdapterAsyncTask = new RefreshReformabitTalkAdapterAsyncTask();
                                mRefreshReformabitTalkAdapterAsyncTask.execute();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                                Toast.makeText(getActivity(), "FAIL", Toast.LENGTH_SHORT).show();
                                // On failure no refresh runs, so the dialog is closed directly.
                                pDialog.cancel();
                            }

                            @Override
                            public void onRetry(int retryNo) {
                                // called when request is retried
                            }
                        });
                    }

                    tv.setVisibility(View.GONE);
                }
                else
                {
                    // Text path: only a non-empty message is sent; otherwise the tap has no
                    // visible effect.
                    if(!MessageEditText.getText().toString().matches(""))
                    {
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        if(accessToken!=null)
                        {
                            pDialog.show();
                            String FB_UserId = accessToken.getUserId();
                            // Same fields as the audio request, without the file and with the
                            // typed text as MessageEditText.
                            RequestParams params = new RequestParams();
                            params.put("accessToken", accessToken.getToken());
                            params.put("loginType", "FB");
                            params.put("loginId", FB_UserId);
                            params.put("videoId",Util.encrypt(videoId,"FB"+FB_UserId));
                            params.put("MessageEditText",MessageEditText.getText().toString());
                            String urlString = Util.ReformabitAPI + "?action=addChat&appId=:app_id";
                            urlString = urlString.replace(":app_id",appId);
                            Util.Log("encrypted",Util.encrypt(videoId,"FB"+FB_UserId));
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.post(urlString, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    // called before request is started
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    // called when response HTTP status is "200 OK"
                                    Toast.makeText(getActivity(), "SENT", Toast.LENGTH_SHORT).show();
                                    Util.Log("onSuccess",statusCode + "  "+headers.toString() +"  " + response.toString());

                                    mRefreshReformabitTalkAdapterAsyncTask = new RefreshReformabitTalkAdapterAsyncTask();
                                    mRefreshReformabitTalkAdapterAsyncTask.execute();

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                                    Toast.makeText(getActivity(), "FAIL", Toast.LENGTH_SHORT).show();
                                    pDialog.cancel();

                                }

                                @Override
                                public void onRetry(int retryNo) {
                                    // called when request is retried
                                }
                            });
                        }
                    }

                }
            }
        });
    }

    @Override
    public void refreshRecyclerView() {
        if(gv!=null && gv.getAdapter()!=null){
            gv.smoothScrollToPosition(gv.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Must be called before the fragment is shown: SetupAdapter uses videoId and every send uses
     * both IDs.
     */
    public void setInfo(String videoId,String appId)
    {
        this.videoId = videoId;
        this.appId = appId;
    }

    /**
     * Ticks 1 ms from now and then every 1000 ms. Each tick moves to the UI thread, shows the
     * elapsed time against 1:00 and adds one second. Example: the 61st tick finds seconds at 60,
     * rolls to minius 1 and seconds 0, stops and releases the recorder, cancels the timer and
     * shows 1:00 / 1:00. Exceptions in the UI update are swallowed.
     */
    void startProgress() {

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (seconds == 60) {
                                minius = minius + 1;
                                seconds = 0;
                                mRecorder.stop();
                                mRecorder.release();
                                mRecorder = null;

                                timer.cancel();
                            }
                            if (minius < 10) {
                                tv.setText(minius + ":0" + seconds + " / 1:00");
                            } else
                                tv.setText(minius + ":" + seconds + " / 1:00");
                            seconds = seconds + 1;
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }, 1, 1000);
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1; the caller closes
     * the input stream.
     */
    public byte[] toByteArray(InputStream in) throws IOException {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;

        // read bytes from the input stream and store them in buffer
        while ((len = in.read(buffer)) != -1) {
            // write bytes from the buffer into output stream
            os.write(buffer, 0, len);
        }
        os.close();
        return os.toByteArray();
    }
    /**
     * Reloads the shared history off the UI thread, then updates the list on it.
     */
    private class RefreshReformabitTalkAdapterAsyncTask extends AsyncTask<Object, Object, RefreshCallBack> {

        @Override
        protected RefreshCallBack doInBackground(Object... objects) {
                    RefreshCallBack refreshCallBack = null;
                    if(App.mReformabitTalkHistoryAdapter!=null) {
                        Util.Log("refresh","refresh");
                        refreshCallBack = App.mReformabitTalkHistoryAdapter.refresh(TalkFragment.this);
                    }
            return refreshCallBack;
        }

        @Override
        protected void onPostExecute(RefreshCallBack refreshCallBack) {
            super.onPostExecute(refreshCallBack);
            if(refreshCallBack!=null)
            {
                MessageEditText.setText("");
                gv.getAdapter().notifyDataSetChanged();

                if(refreshCallBack!=null)
                {
                    refreshCallBack.refreshRecyclerView();
                }
            }
            pDialog.cancel();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
