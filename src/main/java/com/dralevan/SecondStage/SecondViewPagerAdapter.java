/*
 * Supplies the pages of a ViewPager by turning each position into a Fragment. Four parallel lists
 * of navigation strings (action, view, content and name) are read at the same index for each page.
 * getCount uses the action list's size, and getItem delegates to changeFragmentCore, which picks a
 * fragment class by the app id given at construction, then by the action, then by the view. The
 * theme, label, navigation, action, admin mode and URL values passed to the constructor are handed
 * on to the chosen fragment's setters, and a "More" action yields a drawer fragment wired to the
 * shared callback whatever the app id.
 */
package com.dralevan.SecondStage;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.support.v13.app.FragmentPagerAdapter;

import com.dralevan.view.Base.BaseFragment;
import com.dralevan.view.ContactUsListView;
import com.dralevan.view.SettingPageView;
import com.dralevan.view.album.AlbumListView;
import com.dralevan.view.fb.FbLoginFragment;
import com.dralevan.view.location.LocationListView;
import com.dralevan.view.myInfo.MyInfoView;
import com.dralevan.view.news.NewsFeedGridView;
import com.dralevan.view.product.ProductTabView;
import com.dralevan.view.product.reformabit.ProductListView;
import com.dralevan.view.staff.StaffListView;
import com.dralevan.view.talk.TalkView;
import com.dralevan.view.video.VideoGridView;
import com.dralevan.view.video.grouped.VideoTabView;
import com.dralevan.view.video.myVideo.MyOrderListView;
import com.dralevan.view.web.WebviewView;
import com.dralevan.vo.ActionObject;
import com.dralevan.vo.ContentObject;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.LanguageObject;
import com.dralevan.vo.NavigationObject;
import com.dralevan.vo.ThemeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * As a FragmentPagerAdapter subclass, getItem is called only for positions that have no fragment
 * in the FragmentManager yet. The parent keeps the returned fragments and detaches and reattaches
 * them afterwards, so each page is built once by changeFragmentCore and then reused as the user
 * swipes back and forth.
 */
