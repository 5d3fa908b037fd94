/*
 * Shows the products of one category in a pull-to-refresh RecyclerView, as a two-column grid when
 * layout is "default" and as a single-column list otherwise. The host passes position, title,
 * content key and layout through the setters, and those four values are saved to and restored from
 * the instance Bundle. onActivityCreated either renders the product object cached in App.mStorage
 * or calls onRefresh, which starts a ProductDownloader with this fragment as its listener.
 * setupView builds the adapter on its first non-null object and afterwards only swaps the
 * adapter's list.
 */
package com.dralevan.view.product.reformabit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.AsyncTask.ProductDownloader;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.view.product.ProductViewAdapter;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.ProductObject;
import com.dralevan.vo.ThemeObject;

import java.util.ArrayList;

public class ProductListView extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener , DownloaderListener{

    private String TAG = getClass().getSimpleName();
    public static final String LINEARLAYOUT = "LINEARLAYOUT'";

    private View rootView;
    private ProductObject mProductObject;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private SharedPreferences sharedPrefs;

    /**
     * Stays -1 until setPosition or restored state sets it; setupView uses it as an index into the
     * language's product list, so it must be a valid index there before the first adapter is
     * built.
     */
    private int mPos = -1;
    private String fragmentTitle;
    private String content;

    /**
     * Any value other than "default" selects the linear list layout and the "feedviewX" adapter
     * mode.
     */
    private String layout = "default";
    private ContentObject.content Content;
    /**
     * catId is fixed by the setupView call that builds the adapter and reused by later refreshes,
     * so every refreshed object is filtered by that same category.
     */
    private String apiUrl,appId,catId;
    private LabelObject APPLabel;
    private ThemeObject apptheme;
    private SwipeRefreshLayout mAbPullToRefreshView;
    private ProductDownloader mProductDownloader;
    private ProductViewAdapter mAdapter;

    public void setPosition(int position) {
        this.mPos = position;
    }

    /**
     * Key looked up in App.APPContent to find this fragment's content entry.
     */
    public void setInfo(String content ){
        this.content = content;
    }

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read later through Util.checkLanguage in onRefresh and setupView to pick the language.
        sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            // Restore state
            if (savedInstanceState != null) {
                // A recreated instance gets its setter values back from here; the keys match those
                // written in onSaveInstanceState.
                mPos = savedInstanceState.getInt("mPos");
                fragmentTitle = savedInstanceState.getString("fragmentTitle");
                content = savedInstanceState.getString("content");
                layout = savedInstanceState.getString("layout");
            }

            apiUrl = App.APPAPIURL;
            appId = App.APPAPPID;
            APPLabel = App.APPLabel;
            apptheme = App.APPTHEME;
            // Content is used only when setupView builds the adapter, where it maps the language
            // and mPos to a category id.
            Content = (App.APPContent).get(content);

            // mRecyclerView was already found in onCreateView, which the fragment lifecycle runs
            // before onActivityCreated.
            if (layout.equals("default")) {
                mGridLayoutManager = new GridLayoutManager(getActivity(), 2);// 2col
                mRecyclerView.setLayoutManager(mGridLayoutManager);
            }else{
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                mRecyclerView.setLayoutManager(layoutManager);
            }

            // Use cached products if available, otherwise download them
            if (App.mStorage.ProductObject!=null){
                // A cached object skips the network and shows at once; setupView also writes each
                // non-null object back to this cache, so later instances can reuse it.
                setupView(App.mStorage.ProductObject);
            } else {
                onRefresh();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.reformabit_product_grid_list_with_refresh, container, false);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mAbPullToRefreshView = rootView.findViewById(R.id.mPullRefreshView);
        // Pull gestures call onRefresh on this fragment.
        mAbPullToRefreshView.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a download still running when the fragment is destroyed and drops the reference.
        if (mProductDownloader != null) {
            mProductDownloader.cancel(true);
            mProductDownloader = null;
        }
    }


    @Override
    public void onRefresh() {
        // Without a network the refresh spinner is stopped here and no download starts.
        if (Util.isNetAvailable(getActivity())) {
            // The request uses fragmentTitle and the language stored in sharedPrefs, and the
            // refresh view is handed to the downloader along with this listener.
            mProductDownloader = new ProductDownloader(apiUrl, appId, fragmentTitle, Util.checkLanguage(sharedPrefs), this,mAbPullToRefreshView);
            mProductDownloader.execute();
        } else {
            mAbPullToRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void setupView(Object Obj) {
        mProductObject = (ProductObject)Obj;
        // A null object is ignored, so the current list stays on screen.
        if (mProductObject!=null) {
            App.mStorage.ProductObject = mProductObject;
            Util.Log("navigationName", fragmentTitle);

            // Once an adapter exists, only its list is replaced with the catId category taken from
            // the new object.
            if (mRecyclerView.getAdapter() != null) {
                mAdapter.setProductObject(mProductObject.getCatList(catId));
                mAdapter.notifyDataSetChanged();
            } else {
                // Example: with mPos 1, the second product entry for the current language gives
                // catId, and getCatList(catId) then gives the products of that category.
                catId = (Content.getProduct(Util.checkLanguage(sharedPrefs))).get(mPos).getproductid();
                ArrayList<ProductObject.Product> catList = mProductObject.getCatList(catId);
                // The adapter mode matches the layout manager chosen in onActivityCreated; the
                // host activity must implement ChangeFragmentCallBack or this cast throws.
                if (layout.equals("default")) {
                    mAdapter = new ProductViewAdapter("gridview", mPos, catId, catList, getActivity(),sharedPrefs, (ChangeFragmentCallBack) getActivity(), apptheme, APPLabel, appId, apiUrl, fragmentTitle);
                }else {
                    mAdapter = new ProductViewAdapter("feedviewX", mPos, catId, catList, getActivity(),sharedPrefs, (ChangeFragmentCallBack) getActivity(), apptheme, APPLabel, appId, apiUrl, fragmentTitle);
                }
                
                mRecyclerView.setAdapter(mAdapter);
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onActivityCreated.
        outState.putInt("mPos", mPos);
        outState.putString("fragmentTitle", fragmentTitle);
        outState.putString("content", content);
        outState.putString("layout", layout);
    }
}
