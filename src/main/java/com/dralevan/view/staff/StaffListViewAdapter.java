package com.dralevan.view.staff;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.dralevan.view.web.InsideWebView;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.ThemeObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

/**
 * Binds staff entries into cards showing an image, a name and a title. Tapping the image opens the
 * entry's detail page in InsideWebView, coloured with the theme's header colours.
 */
public class StaffListViewAdapter extends RecyclerView.Adapter<StaffListViewAdapter.ViewHolder> {

    private ThemeObject APPTHEME;
    private Activity activity;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView staff_image;
        public TextView staff_name, staff_position;
        public ViewHolder(View v) {
            super(v);
            staff_image =  v.findViewById(R.id.staff_image);
            staff_name =  v.findViewById(R.id.staff_name);
            staff_position = v.findViewById(R.id.staff_position);
        }
    }

    /**
     * Holds the caller's list by reference. getItemCount reads its size, so it must not be null.
     */
    private ArrayList<ContentObject.staff> mDataset;

    // Provide a suitable constructor (depends on the kind of dataset)
    public StaffListViewAdapter(ArrayList<ContentObject.staff> myDataset, Activity activity, ThemeObject APPTHEME) {
        mDataset = myDataset;
        this.activity = activity;
        this.APPTHEME = APPTHEME;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public StaffListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.staff_card, parent, false);

        StaffListViewAdapter.ViewHolder vh = new StaffListViewAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final StaffListViewAdapter.ViewHolder holder, final int position) {
        // A new Target is created on every bind so that it writes into this holder's image; the
        // holder's earlier request is cancelled first, so it cannot write an earlier entry's image.
        // The image fade is handled here rather than by Picasso.
        App.picasso.cancelRequest((Target) holder.staff_image.getTag());
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Bitmaps from the memory cache fade in from transparent over 600 ms. Others start
                // a 400 ms fade-out and a 600 ms fade-in on the same view.
                if (Picasso.LoadedFrom.MEMORY == from) {
                    holder.staff_image.setImageBitmap(bitmap);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(holder.staff_image, View.ALPHA, 0.f, 1.f);
                    anim.setDuration(600);
                    anim.start();
                } else {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(holder.staff_image, View.ALPHA, 1f, 0f);
                    anim.setDuration(400);
                    anim.start();

                    holder.staff_image.setImageBitmap(bitmap);
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(holder.staff_image, View.ALPHA, 0.f, 1.f);
                    anim2.setDuration(600);
                    anim2.start();
                }
            }
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {}
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                holder.staff_image.setImageResource(R.drawable.loading);
            }
        };
        // Keep a strong reference so the target is not garbage collected
        holder.staff_image.setTag(target);
        // Picasso's own fade is turned off because the Target animates the image itself.
        App.picasso.load(mDataset.get(position).getImage())
                .noFade()
                .into(target);
        holder.staff_name.setText(mDataset.get(position).getName());
        holder.staff_position.setText(mDataset.get(position).getTitle());

        holder.staff_image.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The activity must implement ChangeFragmentCallBack, or this cast throws.
                if (activity!=null) {
                    ChangeFragmentCallBack pe = (ChangeFragmentCallBack) activity;
                    if (pe != null) {
                        // Uses the position captured at bind time to pick the entry's detail for
                        // the web view.
                        pe.changeFragment(true, InsideWebView.newInstance(mDataset.get(position).getDetail(), APPTHEME.getColor("Header_Font"),APPTHEME.getColor("Header")),0);
                    }
                }
            }
        });
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }



}
