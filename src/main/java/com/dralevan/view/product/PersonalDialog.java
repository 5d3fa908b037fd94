/*
 * Builds the personal-information section of the payment screen from a product's flags: name,
 * phone and address inputs are shown or hidden per product, and an email input is shown for every
 * app ID except one. The product and label set arrive through newInstance's argument bundle and
 * are read back in onCreateView, where the labels supply localized captions and hints. checkOutput
 * validates whichever sections are shown, pushes their values into the hosting PaymentActivity,
 * and sets finStatus along with the activity's section icon. Validation runs only from the email
 * field's done action or a back-key release in that field.
 */
package com.dralevan.view.product;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.view.Base.BaseFragment;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.ProductObject;

public class PersonalDialog extends BaseFragment {

    /**
     * Root view inflated in onCreateView. Its focus listener hides the soft keyboard.
     */
    private View v;
    /**
     * Holds the result of the last checkOutput run, or whatever setfinStatus last stored. It is
     * false until either happens.
     */
    private Boolean finStatus = false;
    private SharedPreferences sharedPrefs;
    private ProductObject.Product product;
    private LabelObject LabelObject;
    /**
     * Each field is bound only when its section is shown, so fields of hidden sections stay null.
     * checkOutput rechecks the same product flags and app ID before touching them.
     */
    private LockEditText card_holder_name_edit, card_holder_surname_edit, card_phone_number_edit, address_1, address_2, email_edit;
    private LinearLayout personal_linear;

    // newInstance constructor for creating fragment with arguments
    public static PersonalDialog newInstance(ProductObject.Product product, LabelObject LabelObject) {
        // The product and labels travel in the argument bundle, so both must be Parcelable. The
        // keys here must match those read in onCreateView.
        PersonalDialog personal = new PersonalDialog();
        Bundle args = new Bundle();

        args.putParcelable("product", product);
        args.putParcelable("LabelObject", LabelObject);
        personal.setArguments(args);
        return personal;
    }

    /**
     * Starts from true and lets each shown section veto it: the name needs both first and last
     * name, the phone needs a number, the address needs both lines, and the email (outside the
     * excluded app ID) must be present and well-formed. Each section that passes sends its value
     * to the activity even if an earlier section failed. Example: name filled, phone empty, email
     * valid gives the name and email sent, finStatus false, and the activity's edit icon.
     */
    public Boolean checkOutput() {

        finStatus = true;
        if (product.getinputName()){
            // The full name is sent as first name, a space, then last name; first "A" and last "B"
            // become "A B".
            if (!TextUtils.isEmpty(card_holder_name_edit.getText().toString()) && !TextUtils.isEmpty(card_holder_surname_edit.getText().toString())) {
                finStatus = true;
                ((PaymentActivity) getActivity())
                        .setpersonal_name_field(card_holder_name_edit.getText() + " " + card_holder_surname_edit.getText());
            } else
                finStatus = false;
        }

        if (product.getinputPhone()){
            if (!TextUtils.isEmpty(card_phone_number_edit.getText().toString())) {
                finStatus = finStatus;
                ((PaymentActivity) getActivity()).setpersonal_num_field(card_phone_number_edit.getText().toString());
            } else
                finStatus = false;
        }

        if (product.getinputAddress()){
            // Both address lines are required, so one filled line alone fails the section.
            if (!TextUtils.isEmpty(getaddress_1()) && !TextUtils.isEmpty(getaddress_2())) {
                finStatus = finStatus;
                ((PaymentActivity) getActivity()).setpersonal_address_field(getaddress_1(), getaddress_2());
            } else
                finStatus = false;
        }

        // Email is skipped entirely for the excluded app ID. This matches onCreateView, where that
        // app never shows or binds the email field.
        switch (Util.getRealAppID(getActivity())){
            case "com.zenbetix.sports.reformabit":
                break;

            default:
                if (!TextUtils.isEmpty(email_edit.getText().toString())) {
                    // An address that is filled but malformed turns red and shows a toast. An
                    // empty one fails silently.
                    if (!Util.isValidEmail(email_edit.getText().toString())) {
                        email_edit.setTextColor(Color.RED);
                        Toast.makeText(getActivity(), "Please check Email field", Toast.LENGTH_SHORT).show();
                        finStatus = false;
                    } else {
                        // A valid address restores the normal blue color, undoing the red from an
                        // earlier failed check.
                        email_edit.setTextColor(ContextCompat.getColor(getActivity(), R.color.price_blue));
                        ((PaymentActivity) getActivity()).setemail_edit(email_edit.getText().toString());
                        finStatus = finStatus;
                    }
                } else
                    finStatus = false;
                break;
        }
            // On success the activity gets initPersonalInfo and the check icon; on failure it gets
            // closePersonalInfo and the edit icon.
            if (finStatus) {
                ((PaymentActivity) getActivity()).initPersonalInfo();
                ((PaymentActivity) getActivity()).setPersonalCheckImage();
            } else {
                ((PaymentActivity) getActivity()).closePersonalInfo();
                ((PaymentActivity) getActivity())
                        .setPersonalEditImage(getActivity());
            }
            return finStatus;
    }

    /**
     * Reads the field directly, so the address section must have been shown and bound in
     * onCreateView.
     */
    public String getaddress_1() {
        return address_1.getText().toString();

    }

    public String getaddress_2() {
        return address_2.getText().toString();

    }

