/*
 * Stand-in for the credit card entry library's CreditCardForm, which the registry does not
 * serve: a field for the card number that tells whether it holds a valid card number (length and
 * Luhn check digit).
 */
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CreditCardForm extends LinearLayout {
    private final EditText number;

    public CreditCardForm(Context context) {
        this(context, null);
    }

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        number = new EditText(context);
        number.setHint("Card number");
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(number, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean isCreditCardValid() {
        String digits = number.getText().toString().replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
