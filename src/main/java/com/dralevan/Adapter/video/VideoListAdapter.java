/*
 * Binds one grid row per video in a VideoObject, showing its title in the theme's main font color.
 * The thumbnail is loaded by Picasso into a Target kept on the image view's tag. Tapping a row
 * opens GroupVideoItemView when className equals GroupVideoGridView's simple name, and
 * VideoItemView otherwise, passing the theme, that video's entry and its position. The setters
 * swap the activity, class name, theme or data in place without notifying the RecyclerView.
 */
package com.dralevan.Adapter.video;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.dralevan.view.video.VideoItemView;
import com.dralevan.view.video.grouped.GroupVideoGridView;
import com.dralevan.view.video.grouped.GroupVideoItemView;
import com.dralevan.vo.ThemeObject;
import com.dralevan.vo.VideoObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    Activity activity;
    ThemeObject theme,APPTHEME;
    VideoObject videoObject;
    String className;
    /**
     * Read from the preferences file named by R.string.KEY for the stored screen size used to size
     * thumbnails.
     */
    private final SharedPreferences sharedPrefs;

    public VideoListAdapter(Activity activity, VideoObject videoObject, ThemeObject theme, String className, ThemeObject APPTHEME){
        this.activity       = activity;
        this.videoObject    = videoObject;
        this.theme          = theme;
        this.className      = className;
        sharedPrefs         = this.activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);
        this.APPTHEME       = APPTHEME;
    }

    @Override
    public int getItemCount() {
        // The row count comes from the VideoObject, whose per-position getters supply the title,
        // url and entry.
        return videoObject.getlength();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // toString is called on the title, so gettitle must not return null for any position below
        // getlength.
        viewHolder.item_textView.setText(videoObject.gettitle(position).toString());

        viewHolder.item_textView.setTextColor(theme.getColor("Font_main"));
        viewHolder.item_textView.setTypeface(App.ContentFont);

        final Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Because onBitmapFailed is empty, the loading drawable stays if the request
                // fails.
                viewHolder.item_img.setImageResource(R.drawable.loading);
            }
            @Override
            public void onBitmapLoaded(Bitmap selected_bitmap, Picasso.LoadedFrom from) {
                // Bitmaps from the memory cache are shown at once; others get a 400 ms fade-out
                // and a 600 ms fade-in, started together.
                if(Picasso.LoadedFrom.MEMORY == from){
                    viewHolder.item_img.setImageBitmap(selected_bitmap);
                }
                else{
                    ObjectAnimator animator = ObjectAnimator.ofFloat(viewHolder.item_img, View.ALPHA, 1.0f, 0.0f);
                    animator.setDuration(400);
                    animator.start();
                    viewHolder.item_img.setImageBitmap(selected_bitmap);

                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewHolder.item_img, View.ALPHA, 0.0f, 1.0f);
                    animator2.setDuration(600);
                    animator2.start();
                }

            }
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {}
        };

        // Picasso holds a Target weakly. The tag keeps this one reachable until the bitmap
        // arrives; a recycled row first drops the load it started for its earlier video.
        App.picasso.cancelRequest((Target) viewHolder.item_img.getTag());
        viewHolder.item_img.setTag(target);
        // With the defaults the target box is 720 by 486 pixels (1280 * 0.38 = 486.4, truncated).
        // centerCrop fills it and onlyScaleDown never enlarges a smaller source.
        App.picasso.load(Util.url(videoObject.geturl(position)))
                .noFade()
                .resize(sharedPrefs.getInt("screenWidth",720), (int)(sharedPrefs.getInt("screenHeight",1280)*0.38))
                .centerCrop()
                .onlyScaleDown()
                .into(target);

        viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {

                if( activity != null ) {

                    // className must be non-null because equals is called on it. Any value other
                    // than the group grid's simple name falls through to VideoItemView.
                    if (className.equals(GroupVideoGridView.class.getSimpleName())){
                        Intent itemIntent = new Intent(activity, GroupVideoItemView.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ThemeObject", theme);
                        bundle.putSerializable("VideoObject", videoObject.get(position));
                        itemIntent.putExtras(bundle);
                        // The row position goes under the key "Video Pos" next to the serialized
                        // video entry.
                        itemIntent.putExtra("Video Pos", position);

                        activity.startActivity(itemIntent);
                    }else{
                        Intent itemIntent = new Intent(activity, VideoItemView.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ThemeObject",theme);
                        bundle.putSerializable("VideoObject", videoObject.get(position));
                        itemIntent.putExtras(bundle);
                        itemIntent.putExtra("Video Pos",position);

                        activity.startActivity(itemIntent);
                    }



                }
            }
        });


    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_grid_item, parent, false);

        final ImageView itemImg= (ImageView) view2.findViewById(R.id.item_img);

        // Fixes the image height at 38% of the stored screen height, 486 px with the default 1280,
        // so it matches the height requested at bind time.
        int height = (int)(sharedPrefs.getInt("screenHeight",1280)*0.38);

        ViewGroup.LayoutParams layoutParams = itemImg.getLayoutParams();
        layoutParams.height = height;
        itemImg.requestLayout();

        return new ViewHolder(view2);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView item_img;
        final TextView item_textView;

        public ViewHolder(View view) {
            super(view);

            item_img = (ImageView) view.findViewById(R.id.item_img);
            item_textView = (TextView) view.findViewById(R.id.item_textView);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Read at tap time, so a new class name changes where rows already on screen navigate.
     */
    public void setClass(String className) {
        this.className = className;

    }

    public void setTheme(ThemeObject theme) {
        this.theme = theme;
    }

    /**
     * Replaces only the data; the caller must notify the adapter so the item count and rows are
     * refreshed.
     */
    public void setVideoObject(VideoObject videoObject) {this.videoObject = videoObject; }

}
