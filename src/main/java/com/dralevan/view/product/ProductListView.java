/*
 * Lists the products of one category in a RecyclerView that the user switches between feed, grid
 * and list layouts with three icons. The caller sets a content key, a title and a position.
 * onActivityCreated uses them to find the category id in the app content for the current language,
 * then tints the icons. It then either reuses product data cached in App.mStorage or starts a
 * download. setupView turns that data into three adapters over the same category list, one per
 * layout. Swipe-to-refresh starts the download again.
 */
package com.dralevan.view.product;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.AsyncTask.ProductDownloader;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.ProductObject;
import com.dralevan.vo.ThemeObject;

import java.util.ArrayList;

public class ProductListView extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        DownloaderListener {
    private View rootView;
    /**
     * content is the key into App.APPContent; fragmentTitle is also sent to the downloader.
     */
    private String fragmentTitle,navigationName,content,apiUrl,appId,catId;
    private SwipeRefreshLayout mAbPullToRefreshView;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private LinearLayoutManager mLinearLayoutManager;
    private ProductViewAdapter mAdapter,gridviewmAdapter,listviewmAdapter;
    /**
     * Stays -1 until setPosition is called, and while it is -1 onActivityCreated builds nothing.
     */
    private int mPos=-1;
    private ProductDownloader mProductDownloader;
    private ThemeObject apptheme;
    /**
     * Copies of the three icons tinted with the theme's Header colour; a tinted icon marks the
     * active layout.
     */
    private Bitmap kuma_svc_list_btn_01_off,kuma_svc_list_btn_02_off,kuma_svc_list_btn_03_off;
    private ImageView feedview,gridview,listview;
    private LabelObject APPLabel;
    private ProductObject mProductObject,productObject;
    private ArrayList<ProductObject.Product> CatList;
    private ContentObject.content appContent;
    private SharedPreferences sharedPrefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.Log("ProductListView", "start");
        sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.product_grid_list, null);
        Toolbar mainToolbar=(Toolbar)rootView.findViewById(R.id.my_toolbar);
        mainToolbar.setBackgroundColor(Color.WHITE);
        feedview=(ImageView)rootView.findViewById(R.id.feedview);
        gridview=(ImageView)rootView.findViewById(R.id.gridview);
        listview=(ImageView)rootView.findViewById(R.id.listview);
        mRecyclerView = (RecyclerView)rootView. findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // Grid mode shows two columns; feed and list share the linear manager.
        mGridLayoutManager=new GridLayoutManager(getActivity(),2);
        // The feed layout is active first, matching the icon states set in onActivityCreated.
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAbPullToRefreshView = (SwipeRefreshLayout)rootView. findViewById(R.id.mPullRefreshView);
        mAbPullToRefreshView.setOnRefreshListener(this);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved values are used only when setPosition was not called on this instance, so values
        // set by the caller win.
        if (savedInstanceState != null&&this.mPos==-1){
            mPos=savedInstanceState.getInt("mPos");
            content=savedInstanceState.getString("content");
            fragmentTitle=savedInstanceState.getString("fragmentTitle");
        }
        apiUrl= App.APPAPIURL;
        appId= App.APPAPPID;
        APPLabel= App.APPLabel;
        apptheme= App.APPTHEME;
        appContent= App.APPContent.get(content);
        // Without a position and a title the icons get no listeners and no data is loaded.
        if(mPos!=-1&&fragmentTitle!=null){
            navigationName=fragmentTitle;
            mAbPullToRefreshView.setColorSchemeColors(apptheme.getColor("Header"));
            Util.Log("navigationName", navigationName);
            // The category id is the product id of entry mPos in the content's product list for
            // the current language.
            catId=appContent.getProduct(Util.checkLanguage(sharedPrefs)).get(mPos).getproductid();
            Util.Log("navigationName", navigationName);
            kuma_svc_list_btn_01_off= Util.changeBitmapColor(BitmapFactory.decodeResource(getActivity().getResources(),
                    R.drawable.kuma_svc_list_btn_01_off), Color.parseColor(apptheme.getStringColor("Header")));
            kuma_svc_list_btn_02_off= Util.changeBitmapColor(BitmapFactory.decodeResource(getActivity().getResources(),
                    R.drawable.kuma_svc_list_btn_02_off),Color.parseColor(apptheme.getStringColor("Header")));
            kuma_svc_list_btn_03_off= Util.changeBitmapColor(BitmapFactory.decodeResource(getActivity().getResources(),
                    R.drawable.kuma_svc_list_btn_03_off),Color.parseColor(apptheme.getStringColor("Header")));
            // The feed icon starts with its tinted bitmap and the other two with their untinted
            // resources, marking feed as the active layout.
            feedview.setImageBitmap(kuma_svc_list_btn_01_off);
            feedview.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Feed and list use the same linear manager and zero padding; only the
                    // attached adapter differs.
                    rootView.setPadding(0,0,0,0);
                    mRecyclerView.setLayoutManager(mLinearLayoutManager);
                    mRecyclerView.setAdapter(mAdapter);
                    feedview.setImageBitmap(kuma_svc_list_btn_01_off);
                    gridview.setImageResource(R.drawable.kuma_svc_list_btn_02_on);
                    listview.setImageResource(R.drawable.kuma_svc_list_btn_03_on);
                }
            });
            gridview.setImageResource(R.drawable.kuma_svc_list_btn_02_on);
            gridview.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Only the grid gets 12 of side padding.
                    rootView.setPadding(12,0,12,0);
                    mRecyclerView.setLayoutManager(mGridLayoutManager);
                    mRecyclerView.setAdapter(gridviewmAdapter);
                    feedview.setImageResource(R.drawable.kuma_svc_list_btn_01_on);
                    gridview.setImageBitmap(kuma_svc_list_btn_02_off);
                    listview.setImageResource(R.drawable.kuma_svc_list_btn_03_on);
                }
            });
            listview.setImageResource(R.drawable.kuma_svc_list_btn_03_on);
            listview.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    rootView.setPadding(0,0,0,0);
                    mRecyclerView.setLayoutManager(mLinearLayoutManager);
                    mRecyclerView.setAdapter(listviewmAdapter);
                    feedview.setImageResource(R.drawable.kuma_svc_list_btn_01_on);
                    gridview.setImageResource(R.drawable.kuma_svc_list_btn_02_on);
                    listview.setImageBitmap(kuma_svc_list_btn_03_off);
                }
            });
            // Cached product data is shared across instances through App.mStorage, so a download
            // runs only when nothing is cached.
            if(App.mStorage.ProductObject!=null){
                setupView(App.mStorage.ProductObject);
            }else{
                onRefresh();
            }
        }
    }

    @Override
    public void setupView(Object info) {
        mProductObject = (ProductObject)info;
        if (mProductObject != null) {
            // Caching here lets the next list screen skip the download.
            App.mStorage.ProductObject=mProductObject;
            Util.Log("navigationName", fragmentTitle);
            // When an adapter is already attached, the three adapters are updated in place and the
            // attached one redrawn. The activity check covers a download finishing after the
            // fragment was detached.
            if (mRecyclerView.getAdapter() != null&&getActivity()!=null) {
                mAdapter.setProductObject(mProductObject.getCatList(catId));
                gridviewmAdapter.setProductObject(mProductObject.getCatList(catId));
                listviewmAdapter.setProductObject(mProductObject.getCatList(catId));
                mRecyclerView.getAdapter().notifyDataSetChanged();
            } else {
                // The category id is looked up again here, and all three adapters get the same
                // CatList, differing only in their layout string.
                catId=appContent.getProduct(Util.checkLanguage(sharedPrefs)).get(mPos).getproductid();
                CatList=mProductObject.getCatList(catId);
                mAdapter = new ProductViewAdapter("feedview", mPos, catId, CatList, getActivity(), sharedPrefs,
                        (ChangeFragmentCallBack)getActivity(), apptheme,APPLabel,appId,apiUrl,fragmentTitle);
                gridviewmAdapter= new ProductViewAdapter("gridview", mPos, catId, CatList, getActivity(), sharedPrefs,
                        (ChangeFragmentCallBack)getActivity(), apptheme,APPLabel,appId,apiUrl,fragmentTitle);
                listviewmAdapter = new ProductViewAdapter("listview", mPos, catId, CatList, getActivity(), sharedPrefs,
                        (ChangeFragmentCallBack)getActivity(), apptheme,APPLabel,appId,apiUrl,fragmentTitle);
                // The feed adapter is attached first; the grid and list adapters are attached only
                // by their icons.
                mRecyclerView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The downloader is given this fragment as its listener and the refresh view.
        if(Util.isNetAvailable(getActivity())) {
            mProductDownloader = new ProductDownloader(apiUrl, appId, fragmentTitle,
                    Util.checkLanguage(sharedPrefs), this,mAbPullToRefreshView);
            mProductDownloader.execute();
        }else{
            // Without a network the spinner is stopped so the pull gesture does not leave it
            // running.
            mAbPullToRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mPos, content and fragmentTitle are everything onActivityCreated needs to rebuild after
        // recreation.
        outState.putInt("mPos", mPos);
        outState.putString("content", content);
        outState.putString("fragmentTitle", fragmentTitle);
    }
    public void setContent(String content) {
        // Must be set before the fragment is attached, since onActivityCreated uses this key to
        // find the content.
        this.content=content;
    }
    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle=fragmentTitle;
    }
    public void setPosition(int position) {
        // Selects which product entry's id becomes the category id; while it is -1 the fragment
        // stays empty.
        this.mPos=position;
    }
}
