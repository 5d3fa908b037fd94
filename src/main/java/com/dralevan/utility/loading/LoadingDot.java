/*
 * Shows a LoadingDots animation in a transparent, title-less dialog placed low on the screen. The
 * top margin comes from a screen size stored in SharedPreferences, screenHeight or screenWidth,
 * defaulting to 1280 or 720 when absent. One constructor takes an explicit dot color; the other
 * picks the color, position and cancelability from a source name. A back press dismisses the
 * dialog and then passes on to the owning activity.
 */
package com.dralevan.utility.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenbetix.como.library.R;
import com.dralevan.vo.ThemeObject;

public class LoadingDot extends Dialog {
    /**
     * Kept so onBackPressed can forward the back press to the activity that opened the dialog.
     */
    private final Activity activity;

    public LoadingDot(Activity context, int color) {
        super(context);
        this.activity = context;
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.KEY), Context.MODE_PRIVATE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // requestFeature has to come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_loading_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LoadingDots loading = (LoadingDots) findViewById(R.id.LoadingDots1);
        // Keeps the RGB part of color and forces the alpha to 0x80, half transparent; for example
        // 0xFF3366CC becomes 0x803366CC.
        int color_code = 0x80000000 | (0xffffff & color);

        loading.setDotsColor(color_code);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) loading.getLayoutParams();
        int height = pref.getInt("screenHeight", 1280);
        // The top margin puts the dots at 80% of the screen height, e.g. 1024 pixels for the 1280
        // default.
        int loading_top = (int) (height * 0.8);
        lp.setMargins(0, loading_top, 0, 0);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        loading.requestLayout();
    }

    /**
     * src selects a preset, "splash", "login" or any other value, and must not be null; theme is
     * read only in the last case.
     */
    public LoadingDot(Activity context, String src, ThemeObject theme) {

        super(context);
        this.activity = context;
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.KEY), Context.MODE_PRIVATE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_loading_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LoadingDots loading = (LoadingDots) findViewById(R.id.LoadingDots1);


        if (src.equals("splash")) {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            loading.setDotsColor(ContextCompat.getColor(context, R.color.gray_white));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) loading.getLayoutParams();
            int height = pref.getInt("screenHeight", 1280);
            int loading_top = (int) (height * 0.8);
            lp.setMargins(0, loading_top, 0, 0);
        } else if (src.equals("login")) {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            loading.setDotsColor(ContextCompat.getColor(context, R.color.gray_light));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) loading.getLayoutParams();
            int width = pref.getInt("screenWidth", 720);
            // Login positions by width rather than height: the 720 default gives 720 * 0.85 = 612
            // pixels.
            int loading_top = (int) (width * 0.85);
            lp.setMargins(0, loading_top, 0, 0);
        } else {
            int color = theme.getColor("Header");
            int color_code = 0x80000000 | (0xffffff & color);
            loading.setDotsColor(color_code);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) loading.getLayoutParams();
            int height = pref.getInt("screenHeight", 1280);
            int loading_top = (int) (height * 0.7);
            lp.setMargins(0, loading_top, 0, 0);

            // Only these three sources can be cancelled by an outside tap; all other sources are
            // made non-cancelable, as splash and login are.
            if (src.equals("webview") || src.equals("album") || src.equals("product")) {
                setCanceledOnTouchOutside(true);
                setCancelable(true);
            } else {
                setCanceledOnTouchOutside(false);
                setCancelable(false);
            }
        }
        loading.requestLayout();
    }

    /**
     * Dismisses the dialog and then forwards to the activity, so one back press both hides the
     * loading dots and runs the activity's own back handling.
     */
    @Override
    public void onBackPressed() {
        dismiss();
        activity.onBackPressed();
    }
}
