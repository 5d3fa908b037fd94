/*
 * Builds a registration screen for a user already signed in with Facebook: it shows the profile
 * picture and name, collects email, height and weight, and saves them to the app's private
 * SharedPreferences. Pressing the register button validates the fields, stores them, then opens a
 * terms dialog. Agreeing with its checkbox ticked starts a RegisteryAsyncTask, which reads the
 * stored name and email back from the same preferences. The toolbar is themed in onActivityCreated
 * only if setInfo supplied a theme first, and onDestroy cancels any running registration task.
 */
package com.dralevan.view.fb;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.dralevan.APPAdapter.ReadConfigJSON;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.ToolbarFragment;
import com.dralevan.view.fb.dialog.ReformabitCustomDialog;
import com.dralevan.vo.ThemeObject;

import info.hoang8f.widget.FButton;

public class Register extends ToolbarFragment {

    //region Parms

    private String TAG = this.getClass().getSimpleName();
    View view;
    CallbackManager callbackManager;

    /**
     * Stays null unless setInfo runs before onActivityCreated; while null, the toolbar and its
     * menu are left untouched.
     */
    private ThemeObject apptheme;

    /**
     * Last task started from the terms dialog, kept so onDestroy can cancel it.
     */
    private RegisteryAsyncTask mRegisteryAsyncTask;

    ReadConfigJSON readConfigJSON;

    /**
     * These are fields because the register button's listener reads them again later; they are
     * assigned only when a Facebook profile exists.
     */
    private EditText user_email_edit;
    private EditText user_height_edit;
    private EditText user_weight_edit;

    FButton registerButton;

    //endregion


