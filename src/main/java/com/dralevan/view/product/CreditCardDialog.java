/*
 * Collects a card number through the card-entry form widget, plus expiry month, expiry year and
 * CVV fields, in a dialog anchored to the bottom of the screen, and hands them to the hosting
 * PaymentActivity. Text watchers on the three plain fields call submitCheck, which forwards the
 * data once all three are filled and the form reports a valid card. When the dialog pauses, it
 * records in finStatus whether the entry is complete and valid, and switches the activity's card
 * icon to match. The host must be a PaymentActivity, since every callback casts to it.
 */
package com.dralevan.view.product;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.devmarvel.creditcardentry.library.CreditCardForm;

public class CreditCardDialog extends DialogFragment {

    /**
     * Set only in onPause, so it stays false until the dialog has paused at least once with
     * complete, valid input.
     */
    private Boolean finStatus = false;

    private SharedPreferences sharedPrefs;
    private CreditCardForm form;
    private EditText card_exp_month, card_exp_year, card_cvv_field;


    /**
     * Empty month, year or CVV shows a toast and sends nothing. When all three are filled, the
     * data goes to the activity only if the card form says the number is valid; otherwise nothing
     * happens. The watchers call this repeatedly, so the card is pushed again on each edit that
     * meets these conditions.
     */
    private void submitCheck() {

        if (TextUtils.isEmpty(card_exp_month.getText().toString()) ||
                TextUtils.isEmpty(card_exp_year.getText().toString()) ||
                TextUtils.isEmpty(card_cvv_field.getText().toString())
                ) {
            Toast.makeText(getActivity(), "Please fill all blanks", Toast.LENGTH_SHORT).show();
        } else if (form.isCreditCardValid()) {
            ((PaymentActivity) getActivity()).setCreditCard(form, card_exp_month.getText().toString(), card_exp_year.getText().toString(), card_cvv_field.getText().toString());
        }

    }

    public Boolean getfinStatus() {
        return finStatus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The preferences are read in onStart for the screen width, so they must be loaded here
        // first.
        sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
        // Outside touches are blocked while the view is built, and onStart turns them back on, so
        // a started dialog can be dismissed by tapping outside.
        getDialog().setCanceledOnTouchOutside(false);
        // A window feature has to be requested before the dialog's content is set, which is why
        // this happens here rather than in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final View rootView = inflater.inflate(R.layout.creditcard_paymentinfo, container, false);

        TextView credit_card_input = (TextView) rootView.findViewById(R.id.credit_card_input);
        form = (CreditCardForm) rootView.findViewById(R.id.credit_card_form);

        card_exp_month = (EditText) rootView.findViewById(R.id.card_exp_month);
        // The month field has no length gate, so every edit, including each keystroke, runs the
        // check.
        card_exp_month.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                submitCheck();
            }
        });
        card_exp_year = (EditText) rootView.findViewById(R.id.card_exp_year);
        card_exp_year.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a two-digit year triggers the check, so typing the first digit or deleting
                // down to one digit does nothing.
                if (card_exp_year.getText().length() == 2)
                    submitCheck();

            }
        });
        card_cvv_field = (EditText) rootView.findViewById(R.id.card_cvv_field);
        card_cvv_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a CVV of exactly three characters triggers the check, so a four-digit value
                // never does from this field.
                if (card_cvv_field.getText().length() == 3)
                    submitCheck();
            }
        });


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registers the destroyed fragment with the app's reference watcher so it can be reported
        // if it stays reachable.
        App.getRefWatcher(getActivity()).watch(this);
    }

    @Override
    public void onPause() {

        // A section counts as done only with all three fields filled and a valid card form.
        // Anything short of that marks the card section as needing edits.
        if (!TextUtils.isEmpty(card_exp_month.getText().toString()) &&
                !TextUtils.isEmpty(card_exp_year.getText().toString()) &&
                !TextUtils.isEmpty(card_cvv_field.getText().toString()) &&
                form.isCreditCardValid()) {
            if (form.isCreditCardValid()) {
                ((PaymentActivity) getActivity()).setCardCheckImage();
                finStatus = true;
            } else {
                ((PaymentActivity) getActivity()).setCardEditImage();
                finStatus = false;
            }
        } else {
            ((PaymentActivity) getActivity()).setCardEditImage();
            finStatus = false;
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Width is 99% of the stored screen width, defaulting to 720 when none is saved: 720 *
        // 0.99 = 712.8, cast down to 712 pixels. The height wraps the content.
        getDialog().getWindow().setLayout((int) (sharedPrefs.getInt("screenWidth", 720) * 0.99), WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);

        getDialog().setCanceledOnTouchOutside(true);
    }

}
