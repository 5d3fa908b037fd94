/*
 * Binds the manager's app list to rows showing an icon, a name, a mode label and an admin marker,
 * and opens the chosen app's splash screen on tap. Every row reads from the one list object passed
 * in, by position. The marker image reuses the icon data held by ManagerActivity, so the adapter
 * must be created with that activity.
 */
package com.dralevan.FirstStage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.utility.dialog.CustomDialog;
import com.dralevan.utility.loading.LoadingDot;
import com.dralevan.vo.DemoListObject;

import java.util.Locale;

/**
 * 
 * show application list
 */
public class ManagerListAdapter extends RecyclerView.Adapter<ManagerListAdapter.ViewHolder> {
    private final DemoListObject demoListObject;
    private final Activity activity;
    private final String apiUrl;
    LoadingDot loader;

    public ManagerListAdapter(DemoListObject demoListObject, Activity activity, String apiUrl) {
        this.demoListObject = demoListObject;
        this.activity = activity;
        this.apiUrl = apiUrl;
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list object, so an empty list shows no rows.
        return demoListObject.getlength();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Loads the app icon asynchronously. The loading drawable is shown both while waiting and
        // on failure, and the image is scaled to fill the view and cropped at the centre.
        App.picasso
                .load(demoListObject.geticonPath(position))
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .fit()
                .centerCrop()
                .into(holder.Image);

        int mainTextColor = android.graphics.Color.BLACK;
        holder.mTextView.setTextColor(mainTextColor);
        holder.mTextView.setText( demoListObject.getappName(position));

        int subTextColor = android.graphics.Color.GRAY;
        holder.mTextViewMode.setTextColor(subTextColor);
        // set mode text display
        if (demoListObject.getdemo(position).getmode().equals("admin")) {
            if (Locale.getDefault().toString().contains("en")) {
                holder.mTextViewMode.setText(ManagerActivity.talkAdminAMode_E);
            } else if (Locale.getDefault().toString().contains("zh")) {
                holder.mTextViewMode.setText(ManagerActivity.talkAdminAMode_C);
            } else {
                holder.mTextViewMode.setText(ManagerActivity.talkAdminAMode_E);
            }
        } else {
            if (Locale.getDefault().toString().contains("en")) {
                holder.mTextViewMode.setText(ManagerActivity.talkAdminPMode_E);
            } else if (Locale.getDefault().toString().contains("zh")) {
                holder.mTextViewMode.setText(ManagerActivity.talkAdminPMode_C);
            } else {
                holder.mTextViewMode.setText(ManagerActivity.talkAdminPMode_E);
            }

        }

        // The marker shows only for admin rows whose app ID was marked active by the registration
        // in ManagerActivity. Visibility is set on every path because a recycled row keeps
        // whatever state its last binding left.
        if (demoListObject.getdemo(position).getmode().equals("admin")) {
            if (demoListObject.getAdminStatus(demoListObject.getdemo(position).getappId())) {

                Bitmap d;
                // Casts the activity to ManagerActivity to reach its icon data, which is decoded
                // and tinted with the gray colour resource.
                d = Util.changeBitmapColor(BitmapFactory.decodeByteArray(Base64.decode(((ManagerActivity) activity).talkIcon, Base64.DEFAULT), 0, Base64.decode(((ManagerActivity) activity).talkIcon, Base64.DEFAULT).length), ContextCompat.getColor(activity, R.color.gray));
                holder.imgMan.setImageBitmap(d);
                holder.imgMan.setVisibility(View.VISIBLE);
            } else {
                holder.imgMan.setVisibility(View.GONE);
            }
        } else {
            holder.imgMan.setVisibility(View.GONE);
        }

        //click item row
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without a network connection, only the no-internet dialog is shown and no screen
                // is started.
                if (Util.isNetAvailable(activity)) {

                    Intent myIntent = new Intent(activity,
                            SecondSplashActivity.class);
                    Bundle b = new Bundle();
                    // The whole list and URL are passed along, so the next screen picks the app by
                    // index instead of receiving a single entry.
                    b.putParcelable("DemoListObject", demoListObject);
                    b.putString("apiUrl", apiUrl);
                    b.putInt("AppIndex", position);
                    Util.Log("apiUrl+apiUrl", apiUrl + " " + position);
                    myIntent.putExtras(b);
                    activity.startActivity(myIntent);
                } else {
                    CustomDialog.noInternetDialog(activity);
                }

            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.manager_row, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Holds the four row views, looked up once per inflated row, so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView Image;
        final TextView mTextView;
        final TextView mTextViewMode;
        final ImageView imgMan;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.row_title);
            mTextViewMode = (TextView) v.findViewById(R.id.row_mode);
            Image = (ImageView) v.findViewById(R.id.row_icon);
            imgMan = (ImageView) v.findViewById(R.id.row_manager);
        }
    }

}
