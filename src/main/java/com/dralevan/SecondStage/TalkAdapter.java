/*
 * Shows a chat history as a scrolling list, with a greeting header at row 0 and one row for each
 * message in the shared App.mTalkHistory list after it. getItemViewType sorts each message by
 * direction ("inbound" or "outbound") and content into an image, voice or text kind,
 * onCreateViewHolder inflates the layout for that kind, and onBindViewHolder fills it. Images load
 * through App.picasso, voice clips play through one MediaPlayer that all voice rows share, and
 * text is set directly. The adapter keeps no copy of the data: it reads App.mTalkHistory on every
 * call, so whoever replaces that list calls refresh to redraw. stopAndRelease frees the player
 * that voice taps leave behind.
 */
package com.dralevan.SecondStage;

import android.animation.ObjectAnimator;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.view.video.myVideo.RefreshCallBack;
import com.squareup.picasso.Callback;

import java.io.IOException;

public class TalkAdapter extends RecyclerView.Adapter {

    /**
     * Text for the header row, fixed at construction.
     */
    private final String greeting_label;
    private Activity mainActivity;
    /**
     * Used as both width and height of the image in image rows, so every image row is a square of
     * this size.
     */
    private int screenWidth;
    /**
     * One player shared by every voice row, inbound and outbound. A tap releases the previous
     * player before making a new one, so at most one clip plays at a time. It is null until the
     * first tap and again after stopAndRelease.
     */
    private MediaPlayer mPlayer;

    /**
     * The activity is the context for colors, strings, the layout inflater, the image dialog and
     * the audio data source.
     */
    public TalkAdapter( Activity mainActivity, String apiUrl, String appId, String greeting_label, int screenWidth) {
        this.mainActivity = mainActivity;
        this.greeting_label = greeting_label;
        this.screenWidth = screenWidth;
    }

