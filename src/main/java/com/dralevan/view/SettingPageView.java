/*
 * Settings screen with a notification on/off switch, the app version, and one button per
 * configured language. onCreateView reads the shared preferences and the stored language, inflates
 * the layout, finds the views and wires the switch. onActivityCreated then applies the theme and
 * labels and builds the language buttons, but only when a position is set. Picking a language
 * other than the stored one writes it to preferences and finishes the activity, relaunching it
 * except for three listed app ids.
 */
package com.dralevan.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.LanguageObject;
import com.dralevan.vo.ThemeObject;

import info.hoang8f.widget.FButton;

public class SettingPageView extends BaseFragment {
    /**
     * Loop counter kept as a field. The field ends at the language count, so each listener copies
     * the current value into its own final local.
     */
    private int langIndex;
    private String TAG = "SettingPageView";
    private ThemeObject apptheme;
    private LabelObject appLabel;
    private LanguageObject applanguage;
    private int mPos = -1;
    private Switch swt;
    private LinearLayout lm;
    private TextView Language;
    private View root;
    private View rl;
    private String lang;
    private FButton btn;
    private TextView title;
    private SharedPreferences sharedPrefs;

    /**
     * commit writes synchronously, so the new language is stored before the activity is finished
     * and rebuilt.
     */
    private void setLocale(String lang) {

        SharedPreferences.Editor editor = getActivity().getApplication().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE).edit();
        editor.putString("language", lang);
        editor.commit();

        // For these app ids the activity is only finished. Any other id relaunches it with its
        // original intent, so the screens rebuild in the new language.
        if (getActivity().getString(R.string.APPID).equals("com.zenbetix.demo.appbuilder") || getActivity().getString(R.string.APPID).equals("com.zenbetix.appbuilder.manager") || getActivity().getString(R.string.APPID).equals("com.appone.mobilebuilder.manager")) {
            getActivity().finish();
        } else {
            Intent refresh = getActivity().getIntent();
            getActivity().finish();
            getActivity().startActivity(refresh);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Same restore rule as in the contact list: a position already given through setPosition
        // is not overwritten.
        if (savedInstanceState != null && mPos == -1) {
            mPos = savedInstanceState.getInt("mPos");
        }
        // Theme, labels and languages are read unconditionally, but the views are only filled when
        // mPos is set.
        apptheme = App.APPTHEME;
        appLabel = App.APPLabel;
        applanguage = App.APPLANGUAGE;
        if (mPos != -1) {

            // Labels are looked up by the current language code and a label key.
            title.setText(appLabel.getLabel(Util.checkLanguage(sharedPrefs), "@notificationSwitchLabel"));
            title.setTextColor(apptheme.getColor("Font_main"));
            title.setTypeface(App.ContentFont);

            rl.setBackgroundColor(apptheme.getColor("Navi_Line"));

            Language.setText(appLabel.getLabel(Util.checkLanguage(sharedPrefs), "@settingLangSelect"));
            Language.setTextColor(apptheme.getColor("Font_main"));
            Language.setTypeface(App.ContentFont);

            // One button per language.
            for (langIndex = 0; langIndex < applanguage.size(); langIndex++) {

                // Inflated without attaching; the row is added to the main layout at the end of
                // each iteration.
                View v = getActivity().getLayoutInflater().inflate(R.layout.setting_row, (ViewGroup) root, false);
                btn = (FButton) v.findViewById(R.id.moreButton);

                btn.setGravity(Gravity.CENTER);

                btn.setText(applanguage.getlanguage(langIndex));
                btn.setTextSize(20f);
                // Width in pixels, not density-independent units.
                btn.setWidth(270);
                btn.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
                // The button whose language type equals the language read in onCreateView gets the
                // primary colors; all others get the secondary ones. Example: with "en" stored,
                // only the "en" button is highlighted.
                if (applanguage.getlanguageType(langIndex).equals(lang)) {
                    btn.setTextColor(apptheme.getColor("Button_Pri_Font"));
                    btn.setButtonColor(apptheme.getColor("Button_Pri"));
                    btn.setTypeface(App.ContentFont);
                } else {
                    btn.setTextColor(apptheme.getColor("Button_Sec_Font"));
                    btn.setButtonColor(apptheme.getColor("Button_Sec"));
                    btn.setTypeface(App.ContentFont);
                }
                btn.setShadowColor(apptheme.getColor("Button_Sdw"));
                btn.setShadowEnabled(true);
                btn.setShadowHeight(0);
                btn.setCornerRadius(14);
                // The view id is the language's index in the list.
                btn.setId(langIndex);
                final int index = langIndex;
                btn.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {

                        // Re-reads the stored language at click time instead of using the value
                        // captured when the screen was built.
                        String appLang = getActivity().getApplication().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE).getString("language", null);
                        String newLang = applanguage.getlanguageType(index);

                        // Tapping the language already in use does nothing.
                        if (!appLang.equals(newLang)) {

                            setLocale(applanguage.getlanguageType(index));
                        }
                    }
                });

                lm.addView(v);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sharedPrefs = getActivity().getApplication().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);
        lang = Util.checkLanguage(sharedPrefs);

        root = inflater.inflate(R.layout.setting, container, false);

        // Kept only if the package lookup throws NameNotFoundException.
        String version = "v2.0.0 T";
        try {
            version = "v" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((TextView) root.findViewById(R.id.version_code)).setText(version);

        lm = (LinearLayout) root.findViewById(R.id.LinearLayoutMain);
        rl = lm.findViewById(R.id.line);
        Language = (TextView) lm.findViewById(R.id.Language);

        title = (TextView) lm.findViewById(R.id.row_title);
        swt = (Switch) lm.findViewById(R.id.switch1);
        // A missing key counts as enabled. When the stored value is false, the switch keeps the
        // checked state from the layout.
        if (sharedPrefs.getBoolean("notification", true)) {
            swt.setChecked(true);
        }

        swt.setOnClickListener(new OnSingleClickListener() {
            // One editor is created per listener and reused for every click; each click commits
            // it.
            final SharedPreferences.Editor editor = sharedPrefs.edit();

            @Override
            public void onSingleClick(View v) {
                // The switch toggles before the click listener runs, so isChecked already holds
                // the new state.
                if (((Switch) v).isChecked()) {
                    editor.putBoolean("notification", true);
                } else {
                    editor.putBoolean("notification", false);
                }
                editor.commit();
            }
        });

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onActivityCreated can restore the position after recreation.
        outState.putInt("mPos", mPos);
    }

    /**
     * Must be called before onActivityCreated. Left at -1, the labels and language buttons are
     * never built.
     */
    public void setPosition(int mPos) {
        this.mPos = mPos;
    }
}
