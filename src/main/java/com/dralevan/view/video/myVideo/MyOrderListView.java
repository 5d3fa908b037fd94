/*
 * Shows the courses a signed-in member owns, or a Facebook login prompt and a recommended-product
 * list when there are none. Every lifecycle step branches on the same two stored preferences.
 * FB_Login equal to FB_HaveProfile with the member flag true means a member; FB_HaveProfile
 * without the flag means a profile that still has to register; any other FB_Login value means no
 * Facebook login yet. onCreate loads the preferences that onCreateView reads, and onCreateView
 * finds the views that onActivityCreated uses. Cached course lists go straight to setupView, which
 * either fills the RecyclerView or adds a ProductListView child fragment; a cache miss starts
 * MyOrderListDownloader with this fragment as its listener.
 */
package com.dralevan.view.video.myVideo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.dralevan.Adapter.video.MyOrderListAdapter;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.AsyncTask.MyOrderListDownloader;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.view.fb.GetEmailAndGoRegisteryAsyncTask;
import com.dralevan.view.product.reformabit.ProductListView;
import com.dralevan.vo.MyCourseObject;
import com.dralevan.vo.ThemeObject;

import java.util.ArrayList;
import java.util.Arrays;

public class MyOrderListView extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, DownloaderListener {
    private String TAG = getClass().getSimpleName();
    private View mView;
    /**
     * userAccessToken holds the Facebook user id from the current AccessToken rather than the
     * token itself, or an empty string when no token is current.
     */
    private String apiUrl, appId, userAccessToken;
    private ThemeObject apptheme;

    private SharedPreferences sharedPrefs;
    private LayoutInflater inflater;

    private RelativeLayout fb_login_layout;

    private GetEmailAndGoRegisteryAsyncTask mGetEmailAndGoRegisteryAsyncTask;

    private MyOrderListDownloader mMyOrderListDownloader;
    /**
     * This is the last list handed to setupView, and it stays null until setupView first runs.
     */
    private ArrayList<MyCourseObject> myCourseObjectList;
    private MyOrderListAdapter mMyOrderListAdapter;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mAbPullToRefreshView;

    private ProductListView product_fragment;

    /**
     * navPos stays -1 until setPosition is called, and it is saved and restored together with name
     * across instance state.
     */
    private int navPos = -1;

    private String name;

