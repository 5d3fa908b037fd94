/*
 * Shows one order's details: the product image (twice), its name, a tap-to-open description
 * dialog, a fixed terms dialog, and an order details page loaded into a WebView by an HTTP POST.
 * onCreateView looks up the views, and onActivityCreated then fills them, so it relies on that
 * order. The order comes from setInfo on a fresh start, or from the bundle written by
 * onSaveInstanceState after recreation. fragmentTitle, inherited from ToolbarFragment, is saved
 * and restored the same way and labels the toolbar.
 */
package com.dralevan.view.myInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.facebook.AccessToken;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.ToolbarFragment;
import com.dralevan.view.fb.dialog.ReformabitCustomSimpleBodyDialog;
import com.dralevan.view.fb.dialog.ReformabitCustomSimpleServiceBodyDialog;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.MyOrderObject;
import com.dralevan.vo.ThemeObject;

import org.apache.http.util.EncodingUtils;

public class MyMemberOrderView extends ToolbarFragment {

    /**
     * Kept so onActivityCreated can hand the inflated layout to setFragmentToolbar.
     */
    private View rootView;
    /**
     * Source of every displayed value; it must be non-null by the time onActivityCreated runs,
     * because it is read there without a check.
     */
    private MyOrderObject.MyOrder mMyOrder;

    private ImageView order_image;
    private ImageView order_thumb;
    private TextView order_name;
    private RelativeLayout detail_layout;
    private TextView terms_condition;
    private WebView webView;
    /**
     * Snapshots of the App globals, taken in onActivityCreated; only APPTHEME is passed on here,
     * to style the toolbar.
     */
    private String APPAPIURL;
    private String APPAPPID;
    private LabelObject APPLabel;
    private ThemeObject APPTHEME;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.reformabit_my_order_view, container, false);
        order_image = (ImageView) rootView.findViewById(R.id.order_image);
        order_thumb = (ImageView) rootView.findViewById(R.id.order_thumb);
        order_name = (TextView) rootView.findViewById(R.id.order_name);
        detail_layout = (RelativeLayout) rootView.findViewById(R.id.detail_layout);
        terms_condition = (TextView) rootView.findViewById(R.id.terms_and_condition_button);
        webView = (WebView) rootView.findViewById(R.id.webview);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the fragment is detached, all setup below is skipped and the views stay empty.
        if (getActivity()!=null){
            // A restored order and title replace whatever setInfo supplied; the keys match the
            // ones written in onSaveInstanceState.
            if (savedInstanceState != null) {
                mMyOrder = ((MyOrderObject.MyOrder) savedInstanceState.getSerializable("mMyOrder"));
                fragmentTitle = savedInstanceState.getString("fragmentTitle");
            }
            APPAPIURL = App.APPAPIURL;
            APPAPPID  = App.APPAPPID;
            APPLabel  = App.APPLabel;
            APPTHEME  = App.APPTHEME;

            // Runs after the restore so a recreated fragment shows its saved title.
            setFragmentToolbar(rootView,APPTHEME,fragmentTitle);


            // The loading drawable serves as both placeholder and error image; fit() waits until
            // the ImageView is measured and then resizes the image to its bounds before centerCrop
            // fills it.
            App.picasso
                    .load(mMyOrder.getProductImage())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading).fit().centerCrop()
                    .into(order_image);


            // The same image URL goes into the thumbnail view with identical scaling.
            App.picasso
                    .load(mMyOrder.getProductImage())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading).fit().centerCrop()
                    .into(order_thumb);

            order_name.setText(mMyOrder.getProductName());

            // The dialog is built fresh on every tap, so it always shows the current mMyOrder name
            // and description.
            detail_layout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    final ReformabitCustomSimpleBodyDialog mReformabitCustomSimpleBodyDialog = new ReformabitCustomSimpleBodyDialog(getActivity(), android.R.style.Theme_Black);
                    mReformabitCustomSimpleBodyDialog.setCancelable(true);
                    mReformabitCustomSimpleBodyDialog.setCustomTitle(mMyOrder.getProductName());
                    mReformabitCustomSimpleBodyDialog.setCustomBody(mMyOrder.getProductDesc());
                    mReformabitCustomSimpleBodyDialog.setCustomPositiveButton("確定");
                    // The dialog variable is final so this inner listener can capture it and close
                    // it.
                    mReformabitCustomSimpleBodyDialog.setCustomPositiveButtonClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mReformabitCustomSimpleBodyDialog.cancel();
                        }
                    });
                    mReformabitCustomSimpleBodyDialog.show();
                }
            });


            // Unlike the description dialog, the title and body here are fixed strings and do not
            // depend on the order.
            terms_condition.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    final ReformabitCustomSimpleServiceBodyDialog mReformabitCustomSimpleServiceBodyDialog = new ReformabitCustomSimpleServiceBodyDialog(getActivity(), android.R.style.Theme_Black);
                    mReformabitCustomSimpleServiceBodyDialog.setCancelable(true);
                    mReformabitCustomSimpleServiceBodyDialog.setCustomTitle("服務條款!");
                    mReformabitCustomSimpleServiceBodyDialog.setCustomBody("\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e\u670d\u52d9\u689d\u6b3e");
                    mReformabitCustomSimpleServiceBodyDialog.setCustomPositiveButton("確定");
                    mReformabitCustomSimpleServiceBodyDialog.setCustomPositiveButtonClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mReformabitCustomSimpleServiceBodyDialog.cancel();
                        }
                    });
                    mReformabitCustomSimpleServiceBodyDialog.show();
                }
            });

            // Stays empty when there is no current Facebook access token, and is then posted as an
            // empty value.
            String loginId = "";
            if (AccessToken.getCurrentAccessToken()!=null){
                loginId = AccessToken.getCurrentAccessToken().getUserId();
            }

            // Form-style body of key=value pairs joined by &, e.g. an order product id of 42 gives
            // "orderProductId=42&appId=YOUR_APP_ID&loginType=FB&loginId=" when no one is logged
            // in.
            String postData = "orderProductId=" + mMyOrder.getOrderProductId()
                    + "&appId=" + "YOUR_APP_ID"
                    + "&loginType=" + "FB"
                    + "&loginId=" + loginId;
            // postUrl sends the bytes as the POST body to the order details URL and renders the
            // response in the WebView.
            webView.postUrl(Util.OrderDetailsPage,  EncodingUtils.getBytes(postData, "BASE64"));

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are read back in onActivityCreated, so the order survives recreation without
        // another setInfo call.
        outState.putSerializable("mMyOrder",mMyOrder);
        outState.putString("fragmentTitle",fragmentTitle);
        super.onSaveInstanceState(outState);
    }

    /**
     * Must be called before the fragment's activity is created; otherwise onActivityCreated has no
     * order to display.
     */
    public void setInfo(MyOrderObject.MyOrder myOrder) {
        this.mMyOrder = myOrder;
    }

}
