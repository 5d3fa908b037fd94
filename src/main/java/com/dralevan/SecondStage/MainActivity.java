/*
 * Hosts the app's main screen. onCreate reads the local app config and copies its theme, labels,
 * navigation, actions and icons into static App fields. It then builds either a side drawer or a
 * five-slot bottom tab bar over one CustomViewPager, whose pages come from four parallel per-page
 * lists. Drawer clicks, tab clicks, swipes and back presses all act on three things: the pager's
 * current item, the fragment back stack filled by changeFragment, and the position field. Each of
 * them calls invalidateOptionsMenu so onCreateOptionsMenu can redraw the talk action. A local
 * broadcast receiver, live between onStart and onStop, reloads chat history on notifications,
 * while TalkDialog, setupView and shareFunction show the chat and info dialogs.
 */
package com.dralevan.SecondStage;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.facebook.AccessToken;
import com.google.android.gms.maps.MapFragment;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.dralevan.APPAdapter.ReadConfigJSON;
import com.dralevan.APPAdapter.ReadConfigTask;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.utility.Storage;
import com.dralevan.utility.Util;
import com.dralevan.utility.firebase.MyFirebaseMessagingService;
import com.dralevan.utility.firebase.NotificationReceiver;
import com.dralevan.utility.loading.LoadingDot;
import com.dralevan.view.fb.Register;
import com.dralevan.view.talk.TalkView;
import com.dralevan.view.talk.TalkViewDialog;
import com.dralevan.view.web.InsideWebView;
import com.dralevan.view.web.WebviewView;
import com.dralevan.vo.NavigationObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the TabHost content factory, the fragment-change callback handed to the pager adapters,
 * and the swipe-out listener of the pager; it also carries setupView, which TalkDialog calls
 * directly when history is cached.
 */
public class MainActivity extends AppCompatActivity implements TabHost.TabContentFactory, DownloaderListener, ChangeFragmentCallBack, ChangePageCallBack, CustomViewPager.OnSwipeOutListener {
    public final String TAG = this.getClass().getSimpleName();
    private final boolean TAB_SCROLL_ENABLED = true;
    /**
     * Values compared with getappLayout() in onCreate, onPageSelected, onBackPressed and
     * onCreateOptionsMenu; in onCreate only "0" and "1" build a drawer or a tab bar.
     */
    private final String LEFT_DRAWER_MODE = "0", BOTTOM_TAB_MODE = "3", NEW_BOTTOM_TAB_MODE = "1", MIX_MODE = "2";
    private DrawerBuilder drawerBuilder;
    /**
     * One pager serves both layouts; its current item index is the navigation index used for
     * titles, drawer identifiers, tab indexes and the talk-page checks.
     */
    private CustomViewPager mViewPager;
    /**
     * Only the adapter matching the layout mode is created, and the casts of getAdapter() in the
     * click and page listeners assume that matching type.
     */
    private SecondViewPagerAdapter mSecondAdapter;
    private MainViewPagerAdapter mAdapter;
    /**
     * Keyed by the tab index as a string ("0" to "4"). The same string is the TabHost tag, so
     * onTabChanged maps a tag straight back to its Tab, and the LinkedHashMap keeps the insertion
     * order so tabs are added in index order.
     */
    private HashMap<String, Tab> mTabMap;
    /**
     * Found only in tab mode and null in drawer mode, which is why centerTabHorizontalScroll
     * checks it before posting and again when the posted code runs.
     */
    private HorizontalScrollView mHorizontalTabScrollView;
    private TabHost mTabHost;
    // talk
    public Bitmap talkIconBitmap;
    /**
     * Kept so onDestroy can cancel a running history load; each new load started by TalkDialog or
     * the receiver replaces the reference.
     */
    private TalkHistoryAsyncTask mTalkHistoryAsyncTask;
    // reformabit
    private int[] reformabitIconListBeforeLogin = {R.drawable.menu_news, R.drawable.menu_abouttutor, R.drawable.menu_aboutrf, R.drawable.menu_video, R.drawable.myvideo, R.drawable.menu_course, R.drawable.menu_login, R.drawable.ic_settings_black_48dp},
            reformabitIconListAfterLogin = {R.drawable.menu_news, R.drawable.menu_abouttutor, R.drawable.menu_aboutrf, R.drawable.menu_video, R.drawable.menu_myinfo, R.drawable.myvideo, R.drawable.menu_course, R.drawable.menu_questionnaire, R.drawable.menu_logout, R.drawable.ic_settings_black_48dp};
    // action bar
    private TextView mTitle;
    /**
     * Base64 icon data of the navigation entry whose action is openCamera with view cameraView. A
     * null value means the config has no talk entry, and onCreateOptionsMenu then hides the talk
     * item.
     */
    private String talkIcon = null;
    /**
     * Public so it is reachable outside the activity; onStop only unregisters it when non-null,
     * and it is null if onCreate fails before building it.
     */
    public BroadcastReceiver myReceiver;
    /**
     * Set to this activity at the start of onCreate and passed to both pager adapters, so pages
     * push screens through changeFragment here.
     */
    private ChangeFragmentCallBack mChangeFragmentCallBack;
    private final AccountHeader headerResult = null;
    /**
     * The built drawer. It stays null in tab mode, so every use outside the drawer's own listeners
     * is null-checked.
     */
    private Drawer result = null;
    /**
     * -1 when no entry is tracked. Otherwise it holds the navigation index last shown through
     * changeFragment(false, ...) or the selected pager page below 4. onCreateOptionsMenu compares
     * it with the talk index while the More page is current.
     */
    private int position = -1;
    // config
    private ReadConfigJSON mReadConfigJSON;
    /**
     * Created last in onCreate inside the DataComplete branch, so it stays null when the config is
     * incomplete or reading it throws.
     */
    public LoadingDot loader;
    /**
     * Opened under the name in R.string.KEY; read for language, stored screen size and login
     * flags, and written with APP_Have_Talk.
     */
    public SharedPreferences sharedPrefs;
    /**
     * Written by centerTabHorizontalScroll and read later by its posted Runnable. If two scrolls
     * are posted within 100 ms, both runnables scroll to the value written last.
     */
    private int mScrollToX;
    /**
     * Holds the Tab objects in index order. selectTab and onPageSelected read item i to recolour
     * TabWidget child i, so its order must match the order the tabs were added. It is only built
     * in tab mode.
     */
    private ArrayAdapter mArrayNavigationDrawerAdapter;

