/*
 * Shows one product in a fragment: an image pager with dot indicators, the product name and, for
 * priced products, a price and a buy button. The product comes from setProductCatList using the
 * index set by setPosition, or from the saved state after recreation. onActivityCreated then
 * builds the whole screen from it. The buy button either opens PaymentActivity for a result or,
 * for one app id, first checks login flags in shared preferences. A result code of 999 from that
 * activity may clear the back stack before MainActivity switches screens.
 */
package com.dralevan.view.product;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.SecondStage.MainActivity;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.ToolbarFragment;
import com.dralevan.view.album.ImageViewPagerAdapter;
import com.dralevan.view.fb.FbLoginFragment;
import com.dralevan.view.fb.Register;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.ProductObject;
import com.dralevan.vo.ThemeObject;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;

/**
 * Listens for page changes on its own pager so the dot indicator follows the visible image.
 */
public class ProductItemView extends ToolbarFragment implements ViewPager.OnPageChangeListener {
    ArrayList<ProductObject.Product> productCatList;
    private SharedPreferences sharedPrefs;
    private View v;
    private ProductObject.Product product;
    private TextView productname,productContent;
    private FButton Button1;
    private View bs;
    private ThemeObject apptheme;
    private RelativeLayout pager_layer;
    private ViewGroup.LayoutParams params;
    private ViewPager intro_images;
    private String catId,apiUrl,appId;
    private LabelObject labelObject;
    private ImageViewPagerAdapter mAdapter;
    /**
     * Index into the list given to setProductCatList; it stays -1 until setPosition is called and
     * is kept across recreation.
     */
    private int mPos=-1;
    private ImageView[] dots;
    private int dotsCount;
    private LinearLayout pager_indicator;
    /**
     * Used both as the request code when starting PaymentActivity and as the only result code
     * onActivityResult acts on.
     */
    public static final int RESULT_OK = 999;
    private android.app.Fragment fragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment=this;
        super.onCreate(savedInstanceState);
        v = inflater.inflate(R.layout.product_item, null);
        productname=(TextView)v.findViewById(R.id.productName);
        Button1=(FButton)v.findViewById(R.id.buyButton);
        bs=v.findViewById(R.id.buttonShadow);
        // The button and its shadow stay hidden until onActivityCreated knows the product has a
        // price mode.
        Button1.setVisibility(View.GONE);
        bs.setVisibility(View.GONE);
        productContent=(TextView)v.findViewById(R.id.productContent);
        pager_layer=(RelativeLayout)v.findViewById(R.id.pager_layer);
        intro_images=(ViewPager)v.findViewById(R.id.pager_introduction);
        pager_indicator =(LinearLayout)v.findViewById(R.id.viewPagerCountDots);
        return v;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 999 gets past here; any other result, including a cancel (0),
        // leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            if(getFragmentManager().getBackStackEntryCount()>0) {
                String navigationName = getFragmentManager().getBackStackEntryAt(0).getName();
                // The stack is kept when the bottom entry's name is a substring of "Register";
                // e.g. an entry named "Register" keeps it, while "ProductListView" clears it.
                if (!Register.class.getSimpleName().contains(navigationName)) {
                    // popBackStack is asynchronous, so the count does not drop during the loop,
                    // and one pop is queued per entry present now.
                    for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                        getFragmentManager().popBackStack();
                    }
                }
            }
            ((MainActivity)getActivity()).changeFragment(7);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), 0);
        // After recreation the product comes from the bundle, because setProductCatList is not
        // called again.
        if(savedInstanceState!=null){
            product=savedInstanceState.getParcelable("product");
            fragmentTitle = savedInstanceState.getString("fragmentTitle");
            mPos=savedInstanceState.getInt("mPos");
        }
        // Without a product nothing is filled in, and the button and shadow stay hidden.
        if(product!=null) {
            apptheme = App.APPTHEME;
            apiUrl = App.APPAPIURL;
            appId = App.APPAPPID;
            labelObject= App.APPLabel;
            setFragmentToolbar(v, apptheme, fragmentTitle);
            setTalkMenu(v, (MainActivity) getActivity());
            // Sizes come from screen values stored in preferences, with fallbacks; e.g. with
            // nothing stored the height is (int)(0.42 × 1280) = 537 and the width 720.
            int params_height=(int)(0.42 * sharedPrefs.getInt("screenHeight", 1280));
            int params_width=sharedPrefs.getInt("screenWidth", 720);
            mAdapter = new ImageViewPagerAdapter(getActivity(),product,params_height,params_width);
            productname.setText(product.getProductName());
            productname.setTypeface(App.ContentFont);
            // The pager container gets the same size that the adapter received, so its images and
            // the container match.
            params = pager_layer.getLayoutParams();
            params.height=params_height;
            params.width = params_width;
            pager_layer.setLayoutParams(params);
            //setup view
            if(product.getMode()==ProductObject.Product.DISCOUNTED_PRICE||product.getMode()==ProductObject.Product.ORIGINAL_PRICE) {
                productContent.setText(product.getcontent()+"\n\n\n\n");
                productContent.setTypeface(App.ContentFont);
                TextView sellingPrice = (TextView) v.findViewById(R.id.productsellingPrice);
                // A discounted product shows its selling price; an original-price product shows
                // the marked price, passed through Double.valueOf before formatting.
                if(product.getMode()==ProductObject.Product.DISCOUNTED_PRICE) {
                    sellingPrice.setText(Util.moneyExpress(product.getsellingPrice()));
                }else if(product.getMode()==ProductObject.Product.ORIGINAL_PRICE){
                    sellingPrice.setText(Util.moneyExpress(Double.valueOf(product.getmarkedPrice())));
                }
                bs.setBackgroundColor(Color.parseColor("#f2f2f2"));
                Button1.setText(product.getbuttonName());
                Button1.setTypeface(App.ContentFont);
                Button1.setTextColor(apptheme.getColor("Button_Pri_Font"));
                Button1.setButtonColor(apptheme.getColor("Button_Pri"));
                Button1.setShadowColor(apptheme.getColor("Button_Sdw"));
                Button1.setShadowEnabled(true);
                Button1.setShadowHeight(4);
                Button1.setCornerRadius(12);
                Button1.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The real app id picks the flow: one id adds a login gate, and every
                        // other id opens payment directly.
                        switch (Util.getRealAppID(getActivity())){
                            case "com.zenbetix.sports.reformabit":
                                // Payment opens only when the login preference equals
                                // "FB_HaveProfile" and the member flag is true; a missing login
                                // preference falls back to "FB_NoToken".
                                if(sharedPrefs.getString("FB_Login", "FB_NoToken").equals("FB_HaveProfile")&&sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false)){
                                    Intent intent = new Intent(getActivity(),PaymentActivity.class);
                                    Bundle b = new Bundle();
                                    //for Payment Activity to show the product information
                                    b.putParcelable("product", product);
                                    b.putParcelable("ThemeObject", apptheme);
                                    b.putParcelable("LabelObject", labelObject);
                                    b.putString("appId", appId);
                                    b.putString("apiUrl", apiUrl);
                                    intent.putExtras(b);
                                    // The result comes back to onActivityResult in this fragment
                                    // because the fragment, not the activity, starts it.
                                    startActivityForResult(intent, RESULT_OK);
                                }else if(sharedPrefs.getString("FB_Login", "FB_NoToken").equals("FB_HaveProfile")&&!sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false)){

                                }else{
                                    // When the login preference is not "FB_HaveProfile", a login
                                    // fragment is shown through the activity's callback instead of
                                    // payment.
                                    FbLoginFragment mFbLogin = new FbLoginFragment();
                                    mFbLogin.setInfo(0, apptheme, labelObject, apiUrl, appId, "");
                                    ChangeFragmentCallBack callback = (ChangeFragmentCallBack) getActivity();
                                    // getActivity() is null once the fragment is detached, and the
                                    // cast then yields null, so the check skips the switch.
                                    if(callback!=null){
                                        callback.changeFragment(true, mFbLogin,0);
                                    }
                                }
                                break;
                            default:
                                Intent intent = new Intent(getActivity(),PaymentActivity.class);
                                Bundle b = new Bundle();
                                //for Payment Activity to show the product information
                                b.putParcelable("product", product);
                                b.putParcelable("ThemeObject", apptheme);
                                b.putParcelable("LabelObject", labelObject);
                                b.putString("appId", appId);
                                b.putString("apiUrl", apiUrl);
                                intent.putExtras(b);
                                startActivityForResult(intent, RESULT_OK);
                                break;
                        }
                    }
                });
                Button1.setVisibility(View.VISIBLE);
                bs.setVisibility(View.VISIBLE);
            }else{
                // Any other mode hides the separator, the price row and the button.
                v.findViewById(R.id.seperator).setVisibility(View.GONE);
                v.findViewById(R.id.itemPrice).setVisibility(View.GONE);
                Button1.setVisibility(View.GONE);
                bs.setVisibility(View.GONE);
            }
            intro_images.setAdapter(mAdapter);
            intro_images.setCurrentItem(0);
            intro_images.setOnPageChangeListener(this);
            // A single image shows no dots; any other count builds one dot per page.
            if(mAdapter.getCount()!=1) {
                //indicator of slides (dots)
                setUiPageViewController();
            }else{
                pager_indicator.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Adds one unselected dot per adapter page to the indicator row, then marks the first dot,
     * because the pager starts at item 0.
     */
    private void setUiPageViewController() {

        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // Margins of 4 on both sides leave 8 between neighbouring dots.
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //Change dot to is onSelected
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void setPosition(int position) {
        // Must run before setProductCatList, which reads this index.
        this.mPos=position;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", mPos);
        // Saving the product itself lets the restore skip the list and the index.
        outState.putParcelable("product", product);
        outState.putString("fragmentTitle", fragmentTitle);
    }
    public void setCatId(String catId) {
        this.catId=catId;
    }
    public void setProductCatList(ArrayList<ProductObject.Product> productCatList) {
        // Throws if mPos is still -1 or outside the list, so setPosition must come first.
        this.product=productCatList.get(mPos);
    }
}
