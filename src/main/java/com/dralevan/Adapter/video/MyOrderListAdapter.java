/*
 * Shows one row per purchased course from a list of MyCourseObject entries, with the service name,
 * a purchase-date line and a check icon for whether the course is completed. Tapping a row builds
 * a MyVideoListView fragment that holds that course's video groups and title. The row hands this
 * fragment to the hosting activity through ChangeFragmentCallBack, so the activity passed in must
 * implement that interface.
 */
package com.dralevan.Adapter.video;

import android.app.Activity;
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
import com.dralevan.view.video.myVideo.MyVideoListView;
import com.dralevan.vo.MyCourseObject;
import com.dralevan.vo.ThemeObject;

import java.util.ArrayList;

public class MyOrderListAdapter  extends RecyclerView.Adapter<MyOrderListAdapter.ViewHolder> {

    Activity activity;
    ThemeObject theme;

    ArrayList<MyCourseObject> mMyCourseObjectList;
    private String appId;
    /**
     * Comes from a cast of the activity in the constructor, so it is null only when that activity
     * was null.
     */
    private final ChangeFragmentCallBack mChangeFragmentCallBack;


    public MyOrderListAdapter(Activity activity,ArrayList<MyCourseObject> mMyCourseObjectList, ThemeObject theme,String appId){
        this.activity = activity;
        this.mMyCourseObjectList =  mMyCourseObjectList;
        this.theme = theme;
        // The cast throws ClassCastException at construction if the activity does not implement
        // ChangeFragmentCallBack.
        mChangeFragmentCallBack = (ChangeFragmentCallBack) activity;
        this.appId =  appId;
    }

    /**
     * Only replaces the reference and does not notify the adapter, so the caller must trigger a
     * refresh; getItemCount then reads the new list's size.
     */
    public void setmMyCourseObjectList(ArrayList mMyCourseObjectList) {
        this.mMyCourseObjectList = mMyCourseObjectList;
    }

    @Override
    public int getItemCount() {
        return mMyCourseObjectList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.row_title.setText(mMyCourseObjectList.get(position).getServiceName());
        holder.row_title.setTextColor(theme.getColor("Font_main"));
        holder.row_title.setTypeface(App.ContentFont);

        // The purchase date string is shown exactly as stored, after a fixed label prefix.
        holder.row_body.setText("購買日期 "+mMyCourseObjectList.get(position).getPurchaseDate());
        holder.row_body.setTextColor(theme.getColor("Font_main"));
        holder.row_body.setTypeface(App.ContentFont);

        // Both branches set an image, so a recycled row never keeps the icon of the course it
        // showed before.
        if (mMyCourseObjectList.get(position).getIsCompleted()){
            holder.row_icon.setImageResource(R.drawable.myvideo_checked_active);
        }else {
            holder.row_icon.setImageResource(R.drawable.myvideo_checked_disable);
        }

        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // A new fragment is built on each tap and filled with the course's video groups
                // and name before it is passed on; the 0 argument goes unchanged to
                // changeFragment.
                MyVideoListView fragment = new MyVideoListView();

                fragment.setOrderVideoGroupList(mMyCourseObjectList.get(position).getMyCourseVideoGroupList());
                fragment.setFragmentTitle(mMyCourseObjectList.get(position).getServiceName());

                if (mChangeFragmentCallBack!=null){
                    mChangeFragmentCallBack.changeFragment(true,fragment,0);
                }
            }
        });


    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

         // Every row uses the same layout, so viewType is ignored.
         final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.m_my_video_list_row_item, parent, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView row_icon;
        final TextView row_title;
        final TextView row_body;


        public ViewHolder(View view) {
            super(view);

            row_icon = (ImageView) view.findViewById(R.id.row_icon);
            row_title = (TextView) view.findViewById(R.id.row_title);
            row_body = (TextView) view.findViewById(R.id.row_body);
        }


    }


}
