/*
 * Shows the staff list of one content entry in a two-column grid. onCreateView sets up the
 * RecyclerView and its layout manager; onActivityCreated, which runs afterwards, looks up
 * App.APPContent by the staffListContent key and attaches a StaffListViewAdapter built from that
 * entry's staff list, the activity and the app theme.
 */
package com.dralevan.view.staff;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.ThemeObject;

public class StaffListView extends BaseFragment{

    private int mPos;
    private String fragmentTitle;
    private String staffListContent;

    private ContentObject APPContent;
    private ThemeObject APPTHEME;

    public void setPosition(int position) {
        this.mPos = position;
    }

    /**
     * staffListContent is the key into App.APPContent and the only value this fragment saves to
     * the Bundle.
     */
    public void setInfo(String staffListContent ){
        this.staffListContent = staffListContent;
    }

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private RecyclerView mRecyclerView;
    private StaffListViewAdapter mStaffListViewAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            // Restore state
            if (savedInstanceState != null) {
                // onSaveInstanceState writes only staffListContent, so after recreation mPos reads
                // as 0 and fragmentTitle as null, and only the staff list key carries over.
                mPos = savedInstanceState.getInt("mPos");
                fragmentTitle = savedInstanceState.getString("fragmentTitle");
                staffListContent = savedInstanceState.getString("staffListContent");
            }

            APPTHEME = App.APPTHEME;
            APPContent = App.APPContent;

            // The adapter gets the activity so that a tap on a staff image can open that entry's
            // detail in an InsideWebView through the activity's ChangeFragmentCallBack, coloured
            // from APPTHEME.
            mStaffListViewAdapter = new StaffListViewAdapter(APPContent.get(staffListContent).getStaffList() , getActivity(), APPTHEME);
            mRecyclerView.setAdapter(mStaffListViewAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reformabit_product_grid_list, container, false);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        // The layout manager is set here once per created view, before onActivityCreated attaches
        // the adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2); //col
        mRecyclerView.setLayoutManager(layoutManager);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("staffListContent", staffListContent);
    }

}