    //region FragmentLifecycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // view is the layout inflated in onCreateView, which runs before this callback, so the
        // toolbar lookup searches the inflated register layout.
        if (apptheme != null) {
            setFragmentToolbar(view, apptheme, fragmentTitle);
            setFragmentMenu(view,fragmentTitle);
        }

    }

    /**
     * Inflates the single-icon menu into the layout's toolbar and hides its talk item; v must
     * contain R.id.toolbar, or the lookup returns null and the inflate call throws.
     */
    private void setFragmentMenu(View v,String pTitle) {
        Toolbar myToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        myToolbar.inflateMenu(R.menu.main_single_icon);
        myToolbar.getMenu().findItem(R.id.talk).setVisible(false);
    }

    /**
     * Takes effect only if called before onActivityCreated, which is the one place the theme is
     * read.
     */
    public void setInfo(ThemeObject apptheme) {
        this.apptheme = apptheme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window to keep the focused field above the keyboard instead of
        // resizing the layout.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.register, container, false);


        // Without a signed-in Facebook profile the screen leaves at once; the inflated view is
        // still returned, but with no listeners and no edit-text fields assigned.
        if (Profile.getCurrentProfile() == null) {
            getActivity().onBackPressed();
        } else {
            Profile profile = Profile.getCurrentProfile();
            ImageView profile_image = (ImageView) view.findViewById(R.id.profile_image);
            SharedPreferences sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
            // The requested size is 45% of the stored screen width by 30% of the stored height;
            // with the 720 and 1280 defaults that is 324 by 384 pixels. The same numbers are
            // recomputed for the load and for resize, so the crop matches the requested picture.
            Uri imageUrl = profile.getProfilePictureUri((int) (sharedPrefs.getInt("screenWidth", 720) * 0.45), (int) (sharedPrefs.getInt("screenHeight", 1280) * 0.3));
            if (imageUrl != null) {
                App.picasso.load(profile.getProfilePictureUri((int) (sharedPrefs.getInt("screenWidth", 720) * 0.45), (int) (sharedPrefs.getInt("screenHeight", 1280) * 0.3)))
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .resize((int) (sharedPrefs.getInt("screenWidth", 720) * 0.45), (int) (sharedPrefs.getInt("screenHeight", 1280) * 0.3))
                        .centerCrop()
                        .into(profile_image);
            }

            TextView user_name = (TextView) view.findViewById(R.id.user_name);

            // A stored member name takes precedence; when the entry is absent it reads as the
            // empty default and the Facebook profile name is shown instead.
            String Name = sharedPrefs.getString("reformabit_member_Name", "");

            if (!Name.equals("")) {
                user_name.setText(Name);
            } else {
                user_name.setText(profile.getName());
            }

            // A null default marks a missing email, which leaves the field blank for the user to
            // fill in.
            String Email = sharedPrefs.getString("reformabit_member_Email", null);

            user_email_edit = (EditText) view.findViewById(R.id.user_email_edit);
            if (Email != null) {

                user_email_edit.setText(Email);

            }

            user_height_edit = (EditText) view.findViewById(R.id.user_height_edit);
            user_weight_edit = (EditText) view.findViewById(R.id.user_weight_edit);

            // The terms dialog is not cancelable, so only its buttons close it; its title, body,
            // checkbox and button texts are fixed strings set below.
            final ReformabitCustomDialog dialog = new ReformabitCustomDialog(getActivity(), android.R.style.Theme_Black);
            dialog.setCancelable(false);
            dialog.setCustomTitle("條款及細則");
            dialog.setCustomBody("\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247\u689d\u6b3e\u53ca\u7d30\u5247");
            dialog.setCheckBox("條款及細則條款及細則條款及細則條款及細則");
            dialog.setCustomNegativeButton("返回");
            dialog.setCustomNegativeButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.setCustomPositiveButton("同意並注冊");
            dialog.setCustomPositiveButtonClick((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pressing agree with the checkbox unticked does nothing here.
                    if (dialog.dialog_check_box.isChecked()) {

                        // A click while the last task still runs starts no second one, so
                        // onDestroy's cancel reaches the only task.
                        if (!sharedPrefs.getBoolean("reformabit_fb_plus_Member_login", false)
                                && (mRegisteryAsyncTask == null || mRegisteryAsyncTask.getStatus() == AsyncTask.Status.FINISHED)) {

                            // The task is given the activity, which it later finishes and
                            // restarts, so it holds no reference to this fragment.
                            mRegisteryAsyncTask = new RegisteryAsyncTask(getActivity());
                            mRegisteryAsyncTask.execute();

                        }
                    }
                }
            }));
            registerButton = (FButton) view.findViewById(R.id.registerButton);

            registerButton.setButtonColor(Util.getColorWrapper(getActivity(), R.color.fbutton_color_reformabit));
            registerButton.setShadowColor(Util.getColorWrapper(getActivity(), R.color.fbutton_color_reformabit));
            registerButton.setCornerRadius(5);

            registerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Util.Log("CLICK", "CLICK");
                    // All three fields must be non-empty before the email is checked; each failure
                    // only shows a toast and the terms dialog is not opened.
                    if (user_email_edit.getText().length() != 0 && user_height_edit.getText().length() != 0 && user_weight_edit.getText().length() != 0) {

                        if (Util.isValidEmail(user_email_edit.getText().toString())) {

                            // commit writes synchronously, so the email is saved before the dialog
                            // can start the task that reads it back. Height and weight are stored
                            // exactly as typed, with no numeric check.
                            SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("reformabit_member_Height", user_height_edit.getText().toString());
                            editor.putString("reformabit_member_Weight", user_weight_edit.getText().toString());
                            editor.putString("reformabit_member_Email", user_email_edit.getText().toString());
                            editor.commit();
                            dialog.show();

                        } else {
                            Toast.makeText(getActivity(), "Please fill in a valid email address", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please fill all fields", Toast.LENGTH_SHORT).show();
                    }

                }


            });


        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the worker thread if the request is still running; clearing
        // the field drops this fragment's reference to the task.
        if (mRegisteryAsyncTask != null) {
            mRegisteryAsyncTask.cancel(true);
            mRegisteryAsyncTask = null;
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

    }
    //endregion
}
