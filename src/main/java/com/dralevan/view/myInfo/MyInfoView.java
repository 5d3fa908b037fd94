/*
 * Shows the signed-in member's profile page: photo, name and member id, plus rows that open
 * account details, the purchase record list and a terms dialog, and a logout button. The fragment
 * lifecycle fixes the order of work: onCreate opens the shared preferences, onCreateView inflates
 * the layout and looks up the logout button and id text, and onActivityCreated fills them in and
 * attaches the click handlers, each step using fields the previous one set. All of
 * onActivityCreated's setup is skipped unless the stored login state, the member flag and the
 * current Facebook profile all agree. InfoRefreshCallback repeats the photo, name and id step on
 * demand, and this fragment hands itself to the account screen through setInfo.
 */
package com.dralevan.view.myInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.facebook.Profile;
import com.dralevan.AsyncTask.DownloaderListener;
import com.dralevan.SecondStage.ChangeFragmentCallBack;
import com.dralevan.SecondStage.ChangePageCallBack;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.view.fb.dialog.ReformabitCustomSimpleServiceBodyDialog;
import com.dralevan.vo.ThemeObject;

import info.hoang8f.widget.FButton;

public class MyInfoView extends BaseFragment implements
        DownloaderListener ,InfoRefreshCallback {
    private View mView;
    private String TAG = this.getClass().getSimpleName();
    private FButton logout_button;
    private TextView profile_id;
    private ThemeObject apptheme;
    /**
     * Opened in onCreate from the preferences file named by R.string.KEY and null until then, so
     * every read of it must come after onCreate.
     */
    SharedPreferences sharedPrefs;
    /**
     * -1 means no position set; set through setPosition or restored in onCreate, and written back
     * in onSaveInstanceState.
     */
    private int navPos = -1;

    /**
     * Set from the host activity in onActivityCreated, so the host must implement
     * ChangeFragmentCallBack or the cast throws.
     */
    private ChangeFragmentCallBack mChangeFragmentCallBack;
    public MyInfoView() {
        // Required empty public constructor
    }

    @Override
    public void setupView(Object obj) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mChangeFragmentCallBack = (ChangeFragmentCallBack) getActivity();
        apptheme = App.APPTHEME;

        // All three must hold: FB_Login stored as FB_HaveProfile (the default FB_NoToken fails),
        // the member-login flag true (default false), and a current Facebook profile. If any
        // fails, the inflated layout stays as it is and no click handler is attached.
        if (sharedPrefs.getString("FB_Login", "FB_NoToken").equals("FB_HaveProfile") && (sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false)) && (Profile.getCurrentProfile() != null)) {
            Profile profile = Profile.getCurrentProfile();
            ImageView profileImage = (ImageView) mView.findViewById(R.id.profile_image);
            // Requests a picture 40% of the stored screen width by 30% of its height, truncated to
            // int; with the defaults 720 and 1280 that is 288 by 384, and a stored 1080 by 1920
            // gives 432 by 576. The URI is built twice, once for the null check and once to load.
            if(profile.getProfilePictureUri(((int) (sharedPrefs.getInt("screenWidth", 720) * 0.4)), (int) (sharedPrefs.getInt("screenHeight", 1280) * 0.3)) != null) {
                // The loading drawable stands in both while the picture loads and if it fails;
                // fit() sizes the request to the ImageView and centerCrop() fills it without
                // distortion.
                App.picasso.load(profile.getProfilePictureUri(((int) (sharedPrefs.getInt("screenWidth", 720) * 0.4)), (int) (sharedPrefs.getInt("screenHeight", 1280) * 0.3))).placeholder(R.drawable.loading).error(R.drawable.loading).fit()
                        .centerCrop().into(profileImage);
            }
            TextView profileName = (TextView) mView.findViewById(R.id.profile_name);
            profileName.setText(sharedPrefs.getString("reformabit_member_Name", ""));

            // The member id falls back to the string 0 when none is stored.
            profile_id.setText(sharedPrefs.getString("reformabit_member_id", "0"));

            LinearLayout account_data = (LinearLayout)mView.findViewById(R.id.account_data);
            account_data.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    MyAccountInfo myAccountInfo = new MyAccountInfo();
                    myAccountInfo.setFragmentTitle(getResources().getString(R.string.account_text));
                    // Passes this fragment, which implements InfoRefreshCallback, to the account
                    // screen.
                    myAccountInfo.setInfo(MyInfoView.this);
                    if (mChangeFragmentCallBack != null) {
                        mChangeFragmentCallBack.changeFragment(true, myAccountInfo,0);
                    }
                }
            });
            LinearLayout purchase_record = (LinearLayout)mView.findViewById(R.id.purchase_record);
            purchase_record.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    MyMemberOrderListView myMemberOrderListView = new MyMemberOrderListView();
                    myMemberOrderListView.setFragmentTitle("購買記錄");
                    if (mChangeFragmentCallBack != null) {
                        mChangeFragmentCallBack.changeFragment(true, myMemberOrderListView,0);
                    }
                }
            });
            LinearLayout terms_and_condition = (LinearLayout)mView.findViewById(R.id.terms_and_condition);
            terms_and_condition.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A new dialog is built on each tap with the full-screen black theme, so no
                    // dialog instance is kept between taps.
                    final ReformabitCustomSimpleServiceBodyDialog mReformabitCustomSimpleServiceBodyDialog = new ReformabitCustomSimpleServiceBodyDialog(getActivity(), android.R.style.Theme_Black);
                    mReformabitCustomSimpleServiceBodyDialog.setCancelable(true);
                    mReformabitCustomSimpleServiceBodyDialog.setCustomTitle("服務條款!");
                    mReformabitCustomSimpleServiceBodyDialog.setCustomBody("服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款服務條款");

                    mReformabitCustomSimpleServiceBodyDialog.setCustomPositiveButton("確定");
                    mReformabitCustomSimpleServiceBodyDialog.setCustomPositiveButtonClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The positive button only cancels the dialog; setCancelable(true)
                            // also lets the back key dismiss it.
                            mReformabitCustomSimpleServiceBodyDialog.cancel();
                        }
                    });
                    mReformabitCustomSimpleServiceBodyDialog.show();
                }
            });

            logout_button.setButtonColor(ContextCompat.getColor(getActivity(), R.color.fbutton_color_reformabit));
            logout_button.setShadowColor(ContextCompat.getColor(getActivity(), R.color.fbutton_shadowcolor_reformabit));
            // Logout goes through the host activity, which must also implement ChangePageCallBack;
            // the page number 8 is passed as is.
            logout_button.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ((ChangePageCallBack) getActivity()).changeFragment(8);
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when no position was set yet, so a value given through setPosition before
        // onCreate wins over the saved one.
        if (savedInstanceState != null && (navPos == -1)) {
            navPos = savedInstanceState.getInt("navPos");
        }
        // MODE_PRIVATE limits the file to this app; onActivityCreated and InfoRefreshCallback both
        // read from it.
        sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.m_general_myinfo_view,
                container, false);

        logout_button = (FButton) mView.findViewById(R.id.logout_button);
        profile_id = (TextView) mView.findViewById(R.id.profile_id);
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt("navPos", navPos);
    }

    public void setPosition(int position) {
        navPos = position;

    }

    @Override
    public void InfoRefreshCallback() {
        ImageView profileImage;
        TextView profileName;
        Profile profile = Profile.getCurrentProfile();
        profileImage = (ImageView) mView.findViewById(R.id.profile_image);

        if(profile.getProfilePictureUri(((int) (sharedPrefs.getInt("screenWidth", 720) * 0.4)), (int) (sharedPrefs.getInt("screenHeight", 1280) * 0.3)) != null) {
            App.picasso.load(profile.getProfilePictureUri(((int) (sharedPrefs.getInt("screenWidth", 720) * 0.4)), (int) (sharedPrefs.getInt("screenHeight", 1280) * 0.3))).placeholder(R.drawable.loading).error(R.drawable.loading).fit()
                    .centerCrop().into(profileImage);
        }
        profileName = (TextView)mView.findViewById(R.id.profile_name);
        profileName.setText(sharedPrefs.getString("reformabit_member_Name", ""));

        profile_id.setText(sharedPrefs.getString("reformabit_member_id", "0"));
    }
}
