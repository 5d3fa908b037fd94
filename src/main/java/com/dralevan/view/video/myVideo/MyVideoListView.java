/*
 * Shows a course's videos grouped under headers in a vertical RecyclerView, by flattening a list
 * of video groups into one item list for an expandable adapter. onCreateView inflates the toolbar
 * layout and prepares the list. onActivityCreated then reads the app ID and theme from App, sets
 * up the toolbar on the stored view and builds the adapter. The group list comes from
 * setOrderVideoGroupList on a new instance, or from the saved-state bundle after recreation.
 * onSaveInstanceState writes it back under the same keys that onCreate reads.
 */
package com.dralevan.view.video.myVideo;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.Adapter.video.MyVideoListExpandableAdapter;
import com.dralevan.view.Base.ToolbarFragment;
import com.dralevan.vo.MyCourseObject;
import com.dralevan.vo.ThemeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Separate videos by video group
 */
public class MyVideoListView extends ToolbarFragment {

    private String TAG = this.getClass().getSimpleName();
    private MyVideoListExpandableAdapter mVideoListAdapter;
    private RecyclerView mRecyclerView;
    /**
     * -1 marks that no saved state has been read into this instance yet; onCreate only reads the
     * bundle while it still holds -1.
     */
    private int navPos = -1;
    private ThemeObject mThemeObject;
    private ArrayList<MyCourseObject.MyCourseVideoGroup> orderVideoGroupList;
    private View mView;
    private String appId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        appId = App.APPAPPID;
        mThemeObject = App.APPTHEME;

        // mView was stored by onCreateView, which runs before this callback, so the toolbar is
        // attached to the inflated layout.
        setFragmentToolbar(mView, mThemeObject, fragmentTitle);

        // Each group adds one HEADER item with its name, then one CHILD item per video carrying
        // id, expiry date, thumbnail, description and title. For example, group A with two videos
        // and group B with one give five items: header A, two children, header B, one child.
        List<MyVideoListExpandableAdapter.Item> items = new ArrayList<>();
        for (int i = 0; i < orderVideoGroupList.size(); i++) {
            MyVideoListExpandableAdapter.Item item = new MyVideoListExpandableAdapter.Item(MyVideoListExpandableAdapter.HEADER, orderVideoGroupList.get(i).getVideoGroupName());
            items.add(item);
            for (int j = 0; j < orderVideoGroupList.get(i).getLength(); j++) {
                MyVideoListExpandableAdapter.Item videoItem = new MyVideoListExpandableAdapter.Item(MyVideoListExpandableAdapter.CHILD, orderVideoGroupList.get(i).getVideoId(j), orderVideoGroupList.get(i).getExpiryDate(j),
                        orderVideoGroupList.get(i).getVideoThumbnails(j), orderVideoGroupList.get(i).getVideoDescription(j), orderVideoGroupList.get(i).getVideoTitle(j));
                items.add(videoItem);
            }
        }

        // The adapter receives the already flattened list together with the theme and app ID read
        // above.
        mVideoListAdapter = new MyVideoListExpandableAdapter(getActivity(), items, mThemeObject, appId);
        mRecyclerView.setAdapter(mVideoListAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment gets a bundle; list and title are read back under the keys
        // written by onSaveInstanceState.
        if (savedInstanceState != null) {
            if (navPos == -1) {
                navPos = savedInstanceState.getInt("mPos");
                // The cast is unchecked and relies on onSaveInstanceState having stored an
                // ArrayList of groups under this key.
                orderVideoGroupList = (ArrayList<MyCourseObject.MyCourseVideoGroup>) savedInstanceState.getSerializable("orderVideoGroupList");
                fragmentTitle = savedInstanceState.getString("fragmentTitle");
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.m_general_recycle_with_toolbar_view, container, false);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);

        //set bg color
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mPos", navPos);
        outState.putSerializable("orderVideoGroupList", orderVideoGroupList);
        outState.putString("fragmentTitle", fragmentTitle);

        super.onSaveInstanceState(outState);
    }

    /**
     * Must be called on a fresh instance before onActivityCreated runs, since that callback
     * iterates the list.
     */
    public void setOrderVideoGroupList(ArrayList<MyCourseObject.MyCourseVideoGroup> orderVideoGroupList) {
        this.orderVideoGroupList = orderVideoGroupList;
    }
}
