/*
 * Builds a one-button dialog that shows only a title, filled from values a caller stores through
 * the setters before the dialog is first shown. onCreate reads the stored screen width from app
 * preferences, inflates the simple layout on a recoloured window, and sets the title text and the
 * button's width, style, label and listener. Values set after onCreate has run do not reach the
 * views.
 */
package com.dralevan.view.fb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;

import info.hoang8f.widget.FButton;

public class ReformabitCustomSimpleDialog extends Dialog {
    //button
    public FButton positiveButton;

    //views
    public TextView dialog_title;

    //value
    private String customTitle;
    private String customPositiveButton;

    //click
    private View.OnClickListener customPositiveButtonClick;


    public ReformabitCustomSimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "screenWidth" is read from the preferences file named by the string resource; if no
        // width was stored, 720 is used.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.KEY), Context.MODE_PRIVATE);

        // Must come before setContentView, or the window throws once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.transparent_bg)));
        setContentView(R.layout.reformabit_simple_dialog);

        dialog_title = (TextView) findViewById(R.id.dialog_title);
        // An unset title is null and shows as empty text.
        dialog_title.setText(customTitle);

        positiveButton = (FButton) findViewById(R.id.positiveButton);
        // 95% of the stored width, truncated: 720 gives 684.
        positiveButton.setWidth((int)(sharedPreferences.getInt("screenWidth", 720)*0.95));
        positiveButton.setButtonColor(Util.getColorWrapper(getContext(), R.color.fbutton_color_reformabit));
        positiveButton.setShadowColor(Util.getColorWrapper(getContext(), R.color.fbutton_color_reformabit));
        positiveButton.setShadowEnabled(false);
        positiveButton.setCornerRadius(5);
        positiveButton.setText(customPositiveButton);
        // No dismiss call is made here, so a listener that should close the dialog has to call
        // dismiss itself.
        positiveButton.setOnClickListener(customPositiveButtonClick);
    }

    public void setCustomPositiveButton(String customPositiveButton) {
        this.customPositiveButton = customPositiveButton;
    }

    public void setCustomPositiveButtonClick(View.OnClickListener customPositiveButtonClick) {
        this.customPositiveButtonClick = customPositiveButtonClick;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }
}
