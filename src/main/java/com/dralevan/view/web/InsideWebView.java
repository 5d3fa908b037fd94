/*
 * Shows a web page inside a toolbar fragment with pull-to-refresh and back-key navigation through
 * the page history. The factory packs the link and two header values into arguments, and
 * onCreateView reads them back. It then builds the toolbar and configures the WebView, either
 * posting login data for order-detail links or loading the link directly. The WebViewClient drives
 * the refresh spinner from page start, finish and error events, and hands link clicks to
 * Util.webAction. A back key-up posts a message that the handler turns into one step back in the
 * history.
 */
package com.dralevan.view.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.ToolbarFragment;
import com.facebook.AccessToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InsideWebView extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set from the arguments in onCreateView and read there to choose between POST and GET
     * loading.
     */
    private String link = null;
    private WebView myWebView;
    private SwipeRefreshLayout mAbPullToRefreshView;
    private Handler handler;

    /**
     * onCreateView reads the arguments back by these same keys; header_font and header are only
     * forwarded to setFragmentToolbarWeb.
     */
    public static InsideWebView newInstance(String link, int header_font, int header) {
        InsideWebView fragment = new InsideWebView();
        Bundle args = new Bundle();
        args.putString("link", link);
        args.putInt("header_font", header_font);
        args.putInt("header", header);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the shared single-icon menu into the toolbar but hides its talk item, so no talk
     * action appears on web pages.
     */
    private void setFragmentMenu(View v) {
        final Toolbar tool = (Toolbar) v.findViewById(R.id.toolbar);
        tool.inflateMenu(R.menu.main_single_icon);
        MenuItem talk = tool.getMenu().findItem(R.id.talk);
        talk.setVisible(false);
    }

    private void webViewGoBack() {
        myWebView.goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        link = getArguments().getString("link");
        int header_font = getArguments().getInt("header_font");
        int header = getArguments().getInt("header");

        View v = inflater.inflate(R.layout.m_general_webview_with_refresh, container, false);

        setFragmentToolbarWeb(v, header_font, App.ContentFont, header);
        setFragmentMenu(v);

        mAbPullToRefreshView = (SwipeRefreshLayout) v.findViewById(R.id.mPullRefreshView);

        mAbPullToRefreshView.setOnRefreshListener(this);
        myWebView = (WebView) v.findViewById(R.id.webview);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The cache is cleared with disk files included before the first load, so each newly built
        // view fetches the page again.
        myWebView.clearCache(true);
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageStarted turns the spinner on, and this method and onReceivedError turn it
                // off, so it follows every load, including reloads from onRefresh.
                mAbPullToRefreshView.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mAbPullToRefreshView.setRefreshing(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mAbPullToRefreshView.setRefreshing(false);
                Toast.makeText(getActivity(), "Opss!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means Util.webAction took the URL and the WebView stays put;
                // false lets the WebView load it itself.
                return Util.webAction(url, view.getContext(), myWebView);
            }
        });

        // Only what == 1 is acted on, which is the message the key listener sends.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        webViewGoBack();
                        break;
                    default:
                        break;
                }
            }
        };

        myWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // With no history left, result stays false, so the key is not consumed and back
                // reaches the host as usual.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
                    // A press sends a key-down and a key-up; both are taken, one page goes back.
                    if (event.getAction() == KeyEvent.ACTION_UP) handler.sendEmptyMessage(1);
                    result = true;
                }
                return result;
            }
        });
        // Links containing orderProductDetails are sent by POST with a form body, and all others
        // by plain GET. For user id 123 the body is loginType=FB&loginId=123. With no current
        // token the id is empty, giving loginId= with no value.
        if (link.contains("orderProductDetails")) {
            Util.Log("post", "post");

            String postData = null;
            try {
                // The order page knows the member by the login the app holds, as MyMemberOrderView
                // posts it.
                String loginId = AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getUserId() : "";
                postData = "loginType=" + URLEncoder.encode("FB", "UTF-8")
                        + "&loginId=" + URLEncoder.encode(loginId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            myWebView.postUrl(link, postData.getBytes() );
        } else {
            myWebView.loadUrl(link);
        }

        return v;
    }

    @Override
    public void onRefresh() {

        // With no network the reload is skipped, so no page events will arrive, and the spinner
        // the pull gesture started must be stopped here.
        if (Util.isNetAvailable(getActivity())) {
            myWebView.reload();
        } else {
            mAbPullToRefreshView.setRefreshing(false);
        }
    }
}
