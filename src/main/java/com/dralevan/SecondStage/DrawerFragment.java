/*
 * Builds a MaterialDrawer menu from the app's global navigation config and embeds it in this
 * fragment's own layout instead of attaching it to the activity. onCreateView must run first,
 * since it sets the shared preferences and the four per-position lists that onActivityCreated
 * fills alongside the drawer items. Those lists, with the global App config, feed a
 * MainViewPagerAdapter. A drawer click turns the item's identifier into a fragment through that
 * adapter and hands it to the activity's ChangeFragmentCallBack. onSaveInstanceState relies on the
 * drawer built in onActivityCreated.
 */
package com.dralevan.SecondStage;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.dralevan.utility.Util;
import com.dralevan.view.fb.Register;
import com.dralevan.view.web.InsideWebView;

import java.util.ArrayList;
import java.util.List;

public class DrawerFragment extends Fragment {
    private static final String KEY_TITLE = "title";
    private View view;
    private Drawer result;
    private ChangeFragmentCallBack mChangeFragmentCallBack;
    public MainViewPagerAdapter mAdapter;
    List<String> navActionListWithOrder;
    List<String> navViewListWithOrder;
    List<String> navContentListWithOrder;
    List<String> navNameListWithOrder;

    private SharedPreferences sharedPrefs;

    public DrawerFragment() {
    }

    /**
     * Stores the title in the arguments bundle under KEY_TITLE, so it survives fragment
     * recreation.
     */
    public static DrawerFragment newInstance(String title) {
        DrawerFragment fragment = new DrawerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sharedPrefs = this.getActivity().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);

        view = inflater.inflate(R.layout.fragment_simple_sample, container, false);
        // Fresh lists are made on every view creation, so onActivityCreated does not append to
        // entries from an earlier view.
        navActionListWithOrder=new ArrayList<>();
        navViewListWithOrder=new ArrayList<>();
        navContentListWithOrder=new ArrayList<>();
        navNameListWithOrder=new ArrayList<>();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DrawerBuilder mDrawer = new DrawerBuilder().withActivity(this.getActivity()).withTranslucentStatusBar(false)
                .withSliderBackgroundColor(App.APPTHEME.getColor("Navi_Bg"));

        String high = App.APPTHEME.getStringColor("Header_Font");

        // header font colour with 50% alpha inserted after '#'
        int selectedColor = Color.parseColor(new StringBuilder(high).insert(1,"80").toString());

        Util.Log("LEFT_DRAWER_MODE", "body");