public class SecondViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Replaced as a whole by setFragmentList; getItem does not read it, since pages come from
     * changeFragmentCore.
     */
    private ArrayList<Fragment> mFragmentList;
    /**
     * Handed to every drawer fragment built for a "More" entry.
     */
    private ChangeFragmentCallBack mChangeFragmentCallBack;
    private SharedPreferences sharedPrefs;
    /**
     * Selects the outer branch of changeFragmentCore. It must be non-null, because a switch on a
     * null String throws NullPointerException.
     */
    String realAppId;
    private final FragmentManager fm;
    /**
     * The four navigation lists are parallel: entry i of each describes page i. Each must hold at
     * least getCount() entries, because changeFragmentCore reads all four at the same index.
     */
    private final List<String> navActionListWithOrder;
    private final List<String> navViewListWithOrder;
    private final List<String> navContentListWithOrder;
    private final List<String> navNameListWithOrder;
    /**
     * Public and overwritten each time a "More" page is built, so it refers to the most recently
     * created drawer.
     */
    public DrawerFragment mDrawerFragment;
    ThemeObject APPTHEME;
    private LabelObject APPLabel;
    private ContentObject APPContent;
    private NavigationObject APPNAVIGATION;
    private LanguageObject APPLANGUAGE;
    private ActionObject APPACTION;
    /**
     * Passed with the navigation action to every web view page.
     */
    private int APPADMINMODE;
    /**
     * apiUrl and appId are passed on to album, video-grid and login pages.
     */
    String apiUrl;
    String appId;

    /**
     * These ProductListView_ fields are read only by the getters at the end of the class.
     */
    private String ProductListView_apiUrl;
    private String ProductListView_appId;
    private ContentObject.content ProductListView_content;
    private LabelObject ProductListView_APPLabel;
    private ThemeObject ProductListView_APPTHEME;
    private int ProductListView_position;
    private String ProductListView_name;

    /**
     * Stores every argument as given. The lists are assigned by reference, so later changes the
     * caller makes to them show up in getCount and changeFragmentCore.
     */
    public SecondViewPagerAdapter(ChangeFragmentCallBack mChangeFragmentCallBack, SharedPreferences sharedPrefs, String realAppId, FragmentManager fm, final List<String> navActionListWithOrder
            , final List<String> navViewListWithOrder, final List<String> navContentListWithOrder, final List<String> navNameListWithOrder, ThemeObject APPTHEME,
                                  LabelObject APPLabel, ContentObject APPContent, NavigationObject APPNAVIGATION, LanguageObject APPLANGUAGE,
                                  ActionObject APPACTION, int APPADMINMODE, String apiUrl, String appId) {
        // The same manager goes to the parent adapter, which uses it to find, attach and detach
        // the page fragments, and is also kept in fm.
        super(fm);
        this.mChangeFragmentCallBack = mChangeFragmentCallBack;
        this.sharedPrefs = sharedPrefs;
        this.realAppId = realAppId;
        this.fm = fm;
        this.navActionListWithOrder = navActionListWithOrder;
        this.navViewListWithOrder = navViewListWithOrder;
        this.navContentListWithOrder = navContentListWithOrder;
        this.navNameListWithOrder = navNameListWithOrder;
        this.APPTHEME = APPTHEME;
        this.APPLabel = APPLabel;
        this.APPContent = APPContent;
        this.APPNAVIGATION = APPNAVIGATION;
        this.APPLANGUAGE = APPLANGUAGE;
        this.APPACTION = APPACTION;
        this.APPADMINMODE = APPADMINMODE;
        this.apiUrl = apiUrl;
        this.appId = appId;
    }

    /**
     * Empties the previous list, if there is one, before taking the new one. It then calls
     * notifyDataSetChanged so the pager re-reads getCount.
     */
    private void setFragmentList(ArrayList<Fragment> fragments) {
        if (mFragmentList != null) {
            this.mFragmentList.clear();
        }
        mFragmentList = fragments;
        notifyDataSetChanged();
    }

    /**
     * Builds the fragment for page i from the navigation entry at i. Returns an empty page when the
     * action, or the view under it, matches no branch; for example, "openCamera" yields a TalkView
     * only for "cameraView".
     */
    public Fragment changeFragmentCore(int i) {
        // index stays -1 until a view-name switch sets it. Each branch numbers its views on its
        // own, so the same number can mean different pages; for example, 2 is the settings page
        // under appController but the video grid under serverRequest.
        Fragment fragment = null;
        int index = -1;
        // action.equals below throws NullPointerException if this entry is null. Any of these four
        // gets throws IndexOutOfBoundsException when i is past the end of its list.
        String action = navActionListWithOrder.get(i);
        String view = navViewListWithOrder.get(i);
        String content = navContentListWithOrder.get(i);
        String name = navNameListWithOrder.get(i);
        // Checked before the app id switch, so every app id builds the drawer for this action and
        // skips the branches below.
        if (action.equals("More")) {
            mDrawerFragment = DrawerFragment.newInstance("More");
            mDrawerFragment.setCallBack(mChangeFragmentCallBack);
            return mDrawerFragment;
        }
        // Each app id branch switches on action, and "appController" and "serverRequest" then
        // switch on view. An action that no branch lists, such as "share", leaves fragment null.
        switch (realAppId) {
            case "com.zenbetix.demo.appbuilder":
                // The first app id case. Its actions and views are the same as in the shared
                // branch below.
                switch (action) {
                    case "appController":
                        // The view name is mapped to an index first and the index to a fragment
                        // second. An unknown view leaves index at -1, so no case matches and this
                        // page is empty.
                        switch (view) {
                            case "contactUsView":
                                index = 0;
                                break;
                            case "locationView":
                                index = 1;
                                break;
                            case "settingView":
                                index = 2;
                                break;
                        }
                        switch (index) {
                            case 0:
                                ContactUsListView contactUsListView = new ContactUsListView();
                                contactUsListView.setPosition(i);
                                fragment = contactUsListView;
                                break;
                            case 1:
                                LocationListView locationListView = new LocationListView();
                                locationListView.setPosition(i);
                                locationListView.setInfo(name);
                                fragment = locationListView;
                                break;
                            case 2:
                                SettingPageView settingPageView = new SettingPageView();
                                settingPageView.setPosition(i);
                                fragment = settingPageView;
                                break;
                        }
                        break;
                    case "webView":
                        WebviewView webviewView = new WebviewView();
                        webviewView.setPosition(i);
                        // The web view receives the navigation object's action for this position
                        // together with the admin mode flag.
                        webviewView.setInfo(APPNAVIGATION.getaction(i),APPADMINMODE);
                        fragment = webviewView;
                        break;
                    case "serverRequest":
                        switch (view) {
                            case "newsView":
                                index = 0;
                                break;
                            case "albumView":
                                index = 1;
                                break;
                            case "videoView":
                                index = 2;
                                break;
                            case "productView":
                                index = 3;
                                break;

                        }
                        switch (index) {
                            case 0:
                                NewsFeedGridView newsFeedGridView = new NewsFeedGridView();
                                newsFeedGridView.setInfo(i, name);
                                fragment = newsFeedGridView;
                                break;
                            case 1:
                                AlbumListView albumListView = new AlbumListView();
                                albumListView.setInfo(i, APPTHEME, APPLabel, apiUrl, appId, name);
                                fragment = albumListView;
                                break;
                            case 2:
                                VideoGridView videoGridView = new VideoGridView();
                                videoGridView.setPosition(i);
                                // The navigation object's action at i is used as a key into the
                                // action object, and the value found there configures the video
                                // grid.
                                String key = APPNAVIGATION.getaction(i);
                                videoGridView.setInfo(APPACTION.getvalue(key), APPTHEME, name, apiUrl, appId);
                                fragment = videoGridView;
                                break;
                            case 3:
                                ProductTabView productTabView = new ProductTabView();
                                productTabView.setPosition(i);
                                fragment = productTabView;
                                break;
                        }
                        break;
                    case "openCamera":
                        switch (view) {
                            case "cameraView":
                                // TalkView gets no position or info here; only the view name
                                // selects it.
                                TalkView talkView = new TalkView();
                                fragment = talkView;
                                break;
                        }
                        break;
                }
                break;
            // The two listed ids and default share one branch, so any app id that no case names is
            // handled here. The case after default is still chosen by its exact string, because a
            // switch picks cases by value, not by the order they are written in.
            case "com.appone.mobilebuilder.manager":
            case "com.zenbetix.appbuilder.manager":
            default:
                switch (action) {
                    case "appController":
                        // Same mapping as the first app id branch: contactUsView is 0,
                        // locationView is 1, settingView is 2, and anything else stays -1 and
                        // gives an empty page.
                        switch (view) {
                            case "contactUsView":
                                index = 0;
                                break;
                            case "locationView":
                                index = 1;
                                break;
                            case "settingView":
                                index = 2;
                                break;
                        }
                        switch (index) {
                            case 0:
                                ContactUsListView contactUsListView = new ContactUsListView();
                                contactUsListView.setPosition(i);
                                fragment = contactUsListView;
                                break;
                            case 1:
                                LocationListView locationListView = new LocationListView();
                                locationListView.setPosition(i);
                                locationListView.setInfo(name);
                                fragment = locationListView;
                                break;
                            case 2:
                                SettingPageView settingPageView = new SettingPageView();
                                settingPageView.setPosition(i);
                                fragment = settingPageView;
                                break;
                        }
                        break;
                    case "webView":
                        WebviewView webviewView = new WebviewView();
                        webviewView.setPosition(i);
                        webviewView.setInfo(APPNAVIGATION.getaction(i),APPADMINMODE);
                        fragment = webviewView;
                        break;
                    case "serverRequest":
                        // Same mapping as the first branch; for example, an "albumView" entry at
                        // page 3 gives index 1 and an AlbumListView set up with position 3.
                        switch (view) {
                            case "newsView":
                                index = 0;
                                break;
                            case "albumView":
                                index = 1;
                                break;
                            case "videoView":
                                index = 2;
                                break;
                            case "productView":
                                index = 3;
                                break;

                        }
                        switch (index) {
                            case 0:
                                NewsFeedGridView newsFeedGridView = new NewsFeedGridView();
                                newsFeedGridView.setInfo(i, name);
                                fragment = newsFeedGridView;
                                break;
                            case 1:
                                AlbumListView albumListView = new AlbumListView();
                                albumListView.setInfo(i, APPTHEME, APPLabel, apiUrl, appId, name);
                                fragment = albumListView;
                                break;
                            case 2:
                                VideoGridView videoGridView = new VideoGridView();
                                videoGridView.setPosition(i);
                                String key = APPNAVIGATION.getaction(i);
                                videoGridView.setInfo(APPACTION.getvalue(key), APPTHEME, name, apiUrl, appId);
                                fragment = videoGridView;
                                break;
                            case 3:
                                ProductTabView productTabView = new ProductTabView();
                                productTabView.setPosition(i);
                                fragment = productTabView;
                                break;
                        }
                        break;
                    case "openCamera":
                        switch (view) {
                            case "cameraView":
                                TalkView talkView = new TalkView();
                                fragment = talkView;
                                break;
                        }
                        break;
                }
                break;
            // This branch adds my-info, staff and account views under appController and two extra
            // video views under serverRequest, which shifts the numbers. videoView is 4 here but 2
            // elsewhere, and productView (5) builds a ProductListView instead of a ProductTabView.
            case "com.zenbetix.sports.reformabit":
                switch (action) {
                    case "appController":
                        switch (view) {
                            case "contactUsView":
                                index = 0;
                                break;
                            case "locationView":
                                index = 1;
                                break;
                            case "myInfoView":
                                index = 2;
                                break;
                            case "staffListView":
                                index = 3;
                                break;
                            case "registerAccountView":
                                index = 4;
                                break;
                            case "loginAccountView":
                                index = 5;
                                break;
                            case "logoutAccountView":
                                index = 6;
                                break;
                            case "settingView":
                                index = 7;
                                break;
                        }
                        switch (index) {
                            case 0:
                                ContactUsListView contactUsListView = new ContactUsListView();
                                contactUsListView.setPosition(i);
                                fragment = contactUsListView;
                                break;
                            case 1:
                                LocationListView locationListView = new LocationListView();
                                locationListView.setPosition(i);
                                locationListView.setInfo(name);
                                fragment = locationListView;
                                break;
                            case 2:
                                MyInfoView myInfoView = new MyInfoView();
                                myInfoView.setPosition(i);
                                fragment = myInfoView;
                                break;
                            case 3:
                                StaffListView staffListView = new StaffListView();
                                // The position is set to 0 here, not to i. The title and info come
                                // from this page's name and content entries.
                                staffListView.setPosition(0);
                                staffListView.setFragmentTitle(name);
                                staffListView.setInfo(content);
                                fragment = staffListView;
                                break;
                            // Register, login and logout views all open the same login fragment.
                            // The view name is not passed to it, so these pages differ only by i
                            // and name.
                            case 4:
                            case 5:
                            case 6:
                                FbLoginFragment fbLoginFragment = new FbLoginFragment();
                                fbLoginFragment.setInfo(i, APPTHEME, APPLabel, apiUrl, appId, name);
                                fragment = fbLoginFragment;
                                break;
                            case 7:
                                // Last case in the switch, so it needs no break.
                                SettingPageView settingPageView = new SettingPageView();
                                settingPageView.setPosition(i);
                                fragment = settingPageView;
                        }
                        break;
                    case "webView":
                        WebviewView webviewView = new WebviewView();
                        webviewView.setPosition(i);
                        webviewView.setInfo(APPNAVIGATION.getaction(i),APPADMINMODE);
                        fragment = webviewView;
                        break;
                    case "serverRequest":
                        switch (view) {
                            case "newsView":
                                index = 0;
                                break;
                            case "albumView":
                                index = 1;
                                break;
                            case "groupedVideoView":
                                index = 2;
                                break;
                            case "myVideoView":
                                index = 3;
                                break;
                            case "videoView":
                                index = 4;
                                break;
                            case "productView":
                                index = 5;
                                break;

                        }
                        switch (index) {
                            case 0:
                                NewsFeedGridView newsFeedGridView = new NewsFeedGridView();
                                newsFeedGridView.setInfo(i, name);
                                fragment = newsFeedGridView;
                                break;
                            case 1:
                                AlbumListView albumListView = new AlbumListView();
                                albumListView.setInfo(i, APPTHEME, APPLabel, apiUrl, appId, name);
                                fragment = albumListView;
                                break;
                            case 2:
                                // The grouped video page takes the navigation object's content at
                                // i, not the string from the content list.
                                VideoTabView videoTabView = new VideoTabView();
                                videoTabView.setPosition(i);
                                videoTabView.setInfo(APPNAVIGATION.getcontent(i));
                                fragment = videoTabView;
                                break;
                            case 3:
                                // The order list is set up only with its position and the page
                                // name.
                                MyOrderListView myOrderListView = new MyOrderListView();
                                myOrderListView.setPosition(i);
                                myOrderListView.setInfo(name);
                                fragment = myOrderListView;
                                break;
                            case 4:
                                VideoGridView videoGridView = new VideoGridView();
                                videoGridView.setPosition(i);
                                String key = APPNAVIGATION.getaction(i);
                                videoGridView.setInfo(APPACTION.getvalue(key), APPTHEME, name, apiUrl, appId);
                                fragment = videoGridView;
                                break;
                            case 5:
                                ProductListView productListView = new ProductListView();
                                // As with the staff list, the position is 0 rather than i, and the
                                // title and content come from this page's name and content
                                // entries.
                                productListView.setPosition(0);
                                productListView.setFragmentTitle(name);
                                productListView.setInfo(content);
                                fragment = productListView;

                                break;
                        }
                        break;
                    case "openCamera":
                        switch (view) {
                            case "cameraView":
                                TalkView talkView = new TalkView();
                                fragment = talkView;
                                break;
                        }
                        break;
                }
                break;
        }
        // A page that no branch filled returns a plain Fragment, so the pager never receives null.
        // For example, action "openCamera" with view "mapView" reaches here with fragment still
        // null and shows an empty page.
        return fragment != null ? fragment : new Fragment();
    }

    @Override
    public int getCount() {
        // Only the action list's size is used. The view, content and name lists must be at least
        // as long, or changeFragmentCore fails for the last pages.
        return navActionListWithOrder.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on every call. Because the parent adapter reuses fragments it
        // already holds, this runs once per position unless the FragmentManager has lost that
        // page.
        return changeFragmentCore(position);
    }


    /**
     * Each ProductListView_ getter returns its field unchanged. The ProductListView page built in
     * changeFragmentCore takes its title and content from the navigation lists, not from these
     * fields.
     */
    public ThemeObject getProductListView_APPTHEME() {
        return ProductListView_APPTHEME;
    }

    public String getProductListView_apiUrl() {
        return ProductListView_apiUrl;

    }

    public String getProductListView_appId() {
        return ProductListView_appId;
    }

    public ContentObject.content getProductListView_content() {
        return ProductListView_content;
    }

    public LabelObject getProductListView_APPLabel() {
        return ProductListView_APPLabel;
    }

    /**
     * The position getter returns an int, so it gives 0 rather than null when the field has never
     * been set.
     */
    public int getProductListView_position() {
        return ProductListView_position;
    }

    public String getProductListView_name() {
        return ProductListView_name;
    }


}
