/*
 * Builds a one-button dialog with a title and body text, filled from values a caller stores
 * through the setters before the dialog is first shown. onCreate reads the stored screen width
 * from app preferences, inflates the simple-body layout on a recoloured window, fills title and
 * body, and sizes and styles the single button. Values set after onCreate has run do not reach the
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

public class ReformabitCustomSimpleBodyDialog extends Dialog {
    //button
    public FButton positiveButton;

    //views
    private TextView dialog_body;
    public TextView dialog_title;

    //value
    private String customTitle;
    private String customBody;
    private String customPositiveButton;

    //click
    private View.OnClickListener customPositiveButtonClick;


    public ReformabitCustomSimpleBodyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences file name comes from a string resource; "screenWidth" must have been
        // stored there by other code, otherwise the default below is used.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getString(R.string.KEY), Context.MODE_PRIVATE);

        // Requested before setContentView, because the window rejects feature requests once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.transparent_bg)));
        setContentView(R.layout.reformabit_simple_body_dialog);

        dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_title.setText(customTitle);

        dialog_body = (TextView) findViewById(R.id.dialog_body);
        // A body that was never set is null and shows as empty text.
        dialog_body.setText(customBody);

        positiveButton = (FButton) findViewById(R.id.positiveButton);
        // The button is 95% of the stored width, truncated to int: the 720 default gives 684, and
        // a stored 1080 gives 1026.
        positiveButton.setWidth((int)(sharedPreferences.getInt("screenWidth", 720)*0.95));
        // Same color for button and shadow, with the shadow off, draws a flat button.
        positiveButton.setButtonColor(Util.getColorWrapper(getContext(), R.color.fbutton_color_reformabit));
        positiveButton.setShadowColor(Util.getColorWrapper(getContext(), R.color.fbutton_color_reformabit));
        positiveButton.setShadowEnabled(false);
        positiveButton.setCornerRadius(5);
        positiveButton.setText(customPositiveButton);
        // The dialog does not dismiss itself, so the listener must do it if the dialog should
        // close.
        positiveButton.setOnClickListener(customPositiveButtonClick);
    }

    public void setCustomBody(String customBody) {
        this.customBody = customBody;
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
