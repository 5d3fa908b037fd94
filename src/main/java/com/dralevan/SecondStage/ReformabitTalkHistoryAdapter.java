/*
 * Shows a chat history, fetched from a web API, as a RecyclerView list with six row kinds: inbound
 * and outbound image, voice and text. getTalkHistory loads every message on a worker thread into
 * mHistoryObject. setvideoId or refresh then keeps only the messages for one video in
 * mHistoryObjectFiltered, and the count, type and bind callbacks read that list. getItemViewType
 * maps each message's direction and content to a type from 1 to 6; onCreateViewHolder inflates the
 * matching row and onBindViewHolder fills it. Until a video id is set, the filtered list is null
 * and the list shows no rows.
 */
package com.dralevan.SecondStage;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.view.video.myVideo.RefreshCallBack;
import com.dralevan.vo.HistoryItemObject;
import com.squareup.picasso.Callback;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class ReformabitTalkHistoryAdapter extends RecyclerView.Adapter {
    private final String appapiurl;
    private final String appappid;
    /**
     * Sent in the request and also part of the key that filter uses to decrypt each message's
     * video id.
     */
    private final String loginId;
    private final String accessToken;
    /**
     * Side length in pixels of the square image in image rows.
     */
    private int screenWidth;
    /**
     * The most recently started fetch thread; each getTalkHistory call replaces it, so a join
     * waits only for the latest fetch.
     */
    private Thread thread;
    // empty until a fetch succeeds, so a failed first fetch shows no messages
    private HistoryItemObject mHistoryObject = new HistoryItemObject();
    /**
     * Null until setvideoId is called; refresh filters again only when it is set.
     */
    private String videoId;
    /**
     * The rows the RecyclerView shows. It stays null until filter first runs, and getItemCount
     * treats null as zero rows.
     */
    public HistoryItemObject mHistoryObjectFiltered;

    private MainActivity mainActivity;
    /**
     * One player shared by all voice rows, so a new tap stops whatever another row was playing.
     */
    private MediaPlayer mPlayer;

    /**
     * The fetch starts at once. With join true, the constructor blocks until the fetch ends, so
     * the history is loaded, or still empty after a failure, when it returns. With join false, it
     * returns at once and mHistoryObject is replaced later from the worker thread.
     * InterruptedException can only come from the join.
     */
    public ReformabitTalkHistoryAdapter(MainActivity mainActivity, final String appapiurl, final String appappid, final String loginId, String accessToken, int screenWidth, Boolean join) throws InterruptedException {
        this.mainActivity=mainActivity;
        this.appapiurl = appapiurl;
        this.appappid = appappid;
        this.loginId = loginId;
        this.accessToken = accessToken;
        this.screenWidth = screenWidth;

        getTalkHistory(appapiurl,loginId,accessToken);
        if(join){
            thread.join();
        }

    }

    /**
     * Builds a new list of the messages whose decrypted video id equals videoId, in their original
     * order. For example, if 3 of 5 messages decrypt to the given id, the result holds those 3.
     * The input list is not changed.
     */
    private HistoryItemObject filter(HistoryItemObject mHistoryObject, String videoId) {
        HistoryItemObject filteredHistoryObject = new HistoryItemObject();
        for (int i = 0; i < mHistoryObject.size(); i++) {
            Util.Log("video Id", Util.decrypt(mHistoryObject.get(i).getVideoId(),"FB"+loginId) + "    " + videoId);
            // The stored id is decrypted with the key "FB" plus the login id, then compared
            // exactly, case included. A null videoId matches nothing, since String.equals(null) is
            // false.
            if(Util.decrypt(mHistoryObject.get(i).getVideoId(),"FB"+loginId).equals(videoId)){
                    filteredHistoryObject.add(mHistoryObject.get(i));
                }

        }
        Util.Log("FilteredHistoryItemObject", "FILTERED");
        Util.Log("FilteredHistoryItemObject", filteredHistoryObject.size() + "");
        for (int i = 0; i < filteredHistoryObject.size(); i++) {
            Util.Log("message.getMessage", filteredHistoryObject.get(i).getMessage());
        }
        return filteredHistoryObject;
    }

    /**
     * The field TextView01 holds the view with id TextView02, which shows the message text. The
     * field TextView02 holds id TextView03, which shows the timestamp. The outbound text holder
     * uses the same mapping.
     */
    public class InboundTextViewHolder extends RecyclerView.ViewHolder {
        TextView TextView01;
        TextView TextView02;

        public InboundTextViewHolder(View itemView) {
            super(itemView);

            TextView01 = (TextView) itemView.findViewById(R.id.TextView02);
            TextView02 = (TextView) itemView.findViewById(R.id.TextView03);

        }
    }

    public class InboundImageViewHolder extends RecyclerView.ViewHolder {
        ImageView ImageView;
        TextView TextView02;

        public InboundImageViewHolder(View itemView) {
            super(itemView);

            ImageView = (ImageView) itemView.findViewById(R.id.row_icon);
            // Making the view screenWidth by screenWidth keeps every image square, and the Picasso
            // fit() call later scales the image to this size.
            ImageView.getLayoutParams().width = screenWidth;
            ImageView.getLayoutParams().height = screenWidth;
            TextView02 = (TextView) itemView.findViewById(R.id.TextView03);

        }
    }

    /**
     * Holds only the tappable icon and the timestamp; the sound is loaded when the icon is tapped,
     * not when the row is bound.
     */
    public class InboundVoiceViewHolder extends RecyclerView.ViewHolder {
        private TextView TextView02;
        ImageView ImageView;

        public InboundVoiceViewHolder(View itemView) {
            super(itemView);
            ImageView = (ImageView) itemView.findViewById(R.id.row_icon);
            TextView02 = (TextView) itemView.findViewById(R.id.TextView03);
        }
    }

    public class OutboundTextViewHolder extends RecyclerView.ViewHolder {
        TextView TextView01;
        TextView TextView02;

        public OutboundTextViewHolder(View itemView) {
            super(itemView);

            TextView01 = (TextView) itemView.findViewById(R.id.TextView02);
            TextView02 = (TextView) itemView.findViewById(R.id.TextView03);

        }
    }

    public class OutboundImageViewHolder extends RecyclerView.ViewHolder {
        ImageView ImageView;
        TextView TextView02;

        public OutboundImageViewHolder(View itemView) {
            super(itemView);

            ImageView = (ImageView) itemView.findViewById(R.id.row_icon);
            ImageView.getLayoutParams().width = screenWidth;
            ImageView.getLayoutParams().height = screenWidth;
            TextView02 = (TextView) itemView.findViewById(R.id.TextView03);

        }
    }

    public class OutboundVoiceViewHolder extends RecyclerView.ViewHolder {
        private TextView TextView02;
        ImageView ImageView;

        public OutboundVoiceViewHolder(View itemView) {
            super(itemView);
            ImageView = (ImageView) itemView.findViewById(R.id.row_icon);
            TextView02 = (TextView) itemView.findViewById(R.id.TextView03);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 both before any filtering (null list) and when no message matches the video
        // id.
        if (mHistoryObjectFiltered != null &&mHistoryObjectFiltered.size() != 0) {
            int size = mHistoryObjectFiltered.size();
            return size;
        } else {
            return 0;
        }
    }

    /**
     * Types 1 to 3 are inbound rows and 4 to 6 are outbound rows: image, voice and text in that
     * order. A messageType other than "inbound" or "outbound" keeps the default 1 and is shown as
     * an inbound image.
     */
    @Override
    public int getItemViewType(int position) {
        int ViewType = 1;
        switch (mHistoryObjectFiltered.get(position).getMessageType()) {
            case "inbound":
                // A message that is non-null and not "[Audio]" wins, even when it also has a file
                // URL, and becomes a text row. For "[Audio]" or a null message, a file URL makes
                // it a voice row. With no URL it falls through to the image row, which loads
                // getImgSrc.
                if (mHistoryObjectFiltered.get(position).getMessage() != null && !mHistoryObjectFiltered.get(position).getMessage().equals("[Audio]")) {
                    ViewType = 3;
                } else if (mHistoryObjectFiltered.get(position).getFileUrl() != null) {
                    ViewType = 2;
                } else {
                    ViewType = 1;
                }

                break;
            case "outbound":
                // Same order as the inbound case, with each type shifted up by 3.
                if (mHistoryObjectFiltered.get(position).getMessage() != null && !mHistoryObjectFiltered.get(position).getMessage().equals("[Audio]")) {
                    ViewType = 6;
                } else if (mHistoryObjectFiltered.get(position).getFileUrl() != null) {
                    ViewType = 5;
                } else {
                    ViewType = 4;
                }
                break;
        }
        return ViewType;

    }

    /**
     * Runs the request on a new thread and returns at once. The apiUrl parameter is not used; the
     * base address comes from Util.ReformabitAPI.
     */
    public void getTalkHistory(final String apiUrl, final String loginId, final String accessToken) {
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The named placeholders are replaced one after another in the query template.
                    // loginType is always "FB", which is the same prefix filter uses for its
                    // decrypt key.
                    String HttpLink = (Util.ReformabitAPI + "?action=getChat&appId=:app_id&loginType=:loginType&loginId=:loginId&accessToken=:accessToken").replace(":app_id", appappid).replace(":loginType", "FB").replace(":loginId", loginId).replace(":accessToken", accessToken);
                    Util.Log("history_link", HttpLink);
                    // The response's "data" member must be a JSON array; each element becomes one
                    // history item.
                    JSONArray results = (JSONArray) JsonReader.main(HttpLink).get("data");
                    // The list is replaced only after a successful read. If the request or parsing
                    // fails, the previous list, empty at first, stays in place.
                    mHistoryObject = new HistoryItemObject(results);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The holder's type is the one getItemViewType gave onCreateViewHolder, so each cast below
        // matches the class that case created.
        switch (holder.getItemViewType()) {
            case 1:
                final InboundImageViewHolder mInboundImageViewHolder = (InboundImageViewHolder) holder;
                // The fade-in and the tap-to-enlarge listener are attached only after the image
                // loads. A row whose image failed shows the loading drawable and has no enlarge
                // action, also when the row is reused from an image that loaded.
                mInboundImageViewHolder.ImageView.setOnClickListener(null);
                // The loading drawable serves as both placeholder and error image.
                // fit().centerCrop() fills the square view and crops the overflow.
                App.picasso.load(mHistoryObjectFiltered.get(position).getImgSrc()).error(R.drawable.loading).placeholder(R.drawable.loading).fit().centerCrop().into(mInboundImageViewHolder.ImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        //set alpha value
                        ObjectAnimator anim = ObjectAnimator.ofFloat(mInboundImageViewHolder.ImageView, View.ALPHA, 0.0f, 1.0f);
                        // The image fades from fully transparent to fully opaque over 800 ms, and
                        // only for images that loaded successfully.
                        anim.setDuration(800);
                        anim.start();
                        mInboundImageViewHolder.ImageView.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                // The URL is looked up again by the captured position when the
                                // image is tapped, not when the row is bound.
                                Util.imageDialog(mainActivity,mHistoryObjectFiltered.get(position).getImgSrc());
                            }
                        });
                    }

                    @Override
                    public void onError() {}
                });

                mInboundImageViewHolder.TextView02.setText(mHistoryObjectFiltered.get(position).getTimestamp());
                mInboundImageViewHolder.TextView02.setTextColor(Color.BLACK);
                break;
            case 2:
                InboundVoiceViewHolder mInboundVoiceViewHolder = (InboundVoiceViewHolder) holder;
                // A new listener is set on every bind, replacing the one the reused row had for
                // its earlier position.
                mInboundVoiceViewHolder.ImageView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The previous player is stopped, reset and released before a new one is
                        // made, so a second tap, on this row or another, restarts playback instead
                        // of mixing two sounds.
                        if (mPlayer != null) {
                            if (mPlayer.isPlaying()) {
                                mPlayer.stop();
                            }
                            mPlayer.reset();
                            mPlayer.release();
                        }
                        mPlayer = new MediaPlayer();

                        try {
                            Util.Log("url", Uri.parse(mHistoryObjectFiltered.get(position).getFileUrl()) + "");

                            // The music stream is chosen before setDataSource, while the player is
                            // still idle.
                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mPlayer.setDataSource(mainActivity, Uri.parse(mHistoryObjectFiltered.get(position).getFileUrl()));
                            // The source is prepared off the UI thread, so a remote file does not
                            // hold up the screen; playback starts once it is ready.
                            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            mPlayer.prepareAsync();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
                mInboundVoiceViewHolder.TextView02.setText(mHistoryObjectFiltered.get(position).getTimestamp());
                mInboundVoiceViewHolder.TextView02.setTextColor(Color.BLACK);
                break;
            case 3:
                InboundTextViewHolder mInboundTextViewHolder = (InboundTextViewHolder) holder;
                mInboundTextViewHolder.TextView01.setText(mHistoryObjectFiltered.get(position).getMessage());
                // Inbound rows use dark gray message text and black timestamps; outbound rows use
                // white for both.
                mInboundTextViewHolder.TextView01.setTextColor(ContextCompat.getColor(mainActivity, R.color.gray_dark));
                mInboundTextViewHolder.TextView02.setText(mHistoryObjectFiltered.get(position).getTimestamp());
                mInboundTextViewHolder.TextView02.setTextColor(Color.BLACK);
                break;
            case 4:
                final OutboundImageViewHolder mOutboundImageViewHolder = (OutboundImageViewHolder) holder;
                // The listener from a reused row is cleared first, so only an image that loaded
                // here can be enlarged, as in case 1.
                mOutboundImageViewHolder.ImageView.setOnClickListener(null);
                App.picasso.load(mHistoryObjectFiltered.get(position).getImgSrc()).error(R.drawable.loading).placeholder(R.drawable.loading).fit().centerCrop().into(mOutboundImageViewHolder.ImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        //set alpha value
                        ObjectAnimator anim = ObjectAnimator.ofFloat(mOutboundImageViewHolder.ImageView, View.ALPHA, 0.0f, 1.0f);
                        anim.setDuration(800);
                        anim.start();
                        mOutboundImageViewHolder.ImageView.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                Util.imageDialog(mainActivity,mHistoryObjectFiltered.get(position).getImgSrc());
                            }
                        });
                    }

                    @Override
                    public void onError() {}
                });

                mOutboundImageViewHolder.TextView02.setText(mHistoryObjectFiltered.get(position).getTimestamp());
                mOutboundImageViewHolder.TextView02.setTextColor(Color.WHITE);
                break;
            case 5:
                OutboundVoiceViewHolder mOutboundVoiceViewHolder = (OutboundVoiceViewHolder) holder;
                // Plays audio the same way as case 2, through the same shared mPlayer.
                mOutboundVoiceViewHolder.ImageView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (mPlayer != null) {
                            if (mPlayer.isPlaying()) {
                                mPlayer.stop();
                            }
                            mPlayer.reset();
                            mPlayer.release();
                        }
                        mPlayer = new MediaPlayer();
                        try {
                            Util.Log("url", Uri.parse(mHistoryObjectFiltered.get(position).getFileUrl()) + "");
                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mPlayer.setDataSource(mainActivity, Uri.parse(mHistoryObjectFiltered.get(position).getFileUrl()));
                            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            mPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
                mOutboundVoiceViewHolder.TextView02.setText(mHistoryObjectFiltered.get(position).getTimestamp());
                mOutboundVoiceViewHolder.TextView02.setTextColor(Color.WHITE);
                break;
            case 6:
                OutboundTextViewHolder mOutboundTextViewHolder = (OutboundTextViewHolder) holder;
                mOutboundTextViewHolder.TextView01.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
                mOutboundTextViewHolder.TextView02.setTextColor(Color.WHITE);
                mOutboundTextViewHolder.TextView01.setText(mHistoryObjectFiltered.get(position).getMessage());
                // Outbound text rows add the app name after the timestamp, so a timestamp T shows
                // as T, then " - ", then the app_name string.
                mOutboundTextViewHolder.TextView02.setText(mHistoryObjectFiltered.get(position).getTimestamp()+" - "+mainActivity.getString(R.string.app_name));
                break;
            // Types other than 1 to 6 leave the holder unchanged.
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only a type outside 1 to 6 leaves this null, and getItemViewType returns no such type.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                // mutate() gives this drawable its own state, so setColor and setStroke do not
                // change other users of the layout_bg resource. Inbound rows use gray_white and
                // outbound rows use gray_dark, with a 3-pixel stroke.
                GradientDrawable drawable = (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.layout_bg).mutate();
                drawable.setColor(ContextCompat.getColor(mainActivity, R.color.gray_white));
                drawable.setStroke(3, ContextCompat.getColor(mainActivity, R.color.gray_white));
                // Inflating with the parent but attachToRoot false gives the row the parent's
                // layout params and leaves adding the row to the RecyclerView.
                View InboundImageView = mainActivity.getLayoutInflater().inflate(R.layout.history_inbound_image_row, parent, false);
                viewHolder = new InboundImageViewHolder(InboundImageView);
                break;
            case 2:
                GradientDrawable drawable1 = (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.layout_bg).mutate();
                drawable1.setColor(ContextCompat.getColor(mainActivity, R.color.gray_white));
                drawable1.setStroke(3, ContextCompat.getColor(mainActivity, R.color.gray_white));
                View InboundVoiceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_inbound_voice_row, parent, false);
                viewHolder = new InboundVoiceViewHolder(InboundVoiceView);
                break;
            case 3:
                GradientDrawable drawable2 = (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.layout_bg).mutate();
                drawable2.setColor(ContextCompat.getColor(mainActivity, R.color.gray_white));
                drawable2.setStroke(3, ContextCompat.getColor(mainActivity, R.color.gray_white));
                View InboundTextView = mainActivity.getLayoutInflater().inflate(R.layout.history_inbound_text_row, parent, false);
                viewHolder = new InboundTextViewHolder(InboundTextView);
                break;
            case 4:
                GradientDrawable drawable3 = (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.layout_bg).mutate();
                drawable3.setColor(ContextCompat.getColor(mainActivity, R.color.gray_dark));
                drawable3.setStroke(3, ContextCompat.getColor(mainActivity, R.color.gray_dark));
                View OutboundImageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_outbound_image_row, parent, false);
                viewHolder = new OutboundImageViewHolder(OutboundImageView);
                break;
            case 5:
                GradientDrawable drawable4 = (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.layout_bg).mutate();
                drawable4.setColor(ContextCompat.getColor(mainActivity, R.color.gray_dark));
                drawable4.setStroke(3, ContextCompat.getColor(mainActivity, R.color.gray_dark));
                View OutboundVoiceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_outbound_voice_row, parent, false);
                viewHolder = new OutboundVoiceViewHolder(OutboundVoiceView);
                break;
            case 6:
                GradientDrawable drawable5 = (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.layout_bg).mutate();
                drawable5.setColor(ContextCompat.getColor(mainActivity, R.color.gray_dark));
                drawable5.setStroke(3, ContextCompat.getColor(mainActivity, R.color.gray_dark));
                View OutboundTextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_outbound_text_row, parent, false);
                viewHolder = new OutboundTextViewHolder(OutboundTextView);
                break;
            default:
                break;
        }

        return viewHolder;
    }


    /**
     * Blocks the calling thread until a new fetch finishes, then filters again for the current
     * video id. It does not call notifyDataSetChanged, so the list redraws only when something
     * else notifies the adapter. It returns the given callback, or null if the wait was
     * interrupted.
     */
    public RefreshCallBack refresh(RefreshCallBack callBack) {
        getTalkHistory(appapiurl,loginId,accessToken);
        try {
            // Waiting here ensures filter reads the list this fetch just stored, not an older one.
            thread.join();
            if(videoId!=null) {
                mHistoryObjectFiltered = filter(mHistoryObject, videoId);
            }
            Util.Log("mHistoryObjectFiltered","refreshed");
        } catch (InterruptedException e) {
            e.printStackTrace();
            // A null return tells the caller the wait was cut short and the filtered list was not
            // rebuilt.
            callBack=null;
        }
        return callBack;
    }

    /**
     * Stores the id, filters the messages loaded so far and redraws the list. If the fetch has not
     * finished, the filter sees the earlier, possibly empty list, and only a later refresh picks
     * up the new data.
     */
    public void setvideoId(String videoId) {
        this.videoId=videoId;
        Util.Log("mHistoryObject.size",mHistoryObject.size()+"");
        Util.Log("videoId", videoId + "");
        mHistoryObjectFiltered = filter(mHistoryObject, videoId);
        notifyDataSetChanged();
    }


    /**
     * Frees the shared player, for example when the screen showing the list goes away. Calling it
     * with no player does nothing.
     */
    public void stopAndRelease() {
        if (mPlayer != null) {
            // a player still preparing is not stopped, only released
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            // Setting the field to null means the next voice tap builds a new player instead of
            // touching this released one.
            mPlayer = null;
        }
    }

}
