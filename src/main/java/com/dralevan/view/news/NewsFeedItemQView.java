/*
 * Shows one offer post as a fragment with its picture, text, remaining and taken counts, and a
 * button whose label follows the coupon's state, and it runs a redeem-then-use flow against the
 * app's API. onCreateView hides the content views. onActivityCreated fills them from the item
 * given to setInfo and reveals them once Picasso finishes with the picture; a button click starts
 * redeemTask. redeemTask and useTask make their HTTP call on a worker thread and leave the outcome
 * in the shared task and status fields. setupView, handed a refreshed NewsObject, reads those
 * fields to update the button, open the code-entry dialog or show a toast, and the code dialog's
 * confirm alert starts useTask with the typed code.
 */
package com.dralevan.view.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.utility.loading.LoadingDot;
import com.dralevan.view.Base.ToolbarFragment;
import com.dralevan.view.web.InsideWebView;
import com.dralevan.vo.CouponObject;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.NewsObject;
import com.dralevan.vo.ThemeObject;
import com.squareup.picasso.Callback;

import info.hoang8f.widget.FButton;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * setInfo must run before onActivityCreated, which reads mNews and coupon at once unless saved
 * state restores them. setupView needs a task to have run first, because it reads loader and task,
 * which only the tasks set.
 */
public class NewsFeedItemQView extends ToolbarFragment implements DownloaderListener {

    private View v;
    private TextView feedText,qRemainText, qUseNum, qRemainNum, qUseText;
    private FButton get_redeem_use_Fbutton, moreButton;
    private ImageView feedImage, offerStatus;
    /**
     * Replaced by setupView with the entry at mPos of each refreshed NewsObject, so later reads
     * see the refreshed counts and expiry.
     */
    private NewsObject.news mNews;
    /**
     * appId and apiUrl are copied from App in onActivityCreated and fill the request URL
     * templates. url_redeem and url_use_offer hold the last URL built from them.
     */
    private String appId, apiUrl,url_redeem,url_use_offer;
    private ThemeObject mThemeObject;
    private LabelObject mLabelObject;
    private View bs, line;
    /**
     * Coupon states looked up by post id. The switches below handle the strings "null", "ACTIVE"
     * and "USED"; any other value leaves the button as it was. A null value would make a switch
     * throw NullPointerException.
     */
    private CouponObject coupon;
    /**
     * Both tasks are kept in fields so onDestroy can cancel a request still running.
     */
    private redeemTask redeemCouponTask;
    private useTask useCouponTask;
    private SharedPreferences sharedPrefs;
    /**
     * Confirm alert, built anew by redeemDialog each time the code dialog's redeem button is
     * pressed.
     */
    private AlertDialog alert;
    private AlertDialog.Builder builder;
    /**
     * status carries a request's outcome from the worker thread to the UI thread. A button click
     * sets "active", and redeemTask may change it to "redeemed", "ready to use" or "used". The
     * confirm alert sets "ready to use" before useTask, which sets "used" on success, and a failed
     * request sets null. task names the last task run, "redeem" or "use", and picks setupView's
     * branch.
     */
    private String status,task;
    /**
     * Code-entry dialog, replaced each time it is built and dismissed by setupView once a use
     * succeeds.
     */
    private Dialog dialog;
    /**
     * Code field of the latest code-entry dialog. redeemDialog's OK handler reads it, so that
     * dialog must have been built first.
     */
    private EditText redeemCode;
    /**
     * Given by setInfo. Its RefreshNews is called from the tasks' worker threads after each
     * request that does not throw.
     */
    private UpdateCallback mUpdateCallback;
    /**
     * Each task's onPreExecute makes a fresh LoadingDot here. onPostExecute and setupView cancel
     * it if it is still showing.
     */
    private LoadingDot loader;
    private ChangeFragmentCallBack mChangeFragmentCallBack;