    /**
     * One header row plus one row per history entry. For example, 5 entries give 6 rows. With a
     * null or empty history only the header shows.
     */
    @Override
    public int getItemCount() {
        int item_count = 1;
        if(App.mTalkHistory != null && App.mTalkHistory.size() !=0 ) {
            item_count = App.mTalkHistory.size() +1;
            Util.Log("App.mTalkHistory.size",""+item_count);
        }
        return item_count;
    }
    /**
     * Row kinds are 0 for the header, 1 to 3 for inbound image, voice and text, and 4 to 6 for the
     * same outbound kinds. Position 0 is always the header. Any other position reads entry
     * position - 1. A message type other than "inbound" or "outbound" matches no case, so it keeps
     * 0 and gets a header row. A null type throws NullPointerException from the string switch.
     */
    @Override
    public int getItemViewType(int position) {

        Util.Log("TalkAdapter_position",""+position);
        int view_type = 0;
        if (App.mTalkHistory != null && App.mTalkHistory.size() !=0) {
            if(position!=0) {
                position-=1;
                switch (App.mTalkHistory.get(position).getMsgType()) {
                    case "inbound":
                        // Text is any non-null content other than the "[Audio]" and "[Image]"
                        // markers. For example, "hello" gives 3.
                        if (App.mTalkHistory.get(position).getMsgContent() != null &&
                                !App.mTalkHistory.get(position).getMsgContent().equals("[Audio]") &&
                                !App.mTalkHistory.get(position).getMsgContent().equals("[Image]")) {
                            view_type = 3;
                        } else {
                            // A voice row needs an image source and the content "[Audio]". For
                            // example, "[Audio]" with an imgSrc gives a voice row. "[Image]" or no
                            // content always gives an image row.
                            if (App.mTalkHistory.get(position).getImgSrc() != null &&
                                    "[Audio]".equals(App.mTalkHistory.get(position).getMsgContent())) {
                                view_type = 2;
                            } else {
                                view_type = 1;
                            }
                        }
                        break;
                    // Same tests as the inbound branch, with each kind 3 higher.
                    case "outbound":
                        if (App.mTalkHistory.get(position).getMsgContent() != null &&
                                !App.mTalkHistory.get(position).getMsgContent().equals("[Audio]") &&
                                !App.mTalkHistory.get(position).getMsgContent().equals("[Image]")) {
                            view_type = 6;
                        } else {
                            if (App.mTalkHistory.get(position).getImgSrc() != null &&
                                    "[Audio]".equals(App.mTalkHistory.get(position).getMsgContent())) {
                                view_type = 5;
                            } else {
                                view_type = 4;
                            }
                        }
                        break;
                }
            }
        }
        return view_type;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        // Row 0 is the header, so history entries are shifted by one
        final int position = i - 1;
        // The holder's view type is the one getItemViewType gave for this position, so each cast
        // below matches the holder class that onCreateViewHolder built for that kind.
        switch (holder.getItemViewType()){
            case 0:
                // The header shows only the greeting. Here position is -1 and is never read.
                HeaderViewHolder header_holder = (HeaderViewHolder) holder;
                header_holder.title.setText(greeting_label);
                header_holder.title.setTextColor(Color.BLACK);
                header_holder.title.setTextSize(16);
                header_holder.rl.setBackgroundColor(Color.GRAY);
                break;
            case 1:
                final InboundImageViewHolder mInboundImageViewHolder = (InboundImageViewHolder) holder;

                // The loading drawable serves as both placeholder and error image, so a failed
                // load keeps showing it, with no enlarge action.
                mInboundImageViewHolder.ImageView.setOnClickListener(null);
                // fit() with centerCrop() fills the square screenWidth view. The listener is
                // cleared just before this, so a recycled holder can't open the image of the row
                // it showed before while the new image loads.
                App.picasso
                        .load(App.mTalkHistory.get(position).getImgSrc())
                        .error(R.drawable.loading)
                        .placeholder(R.drawable.loading)
                        .fit()
                        .centerCrop()
                        .into(mInboundImageViewHolder.ImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Fades the loaded image in from fully transparent to opaque over
                                // 800 ms.
                                ObjectAnimator mObjectAnimatorDashboard = ObjectAnimator.ofFloat(mInboundImageViewHolder.ImageView, View.ALPHA, 0.0f, 1.0f);
                                mObjectAnimatorDashboard.setDuration(800);
                                mObjectAnimatorDashboard.start();

                                // The enlarge action is attached only after a successful load. It
                                // reads App.mTalkHistory at tap time, using the index captured at
                                // bind time.
                                mInboundImageViewHolder.ImageView.setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View v) {
                                        Util.imageDialog(mainActivity, App.mTalkHistory.get(position).getImgSrc());
                                    }
                                });
                            }

                            @Override
                            public void onError() {

                            }
                        });

                // Image and text rows show getCreateDateTime, while voice rows show getTimestamp.
                mInboundImageViewHolder.TextView02.setText(App.mTalkHistory.get(position).getCreateDateTime());
                mInboundImageViewHolder.TextView02.setTextColor(ContextCompat.getColor(mainActivity, R.color.gray_light));
                break;
            case 2:
                InboundVoiceViewHolder mInboundVoiceViewHolder = (InboundVoiceViewHolder) holder;

                // Each tap starts from scratch. A current player is stopped if it is playing, then
                // reset and released, and a fresh player takes its place. Tapping the same clip
                // twice restarts it from the beginning.
                mInboundVoiceViewHolder.ImageView.setOnClickListener(new OnSingleClickListener() {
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

                        // The source is prepared off the UI thread, and start() runs once it is
                        // ready. On IOException the new, unstarted player stays in mPlayer until
                        // the next tap or stopAndRelease().
                        try {
                            Util.Log("url",""+Uri.parse(App.mTalkHistory.get(position).getFileUrl()));
                            // The stream type is set before the data source and prepare, so
                            // playback uses the media volume stream.
                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mPlayer.setDataSource(mainActivity, Uri.parse(App.mTalkHistory.get(position).getFileUrl()));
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

                // Voice rows show getTimestamp instead of the create time that image and text rows
                // use.
                mInboundVoiceViewHolder.TextView02.setText(App.mTalkHistory.get(position).getTimestamp());
                mInboundVoiceViewHolder.TextView02.setTextColor(ContextCompat.getColor(mainActivity, R.color.gray_light));
                break;
            case 3:
                InboundTextViewHolder mInboundTextViewHolder = (InboundTextViewHolder) holder;
                // Inbound text is dark gray, with its time in light gray beneath.
                mInboundTextViewHolder.TextView01.setText(App.mTalkHistory.get(position).getMsgContent());
                mInboundTextViewHolder.TextView01.setTextColor(ContextCompat.getColor(mainActivity, R.color.gray_dark));
                mInboundTextViewHolder.TextView02.setText(App.mTalkHistory.get(position).getCreateDateTime());
                mInboundTextViewHolder.TextView02.setTextColor(ContextCompat.getColor(mainActivity, R.color.gray_light));
                break;
            case 4:
                // Works the same as the inbound image case: listener cleared, Picasso load with
                // fade-in, and enlarge on tap only after success.
                final OutboundImageViewHolder mOutboundImageViewHolder = (OutboundImageViewHolder) holder;

                mOutboundImageViewHolder.ImageView.setOnClickListener(null);
                App.picasso
                        .load(App.mTalkHistory.get(position).getImgSrc())
                        .error(R.drawable.loading)
                        .placeholder(R.drawable.loading)
                        .fit()
                        .centerCrop()
                        .into(mOutboundImageViewHolder.ImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                ObjectAnimator mObjectAnimatorDashboard = ObjectAnimator.ofFloat(mOutboundImageViewHolder.ImageView, View.ALPHA, 0.0f, 1.0f);
                                mObjectAnimatorDashboard.setDuration(800);
                                mObjectAnimatorDashboard.start();

                                mOutboundImageViewHolder.ImageView.setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View v) {
                                        Util.imageDialog(mainActivity, App.mTalkHistory.get(position).getImgSrc());
                                    }
                                });
                            }

                            @Override
                            public void onError() {

                            }
                        });

                mOutboundImageViewHolder.TextView02.setText(App.mTalkHistory.get(position).getCreateDateTime());
                mOutboundImageViewHolder.TextView02.setTextColor(ContextCompat.getColor(mainActivity, R.color.gray_light));
                break;
            case 5:
                OutboundVoiceViewHolder mOutboundVoiceViewHolder = (OutboundVoiceViewHolder) holder;

                // Same as the inbound voice handler. Because both share mPlayer, tapping an
                // outbound clip stops an inbound one and the other way round.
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
                            Util.Log("url",""+Uri.parse(App.mTalkHistory.get(position).getFileUrl()));
                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mPlayer.setDataSource(mainActivity, Uri.parse(App.mTalkHistory.get(position).getFileUrl()));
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

                mOutboundVoiceViewHolder.TextView02.setText(App.mTalkHistory.get(position).getTimestamp());
                mOutboundVoiceViewHolder.TextView02.setTextColor(ContextCompat.getColor(mainActivity, R.color.gray_light));
                break;
            case 6:
                OutboundTextViewHolder mOutboundTextViewHolder = (OutboundTextViewHolder) holder;

                // Outbound text is white. Its footer joins the create time and the app name string
                // with " - ", for example "12:30 - " followed by that name.
                mOutboundTextViewHolder.TextView01.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
                mOutboundTextViewHolder.TextView02.setTextColor(ContextCompat.getColor(mainActivity, R.color.gray_light));
                mOutboundTextViewHolder.TextView01.setText(App.mTalkHistory.get(position).getMsgContent());
                mOutboundTextViewHolder.TextView02.setText(App.mTalkHistory.get(position).getCreateDateTime()+" - "+mainActivity.getString(R.string.app_name));

                break;
        }

    }
    /**
     * Builds a holder for each kind that getItemViewType returns, 0 to 6. Any other value leaves
     * the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder recyclerViewHolder = null;
        GradientDrawable drawable;
        switch (i){
            case 0:
                // The header uses the menu_title layout, padded 20 px left and right, 10 px top
                // and 20 px bottom.
                View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.menu_title, viewGroup, false);
                layoutView.setPadding(20, 10, 20, 20);
                recyclerViewHolder = new HeaderViewHolder(layoutView);
                break;
            case 1:
                // mutate() gives this drawable its own state, so setting the white fill and the 3
                // px stroke does not change other drawables loaded from layout_bg.
                drawable = (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.layout_bg).mutate();
                drawable.setColor(ContextCompat.getColor(mainActivity, R.color.white));
                drawable.setStroke(3, ContextCompat.getColor(mainActivity, R.color.white));
                View mInboundImgView;
                // Each layout is inflated with attachToRoot false, so RecyclerView adds the row to
                // the list itself.
                mInboundImgView = mainActivity.getLayoutInflater().inflate(R.layout.history_inbound_image_row, viewGroup, false);
                recyclerViewHolder = new InboundImageViewHolder(mInboundImgView);
                break;
            case 2:
                drawable = (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.layout_bg).mutate();
                drawable.setColor(ContextCompat.getColor(mainActivity, R.color.white));
                drawable.setStroke(3, ContextCompat.getColor(mainActivity, R.color.white));
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_inbound_voice_row, viewGroup, false);
                recyclerViewHolder = new InboundVoiceViewHolder(view);
                break;
            case 3:
                drawable = (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.layout_bg).mutate();
                drawable.setColor(ContextCompat.getColor(mainActivity, R.color.white));
                drawable.setStroke(3, ContextCompat.getColor(mainActivity, R.color.white));

                View mInboundTextView;
                mInboundTextView = mainActivity.getLayoutInflater().inflate(R.layout.history_inbound_text_row, viewGroup, false);
                recyclerViewHolder = new InboundTextViewHolder(mInboundTextView);
                break;
            case 4:
                drawable = (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.layout_bg).mutate();
                // Outbound kinds tint the drawable gray where inbound kinds use white.
                drawable.setColor(ContextCompat.getColor(mainActivity, R.color.gray));
                drawable.setStroke(3, ContextCompat.getColor(mainActivity, R.color.gray));

                View OutboundImgView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_outbound_image_row, viewGroup, false);
                recyclerViewHolder = new OutboundImageViewHolder(OutboundImgView);
                break;
            case 5:
                drawable = (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.layout_bg).mutate();
                drawable.setColor(ContextCompat.getColor(mainActivity, R.color.gray));
                drawable.setStroke(3, ContextCompat.getColor(mainActivity, R.color.gray));

                View OutboundVoiceView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_outbound_voice_row, viewGroup, false);
                recyclerViewHolder = new OutboundVoiceViewHolder(OutboundVoiceView);
                break;
            case 6:
                drawable = (GradientDrawable) mainActivity.getResources().getDrawable(R.drawable.layout_bg).mutate();
                drawable.setColor(ContextCompat.getColor(mainActivity, R.color.gray));
                drawable.setStroke(3, ContextCompat.getColor(mainActivity, R.color.gray));

                View OutboundTextView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_outbound_text_row, viewGroup, false);
                recyclerViewHolder = new OutboundTextViewHolder(OutboundTextView);
                break;
        }

        return recyclerViewHolder;
    }

    /**
     * Holds the header's title text and the view that gets a gray background during binding.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout header_Layout;
        private final TextView title;
        private final View rl;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            header_Layout = (LinearLayout) itemView.findViewById(R.id.menu_title);
            rl = itemView.findViewById(R.id.line);
            title = (TextView) itemView.findViewById(R.id.row_title);

        }
    }
    /**
     * The image's layout size is forced to screenWidth by screenWidth once, at creation. Every
     * later bind of this holder keeps that square, and Picasso's fit() measures against it.
     */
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
    /**
     * The icon is the tap target that starts playback. The time goes in the view with id
     * TextView03.
     */
    public class OutboundVoiceViewHolder extends RecyclerView.ViewHolder {

        ImageView ImageView;
        private TextView TextView02;

        public OutboundVoiceViewHolder(View itemView) {
            super(itemView);
            ImageView = (ImageView) itemView.findViewById(R.id.row_icon);
            TextView02 = (TextView) itemView.findViewById(R.id.TextView03);
        }
    }
    /**
     * The message text lives in the view with id TextView02 and the footer in TextView03, so each
     * field name is one below the id it holds.
     */
    public class OutboundTextViewHolder extends RecyclerView.ViewHolder {

        TextView TextView01;
        TextView TextView02;
        public OutboundTextViewHolder(View itemView) {
            super(itemView);

            TextView01 = (TextView) itemView.findViewById(R.id.TextView02);
            TextView02 = (TextView) itemView.findViewById(R.id.TextView03);
        }
    }
    /**
     * Same as the outbound image holder: a square screenWidth image and a time line.
     */
    public class InboundImageViewHolder extends RecyclerView.ViewHolder {

        ImageView ImageView;
        TextView TextView02;

        public InboundImageViewHolder(View itemView) {
            super(itemView);
            ImageView = (ImageView) itemView.findViewById(R.id.row_icon);
            ImageView.getLayoutParams().width = screenWidth;
            ImageView.getLayoutParams().height = screenWidth;
            TextView02 = (TextView) itemView.findViewById(R.id.TextView03);

        }
    }
    public class InboundVoiceViewHolder extends RecyclerView.ViewHolder {

        ImageView ImageView;
        private TextView TextView02;

        public InboundVoiceViewHolder(View itemView) {
            super(itemView);
            ImageView = (ImageView) itemView.findViewById(R.id.row_icon);
            TextView02 = (TextView) itemView.findViewById(R.id.TextView03);
        }
    }
    /**
     * Same id mapping as the outbound text holder: field TextView01 holds id TextView02, and field
     * TextView02 holds id TextView03.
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
    /**
     * Marks every row as changed, so all rows are rebuilt from the current App.mTalkHistory. It
     * then runs the caller's callback, if there is one.
     */
    public void refresh(RefreshCallBack mRefreshCallBack) {
        notifyDataSetChanged();
        if(mRefreshCallBack!=null) {
            mRefreshCallBack.refreshRecyclerView();
        }

        Util.Log("App.mTalkHistory","refreshed");

    }

    /**
     * Sets the field to null after releasing, so the next voice tap builds a fresh player and a
     * second call does nothing.
     */
    public void stopAndRelease(){
        if (mPlayer != null) {
            // a player still preparing is not stopped, only released
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
