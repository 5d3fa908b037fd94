/*
 * Shows one location entry: a Google map with a pin, name and address lines, office hours and an
 * optional call button. setInfo must hand over the content before onActivityCreated, which on a
 * fresh start applies theme and labels, sets up the toolbar and calls firstCreate. firstCreate
 * reads the entry at mPos, fills and colours the views, sizes the map and asks for the map
 * asynchronously. onMapReady then places the pin at the coordinates firstCreate stored. When state
 * is restored, the fragment saves and reloads only mPos and the title, then leaves through a back
 * press instead of rebuilding the view.
 */
package com.dralevan.view.location;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dralevan.SecondStage.MainActivity;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.ToolbarFragment;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.ThemeObject;

import java.util.List;

import info.hoang8f.widget.FButton;

public class LocationItemView extends ToolbarFragment implements OnMapReadyCallback {

    /**
     * Root view inflated in onCreateView; firstCreate and the toolbar setup look up views in it
     * later.
     */
    private View v;
    /**
     * Shadow view drawn with the call button and shown or hidden together with it.
     */
    private View bs;
    private FButton Button1;
    private TextView mTextView1, mTextView2, mTextView3, mTextView4, mTextViewOH;
    private String shopAddress1, shopAddress2, shopName;
    private LabelObject APPLabel;
    private ThemeObject apptheme;
    private ContentObject.content mContent;
    private GoogleMap map;
    /**
     * icon is the decoded pin drawable; bhalfsize is the half-size copy used as the map marker.
     */
    private Bitmap icon, bhalfsize;
    /**
     * Coordinates parsed in firstCreate and read again when the map becomes ready.
     */
    private double latitude, longitude;
    private RelativeLayout rl;
    private MapFragment mapFragment;
    private SharedPreferences sharedPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.location_pin_y);
        // Inflated without a parent, so the layout's own root parameters are not resolved against
        // the container.
        v = inflater.inflate(R.layout.location_map, null, false);
        v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        rl = (RelativeLayout) v.findViewById(R.id.RelativeLayoutdark);
        mTextView1 = (TextView) v.findViewById(R.id.TitleText);
        mTextView2 = (TextView) v.findViewById(R.id.qRemainNum);
        mTextView3 = (TextView) v.findViewById(R.id.qUseNum);
        mTextView4 = (TextView) v.findViewById(R.id.qRemainText);
        mTextViewOH = (TextView) v.findViewById(R.id.textViewOH);
        bs = v.findViewById(R.id.buttonShadow);
        Button1 = (FButton) v.findViewById(R.id.moreButton);
        // The call button and its shadow start hidden; firstCreate shows them only when the entry
        // has a phone number.
        bs.setVisibility(View.GONE);
        Button1.setVisibility(View.GONE);
        Util.Log("LocationItem","end");
        return v;
    }

    /**
     * Fills the screen from the entry at mPos and starts the map. It needs mContent from setInfo,
     * plus apptheme and APPLabel, which onActivityCreated assigns before calling this.
     */
    private void firstCreate() {
        String shopTemp;
        String photnTemp;
        int loc = mPos;
        // Kept in the fields for sharefunction.
        shopName = mContent.getLocationItem(loc, ContentObject.addressname);
        shopAddress1 = mContent.getLocationItem(loc, ContentObject.address1);
        shopAddress2 = mContent.getLocationItem(loc, ContentObject.address2);
        // Double.parseDouble throws a NullPointerException on a null value and a
        // NumberFormatException on text that is not a number, so both coordinates must be numeric
        // strings.
        latitude = Double.parseDouble(mContent.getLocationItem(loc, ContentObject.map0));
        longitude = Double.parseDouble(mContent.getLocationItem(loc, ContentObject.map1));
        // The map is looked up first in the plain fragment manager, then through getMapFragment.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = getMapFragment();
            }
        // onMapReady is called later with the map, so the coordinates and the scaled pin must
        // already be in their fields when it runs.
        mapFragment.getMapAsync(this);
        // The map is 60% of the stored screen height, truncated: the 1280 default gives 768.
        v.findViewById(R.id.map).getLayoutParams().height = (int) ((sharedPrefs.getInt("screenHeight", 1280)) * 0.6);
        // Integer division halves each side, so a 97 by 97 pin becomes 48 by 48; filtering is off
        // for the scale.
        bhalfsize = Bitmap.createScaledBitmap(
                icon, icon.getWidth() / 2, icon.getHeight() / 2, false);
        rl.setBackgroundColor(apptheme.getColor("Location_Bg"));

        // TEXT 1 : Line 1 ; shopname
        shopTemp = mContent.getLocationItem(loc, ContentObject.addressname);
        // Each stored text is passed through APPLabel for the language from Util.checkLanguage
        // before it is shown.
        shopTemp = APPLabel.getLabel(Util.checkLanguage(sharedPrefs), shopTemp);
        mTextView1.setText(shopTemp);
        mTextView1.setTypeface(App.ContentFont);
        mTextView1.setTextColor(apptheme.getColor("Location_Opac_Font"));

        // TEXT 2 : Line 2 : Subline
        shopTemp = mContent.getLocationItem(loc, ContentObject.address1);
        shopTemp = APPLabel.getLabel(Util.checkLanguage(sharedPrefs), shopTemp);
        mTextView2.setText(shopTemp);
        mTextView2.setTypeface(App.ContentFont);
        mTextView2.setTextColor(apptheme.getColor("Location_Opac_Font"));

        // TEXT 3 : Line 3 : detail
        shopTemp = mContent.getLocationItem(loc, ContentObject.address2);
        shopTemp = APPLabel.getLabel(Util.checkLanguage(sharedPrefs), shopTemp);
        mTextView3.setText(shopTemp);
        mTextView3.setTypeface(App.ContentFont);
        mTextView3.setTextColor(apptheme.getColor("Location_Opac_Font"));

        // Text View : office hours label
        mTextViewOH.setTextColor(apptheme.getColor("Location_Opac_Font"));
        mTextViewOH.setBackgroundColor(apptheme.getColor("Header"));
        // The heading text is a label key resolved the same way as the entry texts.
        mTextViewOH.setText(APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@location_officehr"));

        // Text View : office hours content
        shopTemp = mContent.getLocationItem(loc, ContentObject.officeHour);
        shopTemp = APPLabel.getLabel(Util.checkLanguage(sharedPrefs), shopTemp);
        mTextView4.setText(shopTemp);
        mTextView4.setTextColor(apptheme.getColor("Font_main"));
        mTextView4.setTypeface(App.ContentFont);

        photnTemp = mContent.getLocationItem(loc, ContentObject.phoneNumber);
        Util.Log("photnTemp", photnTemp);
        // Only a null or empty number hides the call row; any other text, even blank spaces, shows
        // it.
        if (photnTemp == null || photnTemp.length() == 0 ) {
            bs.setVisibility(View.GONE);
            Button1.setVisibility(View.GONE);
        } else {
            bs.setVisibility(View.VISIBLE);
            Button1.setVisibility(View.VISIBLE);
            bs.setBackgroundColor(apptheme.getColor("Location_Bg"));
            // Call Button
            Button1.setText(APPLabel.getLabel(Util.checkLanguage(sharedPrefs), "@location_btn_call"));
            Button1.setTextColor(apptheme.getColor("Button_Pri_Font"));
            Button1.setButtonColor(apptheme.getColor("Button_Pri"));
            Button1.setShadowColor(apptheme.getColor("Button_Sdw"));
            Button1.setShadowEnabled(true);
            Button1.setShadowHeight(2);
            Button1.setCornerRadius(12);
            // OnSingleClickListener receives the tap through onSingleClick.
            Button1.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The number is read again at tap time for the current mPos, not taken from
                    // photnTemp.
                    Uri call = Uri.parse("tel:" + mContent.getLocationItem(mPos, ContentObject.phoneNumber));
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent surf = new Intent(Intent.ACTION_DIAL, call);
                    List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(surf, 0);
                    // The intent is started only if some installed activity can handle it; with
                    // none, the tap does nothing.
                    if (list.size() > 0) {
                        startActivity(surf);
                    }
                }
            });
        }
    }

    @SuppressLint("NewApi")
    private MapFragment getMapFragment() {
        FragmentManager fragmentManager;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fragmentManager = getFragmentManager();
        } else {
            fragmentManager = getChildFragmentManager();
        }
        return (MapFragment) fragmentManager.findFragmentById(R.id.map);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapFragment map = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        if (map != null) {
            getFragmentManager().beginTransaction().remove(map).commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On restore, the saved position and title are put back, and then the fragment is popped
        // with a back press instead of being rebuilt.
        if (savedInstanceState != null) {
            mPos = savedInstanceState.getInt("mPos");
            fragmentTitle = savedInstanceState.getString("fragmentTitle");
            getActivity().onBackPressed();
        }
        // Fresh start only: theme and labels must be set before firstCreate, which reads colours
        // and label texts from them.
        if (savedInstanceState == null) {
            apptheme = App.APPTHEME;
            APPLabel = App.APPLabel;
            setFragmentToolbar(v, apptheme, fragmentTitle);
            setTalkMenu(v, ((MainActivity) getActivity()));
            firstCreate();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mPos", mPos);
        outState.putString("fragmentTitle", fragmentTitle);

    }

    /**
     * Must be called before the fragment reaches onActivityCreated, since firstCreate reads from
     * mContent right away.
     */
    public void setInfo(ContentObject.content mc) {
        this.mContent = mc;
    }


    // callback when GoogleMap is ready
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // An anchor of 0.5, 0.5 centres the pin image on the coordinate instead of resting its
        // bottom edge there.
        map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bhalfsize))
                .anchor(0.5f, 0.5f)
                .position(new LatLng(latitude, longitude)));
        // The camera jumps to zoom 10 over the pin, then animates to zoom 15 over 500 ms, which
        // gives a short zoom-in effect.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));
        map.animateCamera(CameraUpdateFactory.zoomTo(15), 500, null);

    }

    /**
     * Relies on firstCreate having filled the name and address fields. The text has the name on
     * the first line, then address1 and address2 joined with no separator, so "Shop", "1 Main St"
     * and "Unit 2" give "Shop\n1 Main StUnit 2".
     */
    public void sharefunction(MainActivity ma) {
        String shareBody = shopName + "\n" + shopAddress1 + shopAddress2;
        Intent Shareintent = new Intent();
        Shareintent.setAction(Intent.ACTION_SEND);
        Shareintent.putExtra(Intent.EXTRA_TEXT, shareBody);
        Shareintent.setType("text/plain");
        // Started from the given activity as a plain-text ACTION_SEND.
        ma.startActivity(Shareintent);
    }
}