    private LoginButton loginButton;
    private CallbackManager callbackManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState stored; getInt falls back to 0 if the key is
            // absent.
            navPos = savedInstanceState.getInt("navPos");
            name = savedInstanceState.getString("name");
        }
        apiUrl = App.APPAPIURL;
        appId = App.APPAPPID;
        apptheme = App.APPTHEME;

        mAbPullToRefreshView.setColorSchemeColors(apptheme.getColor("Header"));
        // Reads the same preferences file that onCreate opened; the three branches below mirror
        // those in onCreateView, so each view touched here was already found there.
        sharedPrefs = getActivity().getSharedPreferences(getString(R.string.KEY) , Context.MODE_PRIVATE);

        //TODO:用戶已登入
        if(sharedPrefs.getString("FB_Login", "FB_NoToken").equals("FB_HaveProfile") &&
                sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false))
        {
            mAbPullToRefreshView.setColorSchemeColors(apptheme.getColor("Header"));
            //TODO:從storage本機儲存取得user擁有之課程
            if(App.mStorage.MyCourseObjectList != null){
                // setupView caches only non-empty lists, so a cache hit means this member's
                // courses were already fetched and no request is made.
                setupView(App.mStorage.MyCourseObjectList);
            }
            else
            {
                //TODO:從server取得user擁有之課程
                userAccessToken = AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getUserId() : "";
                // The downloader receives this fragment as its listener and the refresh view, and
                // the reference is kept so onDestroy can cancel it.
                mMyOrderListDownloader = new MyOrderListDownloader(getActivity(), this, mAbPullToRefreshView, userAccessToken);
                mMyOrderListDownloader.execute();
            }
        }
        //TODO:用戶未登入
        else if(sharedPrefs.getString("FB_Login", "FB_NoToken").equals("FB_HaveProfile") &&
                  ! sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false))
        {
            // A profile exists but the member flag is false, so the login area is revealed and a
            // click runs the register task with the current token.
            fb_login_layout.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mGetEmailAndGoRegisteryAsyncTask = new GetEmailAndGoRegisteryAsyncTask(getActivity(),
                            AccessToken.getCurrentAccessToken(), apptheme);
                    mGetEmailAndGoRegisteryAsyncTask.execute();
                }
            });
        }
        //TODO:User未登入app(未取得fb token)
        else
        {
            fb_login_layout.setVisibility(View.VISIBLE);
            // setFragment routes the Facebook login result to this fragment's onActivityResult,
            // which forwards it to callbackManager.
            loginButton.setFragment(this);
            loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));
            callbackManager = CallbackManager.Factory.create();
            // Callback registration
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    mGetEmailAndGoRegisteryAsyncTask = new GetEmailAndGoRegisteryAsyncTask(getActivity(),
                            loginResult.getAccessToken(), apptheme);
                    // After a fresh login, registration runs with the new token. FB_Login then
                    // becomes FB_HaveToken, which is still not FB_HaveProfile, so the checks here
                    // would send a recreated fragment down this same branch.
                    mGetEmailAndGoRegisteryAsyncTask.execute();
                    SharedPreferences.Editor userInfoEditor = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE).edit();
                    userInfoEditor.putString("FB_Login", "FB_HaveToken");
                    userInfoEditor.commit();
                }

                @Override
                public void onCancel() {
                    // Cancel and error both reset FB_Login to FB_NoToken and differ only in the
                    // toast text.
                    Toast.makeText(getActivity(), "Canceled", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor userInfoEditor = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE).edit();
                    userInfoEditor.putString("FB_Login", "FB_NoToken");
                    userInfoEditor.commit();
                }

                @Override
                public void onError(FacebookException exception) {
                    Toast.makeText(getActivity(), "Please Retry.", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor userInfoEditor = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE).edit();
                    userInfoEditor.putString("FB_Login", "FB_NoToken");
                    userInfoEditor.commit();
                }
            });
            // On this path in a fresh fragment nothing has set myCourseObjectList yet, so it is
            // null and setupView shows the recommended products.
            setupView(myCourseObjectList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // callbackManager exists only when onActivityCreated took the no-login branch, and other
        // results are left to super.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are loaded here because onCreateView runs next and branches on them
        // before onActivityCreated does.
        sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY) , Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //TODO:用戶已登入
        if(sharedPrefs.getString("FB_Login", "FB_NoToken").equals("FB_HaveProfile") &&
                sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false))
        {
            this.inflater = inflater;
            // All three branches inflate the same layout and start with the login area and the
            // list hidden; onActivityCreated and setupView decide what to reveal.
            mView = inflater.inflate(R.layout.m_general_webview_with_login, null);
            fb_login_layout = (RelativeLayout) mView.findViewById(R.id.fb_login_layout);
            loginButton = (LoginButton) mView.findViewById(R.id.login_button);
            fb_login_layout.setVisibility(View.GONE);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            mRecyclerView.setVisibility(View.GONE);
            // Only the member branch gives the RecyclerView a layout manager and dividers.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                    mRecyclerView.getContext(), linearLayoutManager.getOrientation());
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }
        //TODO:用戶未登入
        else if(sharedPrefs.getString("FB_Login", "FB_NoToken").equals("FB_HaveProfile") &&
                 ! sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false))
        {
            mView = inflater.inflate(R.layout.m_general_webview_with_login, null);
            fb_login_layout = (RelativeLayout) mView.findViewById(R.id.fb_login_layout);
            loginButton = (LoginButton) mView.findViewById(R.id.login_button);
            fb_login_layout.setVisibility(View.GONE);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            mRecyclerView.setVisibility(View.GONE);
        }
        //TODO:User未登入app(未取得fb token)
        else
        {
            mView = inflater.inflate(R.layout.m_general_webview_with_login, null);
            fb_login_layout = (RelativeLayout) mView.findViewById(R.id.fb_login_layout);
            loginButton = (LoginButton) mView.findViewById(R.id.login_button);
            fb_login_layout.setVisibility(View.GONE);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            mRecyclerView.setVisibility(View.GONE);
        }

        mAbPullToRefreshView = (SwipeRefreshLayout) mView.findViewById(R.id.mPullRefreshView);
        // This step is shared by all branches; because this fragment is the refresh listener, a
        // pull gesture lands in onRefresh.
        mAbPullToRefreshView.setOnRefreshListener(this);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each task is cancelled only if it was started, and which one exists depends on the
        // branch onActivityCreated took or on a login click.
        if(mGetEmailAndGoRegisteryAsyncTask!=null)
        {mGetEmailAndGoRegisteryAsyncTask.cancel(true);
        mGetEmailAndGoRegisteryAsyncTask = null;}

        if(mMyOrderListDownloader!=null)
        {mMyOrderListDownloader.cancel(true);
        mMyOrderListDownloader = null;}
    }

    @Override
    public void onRefresh()
    {
        // Offline or without a member login, no downloader starts, so the spinner is stopped here
        // directly.
        if(Util.isNetAvailable(getActivity()))
        {
            //TODO:用戶已登入
            if(sharedPrefs.getString("FB_Login", "FB_NoToken").equals("FB_HaveProfile") &&
                    sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false))
            {
                // Members always refetch here, bypassing the App.mStorage cache. The field is
                // overwritten, so onDestroy cancels only the most recent downloader.
                userAccessToken = AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getUserId() : "";
                mMyOrderListDownloader = new MyOrderListDownloader(getActivity(), this, mAbPullToRefreshView, userAccessToken);
                mMyOrderListDownloader.execute();
            }
            //TODO:用戶未登入
            else if(sharedPrefs.getString("FB_Login", "FB_NoToken").equals("FB_HaveProfile") &&
                    ! sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false))
            {
                //TODO:無動作
                mAbPullToRefreshView.setRefreshing(false);
            }
            else
            {
                mAbPullToRefreshView.setRefreshing(false);
            }
        }
        else
        {
            mAbPullToRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are read back in onActivityCreated.
        outState.putInt("navPos", navPos);
        outState.putString("name", name);
    }

    public void setInfo(String item) {
        this.name = item;
    }

    public void setPosition(int pos) {
        navPos = pos;
    }

    @Override
    public void setupView(Object response) {

        // This is an unchecked cast: response must be null or an ArrayList of MyCourseObject,
        // otherwise it throws ClassCastException.
        myCourseObjectList = (ArrayList<MyCourseObject>) response;

        //TODO:用戶無購買任何課程
        if(myCourseObjectList == null ||myCourseObjectList.size()==0)
        {
            Util.Log("bought course", "false");
            //TODO:沒有推薦課程(僅初始化一次即可)
            if (getChildFragmentManager().findFragmentById(R.id.product_fragment) == null) {
                ProductListView productListView = new ProductListView();
                // Position, title and content come from App's product-list settings, and the list
                // is shown in its linear layout.
                productListView.setPosition(App.getProductListView_position());
                productListView.setFragmentTitle(App.getProductListView_name());
                productListView.setInfo(App.getProductListView_content());
                productListView.setLayout(ProductListView.LINEARLAYOUT);
                getChildFragmentManager().beginTransaction().replace(R.id.product_fragment, productListView).commit();
            }
        }
        //TODO:用戶已購買課程
        else{
            //TODO:記錄在本機端以防反覆下載
            App.mStorage.MyCourseObjectList = myCourseObjectList;
            Util.Log("bought course", "true");

            //TODO:顯示課程清單
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            mRecyclerView.setVisibility(View.VISIBLE);
            //Recommend Course取得後View會被產生，故需移除顯示
            mView.findViewById(R.id.product_fragment).setVisibility(View.GONE);

            // The first non-empty result builds the adapter, and later results swap its list and
            // redraw. For example, a refresh returning 3 courses after 5 replaces the 5 rows with
            // 3 in the same adapter.
            if (mRecyclerView.getAdapter() == null) {
                mMyOrderListAdapter = new MyOrderListAdapter(getActivity(), myCourseObjectList, apptheme, appId);
                mRecyclerView.setAdapter(mMyOrderListAdapter);
            } else {
                mMyOrderListAdapter.setmMyCourseObjectList(myCourseObjectList);
                mMyOrderListAdapter.notifyDataSetChanged();
            }
        }
    }
}
