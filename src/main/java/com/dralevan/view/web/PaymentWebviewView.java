/*
 * Hosts a payment page in a WebView and reacts when the flow reaches a completion or cancel URL.
 * onCreateView reads the link argument, configures the WebView and loads the link. The
 * WebViewClient drives the pull-to-refresh spinner and inspects each finished URL. On a URL
 * containing action=doExpressCheckoutPayment it removes an overlay view from the activity, then
 * either shows a custom dialog that finishes the activity with result 999 or finishes at once,
 * depending on the real app id. On action=cancel it removes the same overlay and shows a warning
 * dialog. A back key-up steps back through the page history through a handler message.
 */
package com.dralevan.view.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.view.fb.dialog.ReformabitCustomSimpleBodyDialog;

public class PaymentWebviewView extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in onCreateView and used by the page client, the key listener, the handler and
     * onRefresh, so none of them may run before onCreateView.
     */
    private WebView myWebView;
    private SwipeRefreshLayout mAbPullToRefreshView;
    private Handler handler;


    /**
     * Only the link is stored, and onCreateView reads it back by the same key.
     */
    public static PaymentWebviewView newInstance(String link) {
        PaymentWebviewView fragment = new PaymentWebviewView();
        Bundle args = new Bundle();
        args.putString("link", link);
        fragment.setArguments(args);
        return fragment;
    }

    private void webViewGoBack() {
        myWebView.goBack();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not kept in a field, so onRefresh reloads whatever page the WebView currently shows
        // rather than this starting link.
        String link = getArguments().getString("link");

        View v = inflater.inflate(R.layout.webviewpayment, container, false);

        mAbPullToRefreshView = (SwipeRefreshLayout) v.findViewById(R.id.mPullRefreshView);
        mAbPullToRefreshView.setOnRefreshListener(this);

        myWebView = (WebView) v.findViewById(R.id.webview);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (getActivity() != null) {
                }
            }
        });

        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        myWebView.getSettings().setDomStorageEnabled(true);
        // Clears memory and disk cache before loading, so the payment page is fetched again each
        // time the view is built.
        myWebView.clearCache(true);
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                mAbPullToRefreshView.setRefreshing(false);
                Util.Log("url", url);
                // The marker can match anywhere in the URL, query string included. It is tested
                // before the cancel marker, so a URL containing both is treated as a completion.
                if (url.contains("action=doExpressCheckoutPayment")) {
                    // content_frame3 is looked up in the activity's views, not in this fragment's
                    // view. When found, it is detached from its parent; when absent, nothing is
                    // removed.
                    View dialog = getActivity().findViewById(R.id.content_frame3);
                    if (dialog != null) ((ViewGroup) dialog.getParent()).removeView(dialog);

                    // Only an exact match on this app id shows the custom dialog; any other id
                    // finishes the activity straight away, with no result set here.
                    switch (Util.getRealAppID(getActivity())) {
                        case "com.zenbetix.sports.reformabit":
                            final ReformabitCustomSimpleBodyDialog mReformabitCustomSimpleBodyDialog = new ReformabitCustomSimpleBodyDialog(
                                    getActivity(), android.R.style.Theme_Black);

                            // Because the dialog cannot be cancelled, the positive button is the
                            // only way out of it.
                            mReformabitCustomSimpleBodyDialog.setCancelable(false);
                            mReformabitCustomSimpleBodyDialog.setCustomTitle("感謝購買課程!");
                            mReformabitCustomSimpleBodyDialog.setCustomBody(
                                    "感謝購買課程" +
                                            "感謝購買課程" +
                                            "感謝購買課程" +
                                            "感謝購買課程" +
                                            "感謝購買課程" +
                                            "感謝購買課程");
                            mReformabitCustomSimpleBodyDialog.setCustomPositiveButton("填寫健康問卷");
                            mReformabitCustomSimpleBodyDialog.setCustomPositiveButtonClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mReformabitCustomSimpleBodyDialog.cancel();
                                    // The result code is set before finish so that the activity
                                    // that started this one receives 999.
                                    getActivity().setResult(999);
                                    getActivity().finish();
                                }
                            });
                            mReformabitCustomSimpleBodyDialog.show();
                            break;
                        default:
                            getActivity().finish();
                            break;
                    }

                } else if (url.contains("action=cancel")) {
                    // On cancel the activity stays open. The overlay is removed and a warning
                    // dialog appears whose confirm button only dismisses it, leaving the WebView
                    // on the cancel page.
                    View mDialog = getActivity().findViewById(R.id.content_frame3);
                    if (mDialog != null) ((ViewGroup) mDialog.getParent()).removeView(mDialog);
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Payment_Status")
                            .setContentText("Payment Canceled")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }

                            })
                            .show();
                }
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
                // A true result means Util.webAction handled the URL and the WebView does not
                // navigate; false lets the WebView load it.
                return Util.webAction(url, view.getContext(), myWebView);
            }
        });

        // Only what == 1 is acted on; the key listener sends it on back key-up.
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
                // With an empty history the key is left unconsumed, so back goes to the activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
                    // A press sends a key-down and a key-up; both are taken, one page goes back.
                    if (event.getAction() == KeyEvent.ACTION_UP) handler.sendEmptyMessage(1);
                    result = true;
                }
                return result;
            }
        });
        // Unlike the order links in InsideWebView, the payment link is always loaded by plain GET
        // with no body.
        myWebView.loadUrl(link);

        return v;
    }

    @Override
    public void onRefresh() {

        // Without a network no page events follow, so the spinner the pull gesture started is
        // stopped here instead of by onPageFinished.
        if (Util.isNetAvailable(getActivity())) {
            myWebView.reload();
        } else {
            mAbPullToRefreshView.setRefreshing(false);
        }
    }
}
