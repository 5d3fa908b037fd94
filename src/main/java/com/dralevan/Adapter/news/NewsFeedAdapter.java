/*
 * Shows news posts as fixed-height cards with a picture, the message text and extra marks that
 * depend on the post. A post with a remaining-coupon value gets counters and a tag icon, a post
 * with a video URL gets a play icon, and other posts get neither. Tapping a card builds a detail
 * fragment chosen by the app id from Util.getRealAppID and by the same three post kinds, then
 * hands it to mChangeFragmentCallBack. Pictures load through App.picasso into a Target stored as
 * the image view's tag and sized to holderWidth by 80% of holderHeight. The data source is swapped
 * with setNewsObject.
 */
package com.dralevan.Adapter.news;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.ToolbarFragment;
import com.dralevan.view.news.NewsFeedItemQView;
import com.dralevan.view.news.NewsFeedItemVView;
import com.dralevan.view.news.NewsFeedItemView;
import com.dralevan.view.news.ReformabitNewsFeedItemVView;
import com.dralevan.view.news.ReformabitNewsFeedItemView;
import com.dralevan.view.news.UpdateCallback;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.NewsObject;
import com.dralevan.vo.ThemeObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedAdapter.ViewHolder> {

    private final Context mContext;
    private ChangeFragmentCallBack mChangeFragmentCallBack;
    private final String apiUrl;
    private final String appId;
    private NewsObject mNewsObject;
    private ThemeObject mThemeObject;
    private final LabelObject mLabelObject;
    private final String fragmentTitle;
    private String language;
    /**
     * Every card is laid out holderHeight pixels tall, and its picture is decoded at 80% of that
     * height.
     */
    private int holderHeight;
    private int holderWidth;

    /**
     * Passed only to the coupon detail view, together with the coupon data.
     */
    private final UpdateCallback mUpdateCallback;

    public NewsFeedAdapter(Context mContext, ChangeFragmentCallBack mChangeFragmentCallBack, UpdateCallback mUpdateCallback, String apiUrl, String appId, NewsObject mNewsObject, ThemeObject mThemeObject, LabelObject mLabelObject, String fragmentTitle, String language, int holderHeight, int holderWidth) {
        this.mContext = mContext;
        this.mChangeFragmentCallBack = mChangeFragmentCallBack;
        this.apiUrl = apiUrl;
        this.appId = appId;
        this.mNewsObject = mNewsObject;
        this.mThemeObject = mThemeObject;
        this.mLabelObject = mLabelObject;
        this.fragmentTitle = fragmentTitle;
        this.language = language;
        this.holderHeight = holderHeight;
        this.holderWidth = holderWidth;
        this.mUpdateCallback = mUpdateCallback;
    }

    @Override
    public int getItemCount() {
        return mNewsObject.getlength();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView left;
        final TextView get;
        final ImageView tag;

        final ImageView item_img;
        final ImageView play_img;
        final TextView item_textView;
        final PercentRelativeLayout mPercentRelativeLayout;

        ViewHolder(View view) {
            super(view);
            mPercentRelativeLayout = (PercentRelativeLayout)view.findViewById(R.id.PercentRelativeLayout);

            this.left = (TextView) view.findViewById(R.id.left);
            this.get = (TextView) view.findViewById(R.id.get);
            this.tag = (ImageView) view.findViewById(R.id.tag);

            this.item_img = (ImageView) view.findViewById(R.id.item_img);
            this.play_img = (ImageView) view.findViewById(R.id.play_img);
            this.item_textView = (TextView) view.findViewById(R.id.item_textView);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The coupon check runs first, so a post with both coupon data and a video URL shows as a
        // coupon with no play icon.
        if (mNewsObject.get(position).getcoupon_remaining() != null) {
            viewHolder.left.setVisibility(View.VISIBLE);
            viewHolder.get.setVisibility(View.VISIBLE);
            viewHolder.tag.setVisibility(View.VISIBLE);
            // Each branch sets the visibility of all four overlay views, because holders are
            // reused and would otherwise keep a previous post's coupon or play marks.
            viewHolder.play_img.setVisibility(View.GONE);

            viewHolder.left.setText(mNewsObject.get(position).getcoupon_remaining());
            viewHolder.left.setTextColor(Color.WHITE);

            viewHolder.get.setText(mNewsObject.get(position).getcoupon_used());
            viewHolder.get.setTextColor(Color.WHITE);

            viewHolder.tag.setImageResource(R.drawable.tag);
            // Padding is 15 raw pixels on each side, not density-scaled.
            viewHolder.tag.setPadding(15, 15, 15, 15);

        }else if(mNewsObject.get(position).getvideo_url() != null) {
            viewHolder.left.setVisibility(View.GONE);
            viewHolder.get.setVisibility(View.GONE);
            viewHolder.tag.setVisibility(View.GONE);
            viewHolder.play_img.setVisibility(View.VISIBLE);
        }else{
            viewHolder.play_img.setVisibility(View.GONE);
            viewHolder.left.setVisibility(View.GONE);
            viewHolder.get.setVisibility(View.GONE);
            viewHolder.tag.setVisibility(View.GONE);
        }

        viewHolder.item_textView.setText(mNewsObject.get(position).getmessage());
        viewHolder.item_textView.setTextColor(mThemeObject.getColor("Font_main"));
        if(mContext != null) viewHolder.item_textView.setTypeface(App.ContentFont);

        viewHolder.mPercentRelativeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(mContext != null && mChangeFragmentCallBack != null){

                    ToolbarFragment mFragment = null;

                    // Both cases pick the same coupon view, NewsFeedItemQView; only the video and
                    // plain views differ for the app id "com.zenbetix.sports.reformabit".
                    switch (Util.getRealAppID(mContext)){
                        case "com.zenbetix.sports.reformabit":
                            if (mNewsObject.get(position).getcoupon_remaining() != null) {
                                NewsFeedItemQView mNewsFeedItemQView = new NewsFeedItemQView();
                                // The coupon and default video and plain views receive mContext
                                // cast to ChangeFragmentCallBack, so the context must implement
                                // it. The Reformabit video and plain views get only the post.
                                mNewsFeedItemQView.setInfo(mNewsObject.get(position), mNewsObject.getCoupon(), mUpdateCallback, (ChangeFragmentCallBack) mContext);
                                mNewsFeedItemQView.setPosition(position);
                                mNewsFeedItemQView.setFragmentTitle(mLabelObject.getLabel(language, fragmentTitle));

                                mFragment = mNewsFeedItemQView;
                            }else if(mNewsObject.get(position).getvideo_url() != null){
                                ReformabitNewsFeedItemVView mNewsFeedItemVView = new ReformabitNewsFeedItemVView();
                                mNewsFeedItemVView.setInfo(mNewsObject.get(position));
                                mNewsFeedItemVView.setPosition(position);
                                mNewsFeedItemVView.setFragmentTitle(mLabelObject.getLabel(language, fragmentTitle));

                                mFragment = mNewsFeedItemVView;
                            }else{
                                ReformabitNewsFeedItemView mNewsFeedItemView = new ReformabitNewsFeedItemView();
                                mNewsFeedItemView.setInfo(mNewsObject.get(position));
                                mNewsFeedItemView.setPosition(position);

                                // Logs the resolved title before it is set on the plain Reformabit
                                // view.
                                Util.Log("mLabelObject.getLabel(language, fragmentTitle", mLabelObject.getLabel(language, fragmentTitle));
                                mNewsFeedItemView.setFragmentTitle(mLabelObject.getLabel(language, fragmentTitle));

                                mFragment = mNewsFeedItemView;
                            }
                            break;
                        default:
                            // Same three-way choice as the Reformabit case, using the generic
                            // video and plain views.
                            if (mNewsObject.get(position).getcoupon_remaining() != null) {
                                NewsFeedItemQView mNewsFeedItemQView = new NewsFeedItemQView();
                                mNewsFeedItemQView.setInfo(mNewsObject.get(position), mNewsObject.getCoupon(), mUpdateCallback, (ChangeFragmentCallBack) mContext);
                                mNewsFeedItemQView.setPosition(position);
                                mNewsFeedItemQView.setFragmentTitle(mLabelObject.getLabel(language, fragmentTitle));

                                mFragment = mNewsFeedItemQView;
                            }else if(mNewsObject.get(position).getvideo_url() != null) {
                                NewsFeedItemVView mNewsFeedItemVView = new NewsFeedItemVView();
                                mNewsFeedItemVView.setInfo(mNewsObject.get(position), (ChangeFragmentCallBack) mContext);
                                mNewsFeedItemVView.setPosition(position);
                                mNewsFeedItemVView.setFragmentTitle(mLabelObject.getLabel(language, fragmentTitle));

                                mFragment = mNewsFeedItemVView;
                            }else{
                                NewsFeedItemView mNewsFeedItemView = new NewsFeedItemView();
                                mNewsFeedItemView.setInfo(mNewsObject.get(position), (ChangeFragmentCallBack) mContext);
                                mNewsFeedItemView.setPosition(position);
                                mNewsFeedItemView.setFragmentTitle(mLabelObject.getLabel(language, fragmentTitle));

                                mFragment = mNewsFeedItemView;
                            }
                            break;
                    }

                    // Every branch of both cases assigns mFragment, so a fragment object always
                    // exists by this call.
                    mChangeFragmentCallBack.changeFragment(true, mFragment, 0);
                }
            }
        });

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A bitmap from the memory cache is set and faded in over 600 ms. Any other source
                // starts a 400 ms fade-out, sets the bitmap, then starts a 600 ms fade-in on the
                // same alpha property right away.
                if(Picasso.LoadedFrom.MEMORY == from){
                    viewHolder.item_img.setImageBitmap(bitmap);
                    ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(viewHolder.item_img, View.ALPHA, 0, 1);
                    mObjectAnimator.setDuration(600);
                    mObjectAnimator.start();
                }else {
                    ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(viewHolder.item_img, View.ALPHA, 1f, 0f);
                    mObjectAnimator.setDuration(400);
                    mObjectAnimator.start();

                    viewHolder.item_img.setImageBitmap(bitmap);

                    ObjectAnimator mObjectAnimator2 = ObjectAnimator.ofFloat(viewHolder.item_img, View.ALPHA, 0, 1);
                    mObjectAnimator2.setDuration(600);
                    mObjectAnimator2.start();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Shows the loading drawable while the request runs, replacing whatever picture
                // the reused view still held.
                viewHolder.item_img.setImageResource(R.drawable.loading);
            }
        };

        // Picasso holds a Target only weakly. The view tag keeps it alive until the load ends; the
        // previous cell's target is cancelled and dropped.
        App.picasso.cancelRequest((Target) viewHolder.item_img.getTag());
        viewHolder.item_img.setTag(target);

        // With holderWidth 360 and holderHeight 333, the picture is resized to 360 by (int)266.4 =
        // 266 and center-cropped to fill that box.
        App.picasso.load(mNewsObject.get(position).getfull_picture()).noFade().resize(holderWidth, (int)(holderHeight * 0.8)).centerCrop().into(target);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        View convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.news_grid_item_q, parentView, false);
        // Fixing the height when the view is created gives every card the same size regardless of
        // text length.
        convertView.getLayoutParams().height = holderHeight;
        convertView.requestLayout();
        return new ViewHolder(convertView);
    }

    /**
     * Replaces the posts used by getItemCount and onBindViewHolder.
     */
    public void setNewsObject(NewsObject mNewsObject){
        this.mNewsObject = mNewsObject;
    }
}