        // For the one listed app id no items are added, so the drawer is empty and the adapter
        // receives four empty lists.
        switch (Util.getRealAppID(getActivity())) {

            case "com.zenbetix.sports.reformabit":
                break;

            default:
                int i;

                // placeholders so list positions match navigation indices
                for(i = 0; i<4; i++){
                    navActionListWithOrder.add("");
                    navViewListWithOrder.add("");
                    navContentListWithOrder.add("");
                    navNameListWithOrder.add("");
                }

                // Each navigation entry from index 4 onward becomes a drawer item with identifier
                // i, and its data lands at list position i, so identifier and list index match.
                // For example, with getlength() of 7, items 4, 5 and 6 are added and each list
                // ends with 7 entries.
                for (i = 4; i < App.APPNAVIGATION.getlength(); i++) {
                    String icon = App.APPNAVIGATION.geticon(i);
                    String name = App.APPNAVIGATION.getname(i);

                    // The navigation icon key selects a Base64 image from the icon config, which
                    // is decoded into a bitmap for the item's icon.
                    String imageBase64 = App.APPICON.getimage(icon);

                    byte[] decodedString = Base64.decode(imageBase64, Base64.DEFAULT);

                    PrimaryDrawerItem item = new PrimaryDrawerItem().withName(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), name))
                            .withTypeface(App.ContentFont)
                            .withTextColor(App.APPTHEME.getColor("Font_Navi_List"))
                            .withSelectedTextColor(App.APPTHEME.getColor("Font_Navi_List"))
                            .withIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length)))
                            .withIconColor(App.APPTHEME.getColor("Font_Navi_List"))
                            .withSelectedIconColor(App.APPTHEME.getColor("Font_Navi_List"))
                            .withIconTintingEnabled(true).withSelectedColor(selectedColor).withIdentifier(i);

                    mDrawer.addDrawerItems(item);

                    String sid = App.APPNAVIGATION.getaction(i);
                    // action view的id
                    String action = App.APPACTION.gettype(sid);
                    String view = App.APPACTION.getview(sid);
                    String content = App.APPNAVIGATION.getcontent(i);
                    // The lists keep the raw navigation name, while the drawer label above went
                    // through the label lookup for the current language.
                    name = App.APPNAVIGATION.getname(i);

                    navActionListWithOrder.add(action);
                    navViewListWithOrder.add(view);
                    navContentListWithOrder.add(content);
                    navNameListWithOrder.add(name);
                }

                break;
        }


        // The adapter receives whatever callback setCallBack stored before this point, which may
        // be null.
        mAdapter = new MainViewPagerAdapter(mChangeFragmentCallBack, sharedPrefs, Util.getRealAppID(getActivity()), getFragmentManager(), navActionListWithOrder, navViewListWithOrder, navContentListWithOrder, navNameListWithOrder,
                App.APPTHEME, App.APPLabel, App.APPContent, App.APPNAVIGATION, App.APPLANGUAGE, App.APPACTION, App.APPADMINMODE, App.APPAPIURL, App.APPAPPID);

        Util.Log("LEFT_DRAWER_MODE", "onClick");
        mDrawer.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {

            @Override
            public boolean onItemClick(View view, int position, IDrawerItem item) {

                //check if the drawerItem is set.
                mChangeFragmentCallBack = ((ChangeFragmentCallBack) getActivity());
                if (item != null) {

                    // Identifier 999 opens a fixed web page in InsideWebView, themed with the
                    // header colours, as a new page.
                    if (item.getIdentifier() == 999) {
                        InsideWebView webViewFragment = InsideWebView.newInstance("https://www.vendor.example/hk/", App.APPTHEME.getColor("Header_Font"), App.APPTHEME.getColor("Header"));
                        if (mChangeFragmentCallBack != null) {
                            mChangeFragmentCallBack.changeFragment(true, webViewFragment,0);
                        }

                    } else {

                        //Change to the page according to fragment manager count
                        if (getFragmentManager().getBackStackEntryCount()>0) {

                            // Only the bottom entry of the back stack is checked. When Register's
                            // simple name contains that entry's name, the click returns without
                            // changing pages.
                            String page1=getFragmentManager().getBackStackEntryAt(0).getName();

                            Util.Log("fmfmfmfm", page1);

                            if (Register.class.getSimpleName().contains(page1))
                                return false;

                            // popBackStack only queues a pop, so the count read in the condition
                            // stays the same and one pop is queued per entry, clearing the stack.
                            for (int i = 0; i<getFragmentManager().getBackStackEntryCount(); i++){
                                getFragmentManager().popBackStack();
                            }
                        }

                        if (mChangeFragmentCallBack != null) {

                            // The identifier doubles as the index into the adapter's per-position
                            // lists built above.
                            mChangeFragmentCallBack.changeFragment(false, mAdapter.changeFragmentCore((int)item.getIdentifier()), (int)item.getIdentifier());
                        }
                    }
                }

                // Returning false in every case leaves the drawer library's default click handling
                // in place.
                return false;
            }
        });

        // Restores the drawer's saved state when the fragment is recreated.
        mDrawer.withSavedInstance(savedInstanceState);

        // buildView creates the drawer without attaching it to the activity, so its slider is
        // added to this fragment's rootView below. deselect clears any initial selection.
        this.result = mDrawer.buildView();
        this.result.deselect();

        ViewGroup rootView = (ViewGroup) view.findViewById(R.id.rootView);
        View slider = result.getSlider();
        rootView.addView(slider);
    }

    /**
     * result is set only in onActivityCreated, so saving state before that point would fail.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        super.onSaveInstanceState(this.result.saveInstanceState(outState));
    }

    /**
     * Must be called before onActivityCreated for the adapter to receive this callback. Later
     * clicks replace the field with the host activity.
     */
    public void setCallBack(ChangeFragmentCallBack changeFragmentCallBack) {

        mChangeFragmentCallBack = changeFragmentCallBack;

    }
}