    //redeem button dialog
    private AlertDialog.Builder redeemDialog() {
        // The alert is only built here, not shown; callers create and show it. It is not
        // cancelable, so only its two buttons close it.
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_popup"))
                .setCancelable(false)
                .setPositiveButton(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_popup_ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Set before the request. If the server answers used=false, status stays
                        // "ready to use", and setupView's use branch then shows "Use Fail".
                        status = "ready to use";

                        // Placeholders are swapped by plain text replacement, and the code is
                        // inserted as typed. For example, code ABC12 for post 57 ends the URL with
                        // postId=57&redeemCode=ABC12.
                        url_use_offer = apiUrl +"?action=useCoupon&appId=:app_id&uuid=:device_uuid&postId=:post_id&redeemCode=:redeem";
                        url_use_offer = url_use_offer.replace(":post_id", mNews.getid())
                                .replace(":device_uuid", Util.getAndroidID(getActivity()))
                                .replace(":app_id", appId)
                                .replace(":redeem", redeemCode.getText().toString());
                        useCouponTask = new useTask(url_use_offer);
                        // The two null arguments reach doInBackground but are never read; the URL
                        // comes through the constructor instead.
                        useCouponTask.execute((Void) null, (Void) null);
                    }
                }).setNegativeButton(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_popup_cancel"), new DialogInterface.OnClickListener() {
            // Cancel only closes this alert; the code dialog behind it stays open.
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return b;
    }

    /**
     * Adds the single share icon, passed to Util.resizeImage with factors 0.6 and 0.6, and sends
     * its taps to sharefunction. The title parameter is not read.
     */
    private void setFragmentMenu(final View view, final String title) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main_single_icon);
        toolbar.getMenu().findItem(R.id.talk).setIcon(Util.resizeImage(
                getActivity().getResources(),
                R.drawable.share,0.6f,0.6f));
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.talk) {

                            sharefunction();
                        }
                        // Every menu click is reported as handled, whatever its id.
                        return true;
                    }
                });

    }

    /**
     * Builds plain text from the message, the app_name string wrapped in << >>, and the link when
     * present, then starts an ACTION_SEND with it. A short message "Sale" with no link shares
     * "Sale", a line break and "<< " plus the app name plus " >>".
     */
    private void  sharefunction(){
        String title_string;

        // Messages of 40 or more characters are cut to their first 40 characters. A 50-character
        // message shares as 40 characters plus "...". Shorter messages are kept whole, with no
        // "...".
        if(mNews.getmessage().length()>=40){

            // Only a null link leaves the link part out. An empty link still adds the three line
            // breaks with nothing after them.
            if(mNews.getlink() != null){
                title_string = mNews.getmessage().substring(0,40) +"..." + "\n<< " +
                        getActivity().getResources().getString(R.string.app_name) +
                        " >>" + "\n\n\n" + mNews.getlink();
            }else{
                title_string = mNews.getmessage().substring(0,40) +"..." + "\n<< " +
                        getActivity().getResources().getString(R.string.app_name) +
                        " >>";
            }

        }else{

            if(mNews.getlink() != null){
                title_string = mNews.getmessage() + "\n<< "  +
                        getActivity().getResources().getString(R.string.app_name) +
                        " >>" + "\n\n\n" + mNews.getlink();
            }else{
                title_string = mNews.getmessage() + "\n<< " +
                        getActivity().getResources().getString(R.string.app_name) +
                        " >>";
            }
        }

        // The intent is started as is, without a chooser wrapped around it.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, title_string);
        share.setType("text/plain");
        getActivity().startActivity(share);
    }

    /**
     * Runs after onCreateView has set every view field, and each step below depends on those.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation, the item and coupon come from the bundle written by
        // onSaveInstanceState instead of from setInfo. The coupon is cast to HashMap, so this
        // works only while the saved CouponObject is a HashMap.
        if (savedInstanceState != null) {
            mPos                 = savedInstanceState.getInt("mPos");
            fragmentTitle        = savedInstanceState.getString("fragmentTitle");
            mNews                = (NewsObject.news) savedInstanceState.getSerializable("mNews");
            coupon               = new CouponObject((HashMap) savedInstanceState.getSerializable("coupon"));
            // Asks the activity to go back, yet the rest of this method still runs with the
            // restored fields.
            getActivity().onBackPressed();
        }

        // Globals read from App; mThemeObject and mLabelObject are dereferenced at once below, so
        // they must be set before this fragment is shown.
        appId = App.APPAPPID;
        apiUrl = App.APPAPIURL;
        mThemeObject = App.APPTHEME;
        mLabelObject = App.APPLabel;

        // Both calls work on the view v inflated in onCreateView.
        setFragmentToolbar(v, mThemeObject, fragmentTitle);
        setFragmentMenu(v, fragmentTitle);

        // The primary colours go first, so the secondary ones of an ended offer below stay.
        get_redeem_use_Fbutton.setTextColor(mThemeObject.getColor("Button_Pri_Font"));
        get_redeem_use_Fbutton.setButtonColor(mThemeObject.getColor("Button_Pri"));
        get_redeem_use_Fbutton.setShadowColor(mThemeObject.getColor("Button_Sdw"));

        // Only the exact string "false" counts as not expired; null or any other value takes the
        // expired branch.
        if("false".equals(mNews.getcoupon_is_expired())){
            switch(coupon.getstatus(mNews.getid())){
                case "null": // unused
                    // An unused coupon whose remaining count is the string "0" shows the ended
                    // label in secondary colours, and offerStatus gets no image here.
                    if("0".equals(mNews.getcoupon_remaining())){
                        get_redeem_use_Fbutton.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@offer_button_end"));
                        get_redeem_use_Fbutton.setTextColor(mThemeObject.getColor("Button_Sec_Font"));
                        get_redeem_use_Fbutton.setButtonColor(mThemeObject.getColor("Button_Sec"));
                        get_redeem_use_Fbutton.setShadowColor(mThemeObject.getColor("Button_Sdw"));

                    }else{
                        get_redeem_use_Fbutton.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@offer_button_ava"));
                        offerStatus.setImageResource(R.drawable.offer_ava);
                    }
                    break;
                case "ACTIVE": // redeemed
                    get_redeem_use_Fbutton.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@offer_button_redeem"));
                    offerStatus.setImageResource(R.drawable.offer_redeemnow);
                    break;
                case "USED": // used
                    get_redeem_use_Fbutton.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@offer_button_used"));
                    offerStatus.setImageResource(R.drawable.offer_used);
                    break;
            }
        }else{      // expired
            get_redeem_use_Fbutton.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@offer_button_end"));

            get_redeem_use_Fbutton.setTextColor(mThemeObject.getColor("Button_Sec_Font"));
            get_redeem_use_Fbutton.setButtonColor(mThemeObject.getColor("Button_Sec"));
            get_redeem_use_Fbutton.setShadowColor(mThemeObject.getColor("Button_Sdw"));
        }

        // Counts are shown as the strings held by mNews, with no parsing. Three trailing line
        // breaks below the message add space after it.
        qRemainNum.setText(mNews.getcoupon_remaining());
        qUseNum.setText(mNews.getcoupon_used());
        feedText.setText(mNews.getmessage() + "\n\n\n");

        qRemainNum.setTextColor(mThemeObject.getColor("Offer_Left"));
        qUseNum.setTextColor(mThemeObject.getColor("Offer_Taken"));
        qRemainText.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@offer_left"));
        qUseText.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@offer_taken"));

        qRemainText.setTypeface(App.ContentFont);
        qUseText.setTypeface(App.ContentFont);
        feedText.setTypeface(App.ContentFont);

        feedText.setTextColor(mThemeObject.getColor("Font_main"));

        get_redeem_use_Fbutton.setShadowEnabled(true);
        get_redeem_use_Fbutton.setShadowHeight(4);
        get_redeem_use_Fbutton.setCornerRadius(12);

        // A click first marks status "active". If the server then answers redeemed=false, status
        // stays "active", and the toast is "Please retry", or "Coupon Expired" when the item is
        // expired.
        get_redeem_use_Fbutton.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void onSingleClick(View v) {

            status = "active";
            redeemCouponTask = new redeemTask();
            // The null arguments are unused; redeemTask takes everything it needs from fields.
            redeemCouponTask.execute((Void) null, (Void) null);
            }
        });

        // Without a button_url, the more button and its shadow stay INVISIBLE from onCreateView,
        // so they keep their layout space but show nothing.
        if(mNews.getbutton_url() != null) {
            bs.setBackgroundColor(mThemeObject.getColor("Location_Bg"));

            moreButton.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@news_btn_more"));
            moreButton.setTextColor(mThemeObject.getColor("Button_Pri_Font"));
            moreButton.setButtonColor(mThemeObject.getColor("Button_Pri"));
            moreButton.setShadowColor(mThemeObject.getColor("Button_Sdw"));
            moreButton.setShadowEnabled(true);
            moreButton.setShadowHeight(4);
            moreButton.setCornerRadius(12);
            moreButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Re-read from the activity on each tap. A null activity casts to null, which
                    // the check below catches, but an activity that does not implement the
                    // interface would throw ClassCastException.
                    mChangeFragmentCallBack = (ChangeFragmentCallBack) getActivity();
                    if (mChangeFragmentCallBack != null) {
                        InsideWebView iv = InsideWebView.newInstance(
                                mNews.getbutton_url(),
                                mThemeObject.getColor("Header_Font"),
                                mThemeObject.getColor("Header"));
                        mChangeFragmentCallBack.changeFragment(true, iv, 0);
                    }
                }
            });
            // Shown only after the colours, label and listener are all in place.
            moreButton.setVisibility(View.VISIBLE);
            bs.setVisibility(View.VISIBLE);
        }

        // The loading drawable is the placeholder and also stays on failure. Both callbacks reveal
        // the same views hidden in onCreateView, so the text and coupon controls appear only once
        // the picture attempt ends, whether it succeeds or fails.
        App.picasso
                .load(mNews.getfull_picture())
                .error(R.drawable.loading).placeholder(R.drawable.loading)
                .into(feedImage, new Callback() {

                    @Override
                    public void onError() {
                        feedText.setVisibility(View.VISIBLE);
                        offerStatus.setVisibility(View.VISIBLE);
                        get_redeem_use_Fbutton.setVisibility(View.VISIBLE);
                        qRemainText.setVisibility(View.VISIBLE);
                        qUseText.setVisibility(View.VISIBLE);
                        qRemainNum.setVisibility(View.VISIBLE);
                        qUseNum.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess() {
                        feedText.setVisibility(View.VISIBLE);
                        offerStatus.setVisibility(View.VISIBLE);
                        get_redeem_use_Fbutton.setVisibility(View.VISIBLE);
                        qRemainText.setVisibility(View.VISIBLE);
                        qUseText.setVisibility(View.VISIBLE);
                        qRemainNum.setVisibility(View.VISIBLE);
                        qUseNum.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Private preferences stored under the R.string.KEY name. They are passed to
         // Util.checkLanguage, whose result is the first argument of every label lookup here.
         sharedPrefs = getActivity().getSharedPreferences(
                getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.news_feed_item_q, container, false);
        // The white background is set in code, separately from the theme colours applied later.
        v.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.white));

        offerStatus = (ImageView) v.findViewById(R.id.offerStatus);

        get_redeem_use_Fbutton = (FButton)v.findViewById(R.id.get_redeem_use_Fbutton);

        feedImage = (ImageView) v.findViewById(R.id.feedImage);
        feedText = (TextView) v.findViewById(R.id.feedText);
        // LinkMovementMethod lets links inside the message text be tapped.
        feedText.setMovementMethod(LinkMovementMethod.getInstance());
        qRemainText = (TextView) v.findViewById(R.id.qRemainText);
        qUseText = (TextView) v.findViewById(R.id.qUseText);
        qRemainNum = (TextView) v.findViewById(R.id.qRemainNum);
        qUseNum = (TextView) v.findViewById(R.id.qUseNum);

        moreButton = (FButton) v.findViewById(R.id.moreButton);
        // INVISIBLE rather than GONE keeps the more button's space until onActivityCreated decides
        // whether to show it.
        moreButton.setVisibility(View.INVISIBLE);
        bs = v.findViewById(R.id.buttonShadow);
        bs.setVisibility(View.INVISIBLE);
        line = v.findViewById(R.id.line);

        // These stay GONE until a Picasso callback in onActivityCreated makes them visible
        // together with the picture.
        feedText.setVisibility(View.GONE);
        offerStatus.setVisibility(View.GONE);
        get_redeem_use_Fbutton.setVisibility(View.GONE);
        qRemainText.setVisibility(View.GONE);
        qUseText.setVisibility(View.GONE);
        qRemainNum.setVisibility(View.GONE);
        qUseNum.setVisibility(View.GONE);
        line.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a request in progress. AsyncTask then calls onCancelled
        // instead of onPostExecute, so a cancelled task's UI step does not run.
        if (redeemCouponTask != null) {
            redeemCouponTask.cancel(true);
            redeemCouponTask = null;
        }
        if (useCouponTask != null) {
            useCouponTask.cancel(true);
            useCouponTask = null;
        }
    }

    /**
     * Writes the keys that onActivityCreated reads back. mUpdateCallback and
     * mChangeFragmentCallBack are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", mPos);
        outState.putString("fragmentTitle", fragmentTitle);
        outState.putSerializable("mNews", mNews);
        outState.putSerializable("coupon", coupon);
    }

    /**
     * Must run before the fragment reaches onActivityCreated. The ChangeFragmentCallBack stored
     * here is replaced from the activity on the first tap of the more button.
     */
    public void setInfo(NewsObject.news news, CouponObject coupon, UpdateCallback mUpdateCallback, final ChangeFragmentCallBack mChangeFragmentCallBack) {
        this.mNews = news;
        this.coupon = coupon;
        this.mUpdateCallback = mUpdateCallback;
        this.mChangeFragmentCallBack = mChangeFragmentCallBack;
    }

    /**
     * Applies a refreshed result by taking the item at mPos and the coupon map from it. Then, by
     * the task and status the last task left, it updates the button, opens the code dialog or
     * shows a toast. The loader is cancelled before the null check, so a null object changes
     * nothing else.
     */
    public void setupView(final Object object) {
        if (loader.isShowing()) {
            loader.cancel();
        }
            final NewsObject mResult = (NewsObject) object;

            if (mResult != null) {
                // mPos must still point at this post in the refreshed list.
                mNews  = mResult.get(mPos);
                coupon = mResult.getCoupon();

                // In the redeem branch, the "redeemed" case is handled only here; redeemTask's
                // onPostExecute has no case for it.
                if(task.equals("redeem")){
                   if(status != null){
                    switch(status){
                        // Builds the same code dialog as redeemTask.onPostExecute, so a change to
                        // one needs the same change in the other.
                        case "ready to use":
                            //pop up
                            dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_redeem);

                            TextView t = (TextView) dialog.findViewById(R.id.dialogTitleText);
                            TextView sub = (TextView) dialog.findViewById(R.id.dialogSubTitleText);
                            TextView enterT = (TextView) dialog.findViewById(R.id.dialogEnterTextView);
                            TextView tnc = (TextView) dialog.findViewById(R.id.dialogText);
                            redeemCode = (EditText) dialog.findViewById(R.id.dialogEnterEditText);
                            FButton fb = (FButton) dialog.findViewById(R.id.dialogRedeemButton);
                            FButton fb1 = (FButton) dialog.findViewById(R.id.dialogCancelButton);

                            t.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_title"));
                            sub.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_subtitle"));
                            enterT.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_enter_code"));
                                                        // turn escaped "\n" from the json data into line breaks
                            tnc.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_tnc").replace("\\n","\n") + "\n\n");
                            fb.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_redeembtn"));
                            fb1.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_cancel"));

                            fb.setTextColor(mThemeObject.getColor("Button_Pri_Font"));
                            fb.setButtonColor(mThemeObject.getColor("Button_Pri"));
                            fb.setShadowColor(mThemeObject.getColor("Button_Sdw"));
                            fb.setShadowEnabled(true);
                            fb.setShadowHeight(2);
                            fb.setCornerRadius(12);

                            fb1.setTextColor(mThemeObject.getColor("Button_Sec_Font"));
                            fb1.setButtonColor(mThemeObject.getColor("Button_Sec"));
                            fb1.setShadowColor(mThemeObject.getColor("Button_Sdw"));
                            fb1.setShadowEnabled(true);
                            fb1.setShadowHeight(2);
                            fb1.setCornerRadius(12);


                            fb.setOnClickListener(new OnSingleClickListener(){
                                @Override
                                public void onSingleClick(View v) {

                                    // Each press makes a new confirm alert, and its OK reads
                                    // redeemCode from this dialog.
                                    builder = redeemDialog();
                                    alert = builder.create();
                                    alert.show();
                                }
                            });

                            fb1.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                            // Set after show(), once the dialog window exists, so the dialog fills
                            // the width while its height fits the content.
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            break;
                        case "redeemed":
                            // The refreshed mNews supplies the new counts after a successful
                            // redeem.
                            qRemainNum.setText(mNews.getcoupon_remaining());
                            qUseNum.setText(mNews.getcoupon_used());

                            get_redeem_use_Fbutton.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@offer_button_redeem"));
                            offerStatus.setImageResource(R.drawable.offer_redeemnow);

                            Toast.makeText(getActivity(), "Coupon Redeemed", Toast.LENGTH_LONG).show();
                            break;
                        case "active":
                            // Reached when the server did not confirm the redeem; the message
                            // depends on whether the refreshed item is now expired.
                            if ("true".equals(mNews.getcoupon_is_expired())){
                                Toast.makeText(getActivity(), "Coupon Expired", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getActivity(), "Please retry", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case "used":
                            Toast.makeText(getActivity(), "Offer Used", Toast.LENGTH_LONG).show();
                            break;
                    }
                   }
                  Util.Log("redeem end","redeem end");
               }else if(task.equals("use")){
                    if(status!=null){
                        try{
                        // Any status other than "used" counts as a failure, including "ready to
                        // use" left by the confirm alert when the server answers false.
                        if("used".equals(status)){
                                 get_redeem_use_Fbutton.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@offer_button_used"));
                                 offerStatus.setImageResource(R.drawable.offer_used);
                                 // Closes the code dialog this use was started from.
                                 dialog.dismiss();
                          }else{
                                 Toast.makeText(getActivity(), "Use Fail", Toast.LENGTH_LONG).show();
                             }
                         } catch (NumberFormatException e) {
                               e.printStackTrace();
                           }
                       }
                   }
           }
    }

    /**
     * Settles the redeem step on a worker thread from the coupon's current state, then acts on the
     * outcome on the UI thread. The status and task fields written here are read later by
     * onPostExecute and setupView.
     */
    private class redeemTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            task = "redeem";
            // Only an unused coupon ("null") leads to a request. "ACTIVE" and "USED" are settled
            // without any network call.
            switch(coupon.getstatus(mNews.getid())){
                case "null":
                    url_redeem = apiUrl + "?action=redeemCoupon&appId=:app_id&uuid=:device_uuid&postId=:post_id";
                    url_redeem = url_redeem.replace(":post_id", mNews.getid())
                            .replace(":device_uuid", Util.getAndroidID(getActivity()))
                            .replace(":app_id", appId);

                    try {
                        // Reads the reply's "redeemed" flag. A read or parse failure lands in the
                        // catch, which sets status to null, so no dialog or toast follows.
                        boolean redeem = JsonReader.main(url_redeem).getBoolean("redeemed");
                        if (redeem) {
                            status = "redeemed";
                        }
                        // Called whether redeemed is true or false, but skipped after an
                        // exception.
                        mUpdateCallback.RefreshNews(NewsFeedItemQView.this);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        status = null;
                    }
                    break;

                case "ACTIVE":
                    Util.Log("ACTIVE","ACTIVE");
                    // The coupon is already redeemed, so the next step is entering the code.
                    status = "ready to use";
                   break;
                case "USED":
                    Util.Log("USED","USED");
                    status = "used";
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null status from a failed request skips everything below, and "redeemed" matches
            // no case here.
            if (loader.isShowing()) {
                loader.cancel();
            }
            if(status != null){
                switch(status){
                    case "ready to use":
                        //pop up
                        dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_redeem);

                        TextView t = (TextView) dialog.findViewById(R.id.dialogTitleText);
                        TextView sub = (TextView) dialog.findViewById(R.id.dialogSubTitleText);
                        TextView enterT = (TextView) dialog.findViewById(R.id.dialogEnterTextView);
                        TextView tnc = (TextView) dialog.findViewById(R.id.dialogText);
                        redeemCode = (EditText) dialog.findViewById(R.id.dialogEnterEditText);
                        FButton fb = (FButton) dialog.findViewById(R.id.dialogRedeemButton);
                        FButton fb1 = (FButton) dialog.findViewById(R.id.dialogCancelButton);

                        t.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_title"));
                        sub.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_subtitle"));
                        enterT.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_enter_code"));
                                                   // turn escaped "\n" from the json data into line breaks
                        tnc.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_tnc").replace("\\n","\n") + "\n\n");
                        fb.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_redeembtn"));
                        fb1.setText(mLabelObject.getLabel(Util.checkLanguage(sharedPrefs),"@redeempage_cancel"));

                        fb.setTextColor(mThemeObject.getColor("Button_Pri_Font"));
                        fb.setButtonColor(mThemeObject.getColor("Button_Pri"));
                        fb.setShadowColor(mThemeObject.getColor("Button_Sdw"));
                        fb.setShadowEnabled(true);
                        fb.setShadowHeight(2);
                        fb.setCornerRadius(12);

                        fb1.setTextColor(mThemeObject.getColor("Button_Sec_Font"));
                        fb1.setButtonColor(mThemeObject.getColor("Button_Sec"));
                        fb1.setShadowColor(mThemeObject.getColor("Button_Sdw"));
                        fb1.setShadowEnabled(true);
                        fb1.setShadowHeight(2);
                        fb1.setCornerRadius(12);

                        fb.setOnClickListener(new OnSingleClickListener(){
                        @Override
                        public void onSingleClick(View v) {

                                builder = redeemDialog();
                                alert = builder.create();
                                alert.show();
                            }
                        });

                        fb1.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                    case "active":
                        if ("true".equals(mNews.getcoupon_is_expired())){
                            Toast.makeText(getActivity(), "Coupon Expired", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getActivity(), "Please retry", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "used":
                        Toast.makeText(getActivity(), "Offer Used", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new loader is built on every run, so the loader field points at the most recently
            // started task's loader.
            loader = new LoadingDot(getActivity(), "webview", mThemeObject);
            if (!loader.isShowing()) {
                loader.show();
            }
        }

    }

    //to use offer
    class useTask extends AsyncTask<Void, Void, Void> {
        /**
         * The full use URL built by the confirm alert, with the code already in it.
         */
        final String url_use_offer;

        public useTask(String url){
        url_use_offer = url;
        }

        protected Void doInBackground(Void... params) {
            // Set first, so a later setupView takes its use branch.
            task = "use";
            try {
                // status changes only when "used" is true. A false reply leaves "ready to use"
                // from the alert.
                boolean use = JsonReader.main(url_use_offer).getBoolean("used");
                if (use) {
                    status = "used";
                }
                mUpdateCallback.RefreshNews(NewsFeedItemQView.this);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // After a failure, no refresh is requested and status is null, so a later
                // setupView shows nothing for this use.
                status = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Cancelled here and again in setupView, whichever runs first, so a failed request
            // leaves no loader up.
            if (loader.isShowing()) {
                loader.cancel();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Replaces the loader field, so setupView and onPostExecute both cancel this one.
            loader = new LoadingDot(getActivity(), "webview", mThemeObject);
            if (!loader.isShowing()) {
                loader.show();
            }

        }
    }
}
