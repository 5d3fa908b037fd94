/*
 * Builds a two-button dialog with a title, body text and a labelled check box, using values a
 * caller stores through the setters before the dialog is first shown. onCreate reads those fields
 * once, inflates the check-box layout on a recoloured window, fills the views, and gives both
 * buttons the same flat style and their stored click listeners. Setters called after onCreate has
 * run change only the fields, not the views already on screen. The public view fields stay null
 * until onCreate runs.
 */
package com.dralevan.view.fb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;

import info.hoang8f.widget.FButton;

public class ReformabitCustomDialog extends Dialog {
    //button
    public FButton positiveButton;
    public FButton negativeButton;

    //views
    public TextView dialog_title;
    public TextView dialog_body;
    public CheckBox dialog_check_box;

    //value
    private String customTitle;
    private String customBody;
    private String checkBox;
    private String customPositiveButton;
    private String customNegativeButton;

    //click
    private View.OnClickListener customPositiveButtonClick;
    private View.OnClickListener customNegativeButtonClick;


    /**
     * themeResId is passed straight to Dialog and picks the window theme the layout is drawn in.
     */
    public ReformabitCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView; requesting it after
        // content is added makes the window throw an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the theme's window background with this color resource, so the inflated layout
        // supplies the visible frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.transparent_bg)));
        setContentView(R.layout.reformabit_checkbox_dialog);

        dialog_title = (TextView) findViewById(R.id.dialog_title);
        // A title that was never set is null, and TextView shows null as empty text.
        dialog_title.setText(customTitle);

        dialog_body = (TextView) findViewById(R.id.dialog_body);
        dialog_body.setText(customBody);

        dialog_check_box = (CheckBox) findViewById(R.id.dialog_check_box);
        // Only the check box label is set here; its checked state is never read in this class, so
        // a caller reads it through the public dialog_check_box field, for example inside a button
        // listener.
        dialog_check_box.setText(checkBox);

        negativeButton = (FButton) findViewById(R.id.negativeButton);
        // Button and shadow get the same color and the shadow is switched off, so the button draws
        // flat with no darker lower edge.
        negativeButton.setButtonColor(Util.getColorWrapper(getContext(), R.color.fbutton_color_reformabit));
        negativeButton.setShadowColor(Util.getColorWrapper(getContext(), R.color.fbutton_color_reformabit));
        negativeButton.setShadowEnabled(false);
        negativeButton.setCornerRadius(5);
        negativeButton.setText(customNegativeButton);
        // Nothing here dismisses the dialog, so closing it is the listener's job; a null listener
        // leaves the button clickable with no action.
        negativeButton.setOnClickListener(customNegativeButtonClick);


        positiveButton = (FButton) findViewById(R.id.positiveButton);
        positiveButton.setButtonColor(Util.getColorWrapper(getContext(), R.color.fbutton_color_reformabit));
        positiveButton.setShadowColor(Util.getColorWrapper(getContext(), R.color.fbutton_color_reformabit));
        positiveButton.setShadowEnabled(false);
        positiveButton.setCornerRadius(5);
        positiveButton.setText(customPositiveButton);
        positiveButton.setOnClickListener(customPositiveButtonClick);
    }

    public void setCheckBox(String checkBox) {
        this.checkBox = checkBox;
    }

    public void setCustomBody(String customBody) {
        this.customBody = customBody;
    }

    public void setCustomNegativeButton(String customNegativeButton) {
        this.customNegativeButton = customNegativeButton;
    }

    public void setCustomNegativeButtonClick(View.OnClickListener customNegativeButtonClick) {
        this.customNegativeButtonClick = customNegativeButtonClick;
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
