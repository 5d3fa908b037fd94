/*
 * Displays a flat list that mixes header rows and video rows, and lets each header collapse or
 * expand the video rows that follow it. The data list is shared, mutable state. A header click
 * moves the CHILD items that follow it into the header's invisibleChildren, or puts them back, and
 * tells the RecyclerView the exact range that changed. For this to work the list must be ordered
 * as each header followed by its children. Video rows show the title, expiry date, whole days left
 * and a Picasso thumbnail. Tapping a video row opens MyVideoItemView with the video's details as
 * extras.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.view.video.myVideo.MyVideoItemView;
import com.dralevan.vo.ThemeObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MyVideoListExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Opened from the preferences file named by R.string.KEY. Its screenWidth and screenHeight
     * entries, with defaults 720 and 1280, size the thumbnails both when a holder is created and
     * when it is bound.
     */
    private final SharedPreferences sharedPrefs;
    // List items --------------------------------------------------------------
    private List<Item> data;
    Activity activity;
    ThemeObject theme;

    private String appId;

    // Views -------------------------------------------------------------------

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView item_img;
        final TextView item_textView;

        private TextView item_expire_date;
        private final TextView item_expire_left;

        public ViewHolder(View view) {
            super(view);

            item_img                = (ImageView) view.findViewById(R.id.item_img);
            item_textView           = (TextView) view.findViewById(R.id.item_textView);
            item_expire_date        = (TextView) view.findViewById(R.id.item_expire_date);
            item_expire_left        = (TextView) view.findViewById(R.id.item_expire_left);
        }
    }


    // ViewHolder.
    private class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView header_title;

        /**
         * Set to the shown header Item on every bind. The click handler looks it up in data by
         * identity, since Item does not override equals, because earlier collapses and expansions
         * shift positions and the bound position may be out of date.
         */
        public Item refferalItem;
        public ImageView btn_expand_toggle;
        public LinearLayout header_layout;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);

            header_title = (TextView) itemView.findViewById(R.id.header_title);
            btn_expand_toggle = (ImageView) itemView.findViewById(R.id.btn_expand_toggle);
            header_layout = (LinearLayout) itemView.findViewById(R.id.header_layout);
        }
    }

    // Types of items.
    public static final int HEADER = 0;
    /**
     * These values are also returned as view types by getItemViewType, so every Item.type must be
     * one of them.
     */
    public static final int CHILD = 1;









    // Constructor -------------------------------------------------------------

    public MyVideoListExpandableAdapter(Activity activity,List<Item> data, ThemeObject theme,String appId) {
        this.activity = activity;
        this.data = data;
        this.theme = theme;
        sharedPrefs = this.activity.getSharedPreferences(activity.getString(R.string.KEY), Context.MODE_PRIVATE);
        this.appId = appId;
    }



    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type field doubles as the view type, which picks ListHeaderViewHolder or
        // ViewHolder in onCreateViewHolder.
        return data.get(position).type;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        final Item item = data.get(position);
        switch (item.type){
            case HEADER:
                final ListHeaderViewHolder itemController = (ListHeaderViewHolder) viewHolder;
                itemController.refferalItem = item;
                itemController.header_title.setText(item.text);
                // A null invisibleChildren means the header is expanded and shows the minus icon.
                // A non-null list, even an empty one, means collapsed and shows the plus icon.
                if (item.invisibleChildren == null) {
                    itemController.btn_expand_toggle.setImageResource(R.drawable.substract);
                } else {
                    itemController.btn_expand_toggle.setImageResource(R.drawable.add);
                }
                itemController.header_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.invisibleChildren == null) {
                            // Collapse: move the following children into the header's hidden list
                            item.invisibleChildren = new ArrayList<>();
                            int count = 0;
                            int pos = data.indexOf(itemController.refferalItem);
                            // Takes the item at pos+1 again and again until the list ends or the
                            // next header is reached. Example: with data [H, C, C, H] and pos 0,
                            // both children are removed, count is 2, and rows 1 and 2 are reported
                            // removed.
                            while (data.size() > pos+1 && data.get(pos+1).type == CHILD) {
                                item.invisibleChildren.add(data.remove(pos+1));
                                count++;
                            }
                            notifyItemRangeRemoved(pos + 1, count);
                            itemController.btn_expand_toggle.setImageResource(R.drawable.add);
                        } else {
                            // Expand: put the hidden children back after the header
                            int pos = data.indexOf(itemController.refferalItem);
                            // Reinserts the children in their stored order, and index - pos - 1
                            // ends as the number inserted. For example, two children move index
                            // from 1 to 3, so 2 rows are reported inserted at position 1.
                            int index = pos+1;
                            for (Item i : item.invisibleChildren) {
                                data.add(index, i);
                                index++;
                            }
                            notifyItemRangeInserted(pos + 1, index - pos - 1);
                            itemController.btn_expand_toggle.setImageResource(R.drawable.substract);
                            // Setting it back to null marks the header as expanded, which both the
                            // next bind and the next click rely on.
                            item.invisibleChildren = null;
                        }
                    }
                });
                break;
            case CHILD:

                 ((ViewHolder) viewHolder).item_textView.setText(data.get(position).getVideoTitle());
                 ((ViewHolder) viewHolder).item_textView.setTextColor(theme.getColor("Font_main"));
                 ((ViewHolder) viewHolder).item_textView.setTypeface(App.ContentFont);

                 ((ViewHolder) viewHolder).item_expire_date.setText("到期日: "+data.get(position).getExpiryDate());

                Util.Log("Expiery data: ",data.get(position).getExpiryDate());

                // Expiry dates must match this pattern. On ParseException the stack trace is
                // printed, theDate stays null, and the days-left text is not set in this bind.
                SimpleDateFormat ft =  new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                Date theDate = null;
                try {
                    theDate = ft.parse(data.get(position).getExpiryDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (theDate != null) {
                    Util.Log("theDate",theDate.getYear()+" "+theDate.getMonth()+" "+theDate.getDay()+" "+ theDate.getDate());

                    Calendar cal = Calendar.getInstance(); // creates calendar
                    Date hi = cal.getTime();

                    Util.Log("hi date: ",theDate.getTime()+"     "+hi.getTime());


                    // Reduces the millisecond difference to whole days by integer division, which
                    // truncates toward zero. For example, 36 hours ahead gives 129600 seconds and
                    // 1 day. Any time less than a day past expiry gives 0, and older expiries give
                    // negative counts.
                    long diffSeconds = (theDate.getTime() - hi.getTime()) / 1000;
                    long diffDays = diffSeconds / 60 / 60 / 24;

                    ((ViewHolder) viewHolder).item_expire_left.setText("剩餘"+diffDays+"天");
                }

                // Set image
                final Target target = new Target() {
                    // Shows the loading drawable until the bitmap arrives; because onBitmapFailed
                    // is empty, a failed load leaves it in place.
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        ((ViewHolder) viewHolder).item_img.setImageResource(R.drawable.loading);
                    }
                    @Override
                    public void onBitmapLoaded(Bitmap selected_bitmap, Picasso.LoadedFrom from) {
                        // Bitmaps from the memory cache are set directly. Others get a 400 ms
                        // fade-out and a 600 ms fade-in, both started right away.
                        if(Picasso.LoadedFrom.MEMORY == from){
                            ((ViewHolder) viewHolder).item_img.setImageBitmap(selected_bitmap);
                        }
                        else{
                            ObjectAnimator animator = ObjectAnimator.ofFloat(((ViewHolder) viewHolder).item_img, View.ALPHA, 1.0f, 0.0f);
                            animator.setDuration(400);
                            animator.start();
                            ((ViewHolder) viewHolder).item_img.setImageBitmap(selected_bitmap);

                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(((ViewHolder) viewHolder).item_img, View.ALPHA, 0.0f, 1.0f);
                            animator2.setDuration(600);
                            animator2.start();
                        }

                    }
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {}
                };
                // A recycled row drops the load it started for its earlier video.
                App.picasso.cancelRequest((Target) ((ViewHolder) viewHolder).item_img.getTag());
                ((ViewHolder) viewHolder).item_img.setTag(target);
                // Requests the stored screen width by 38% of the stored screen height, which is
                // 720 by 486 with the defaults (1280 * 0.38 = 486.4, truncated). centerCrop fills
                // that box and onlyScaleDown keeps smaller images from being enlarged.
                App.picasso.load(data.get(position).getVideoThumbnails()).noFade().resize(sharedPrefs.getInt("screenWidth",720), (int)(sharedPrefs.getInt("screenHeight",1280)*0.38)).centerCrop().onlyScaleDown().into(target);

                 // Replaces the listener from the row's previous binding; the captured item
                 // supplies all the extras.
                 viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                     @Override
                     public void onSingleClick(View view) {
                         // If setActivity has set activity to null, taps on video rows do nothing.
                         if (activity != null) {
                             Intent intent = new Intent(activity, MyVideoItemView.class);

                             Bundle bundle = new Bundle();
                             // The theme is sent as a Parcelable in a bundle, and the video fields
                             // as string extras under fixed keys.
                             bundle.putParcelable("ThemeObject", theme);
                             intent.putExtras(bundle);

                             intent.putExtra("appId", appId);
                             intent.putExtra("VideoId", item.getVideoId());
                             intent.putExtra("VideoExpiryDate", item.getExpiryDate());
                             intent.putExtra("VideoThumbnails", item.getVideoThumbnails());
                             intent.putExtra("VideoTitle", item.getVideoTitle());
                             intent.putExtra("VideoDescription", item.getVideoDescription());

                             activity.startActivity(intent);
                         }
                     }
                 });

                break;

            default:
                break;
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Stays null for any view type other than CHILD or HEADER.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case CHILD:

                final View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_video_grid_item, parent, false);

                final ImageView itemImg= (ImageView) view2.findViewById(R.id.item_img);

                // Fixes the image view height at 38% of the stored screen height, the same height
                // that is requested from Picasso at bind time.
                int height = (int)(sharedPrefs.getInt("screenHeight",1280)*0.38);

                ViewGroup.LayoutParams layoutParams = itemImg.getLayoutParams();
                layoutParams.height = height;
                itemImg.requestLayout();

                holder = new ViewHolder(view2);
                break;

            case HEADER:

                LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflator.inflate(R.layout.list_header, parent, false);
                holder = new ListHeaderViewHolder(view);
                break;


        }
        return holder;
    }

    /**
     * Read at tap time, so the change also applies to rows already on screen.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The theme is read at bind time for the text color and at tap time for the extra, so visible
     * rows keep their old color until they are rebound.
     */
    public void setTheme(ThemeObject theme) {
        this.theme = theme;
    }


    // Simple Items Class ------------------------------------------------------
    public static class Item {
        public int type;
        public String text;
        public List<Item> invisibleChildren;
        public String videoId;
        public String expiryDate;
        private String videoThumbnails;
        private String videoDescription;
        private String videoTitle;

        public Item() {
        }

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public Item(int type, String videoId, String expiryDate, String videoThumbnails, String videoDescription, String videoTitle) {
            this.type = type;
            this.videoId = videoId;
            this.expiryDate = expiryDate;
            this.videoThumbnails = videoThumbnails;
            this.videoDescription = videoDescription;
            this.videoTitle = videoTitle;
        }

        public String getExpiryDate() {
            return expiryDate;
        }
        public String getVideoDescription() {
            return videoDescription;
        }
        public String getVideoId() {
            return videoId;
        }

        public String getVideoThumbnails() {
            return videoThumbnails;
        }

        public String getVideoTitle() {
            return videoTitle;
        }
    }
}
