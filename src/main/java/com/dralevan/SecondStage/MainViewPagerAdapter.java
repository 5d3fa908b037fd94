/*
 * Supplies the main swipe pager with one page per navigation entry, built on request from four
 * lists (action type, view type, content, name) that are read at the same index. getCount takes
 * the page count from the action list, and getItem hands each position to changeFragmentCore. That
 * method picks a fragment class from the app id, the action type and the view type, then
 * configures it with the position and with the theme, label, navigation, action and admin-mode
 * values given to the constructor. The "More" action instead yields a drawer fragment, kept in
 * mDrawerFragment and wired to the change-fragment callback. Because the base is
 * FragmentStatePagerAdapter, pages off screen can be destroyed and built again, so a position may
 * pass through getItem more than once.
 */
package com.dralevan.SecondStage;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.dralevan.utility.Util;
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

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {
    private ThemeObject ProductListView_APPTHEME;
    private LabelObject ProductListView_APPLabel;
    private ContentObject.content ProductListView_content;
    private String ProductListView_apiUrl, ProductListView_appId;
    private int ProductListView_position;
    private String ProductListView_name;
    /**
     * Null until a "More" page is built, then replaced by the newest drawer each time that page is
     * built again, so it always points at the latest instance created here, not necessarily the
     * one on screen.
     */
    public DrawerFragment mDrawerFragment;
    private ArrayList<Fragment> mFragmentList;
    ThemeObject APPTHEME;
    private LabelObject APPLabel;
    private ContentObject APPContent;
    private NavigationObject APPNAVIGATION;
    private LanguageObject APPLANGUAGE;
    private ActionObject APPACTION;
    private int APPADMINMODE;
    String apiUrl, appId;
    /**
     * The four navigation lists must hold at least as many entries as navActionListWithOrder,
     * because getCount reads only that list while changeFragmentCore indexes all four at the same
     * position; a shorter list throws IndexOutOfBoundsException for the last pages.
     */
    private final List<String> navViewListWithOrder;
    private final List<String> navActionListWithOrder;
    private final List<String> navContentListWithOrder;
    private final List<String> navNameListWithOrder;
    private final FragmentManager fm;
    private ChangeFragmentCallBack mChangeFragmentCallBack;
    private SharedPreferences sharedPrefs;
    /**
     * Chooses which of the two view sets changeFragmentCore uses; it must not be null unless every
     * page is "More", because a switch on a null String throws NullPointerException.
     */
    String realAppId;
    private void setFragmentList(ArrayList<Fragment> list) {
        if (mFragmentList != null) {
            mFragmentList.clear();
        }
        mFragmentList = list;
        notifyDataSetChanged();
    }
    /**
     * Keeps the references exactly as passed, with no copies, so later changes a caller makes to
     * the lists show up in getCount and getItem, though the pager only rereads the count after
     * notifyDataSetChanged.
     */
    public MainViewPagerAdapter(ChangeFragmentCallBack mChangeFragmentCallBack, SharedPreferences sharedPrefs, String realAppId, FragmentManager fm, List<String> navActionListWithOrder, List<String> navViewListWithOrder, List<String> navContentListWithOrder, List<String> navNameListWithOrder, ThemeObject APPTHEME, LabelObject APPLabel, ContentObject APPContent, NavigationObject APPNAVIGATION, LanguageObject APPLANGUAGE, ActionObject APPACTION, int APPADMINMODE, String apiUrl, String appId) {
        // The base adapter needs the manager to attach, detach and save the state of the pages it
        // builds.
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

    @Override
    public int getCount() {
        // One page for each action entry; an empty list gives a pager with no pages.
        return navActionListWithOrder.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Called by the base adapter only when it has no saved page to restore at this position,
        // so logging here shows when pages are rebuilt.
        Util.Log("position", position+"");
        return changeFragmentCore(position);
    }
    /**
     * Picks the page by action type, then by view type within it, and configures it with its page
     * position. If no case matches, including an action type with no case here, the result is an
     * empty page.
     */
    public Fragment changeFragmentCore(int position) {

        // Stays null when no case below matches, which the last line turns into a blank Fragment.
        Fragment fragment = null;
        // All four entries are read before any branching, so a short list fails even for a "More"
        // page; a null action entry throws at the equals call below.
        String actionType = navActionListWithOrder.get(position);
        String viewType = navViewListWithOrder.get(position);
        String content = navContentListWithOrder.get(position);
        String name = navNameListWithOrder.get(position);
        Util.Log("action_type", actionType);
        Util.Log("view_type", viewType);
        Util.Log("content", content);
        Util.Log("name", name);
        //check the action type
        if (actionType.equals("More")){
            // A new drawer is made on every call for this position, with the callback set before
            // it is returned, so the drawer can ask the host to change pages.
            mDrawerFragment = DrawerFragment.newInstance("More");
            mDrawerFragment.setCallBack(mChangeFragmentCallBack);
            fragment = mDrawerFragment;
        }else {
            // The default label sits with the generic builds and falls through to them, so any
            // realAppId other than the sports one gets this set of views. Only
            // "com.zenbetix.sports.reformabit" gets the second set.
            switch (realAppId) {
                // Because default shares a label block with the generic ids, any realAppId other
                // than the sports one falls into this set of views.
                default:
                case "com.appone.mobilebuilder.manager":
                case "com.zenbetix.demo.appbuilder":
                case "com.zenbetix.appbuilder.manager":
                    // This switch has no default, so an action type with no case here leaves
                    // fragment null.
                    switch (actionType) {
                        case "openCamera":
                            switch (viewType) {
                                case "cameraView":
                                    fragment = new TalkView();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "serverRequest":
                            switch (viewType) {
                                case "newsView":
                                    // Only the position and page name reach the news grid; setInfo
                                    // runs after the field is assigned, but nothing reads fragment
                                    // before the return, so the order does not matter.
                                    NewsFeedGridView newsFeedGridView = new NewsFeedGridView();
                                    fragment = newsFeedGridView;
                                    newsFeedGridView.setInfo(position,name);

                                    break;
                                case "albumView":
                                    AlbumListView albumListView = new AlbumListView();
                                    // The album list gets the theme and labels plus the server
                                    // address and app id, for example position 2 named "Gallery"
                                    // with the stored apiUrl and appId.
                                    albumListView.setInfo(position,APPTHEME,APPLabel, apiUrl, appId, name);
                                    fragment = albumListView;
                                    break;
                                case "videoView":
                                    VideoGridView videoGridView = new VideoGridView();
                                    fragment = videoGridView;
                                    videoGridView.setPosition(position);
                                    // The navigation action string at this position is passed to
                                    // APPACTION.getvalue, and that result, not the raw string, is
                                    // what the video grid receives along with theme, name and
                                    // server details.
                                    String paramText = APPNAVIGATION.getaction(position);
                                    videoGridView.setInfo(APPACTION.getvalue(paramText), APPTHEME, name, apiUrl, appId);
                                    break;
                                case "productView":
                                    ProductTabView productTabView = new ProductTabView();
                                    fragment = productTabView;
                                    // Only the position is given; the product tab gets no name,
                                    // theme or content from here.
                                    productTabView.setPosition(position);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "webView":
                            // Web pages take the navigation action string at this position as-is,
                            // plus the admin mode flag.
                            WebviewView webView = new WebviewView();
                            fragment = webView;
                            webView.setPosition(position);
                            // This local lives in the outer switch block; the one in the videoView
                            // case above is inside the nested switch block, which closes before
                            // this line, so the same name is allowed.
                            String paramText = APPNAVIGATION.getaction(position);
                            webView.setInfo(paramText, APPADMINMODE);
                            break;
                        case "appController":
                            switch (viewType) {
                                case "contactUsView":
                                    ContactUsListView contactUsListView = new ContactUsListView();
                                    fragment = contactUsListView;
                                    contactUsListView.setPosition(position);
                                    break;
                                case "locationView":
                                    LocationListView locationListView = new LocationListView();
                                    fragment = locationListView;
                                    locationListView.setPosition(position);
                                    locationListView.setInfo(name);
                                    break;
                                case "settingView":
                                    SettingPageView settingPageView = new SettingPageView();
                                    fragment = settingPageView;
                                    settingPageView.setPosition(position);

                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                    break;
                // Sports-app set: it adds grouped videos, my-video orders, staff, my-info and
                // account pages, and builds products through ProductListView instead of
                // ProductTabView.
                case "com.zenbetix.sports.reformabit"://SPORT APP
                    switch (actionType) {
                        case "openCamera":
                            switch (viewType) {
                                case "cameraView":
                                    fragment = new TalkView();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "serverRequest":
                            switch (viewType) {
                                case "newsView":
                                    NewsFeedGridView newsFeedGridView = new NewsFeedGridView();
                                    fragment = newsFeedGridView;
                                    newsFeedGridView.setInfo(position,name);
                                    break;
                                case "albumView":
                                    AlbumListView albumListView = new AlbumListView();
                                    albumListView.setInfo(position,APPTHEME,APPLabel, apiUrl, appId, name);
                                    fragment = albumListView;
                                    break;
                                case "groupedVideoView":
                                    VideoTabView videoTabView = new VideoTabView();
                                    fragment = videoTabView;
                                    videoTabView.setPosition(position);
                                    // Unlike the plain video grid, the grouped view reads the
                                    // navigation content entry, not the action entry, for its
                                    // setup string.
                                    String paramText = APPNAVIGATION.getcontent(position);
                                    videoTabView.setInfo(paramText);
                                    break;
                                case "videoView":
                                    VideoGridView videoGridView = new VideoGridView();
                                    fragment = videoGridView;
                                    videoGridView.setPosition(position);
                                    // Locals declared under case labels share the whole switch
                                    // block's scope, so this name must differ from paramText
                                    // declared in the groupedVideoView case.
                                    String paramText1 = APPNAVIGATION.getaction(position);
                                    videoGridView.setInfo(APPACTION.getvalue(paramText1), APPTHEME, name, apiUrl, appId);
                                    break;
                                case "productView":
                                    ProductListView productListView = new ProductListView();
                                    fragment = productListView;
                                    // This product list is given position 0 rather than the page
                                    // position, with its title set from the name and its data from
                                    // the content entry.
                                    productListView.setPosition(0);
                                    productListView.setFragmentTitle(name);
                                    productListView.setInfo(content);
                                    break;
                                case "myVideoView":
                                    MyOrderListView myOrderListView = new MyOrderListView();
                                    fragment = myOrderListView;
                                    myOrderListView.setPosition(position);
                                    myOrderListView.setInfo(name);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "webView":
                            WebviewView webView = new WebviewView();
                            fragment = webView;
                            webView.setPosition(position);
                            // Same setup as the generic web page; the distinct name keeps it apart
                            // from the other locals in this part of the switch.
                            String paramText2 = APPNAVIGATION.getaction(position);
                            webView.setInfo(paramText2, APPADMINMODE);
                            break;
                        case "appController":
                            switch (viewType) {
                                case "staffListView":
                                    StaffListView staffListView = new StaffListView();
                                    fragment = staffListView;
                                    // As with the sports product list, the staff list is given
                                    // position 0 and takes its title and data from the name and
                                    // content entries.
                                    staffListView.setPosition(0);
                                    staffListView.setFragmentTitle(name);
                                    staffListView.setInfo(content);
                                    break;
                                case "locationView":
                                    LocationListView locationListView = new LocationListView();
                                    fragment = locationListView;
                                    locationListView.setPosition(position);
                                    locationListView.setInfo(name);
                                    break;
                                case "contactUsView":
                                    ContactUsListView contactUsListView = new ContactUsListView();
                                    fragment = contactUsListView;
                                    contactUsListView.setPosition(position);
                                    break;
                                case "myInfoView":
                                    MyInfoView myInfoView = new MyInfoView();
                                    fragment = myInfoView;
                                    myInfoView.setPosition(position);
                                    break;
                                case "settingView":
                                    SettingPageView settingPageView = new SettingPageView();
                                    fragment = settingPageView;
                                    settingPageView.setPosition(position);

                                    break;

                                // All three account view types share one login fragment, and the
                                // view type is not passed to it, so the fragment cannot tell from
                                // these arguments which of the three entries opened it.
                                case "registerAccountView":
                                case "loginAccountView":
                                case "logoutAccountView":
                                    FbLoginFragment fbLoginFragment = new FbLoginFragment();

                                    fragment = fbLoginFragment;

                                    // The login page gets the same arguments as the album list:
                                    // position, theme, labels, server address, app id and name.
                                    fbLoginFragment.setInfo(position, APPTHEME, APPLabel, apiUrl, appId, name);
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
        // The pager is never given null; an unmatched entry becomes a blank Fragment, for example
        // action "serverRequest" with view "mapView" on the generic set.
        return fragment != null ? fragment : new Fragment();
    }

    public ThemeObject getProductListView_APPTHEME() {
        return ProductListView_APPTHEME;
    }

    public LabelObject getProductListView_APPLabel() {
        return ProductListView_APPLabel;
    }

    public ContentObject.content getProductListView_content() {
        return ProductListView_content;
    }

    public String getProductListView_apiUrl() {
        return ProductListView_apiUrl;
    }

    public int getProductListView_position() {
        return ProductListView_position;
    }

    public String getProductListView_appId() {
        return ProductListView_appId;
    }

    public String getProductListView_name() {
        return ProductListView_name;
    }
}