    /**
     * Scrolls the tab strip two tab widths past the selected tab's left edge in the direction of
     * travel. Example: a tab whose left edge is at 288 px and whose width is 144 px, moving from 1
     * to 2, gives 288 + 288 = 576; moving from 2 to 1 gives 0. HorizontalScrollView clamps
     * scrollTo into its scroll range, so negative targets land at the start.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void centerTabHorizontalScroll(int from, int to) {
        View selectedTab = mTabHost.getCurrentTabView();
        if (to > from) {
            // swipe right
            mScrollToX = selectedTab.getLeft() + (mTabHost.getCurrentTabView().getWidth()) * 2;
        } else {
            // swipe left
            mScrollToX = selectedTab.getLeft() - (mTabHost.getCurrentTabView().getWidth()) * 2;
        }
        if (mHorizontalTabScrollView != null) {
            // The scroll is posted with a 100 ms delay instead of being applied at once; the field
            // is checked again because the Runnable runs after this method has returned.
            mHorizontalTabScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mHorizontalTabScrollView != null) {
                        mHorizontalTabScrollView.scrollTo(mScrollToX, 0);
                    }
                }
            }, 100);
        }
    }

    /**
     * Returns the default display's width in pixels, using the Point-based getSize from API 13 on
     * and the older getWidth before it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private int getDisplayPxWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            return display.getWidth();
        } else {
            Point size = new Point();
            display.getSize(size);
            return size.x;
        }
    }

    /**
     * Brings the pager to the tab's index and restyles the strip. Index 0 is titled with the app
     * name and other tabs with their navigation label. setCurrentPage chooses smooth scrolling,
     * and setCurrentTab asks for the strip to be scrolled. It needs mTabHost and
     * mArrayNavigationDrawerAdapter, so only tab mode calls it.
     */
    private void selectTab(Tab tab, boolean setCurrentPage, boolean setCurrentTab) {
        if (tab.index == 0) {
            mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), mReadConfigJSON.getappName()));
        } else {
            mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), App.APPNAVIGATION.getname(tab.index)));
        }

        // Read before setCurrentItem so the scroll direction compares the old page with the new
        // one.
        int from = mViewPager.getCurrentItem();
        mViewPager.setCurrentItem(tab.index, setCurrentPage);

        if (setCurrentTab) {
            centerTabHorizontalScroll(from, tab.index);
        }

        // action bar
        invalidateOptionsMenu();

        // The selected tab gets the Header colour for its text and icon, and the others get
        // Font_Navi_Name. Each icon is recoloured from the stored Tab bitmap rather than from the
        // image currently shown. The drawer, if any, is synced without firing its click listener.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
            ImageView img = (ImageView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.icon);
            if (i == tab.index) {
                tv.setTextColor(App.APPTHEME.getColor("Header"));
                img.setImageBitmap(Util.changeBitmapColor(((Tab) mArrayNavigationDrawerAdapter.getItem(i)).drawable, Color.parseColor(App.APPTHEME.getStringColor("Header"))));
                if (result != null) {
                    result.setSelection(i, false);
                }
            } else {
                tv.setTextColor(App.APPTHEME.getColor("Font_Navi_Name"));
                img.setImageBitmap(Util.changeBitmapColor(((Tab) mArrayNavigationDrawerAdapter.getItem(i)).drawable, Color.parseColor(App.APPTHEME.getStringColor("Font_Navi_Name"))));
            }
        }

    }

    /**
     * One bottom tab: its pager index, display title and untinted icon. toString returns the
     * title, which is the text an ArrayAdapter of Tabs would display.
     */
    public class Tab {
        final int index;
        final String title;
        final Bitmap drawable;

        Tab(int index, String title, Bitmap drawable) {
            this.index = index;
            this.title = title;
            this.drawable = drawable;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Builds the chat-history adapter into App.mReformabitTalkHistoryAdapter only when a current
     * login access token exists; without one, whatever adapter is already stored is left
     * unchanged. Item width is 48% of the stored screen width, so the 720 px default gives (int)
     * 345.6 = 345. The reset flag is passed straight to the adapter.
     */
    public void ReformabitGetTalkHistoryAdapter(boolean reset) throws InterruptedException {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Util.Log("ReformabitGetTalkHistoryAdapter", "ReformabitGetTalkHistoryAdapter");
            String user_id = accessToken.getUserId();
            String access_token = accessToken.getToken();
            App.mReformabitTalkHistoryAdapter = new ReformabitTalkHistoryAdapter(this, App.APPAPIURL, App.APPAPPID, user_id, access_token, (int) (sharedPrefs.getInt("screenWidth", 720) * 0.48), reset);
        }
    }

    /**
     * Uses cached App.mTalkHistory to show the dialog at once through setupView. Otherwise it
     * starts a TalkHistoryAsyncTask keyed by the Android ID and App.name_temp, with this activity
     * passed as both of its first two arguments. The task is stored so onDestroy can cancel it.
     */
    public void TalkDialog() {
        if (App.mTalkHistory == null) {
            mTalkHistoryAsyncTask = new TalkHistoryAsyncTask(this, this, Util.getAndroidID(this), App.name_temp);
            mTalkHistoryAsyncTask.execute();
        } else {
            setupView(App.mTalkHistory);
        }
    }

    /**
     * Jumps the pager to num without animation; the title, drawer highlight and menu are then
     * updated by onPageSelected, not here.
     */
    @Override
    public void changeFragment(int num) {
        mViewPager.setCurrentItem(num, false);
    }

    /**
     * Pushes a fragment with fade animations onto the back stack, naming the entry after the
     * fragment's simple class name; back handling and the drawer and tab clicks read that name to
     * spot a Register screen. true targets fragment_container and ignores position. false targets
     * bottom_fragment_container, titles the screen after navigation entry position, and stores
     * that index for the menu.
     */
    @Override
    public void changeFragment(boolean addToBackStack, Fragment fragment, int position) {
        if (addToBackStack) {
            try {
                // Any fragment under R.id.map is removed first, in its own transaction, before the
                // new one replaces the container.
                MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                if (f != null)
                    getFragmentManager().beginTransaction().remove(f).commit();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.replace(R.id.fragment_container, fragment);
                ft.addToBackStack(fragment.getClass().getSimpleName());
                ft.commit();
            } catch (IllegalStateException ise) {
                // commit throws IllegalStateException once the activity's state has been saved;
                // the push is then dropped and only a stack trace is printed.
                ise.printStackTrace();
            }
        } else {
            try {
                MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                if (f != null)
                    getFragmentManager().beginTransaction().remove(f).commit();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.replace(R.id.bottom_fragment_container, fragment);
                ft.addToBackStack(fragment.getClass().getSimpleName());
                mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), App.APPNAVIGATION.getname(position)));
                this.position = position;
                invalidateOptionsMenu();
                ft.commit();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }
    }

    /**
     * The TabHost only drives the indicator strip, and pages live in the ViewPager, so each tab
     * gets an empty placeholder view.
     */
    @Override
    public View createTabContent(String tag) {
        return new View(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        Log.i(TAG, "onAttachFragment");
        super.onAttachFragment(fragment);
    }

    /**
     * Checks run in this order. An open drawer is closed first. An empty back stack asks to
     * confirm exiting. Otherwise the pushed screen is popped, unless the first back-stack entry's
     * name is contained in Register's simple name, in which case back does nothing.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            if (fm.getBackStackEntryCount() == 0) {
                Util.Log("onBackPressed", "fm.getBackStackEntryCount() == 0");
                final SweetAlertDialog ExitApp = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                ExitApp.setTitleText("Exit " + App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), mReadConfigJSON.getappName()) + "?").setConfirmText("Yes").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        ExitApp.cancel();
                        // Calls the superclass back handling directly, bypassing this override,
                        // which would only show the dialog again.
                        MainActivity.super.onBackPressed();
                    }
                }).showCancelButton(true).setCancelText("Cancel").show();
            } else {
                Util.Log("onBackPressed", "popBackStack");
                // Entry 0 is the oldest push. Since every entry is named after its fragment class,
                // this tests whether the stack began with a Register screen.
                String top = getFragmentManager().getBackStackEntryAt(0).getName();
                Util.Log("fmfmfmfm", top);
                if (Register.class.getSimpleName().contains(top)) {

                } else {
                    fm.popBackStack();
                    // Clearing position means onCreateOptionsMenu no longer treats an entry opened
                    // from More as being on screen.
                    position = -1;
                    invalidateOptionsMenu();
                    // Only tab mode restores the title here, from the pager page that is now
                    // visible again; drawer mode leaves the title unchanged.
                    switch (mReadConfigJSON.getappLayout()) {
                        case LEFT_DRAWER_MODE:
                            break;
                        case NEW_BOTTOM_TAB_MODE:
                            if (mViewPager.getCurrentItem() == 0) {
                                mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), mReadConfigJSON.getappName()));
                            } else {
                                // Page 4 is the More slot, which has no navigation label of its
                                // own.
                                if (mViewPager.getCurrentItem() == 4) {
                                    mTitle.setText("More");
                                } else {
                                    mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), App.APPNAVIGATION.getname(mViewPager.getCurrentItem())));
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Order matters. The config is read and copied into App statics before anything reads
     * App.APPTHEME, APPLabel or APPNAVIGATION. The talk entry is found before the toolbar and menu
     * are built. The navigation UI fills the four page lists before the pager adapter is built
     * from them. If the config is not DataComplete, no toolbar, pager adapter or loader is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared Storage is created once and kept in a static field; later activities in the
        // same process reuse it.
        if (App.mStorage == null)
            App.mStorage = new Storage();
        mChangeFragmentCallBack = this;
        sharedPrefs = getSharedPreferences(getString(R.string.KEY), MODE_PRIVATE);
        try {
            setContentView(R.layout.activity_sample);
            // The config JSON comes from local storage through ReadConfigTask, and the adminMode
            // value is taken from the launching intent's extras.
            mReadConfigJSON = new ReadConfigJSON(ReadConfigTask.ReadLocalAppConfig(this), this, getIntent().getExtras().getInt("adminMode"));
            App.APPTHEME = mReadConfigJSON.getTheme();
            App.APPLabel = mReadConfigJSON.getLabel();
            App.APPContent = mReadConfigJSON.getContent();
            App.APPNAVIGATION = mReadConfigJSON.getNavigation();
            App.APPACTION = mReadConfigJSON.getAction();
            App.APPICON = mReadConfigJSON.getIcon();
            App.APPAPIURL = mReadConfigJSON.getapiUrl();
            App.APPAPPID = mReadConfigJSON.getappId();
            App.APPNAME = mReadConfigJSON.getappName();
            App.APPLANGUAGE = mReadConfigJSON.getLanguage();
            App.APPADMINMODE = mReadConfigJSON.getadminMode();
            App.APPONEDOLLARAPP = mReadConfigJSON.promote;
            App.ContentFont = Util.changeFont(this, App.APPTHEME.getFont("Content_Font_Family"));

            // Opening the main screen clears the badge and every shown notification whenever
            // either counter reports pending notifications.
            if (MyFirebaseMessagingService.pendingNotificationsCount != 0 || NotificationReceiver.count != 0) {
                MyFirebaseMessagingService.removeBadge(getApplicationContext());
                MyFirebaseMessagingService.cancelAllNotification(this);
            }

            // Created here but registered only in onStart and unregistered in onStop. Each instance
            // registers and unregisters its own receiver.
            myReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Util.Log("Receive notification", "NORMAL");
                    // Only the MyFMService action is acted on, which is also the action onStart
                    // registers the receiver for.
                    if ("MyFMService".equals(intent.getAction())) {
                        switch (Util.getRealAppID(context)) {
                            case "com.zenbetix.demo.appbuilder":
                            case "com.zenbetix.appbuilder.manager":
                            case "com.appone.mobilebuilder.manager":
                                break;
                            case "com.zenbetix.sports.reformabit":
                                // The member chat refreshes its existing adapter. Other unlisted
                                // IDs rebuild history only if an adapter already exists. The
                                // manager IDs ignore the broadcast.
                                if (App.mReformabitTalkHistoryAdapter != null) {
                                    App.mReformabitTalkHistoryAdapter.refresh(App.mRefreshCallBack);
                                }
                                break;
                            default:
                                // This reload uses the constructor form that takes
                                // App.mRefreshCallBack and App.mDialogRefreshCallBack, unlike
                                // TalkDialog's, so open chat views can receive the new history.
                                if (App.mTalkHistoryAdapter != null) {
                                    mTalkHistoryAsyncTask = new TalkHistoryAsyncTask(MainActivity.this, Util.getAndroidID(MainActivity.this), App.name_temp, App.mRefreshCallBack, App.mDialogRefreshCallBack);
                                    mTalkHistoryAsyncTask.execute();
                                }
                                break;
                        }
                    }
                }
            };

            // Only the app ID in the first case builds its chat adapter at start-up; that call
            // declares InterruptedException, which the catch below handles by finishing.
            switch (Util.getRealAppID(this)) {
                case "com.zenbetix.sports.reformabit":
                    ReformabitGetTalkHistoryAdapter(false);
                    break;
                default:
                    break;
            }

            // Four parallel per-page lists: index k holds page k's action type, view, content key
            // and navigation name. Every branch below appends to all four together, so their
            // indexes stay aligned with drawer identifiers and tab indexes and with what the pager
            // adapters read.
            List<String> content_type = new ArrayList<String>();
            List<String> view_type = new ArrayList<String>();
            List<String> content = new ArrayList<String>();
            List<String> navi_name = new ArrayList<String>();
            if (mReadConfigJSON != null && mReadConfigJSON.DataComplete) {
                talkIcon = null;
                App.talkIcon_UniNum = -1;
                // Scans every navigation entry for the talk entry, the one with action type
                // openCamera and view cameraView. If several match, the last one wins, because
                // each match overwrites talkIcon, talkIcon_UniNum, talkLabel and name_temp.
                int navi_length = App.APPNAVIGATION.getlength();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // APP_Have_Talk is cleared first, so a config without a talk entry does not keep a
                // true value stored by an earlier run.
                editor.putBoolean("APP_Have_Talk", false);
                editor.commit();
                for (int n = 0; n < navi_length; n++) {
                    String image_clA = App.APPNAVIGATION.geticon(n);
                    String label_clA = App.APPNAVIGATION.getname(n);
                    String action_clA = App.APPNAVIGATION.getaction(n);
                    String type_clA = App.APPACTION.gettype(action_clA);
                    String view_clA = App.APPACTION.getview(action_clA);
                    if (type_clA.equals("openCamera") && view_clA.equals("cameraView")) {
                        talkIcon = App.APPICON.getimage(image_clA);
                        App.talkIcon_UniNum = n;
                        // The icon is base64 image data from the config, decoded and tinted with
                        // the Header_Font colour for use as the action bar item.
                        byte[] imageTemp = Base64.decode(talkIcon, Base64.DEFAULT);
                        talkIconBitmap = Util.changeBitmapColor(BitmapFactory.decodeByteArray(imageTemp, 0, imageTemp.length), Color.parseColor(App.APPTHEME.getStringColor("Header_Font")));
                        App.talkLabel = App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), label_clA);
                        if (App.talkIcon_UniNum != -1) {
                            // App.name_temp stores the raw navigation name, not the localised
                            // label, and is passed as a key when chat history is loaded.
                            App.name_temp = App.APPNAVIGATION.getname(App.talkIcon_UniNum);
                            editor = sharedPrefs.edit();
                            editor.putBoolean("APP_Have_Talk", true);
                            editor.commit();
                        }
                    }
                }

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
                setSupportActionBar(toolbar);
                mTitle.setTextColor(App.APPTHEME.getColor("Header_Font"));
                mTitle.setTypeface(App.ContentFont);
                // action bar
                switch (Util.getRealAppID(this)) {
                    // Every case sets the localised app name as the first title; later page
                    // changes replace it.
                    case "com.zenbetix.demo.appbuilder":
                    case "com.zenbetix.appbuilder.manager":
                        mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), mReadConfigJSON.getappName()));
                        break;
                    case "com.appone.mobilebuilder.manager":
                        mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), mReadConfigJSON.getappName()));
                        break;
                    default:
                        mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), mReadConfigJSON.getappName()));
                        break;
                }

                toolbar.setBackgroundColor(App.APPTHEME.getColor("Header"));
                // The toolbar's built-in title is hidden, and mTitle in the toolbar layout shows
                // every title instead.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                mViewPager = (CustomViewPager) this.findViewById(R.id.pager);
                mViewPager.setOnSwipeOutListener(this);
                Util.Log("App Layout", mReadConfigJSON.getappLayout() + "");
                switch (mReadConfigJSON.getappLayout()) {
                    case LEFT_DRAWER_MODE:
                        Util.Log("LEFT_DRAWER_MODE", "Start");

                        // Create the drawer
                        drawerBuilder = new DrawerBuilder()
                                .withActivity(this).withToolbar(toolbar).withTranslucentStatusBar(true).withDisplayBelowStatusBar(true).withDelayOnDrawerClose(150).withSliderBackgroundColor(App.APPTHEME.getColor("Navi_Bg"));

                        // The drawer is attached to the toolbar, drawn below a translucent status
                        // bar, closes with a 150 ms delay, and uses Navi_Bg as its background.
                        drawerBuilder.withOnDrawerListener(new Drawer.OnDrawerListener() {

                            @Override
                            public void onDrawerClosed(View drawerView) {
                            }

                            @Override
                            public void onDrawerOpened(View drawerView) {
                            }

                            @Override
                            public void onDrawerSlide(View drawerView, float slideOffset) {
                                // While the drawer slides open or shut, its highlight is resynced
                                // to the pager's current page, so swipes made while it was closed
                                // show up when it opens.
                                result.setSelection(mViewPager.getCurrentItem(), false);
                            }

                        });

                        // Selected-item background: "80" is inserted after the '#', turning an
                        // #RRGGBB theme colour into #80RRGGBB, the same colour at alpha 0x80,
                        // about half opaque. Example: #1A2B3C becomes #801A2B3C. This assumes the
                        // theme string has the #RRGGBB form.
                        int color = Color.parseColor(new StringBuilder(App.APPTHEME.getStringColor("Header_Font")).insert(1, "80").toString());
                        Util.Log("LEFT_DRAWER_MODE", "header");
                        // Adds a header item showing the app name. The first case uses the content
                        // font and a resource colour with no divider after it; the default uses
                        // the navigation font and theme colour, followed by a divider.
                        switch (Util.getRealAppID(this)) {
                            case "com.zenbetix.sports.reformabit":
                                drawerBuilder.addDrawerItems(new CustomSectionDrawerItem().withDivider(false).withName(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), mReadConfigJSON.getappName())).withTypeface(App.ContentFont).withTextColor(ContextCompat.getColor(this, R.color.reformabit_title_colour)));
                                break;
                            default:
                                drawerBuilder.addDrawerItems(new CustomSectionDrawerItem().withDivider(false).withName(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), mReadConfigJSON.getappName())).withTypeface(Util.changeFont(this, App.APPTHEME.getFont("Nav_Font_Family"))).withTextColor(App.APPTHEME.getColor("Font_Navi_List")));
                                drawerBuilder.addDrawerItems(new CustomDividerDrawerItem().withLineColor(App.APPTHEME.getColor("Navi_Line")));
                                break;
                        }
                        Util.Log("LEFT_DRAWER_MODE", "body");
                        switch (Util.getRealAppID(this)) {
                            case "com.zenbetix.sports.reformabit":
                                int[] reformabitIconList;
                                Util.Log("sharedPrefs.getString(\"FB_Login\", App.FB_NoToken)", sharedPrefs.getString("FB_Login", "FB_NoToken"));
                                Util.Log("sharedPrefs.getBoolean(\"reformabit_fb_plus_Member_login\", false)", sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false) + "");
                                // The after-login list needs both the stored FB_Login value
                                // FB_HaveProfile and the member-login flag; anything else selects
                                // the before-login list and icons. setNavigationList swaps
                                // App.APPNAVIGATION's entries, so every later getlength, getname
                                // and getaction call reads the chosen list.
                                if (sharedPrefs.getString("FB_Login", "FB_NoToken").equals("FB_HaveProfile") && sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false)) {
                                    Util.Log("MainActivity", "AfterLogin");
                                    App.APPNAVIGATION.setLoginStatus(NavigationObject.AfterLogin);
                                    App.APPNAVIGATION.setNavigationList(App.APPNAVIGATION.getafterLoginNavigationList());
                                    reformabitIconList = reformabitIconListAfterLogin;
                                } else {
                                    Util.Log("MainActivity", "BeforeLogin");
                                    App.APPNAVIGATION.setLoginStatus(NavigationObject.BeforeLogin);
                                    App.APPNAVIGATION.setNavigationList(App.APPNAVIGATION.getbeforeLoginNavigationList());
                                    reformabitIconList = reformabitIconListBeforeLogin;
                                }
                                Util.Log("APPNAVIGATION.getlength()", App.APPNAVIGATION.getlength() + "");
                                // Items are grouped by a section counter that starts at 0. An item
                                // whose section differs from the counter bumps it by one and adds
                                // a divider first. Example with sections 0, 0, 1, 2: divider,
                                // item0, item1, divider, item2, divider, item3. The icon at index
                                // i comes from the chosen icon array, so the list must not be
                                // longer than that array.
                                int section = 0;
                                drawerBuilder.addDrawerItems(new CustomDividerDrawerItem().withLineColor(App.APPTHEME.getColor("Navi_Line")));
                                for (int i = 0; i < App.APPNAVIGATION.getlength(); i++) {
                                    if (App.APPNAVIGATION.getSection(i) == section) {
                                        App.APPNAVIGATION.geticon(i);
                                        String label_cl = App.APPNAVIGATION.getname(i);
                                        String temp = Util.checkLanguage(sharedPrefs);
                                        String label = App.APPLabel.getLabel(temp, label_cl);
                                        Util.Log("name_matcted", label);
                                        // Identifier i ties the drawer item to pager page i; the
                                        // click listener reads it back as the page to show.
                                        drawerBuilder.addDrawerItems(new PrimaryDrawerItem().withName(label).withTypeface(App.ContentFont).withTextColor(App.APPTHEME.getColor("Font_Navi_List")).withSelectedTextColor(App.APPTHEME.getColor("Header")).withIcon(reformabitIconList[i]).withIconColor(ContextCompat.getColor(this, R.color.reformabit_title_colour)).withSelectedIconColor(ContextCompat.getColor(this, R.color.reformabit_title_colour)).withIconTintingEnabled(true).withSelectedColor(color).withIdentifier(i));
                                    } else {
                                        // a new section starts with a divider
                                        section++;
                                        drawerBuilder.addDrawerItems(new CustomDividerDrawerItem().withLineColor(App.APPTHEME.getColor("Navi_Line")));
                                        App.APPNAVIGATION.geticon(i);
                                        String label_cl = App.APPNAVIGATION.getname(i);
                                        String temp = Util.checkLanguage(sharedPrefs);
                                        String label = App.APPLabel.getLabel(temp, label_cl);
                                        Util.Log("name_matcted", label);
                                        drawerBuilder.addDrawerItems(new PrimaryDrawerItem().withName(label).withTypeface(App.ContentFont).withTextColor(App.APPTHEME.getColor("Font_Navi_List")).withSelectedTextColor(App.APPTHEME.getColor("Header")).withIcon(reformabitIconList[i]).withIconColor(ContextCompat.getColor(this, R.color.reformabit_title_colour)).withSelectedIconColor(ContextCompat.getColor(this, R.color.reformabit_title_colour)).withIconTintingEnabled(true).withSelectedColor(color).withIdentifier(i));
                                    }
                                    // Per-page data is collected for every item, whichever branch
                                    // added it, keeping the four lists aligned with the
                                    // identifiers.
                                    String action_cl = App.APPNAVIGATION.getaction(i);
                                    String type_cl = App.APPACTION.gettype(action_cl);
                                    String view_cl = App.APPACTION.getview(action_cl);
                                    String cl = App.APPNAVIGATION.getcontent(i);
                                    String naviName = App.APPNAVIGATION.getname(i);
                                    content_type.add(type_cl);
                                    view_type.add(view_cl);
                                    content.add(cl);
                                    navi_name.add(naviName);
                                    // A productView entry stores its name and content in App with
                                    // ProductListView_position set to 0. navi_name.get(i) and
                                    // content.get(i) are the values appended just above, since
                                    // both lists gain one entry per pass; with several productView
                                    // entries the last one wins.
                                    if (App.APPACTION.getview(action_cl).equals("productView")) {
                                        App.ProductListView_position = 0;
                                        App.ProductListView_name = navi_name.get(i);
                                        App.ProductListView_content = content.get(i);
                                    }
                                }
                                break;
                            default:
                                for (int i = 0; i < App.APPNAVIGATION.getlength(); i++) {
                                    String image_cl = App.APPNAVIGATION.geticon(i);
                                    String label_cl = App.APPNAVIGATION.getname(i);
                                    // Each icon is the base64 image stored in APPICON under the
                                    // entry's icon key, decoded to a bitmap. The drawer tints it
                                    // Font_Navi_List normally and Header when the item is
                                    // selected.
                                    byte[] imageAsBytes = Base64.decode(App.APPICON.getimage(image_cl), Base64.DEFAULT);

                                    drawerBuilder.addDrawerItems(new PrimaryDrawerItem().withName(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), label_cl)).withTypeface(App.ContentFont).withTextColor(App.APPTHEME.getColor("Font_Navi_List")).withSelectedTextColor(App.APPTHEME.getColor("Header")).withIcon(new BitmapDrawable(this.getResources(), BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length))).withIconColor(App.APPTHEME.getColor("Font_Navi_List")).withSelectedIconColor(App.APPTHEME.getColor("Header")).withIconTintingEnabled(true).withSelectedColor(color).withIdentifier(i));
                                    String action_cl = App.APPNAVIGATION.getaction(i);
                                    String type_cl = App.APPACTION.gettype(action_cl);
                                    String view_cl = App.APPACTION.getview(action_cl);
                                    String cl = App.APPNAVIGATION.getcontent(i);
                                    String naviName = App.APPNAVIGATION.getname(i);
                                    content_type.add(type_cl);
                                    view_type.add(view_cl);
                                    content.add(cl);
                                    navi_name.add(naviName);
                                }
                                break;
                        }
                        Util.Log("LEFT_DRAWER_MODE", "onClick");
                        // Item 999 opens a fixed web page as a pushed screen. Any other item first
                        // clears pushed screens, or is ignored if the stack begins with a Register
                        // screen. It then reloads the current page when that page is a WebviewView
                        // that was clicked again, or else switches the pager to the item's
                        // identifier. Every path returns false.
                        drawerBuilder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {

                            @Override
                            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                                if (drawerItem != null) {
                                    if (drawerItem.getIdentifier() == 999) {
                                        String URL = "https://www.vendor.example/hk/";
                                        Fragment webViewFragment = InsideWebView.newInstance(URL, App.APPTHEME.getColor("Header_Font"), App.APPTHEME.getColor("Header"));
                                        if (mChangeFragmentCallBack != null) {
                                            mChangeFragmentCallBack.changeFragment(true, webViewFragment, 0);
                                        }
                                    } else {
                                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                                            String top = getFragmentManager().getBackStackEntryAt(0).getName();
                                            Util.Log("fmfmfmfm", top);
                                            if (Register.class.getSimpleName().contains(top)) {
                                                return false;
                                            } else {
                                                // popBackStack is asynchronous, so the entry count
                                                // does not change during this loop and one pop is
                                                // queued per entry, which empties the stack.
                                                for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                                                    getFragmentManager().popBackStack();
                                                }
                                            }
                                        }
                                        // getItem is used to learn the target page's class; the
                                        // page actually reloaded is the one the adapter returns
                                        // from instantiateItem for the pager.
                                        Fragment nextFragment = ((MainViewPagerAdapter) mViewPager.getAdapter()).getItem((int) drawerItem.getIdentifier());
                                        Util.Log("nextFragment", nextFragment.getClass().getSimpleName());
                                        // Clicking the item for the page already shown reloads it
                                        // when it is a WebviewView, instead of leaving it
                                        // unchanged.
                                        if (((int) drawerItem.getIdentifier() == mViewPager.getCurrentItem()) && nextFragment.getClass().getSimpleName().equals(WebviewView.class.getSimpleName())) {
                                            ((WebviewView) mViewPager.getAdapter().instantiateItem(mViewPager, (int) drawerItem.getIdentifier())).onRefreshOrig();
                                        } else {
                                            mViewPager.setCurrentItem((int) drawerItem.getIdentifier(), false);
                                        }
                                    }
                                }
                                return false;
                            }
                        });

                        Util.Log("LEFT_DRAWER_MODE", "refine");
                        switch (Util.getRealAppID(this)) {
                            case "com.zenbetix.sports.reformabit":
                                // Restores the drawer's selection from saved state. A fresh start
                                // selects item 0 without firing the click listener. The two cases
                                // differ only in the home indicator drawable, shown at 60% size,
                                // and the hamburger toggle is enabled in both.
                                drawerBuilder.withSavedInstance(savedInstanceState);
                                result = drawerBuilder.build();
                                if (savedInstanceState == null) {
                                    result.setSelection(0L, false);
                                }
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                getSupportActionBar().setHomeAsUpIndicator(Util.resizeImage(this.getResources(), R.drawable.stat_menu, 0.6f, 0.6f));

                                result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                                break;
                            default:
                                drawerBuilder.withSavedInstance(savedInstanceState);
                                result = drawerBuilder.build();
                                if (savedInstanceState == null) {
                                    result.setSelection(0L, false);
                                }
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                getSupportActionBar().setHomeAsUpIndicator(Util.resizeImage(this.getResources(), R.drawable.menu_icon, 0.6f, 0.6f));

                                result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                                break;
                        }
                        break;
                    case BOTTOM_TAB_MODE:
                        break;
                    case NEW_BOTTOM_TAB_MODE:
                        // Tab mode: tabs go into an insertion-ordered map, which later feeds the
                        // adapter array and the TabHost in index order.
                        mTabMap = new LinkedHashMap<String, Tab>();
                        switch (mReadConfigJSON.getappLayout()) {
                            case BOTTOM_TAB_MODE:
                                for (int i = 0; i < App.APPNAVIGATION.getlength(); i++) {
                                    String image_cl = App.APPNAVIGATION.geticon(i);
                                    String label_cl = App.APPNAVIGATION.getname(i);
                                    byte[] imageTemp = Base64.decode(App.APPICON.getimage(image_cl), Base64.DEFAULT);
                                    mTabMap.put(i + "", new Tab(i, App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), label_cl), BitmapFactory.decodeByteArray(imageTemp, 0, imageTemp.length)));

                                    String action_cl = App.APPNAVIGATION.getaction(i);

                                    String type_cl = App.APPACTION.gettype(action_cl);
                                    String view_cl = App.APPACTION.getview(action_cl);
                                    String cl = App.APPNAVIGATION.getcontent(i);
                                    String naviName = App.APPNAVIGATION.getname(i);
                                    content_type.add(type_cl);
                                    view_type.add(view_cl);
                                    content.add(cl);
                                    navi_name.add(naviName);
                                }

                                break;
                            case NEW_BOTTOM_TAB_MODE:
                                // Slots 0 to 3 are navigation entries 0 to 3, each with its own
                                // page. Slot 4 is a fixed More tab with a resource icon and "More"
                                // in all four page lists, so the pager still gets five pages.
                                // Navigation entries past index 3 get no tab here.
                                for (int i = 0; i < 5; i++) {
                                    String image_cl = App.APPNAVIGATION.geticon(i);
                                    String label_cl = App.APPNAVIGATION.getname(i);
                                    byte[] imageTemp = Base64.decode(App.APPICON.getimage(image_cl), Base64.DEFAULT);
                                    if (i != 4) {
                                        String action_cl = App.APPNAVIGATION.getaction(i);
                                        String type_cl = App.APPACTION.gettype(action_cl);
                                        String view_cl = App.APPACTION.getview(action_cl);
                                        String cl = App.APPNAVIGATION.getcontent(i);
                                        String naviName = App.APPNAVIGATION.getname(i);
                                        content_type.add(type_cl);
                                        view_type.add(view_cl);
                                        content.add(cl);
                                        navi_name.add(naviName);
                                        mTabMap.put(i + "", new Tab(i, App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), label_cl), BitmapFactory.decodeByteArray(imageTemp, 0, imageTemp.length)));
                                    } else {
                                        // the fifth tab is always "More"
                                        mTabMap.put(i + "", new Tab(i, "More", BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_apps_black_48dp)));
                                        content_type.add("More");
                                        view_type.add("More");
                                        content.add("More");
                                        navi_name.add("More");
                                    }
                                }

                                break;
                        }

                        // Built from the map's values in insertion order, so item i is the Tab
                        // whose index is i.
                        mArrayNavigationDrawerAdapter = new ArrayAdapter<Tab>(this, android.R.layout.simple_list_item_1, mTabMap.values().toArray(new Tab[] {}));
                        mHorizontalTabScrollView = (HorizontalScrollView) findViewById(R.id.hscroll_tab_host);
                        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
                        mTabHost.setVisibility(View.VISIBLE);
                        // setup() must run before tabs are added to a TabHost that is found by id
                        // rather than owned by a TabActivity.
                        mTabHost.setup();
                        mTabHost.setBackgroundColor(App.APPTHEME.getColor("Navi_Bg"));
                        mTabHost.getTabWidget().setDividerDrawable(null);

                        // Add tabs
                        for (String tag : mTabMap.keySet()) {
                            // Each tab gets a custom indicator holding its title at 12 sp and its
                            // untinted icon; the tag is the map key, which onTabChanged uses to
                            // find the Tab again.
                            Tab tab = mTabMap.get(tag);
                            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);

                            View tabview = LayoutInflater.from(this).inflate(R.layout.tab_indicator, mTabHost, false);
                            TextView tabtext = (TextView) tabview.findViewById(R.id.title);
                            tabtext.setText(tab.title);
                            tabtext.setTextColor(App.APPTHEME.getColor("Font_Navi_Name"));
                            tabtext.setTextSize(12);
                            ((ImageView) tabview.findViewById(R.id.icon)).setImageBitmap(tab.drawable);
                            tabSpec.setIndicator(tabview);

                            tabSpec.setContent(this);
                            mTabHost.addTab(tabSpec);
                        }
                        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                            // Fixed sizes come from the stored screen metrics: 9% of the height
                            // and 20% of the width, so five tabs span the width. With the defaults
                            // 1280 and 720 this gives 115 px by 144 px.
                            mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (sharedPrefs.getInt("screenHeight", 1280) * 0.09);
                            mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = (int) (sharedPrefs.getInt("screenWidth", 720) * 0.20);
                            final int finalI = i;
                            // These listeners replace the TabWidget's own tab click handling.
                            // Tapping the current tab clears pushed screens unless the stack
                            // begins with a Register screen; with none pushed, it reloads a
                            // WebviewView page. Tapping another tab calls setCurrentTab, which
                            // fires onTabChanged.
                            mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Util.Log("getFragmentManager().getBackStackEntryCount()", "" + getFragmentManager().getBackStackEntryCount());
                                    if (mViewPager.getCurrentItem() == finalI) {
                                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                                            String top = getFragmentManager().getBackStackEntryAt(0).getName();
                                            Util.Log("fmfmfmfm", top);
                                            if (Register.class.getSimpleName().contains(top)) {
                                            } else {
                                                for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                                                    getFragmentManager().popBackStack();
                                                }
                                            }
                                        } else {
                                            int currentViewPagerPosition = mViewPager.getCurrentItem();
                                            Fragment currentFragment = ((SecondViewPagerAdapter) mViewPager.getAdapter()).getItem(currentViewPagerPosition);
                                            if (currentFragment instanceof WebviewView) {
                                                ((WebviewView) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem())).onRefreshOrig();
                                            }
                                        }
                                    } else {
                                        mTabHost.setCurrentTab(finalI);
                                    }
                                }
                            });
                        }
                        // A tab change smooth-scrolls the pager to that tab, scrolls the strip,
                        // then clears pushed screens, again leaving a stack that begins with a
                        // Register screen untouched.
                        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                            @Override
                            public void onTabChanged(String tabId) {
                                Util.Log("onTabChanged", "onTabChanged");
                                Tab tab = mTabMap.get(tabId);
                                selectTab(tab, true, true);
                                if (getFragmentManager().getBackStackEntryCount() > 0) {
                                    String top = getFragmentManager().getBackStackEntryAt(0).getName();
                                    Util.Log("fmfmfmfm", top);
                                    if (Register.class.getSimpleName().contains(top)) {
                                    } else {
                                        for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                }
                            }
                        });
                        // On a fresh start this styles tab 0 and sets the title without scrolling
                        // the strip.
                        if (savedInstanceState == null) {
                            selectTab((Tab) mArrayNavigationDrawerAdapter.getItem(0), true, false);
                        }
                        getSupportActionBar().setDisplayShowHomeEnabled(false);
                        break;
                }
                Util.Log(TAG, "MainViewPagerAdapter");
                switch (mReadConfigJSON.getappLayout()) {
                    case LEFT_DRAWER_MODE:
                        mAdapter = new MainViewPagerAdapter(mChangeFragmentCallBack, sharedPrefs, Util.getRealAppID(this), getFragmentManager(), content_type, view_type, content, navi_name, App.APPTHEME, App.APPLabel, App.APPContent, App.APPNAVIGATION, App.APPLANGUAGE, App.APPACTION, App.APPADMINMODE, mReadConfigJSON.getapiUrl(), mReadConfigJSON.getappId());
                        mViewPager.setAdapter(mAdapter);
                        break;
                    case NEW_BOTTOM_TAB_MODE:
                        mSecondAdapter = new SecondViewPagerAdapter(mChangeFragmentCallBack, sharedPrefs, Util.getRealAppID(this), getFragmentManager(), content_type, view_type, content, navi_name, App.APPTHEME, App.APPLabel, App.APPContent, App.APPNAVIGATION, App.APPLANGUAGE, App.APPACTION, App.APPADMINMODE, mReadConfigJSON.getapiUrl(), mReadConfigJSON.getappId());
                        mViewPager.setAdapter(mSecondAdapter);
                        // With five pages, an offscreen limit of 4 keeps every page alive, so
                        // switching tabs does not recreate their fragments.
                        mViewPager.setOffscreenPageLimit(4);
                        break;
                }
                mViewPager.setLayout(mReadConfigJSON.getappLayout());
                // Runs for every page change, whether from a swipe, a tab, the drawer or
                // changeFragment(int). It sets the title, allows or blocks swiping, updates the
                // tab strip when present, stores position and rebuilds the menu.
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        Util.Log("position", position + "");
                        switch (mReadConfigJSON.getappLayout()) {
                            case LEFT_DRAWER_MODE:
                                if (position == 0) {
                                    mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), mReadConfigJSON.getappName()));
                                } else {
                                    mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), App.APPNAVIGATION.getname(position)));
                                }
                                // Swiping between pages is turned off while a WebviewView page is
                                // shown, except for the app ID in the first case, and turned back
                                // on for every other page.
                                if (((MainViewPagerAdapter) mViewPager.getAdapter()).getItem(position) instanceof WebviewView) {
                                    switch (Util.getRealAppID(MainActivity.this)) {
                                        case "com.zenbetix.sports.reformabit":
                                            mViewPager.setDisableScroll(false);
                                            break;
                                        default:
                                            mViewPager.setDisableScroll(true);
                                            break;
                                    }
                                } else {
                                    mViewPager.setDisableScroll(false);
                                }
                                break;
                            case NEW_BOTTOM_TAB_MODE:
                                if (position == 0) {
                                    mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), mReadConfigJSON.getappName()));
                                } else {
                                    mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), App.APPNAVIGATION.getname(position)));
                                }
                                if (((SecondViewPagerAdapter) mViewPager.getAdapter()).getItem(position) instanceof WebviewView) {
                                    switch (Util.getRealAppID(MainActivity.this)) {
                                        case "com.zenbetix.sports.reformabit":
                                            mViewPager.setDisableScroll(false);
                                            break;
                                        default:
                                            mViewPager.setDisableScroll(true);
                                            break;
                                    }
                                } else {
                                    mViewPager.setDisableScroll(false);
                                }
                                break;
                        }
                        // In tab mode the title is set again, this time with the More case for
                        // page 4, and the tab colours and drawer highlight follow the same rules
                        // as selectTab.
                        if (mTabHost != null) {
                            if (position == 0) {
                                mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), mReadConfigJSON.getappName()));
                            } else {
                                if (position == 4) {
                                    mTitle.setText("More");
                                } else {
                                    mTitle.setText(App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), App.APPNAVIGATION.getname(position)));
                                }
                            }
                            // The TabHost's current tab supplies the starting point for the scroll
                            // direction; this listener does not change the current tab itself.
                            int from = mTabHost.getCurrentTab();
                            centerTabHorizontalScroll(from, position);
                            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                                TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
                                ImageView img = (ImageView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.icon);
                                if (i == position) {
                                    tv.setTextColor(App.APPTHEME.getColor("Header"));
                                    img.setImageBitmap(Util.changeBitmapColor(((Tab) mArrayNavigationDrawerAdapter.getItem(i)).drawable, Color.parseColor(App.APPTHEME.getStringColor("Header"))));
                                    if (result != null) {
                                        result.setSelection(i, false);
                                    }
                                } else {
                                    tv.setTextColor(App.APPTHEME.getColor("Font_Navi_Name"));
                                    img.setImageBitmap(Util.changeBitmapColor(((Tab) mArrayNavigationDrawerAdapter.getItem(i)).drawable, Color.parseColor(App.APPTHEME.getStringColor("Font_Navi_Name"))));
                                }
                            }
                        }
                        // Page 4, the More slot, clears position; every other page records its own
                        // index.
                        if (position == 4) {
                            MainActivity.this.position = -1;
                        } else {
                            MainActivity.this.position = position;
                        }
                        invalidateOptionsMenu();
                    }
                });

                Util.Log(TAG, "StatusBarColor");
                // From Lollipop on, the status bar takes a colour derived from Header by
                // Util.manipulateStatusBarColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int statusbar_color_int = Color.parseColor(App.APPTHEME.getStringColor("Header"));
                    getWindow().setStatusBarColor(Util.manipulateStatusBarColor(statusbar_color_int));
                } else {
                    if (drawerBuilder != null) {
                        drawerBuilder.withTranslucentStatusBar(false);
                    }
                }

                Util.Log(TAG, "verifyStoragePermissions");
                Util.verifyStoragePermissions(this);

                loader = new LoadingDot(this, "main", App.APPTHEME);
            }
        } catch (JSONException e) {
            // A config that cannot be read or parsed, or an interrupted start-up, prints the error
            // and finishes the activity.
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        } catch (InterruptedException e) {
            e.printStackTrace();
            finish();
        }
        Util.Log(TAG, "onCreate End");
    }

    /**
     * Rebuilt after every invalidateOptionsMenu call. Without a talk entry the talk item is
     * hidden. Otherwise it shows an info icon at 60% size while the talk page is on screen, which
     * opens the receipt info. Elsewhere it shows the tinted talk icon at 1.8x, which opens
     * TalkDialog. Bottom tab mode "3" leaves the item's default icon and adds no listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_single_icon, menu);
        Util.Log("onCreateOptionsMenu", "onCreateOptionsMenu");
        if (talkIcon == null) {
            menu.findItem(R.id.talk).setVisible(false);
        } else {
            menu.findItem(R.id.talk).setVisible(true);
            switch (mReadConfigJSON.getappLayout()) {
                case LEFT_DRAWER_MODE:
                    // Drawer mode: the talk page is on screen when the pager's current item equals
                    // the talk index, and that page is then used as a TalkView.
                    if (App.talkIcon_UniNum != -1 && mViewPager.getCurrentItem() == App.talkIcon_UniNum) {
                        menu.findItem(R.id.talk).setIcon(Util.resizeImage(this.getResources(), R.drawable.info, 0.6f, 0.6f));
                        menu.findItem(R.id.talk).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                Util.Log("menu talk", "clicked");
                                if (mViewPager.getCurrentItem() == App.talkIcon_UniNum) {
                                    Fragment fragment = ((MainViewPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
                                    ((TalkView) fragment).shareFunction(MainActivity.this, App.talkIcon_UniNum);
                                }

                                return true;
                            }

                        });
                    } else {
                        menu.findItem(R.id.talk).setIcon(Util.resizeImage(this.getResources(), talkIconBitmap, 1.8f, 1.8f));
                        menu.findItem(R.id.talk).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                Util.Log("menu talk", "clicked");
                                TalkDialog();
                                return true;
                            }
                        });

                    }
                    break;
                case BOTTOM_TAB_MODE:
                    break;
                case NEW_BOTTOM_TAB_MODE:
                    // Tab mode counts the talk page as shown in two ways: as a regular tab, where
                    // the current page equals the talk index and is not 4, or from the More slot,
                    // where the page is 4 and position equals the talk index. Example: talk index
                    // 6 opened from More through changeFragment(false, ..., 6) sets position to 6
                    // while the page stays 4, so the info icon appears.
                    if (((App.talkIcon_UniNum != -1 && mViewPager.getCurrentItem() == App.talkIcon_UniNum &&
                            mViewPager.getCurrentItem() != 4) ||
                            (App.talkIcon_UniNum != -1 && position == App.talkIcon_UniNum && mViewPager.getCurrentItem() == 4))) {
                        menu.findItem(R.id.talk).setIcon(Util.resizeImage(this.getResources(), R.drawable.info, 0.6f, 0.6f));
                        menu.findItem(R.id.talk).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                Util.Log("menu talk", "clicked");
                                // A position of 4 or more is an entry of "More" and uses this
                                // activity's own info dialog. Otherwise the talk page is the
                                // pager's current item, a TalkView.
                                if (position >= 4) {
                                    Util.Log("position", position + "");
                                    Util.Log("check", "true");
                                    shareFunction(MainActivity.this, App.talkIcon_UniNum);
                                } else {
                                    // Here the current page is below 4 and is the talk page, so
                                    // the adapter's item for it is used as a TalkView.
                                    Fragment fragment = mSecondAdapter.getItem(mViewPager.getCurrentItem());
                                    ((TalkView) fragment).shareFunction(MainActivity.this, App.talkIcon_UniNum);
                                }

                                return true;
                            }

                        });

                    } else {
                        menu.findItem(R.id.talk).setIcon(Util.resizeImage(this.getResources(), talkIconBitmap, 1.8f, 1.8f));
                        menu.findItem(R.id.talk).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                Util.Log("menu talk", "clicked");
                                TalkDialog();
                                return true;
                            }

                        });
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * A running history load is cancelled with interruption allowed and the reference dropped;
     * System.gc afterwards is only a request to the VM.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.Log(TAG, "onDestroy");

        if (mTalkHistoryAsyncTask != null) {
            mTalkHistoryAsyncTask.cancel(true);
            mTalkHistoryAsyncTask = null;
        }

        System.gc();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.i(TAG, "onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The drawer's state is added to the bundle before the superclass saves it, so
     * withSavedInstance in onCreate can restore the selection after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // add the values which need to be saved from the drawer to the bundle
        if (result != null) {
            outState = result.saveInstanceState(outState);
        }
        // add the values which need to be saved from the accountHeader to the bundle
        if (headerResult != null) {
            outState = headerResult.saveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Registered through LocalBroadcastManager, so only in-process broadcasts with the MyFMService
     * action reach the receiver, and only while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("MyFMService"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (myReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        }
    }

    /**
     * Swiping past either end of the pager does nothing.
     */
    @Override
    public void onSwipeOutAtEnd() {
    }

    @Override
    public void onSwipeOutAtStart() {
    }

    /**
     * Shows the chat dialog. The status text is the localised label of the upload-receipt key for
     * the talk entry's content, so talkIcon_UniNum must point at a valid entry. The TalkAdapter
     * and the TalkViewDialog are each created once and kept in App, and later calls reuse them;
     * both branches show the dialog under the tag "talk".
     */
    @Override
    public void setupView(Object object) {
        Util.Log("App.talkIcon_UniNum", App.talkIcon_UniNum + " " + App.APPNAVIGATION.getcontent(App.talkIcon_UniNum) + " " + App.APPContent.getuploadReceipt(App.APPNAVIGATION.getcontent(App.talkIcon_UniNum)));
        String status = App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), App.APPContent.getuploadReceipt(App.APPNAVIGATION.getcontent(App.talkIcon_UniNum)));

        if (App.mTalkHistoryAdapter == null) {
            App.mTalkHistoryAdapter = new TalkAdapter(this, App.APPAPIURL, App.APPAPPID, status, (int) (sharedPrefs.getInt("screenWidth", 720) * 0.48));
        }

        if (App.talkDialogFragment == null) {
            App.talkDialogFragment = new TalkViewDialog();
            App.talkDialogFragment.show(this.getFragmentManager(), "talk");
        } else {
            App.talkDialogFragment.show(this.getFragmentManager(), "talk");
        }
    }

    /**
     * Shows a plain Info dialog whose message is the localised upload-receipt label for navigation
     * entry uniNum. Preferences are opened from the given activity, so the label language follows
     * that activity's stored setting.
     */
    public void shareFunction(MainActivity activity, int uniNum) {
        String status;

        SharedPreferences sharedPrefs = activity.getSharedPreferences(activity.getString(R.string.KEY), MODE_PRIVATE);
        String receiptKey = App.APPContent.getuploadReceipt(App.APPNAVIGATION.getcontent(uniNum));
        status = App.APPLabel.getLabel(Util.checkLanguage(sharedPrefs), receiptKey);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Info").setMessage(status).show();
    }
}