    /**
     * The name section must be shown, since the name fields are bound only when the product asks
     * for a name.
     */
    public String getcard_holder_name_edit() {
        return card_holder_name_edit.getText().toString();
    }

    public String getcard_holder_surname_edit() {
        return card_holder_surname_edit.getText().toString();
    }


    /**
     * The phone section must be shown, since this field is bound only when the product asks for a
     * phone number.
     */
    public String getcard_phone_number_edit() {
        return card_phone_number_edit.getText().toString();

    }

    /**
     * Unlike the other getters, this one tolerates an unbound field: a hidden email section or an
     * empty input both give an empty string.
     */
    public String getemail_edit() {
        String email_address = "";
        if (email_edit != null && !email_edit.getText().toString().equals("")) {
            Util.Log("getemail_edit", "a");
            email_address = email_edit.getText().toString();
        }   else {
            Util.Log("getemail_edit", "b");
            email_address = "";
        }

        return email_address;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The arguments must come from newInstance, since these keys match the ones written there.
        product = getArguments().getParcelable("product");
        LabelObject = getArguments().getParcelable("LabelObject");

        sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);

        v = inflater.inflate(R.layout.personal_paymentinfo, container, false);

        personal_linear = (LinearLayout) v.findViewById(R.id.personal_linear);
        // When focus lands on the container, as when tapping outside an input, the soft keyboard
        // is hidden using the token of whatever view holds focus at that moment.
        personal_linear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        LinearLayout personal_info = (LinearLayout) v.findViewById(R.id.personal_info);
        TextView personal_info_name = (TextView) v.findViewById(R.id.personal_info_name);
        // Every caption and hint follows the same pattern: the label set is queried with the
        // language chosen from the preferences and a label key.
        personal_info_name.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_info_personal"));

        LinearLayout personal_name_field = (LinearLayout) v.findViewById(R.id.personal_name_field);
        if (product.getinputName()) {
            personal_info.setVisibility(View.VISIBLE);
            card_holder_name_edit = (LockEditText) v.findViewById(R.id.card_holder_name_edit);
            card_holder_name_edit.setHint(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_info_firstName"));
            // The text watchers in this method have empty bodies, so typing alone never triggers
            // validation.
            card_holder_name_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            card_holder_surname_edit = (LockEditText) v.findViewById(R.id.card_holder_surname_edit);
            card_holder_surname_edit.setHint(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_info_lastName"));
            card_holder_surname_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            personal_info.setVisibility(View.GONE);
        }

        LinearLayout card_phone_number = (LinearLayout) v.findViewById(R.id.card_phone_number);
        TextView card_phone_number_name = (TextView) v.findViewById(R.id.card_phone_number_name);
        card_phone_number_name.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_info_phone"));

        LinearLayout card_phone_field = (LinearLayout) v.findViewById(R.id.card_phone_field);
        if (product.getinputPhone()) {
            card_phone_number.setVisibility(View.VISIBLE);
            card_phone_number_edit = (LockEditText) v.findViewById(R.id.card_phone_number_edit);
            card_phone_number_edit.setHint(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_info_must"));
            card_phone_number_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });
        } else {
            card_phone_number.setVisibility(View.GONE);
        }

        LinearLayout address = (LinearLayout) v.findViewById(R.id.address);
        TextView address_name = (TextView) v.findViewById(R.id.address_name);
        address_name.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_info_address"));

        LinearLayout address_field = (LinearLayout) v.findViewById(R.id.address_field);
        if (product.getinputAddress()) {
            address.setVisibility(View.VISIBLE);
            address_1 = (LockEditText) v.findViewById(R.id.address_1);
            address_1.setHint(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_info_addr1_must"));
            address_1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            address_2 = (LockEditText) v.findViewById(R.id.address_2);
            address_2.setHint(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_info_addr2_must"));
            address_2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            address.setVisibility(View.GONE);
        }

        LinearLayout email = (LinearLayout) v.findViewById(R.id.email);

        // This switch must stay in step with the one in checkOutput so that email_edit is bound
        // whenever it is validated.
        switch (Util.getRealAppID(getActivity())){
            case "com.zenbetix.sports.reformabit":
                email.setVisibility(View.GONE);
                break;

            default:
                email.setVisibility(View.VISIBLE);
                TextView email_name = (TextView) v.findViewById(R.id.email_name);
                email_name.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_info_email"));
                email_edit = (LockEditText) v.findViewById(R.id.email_edit);
                email_edit.setHint(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_info_must"));
                // Only the email field is attached, so LockEditText's back-key validation works
                // only here. The other fields keep a null dialog.
                email_edit.setActivity(this);
                email_edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Regaining focus restores the blue color, clearing the red left by a failed email
                // check.
                email_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            email_edit.setTextColor(ContextCompat.getColor(getActivity(), R.color.price_blue));
                        }

                    }
                });
                email_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done hides the keyboard, drops focus and validates. Returning false
                        // leaves the event unconsumed, so the default action handling still runs.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            Util.hideSoftKeyboard(getActivity());
                            email_edit.clearFocus();
                            checkOutput();
                        }
                        return false;
                    }
                });
                break;
        }

        // Applies the container's keyboard-hiding rule to the root view as well.
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        return v;
    }

    /**
     * Reports the last stored status without validating again.
     */
    public Boolean getfinStatus() {
        return finStatus;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Overwrites the status directly, without checking fields or changing the activity's icons.
     */
    public void setfinStatus(boolean finStatus) {
        this.finStatus = finStatus;
    }
}
