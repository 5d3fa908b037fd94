/*
 * Runs a single-product checkout screen. It reads the product, theme, labels, app ID and API URL
 * from the launching intent and builds the price, quantity, payment method, card and contact
 * sections. On the pay button it posts an order to the API and opens the returned checkout page in
 * an overlay web fragment. onCreate must call setupActionbar first, because that method sets the
 * content view that every later findViewById searches. The quantity buttons, deliveryFee and the
 * initial total share one mode rule (1 reads the selling price, 2 the marked price) and write into
 * the subtotal, transport and total TextViews kept as fields. One app ID is special-cased
 * throughout: its contact name and e-mail come from shared preferences, and its order request
 * carries Facebook login data instead of the device ID.
 */
package com.dralevan.view.product;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.facebook.AccessToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.utility.Util;
import com.dralevan.utility.math.Cal;
import com.dralevan.view.web.PaymentWebviewView;
import com.dralevan.vo.LabelObject;
import com.dralevan.vo.ProductObject;
import com.dralevan.vo.ThemeObject;

import info.hoang8f.widget.FButton;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {
    /**
     * Stays null when the first payment method is "paypal"; the pay button reads a null dialog as
     * a card step that needs no input.
     */
    private CreditCardDialog CreditCardDialog;
    private PersonalDialog personalDialog;
    /**
     * Keeps the latest order request so onPause can cancel it while it runs.
     */
    private CreateOrder CreateOrder;
    private Context context;
    private Activity activity;
    private String appId, apiUrl;
    private TextView subTotal_price, transport_price, total_amount_price;
    private ImageView payment_method, payer_credit_card, payer_personal_info;
    private LinearLayout payer_info;
    private TextView personal_name_field, personal_num_field, personal_address_field, personal_email_field;
    /**
     * True when the payment-method row shows the check icon, which happens when a single method is
     * listed. Together with PersonalFlag it decides whether closing the contact overlay scrolls
     * the form to the bottom.
     */
    private Boolean PaymentFlag = false;
    /**
     * True once the contact step counts as complete. setPersonalCheckImage sets it, and so does
     * the special app ID branch when no phone is needed; setPersonalEditImage clears it.
     */
    private Boolean PersonalFlag = false;
    private ProductObject.Product product;
    private ThemeObject ThemeObject;
    private LabelObject LabelObject;
    private SharedPreferences sharedPrefs;
    private ScrollView scrollView1;
    private PaymentMethod paymentMethod;
    private int mValue;
    private TextView quantity, mTitle;
    String id;
    ActionBar abar;
    private final Handler repeatUpdateHandler = new Handler();
    private final int REP_DELAY = 50;

    class PaymentMethod {
        public boolean creditCardFlag = false;
        final ArrayList<String> mode;
        final String currentPayMethod;

        /**
         * Only the first entry in the list is used: "paypal" turns the card form off and any other
         * value turns it on. An empty list makes get(0) throw IndexOutOfBoundsException, so a
         * product needs at least one method listed.
         */
        public PaymentMethod(ArrayList<String> m) {
            mode = m;
            currentPayMethod = mode.get(0);
            switch (currentPayMethod) {
                case "paypal":
                    creditCardFlag = false;
                    break;
                default:
                    creditCardFlag = true;
                    break;
            }
        }

        public String getCurrentPayMethod() {
            return currentPayMethod;
        }

        public int getNumPaymentMethod() {
            return mode.size();
        }

        public boolean getcreditCardFlag() {
            return creditCardFlag;
        }

        /**
         * True for exactly one listed method; setupPaymentInfo then marks the row complete instead
         * of showing the add icon.
         */
        public boolean paymentMethodisSingle() {
            if (mode.size() == 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Builds the payer section from paymentMethod, LabelObject, sharedPrefs and product, so
     * onCreate must set all four first. It also creates the card and contact dialogs that the pay
     * button and Back handling read later.
     */
    private void setupPaymentInfo() {
        payer_info = (LinearLayout) findViewById(R.id.payer_info);
        LinearLayout payment_method_field = (LinearLayout) payer_info.findViewById(R.id.payment_method_field);
        payment_method = (ImageView) payer_info.findViewById(R.id.payment_method);
        TextView method_text = (TextView) payer_info.findViewById(R.id.payment_method_text);
        method_text.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_method"));

        //payment method check
        if (paymentMethod.paymentMethodisSingle()) {
            // A single method needs no choice, so the row gets the check icon, PaymentFlag becomes
            // true and a tap does nothing. With several methods the row gets the add icon,
            // PaymentFlag is false and a tap just logs how many methods there are.
            setpayment_methodCheckImage();
            payment_method_field.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    //single payment method -> no action
                }
            });
        } else {
            setpayment_methodEditImage();
            payment_method_field.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Util.Log("Number of Payment Method", paymentMethod.getNumPaymentMethod() + "");
                }
            });
        }

        //credit card check
        RelativeLayout payer_credit_card_field = (RelativeLayout) payer_info.findViewById(R.id.payer_credit_card_field);
        // The card row and its dialog exist only when the first payment method is not "paypal";
        // otherwise the field stays null for the pay button to see.
        if (paymentMethod.getcreditCardFlag()) {
            payer_credit_card_field.setVisibility(View.VISIBLE);
            CreditCardDialog = new CreditCardDialog();
            // payer_credit_card is assigned only in this branch, so setCardCheckImage and
            // setCardEditImage need the card field to be shown.
            payer_credit_card = (ImageView) payer_info.findViewById(R.id.payer_credit_card);
            payer_credit_card.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The tag lookup and the isVisible check stop a second quick tap from showing
                    // the same dialog while the first one is still attached.
                    if (getFragmentManager().findFragmentByTag("credit_dialog") == null && !CreditCardDialog.isVisible()) {
                        CreditCardDialog.show(getFragmentManager(), "credit_dialog");
                    }
                }
            });
        } else {
            payer_credit_card_field.setVisibility(View.GONE);
        }

        //personal check
        final LinearLayout payer_personal_field = (LinearLayout) payer_info.findViewById(R.id.payer_personal_field);
        payer_personal_field.setVisibility(View.VISIBLE);
        // Created on every path through this method, so the pay button, makeJSON and onBackPressed
        // can read personalDialog afterwards.
        personalDialog = PersonalDialog.newInstance(product, LabelObject);         //personaldialog instance
        TextView payer_detail_text = (TextView) payer_info.findViewById(R.id.Payer_detail_text);
        payer_detail_text.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_contact"));
        payer_personal_info = (ImageView) payer_info.findViewById(R.id.payer_personal_info);
        LinearLayout pesonal_preview = (LinearLayout) payer_info.findViewById(R.id.pesonal_preview);
        personal_name_field = (TextView) pesonal_preview.findViewById(R.id.personal_name_field);
        personal_num_field = (TextView) pesonal_preview.findViewById(R.id.personal_num_field);
        personal_address_field = (TextView) pesonal_preview.findViewById(R.id.personal_address_field);
        personal_email_field = (TextView) pesonal_preview.findViewById(R.id.personal_email_field);


        // For the special app ID the preview shows the member name and e-mail stored in
        // preferences. Phone and address stay hidden.
        switch (Util.getRealAppID(this)) {
            case "com.zenbetix.sports.reformabit":
                pesonal_preview.setVisibility(View.VISIBLE);
                personal_name_field.setVisibility(View.VISIBLE);
                personal_num_field.setVisibility(View.GONE);
                personal_address_field.setVisibility(View.GONE);
                personal_email_field.setVisibility(View.VISIBLE);
                personal_email_field.setText(sharedPrefs.getString("reformabit_member_Email", ""));
                personal_name_field.setText(sharedPrefs.getString("reformabit_member_Name", ""));

                // With a phone number required, the contact step starts incomplete and its row
                // opens the contact overlay. Without one, the stored name and e-mail are enough:
                // the step is marked complete and the row gets no click listener.
                if (product.getinputPhone()) {
                    personalDialog.setfinStatus(false);
                    payer_personal_info.setImageResource(R.drawable.add);
                    PersonalFlag = false;
                    payer_personal_field.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            mTitle.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_contact"));
                            // If the overlay frame already exists it still holds the contact
                            // dialog, so showing it again is enough. Otherwise changeNormFragment
                            // inflates the frame and adds the dialog.
                            if (findViewById(R.id.content_frame2) != null) {
                                findViewById(R.id.content_frame2).setVisibility(View.VISIBLE);
                            } else {
                                changeNormFragment(personalDialog);
                            }
                        }
                    });
                } else {
                    personalDialog.setfinStatus(true);
                    payer_personal_info.setImageResource(R.drawable.checked_icon);
                    PersonalFlag = true;
                }
                break;
            default:
                // Other app IDs leave the contact completion flags as they are here and open the
                // contact overlay on every tap.
                payer_personal_field.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        mTitle.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_contact"));
                        if (findViewById(R.id.content_frame2) != null) {
                            findViewById(R.id.content_frame2).setVisibility(View.VISIBLE);
                        } else {
                            changeNormFragment(personalDialog);
                        }
                    }
                });
                break;
        }


    }


    /**
     * Shows the starting figures for a quantity of one. It stores subTotal_price and
     * transport_price as fields because the quantity buttons overwrite them later.
     */
    private void setupPaymentTotal() {
        LinearLayout payment = (LinearLayout) findViewById(R.id.payment);
        //subtotal
        TextView subTotal = (TextView) payment.findViewById(R.id.subTotal);
        subTotal.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_subtotal"));
        subTotal_price = (TextView) payment.findViewById(R.id.subTotal_price);
        // A mode other than 1 or 2 leaves the subtotal text as the layout had it.
        if (product.getMode() == 1) {
            subTotal_price.setText(Util.moneyExpress(BigDecimal.valueOf(product.getsellingPrice())));
        } else if (product.getMode() == 2) {
            subTotal_price.setText(Util.moneyExpress(BigDecimal.valueOf(product.getmarkedPrice())));
        }

        //delivery fee
        RelativeLayout transport_layout = (RelativeLayout) payment.findViewById(R.id.transport_layout);
        // The fee row is hidden for products without delivery; deliveryFee returns zero for those
        // anyway, so the hidden value is 0.
        if (product.getdelivery()) {
            transport_layout.setVisibility(View.VISIBLE);
        } else {
            transport_layout.setVisibility(View.GONE);
        }
        TextView transport_text = (TextView) payment.findViewById(R.id.transport);
        transport_text.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_transport_fee"));
        transport_price = (TextView) payment.findViewById(R.id.transport_price);
        // The fee for a quantity of one, by the same rule as the quantity buttons.
        transport_price.setText(Util.moneyExpress(deliveryFee(BigDecimal.valueOf(product.getMode() == 2 ? product.getmarkedPrice() : product.getsellingPrice()))));

        //currency labels
        TextView subTotal_currency = (TextView) payment.findViewById(R.id.subTotal_currency);
        // The same currency text goes on both the subtotal and the fee rows.
        subTotal_currency.setText(String.valueOf(product.getcurrency()));
        TextView transport_currency = (TextView) payment.findViewById(R.id.transport_currency);
        transport_currency.setText(String.valueOf(product.getcurrency()));
    }


    /**
     * The quantity starts at 1 and lives only as the text of the quantity view. Each button parses
     * that text back, recomputes subtotal, delivery fee and total, and writes all three. The
     * listeners also write total_amount_price, which onCreate assigns after this method returns.
     */
    private void setupProductQuantity() {
        final RelativeLayout payment_product_unit_modify = (RelativeLayout) findViewById(R.id.payment_product_unit_modify);
        quantity = (TextView) payment_product_unit_modify.findViewById(R.id.product_quantity);
        quantity.setText("1");
        ImageView minus_button = (ImageView) payment_product_unit_modify.findViewById(R.id.minus_button);
        minus_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int value = Integer.parseInt(quantity.getText().toString());
                // The minus button stops at 1; a tap while the quantity is 1 changes nothing.
                if (value > 1) {
                    value--;
                    quantity.setText(String.valueOf(value));
                    BigDecimal sub_unit = null;
                    if (product.getMode() == 1) {
                        // The subtotal comes from Cal.main with the "x" operator, applied to the
                        // new quantity and the unit price picked by mode.
                        sub_unit = Cal.main(Double.valueOf(value), "x", product.getsellingPrice());
                    } else if (product.getMode() == 2) {
                        sub_unit = Cal.main(Double.valueOf(value), "x", Double.valueOf(product.getmarkedPrice()));
                    }
                    Util.Log("subTotal", String.valueOf(sub_unit));
                    // Unlike the starting value from setupPaymentTotal, this text is the
                    // BigDecimal's own string form; it is not passed through Util.moneyExpress.
                    subTotal_price.setText(String.valueOf(sub_unit));

                    // The fee is recomputed from the new subtotal, so crossing deliveryFreeAbove
                    // in either direction adds or drops the charge.
                    BigDecimal delivery_fee = deliveryFee(sub_unit);
                    transport_price.setText(Util.moneyExpress(delivery_fee));

                    // The total is the subtotal plus the recomputed fee, combined by Cal.main with
                    // "+".
                    BigDecimal total_amount = Cal.main(sub_unit, "+", delivery_fee);
                    total_amount_price.setText(Util.moneyExpress(total_amount));
                }
            }
        });

        ImageView add_button = (ImageView) payment_product_unit_modify.findViewById(R.id.add_button);
        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = Integer.parseInt(quantity.getText().toString());
                // The add button has no upper limit; each tap raises the quantity by one and
                // repeats the minus button's recalculation.
                value++;
                quantity.setText(String.valueOf(value));
                BigDecimal sub_unit = null;
                if (product.getMode() == 1) {
                    sub_unit = Cal.main(Double.valueOf(value), "x", product.getsellingPrice());
                } else if (product.getMode() == 2) {
                    sub_unit = Cal.main(Double.valueOf(value), "x", Double.valueOf(product.getmarkedPrice()));
                }
                subTotal_price.setText(String.valueOf(sub_unit));

                BigDecimal delivery_fee = deliveryFee(sub_unit);
                transport_price.setText(Util.moneyExpress(delivery_fee));

                BigDecimal total_amount = Cal.main(sub_unit, "+", delivery_fee);
                total_amount_price.setText(Util.moneyExpress(total_amount));
            }
        });
    }

    /**
     * Products without delivery pay no fee. Otherwise the charge applies until the subtotal
     * reaches deliveryFreeAbove (0 means no threshold); compareTo ignores scale and the test is
     * >=, so with deliveryFreeAbove 30 a subtotal of 30.00 ships free while 29.99 keeps the charge.
     */
    private BigDecimal deliveryFee(BigDecimal subTotal) {
        // With delivery on, deliveryCharge 5 and deliveryFreeAbove 0, signum is 0, so every
        // subtotal, even 1000, pays 5. With deliveryFreeAbove 50, a subtotal of 60 pays 0 and one
        // of 10 pays 5.
        BigDecimal freeAbove = BigDecimal.valueOf(product.getdeliveryFreeAbove());
        if (!product.getdelivery() || (freeAbove.signum() > 0 && subTotal.compareTo(freeAbove) >= 0)) {
            return BigDecimal.ZERO;
        }
        return BigDecimal.valueOf(product.getdeliveryCharge());
    }

    private void decrement() {
        mValue--;
    }

    private void increment() {
        mValue++;
    }

    private class RptUpdater implements Runnable {
        @Override
        public void run() {
        }
    }


    /**
     * Fills the product row with its thumbnail, name, currency prefix and unit price, using the
     * same mode rule as the subtotal.
     */
    private void setupProductUnit() {
        RelativeLayout payment_product_unit_detail = (RelativeLayout) findViewById(R.id.payment_product_unit_detail);
        ImageView product_thumb = (ImageView) payment_product_unit_detail.findViewById(R.id.product_thumb);
        // The thumbnail is a square 30% as wide as the screen width saved in preferences. When no
        // width is saved the fallback is 720, which gives 216 px per side.
        product_thumb.getLayoutParams().height = (int) (sharedPrefs.getInt("screenWidth", 720) * 0.3);
        product_thumb.getLayoutParams().width = (int) (sharedPrefs.getInt("screenWidth", 720) * 0.3);
        product_thumb.requestLayout();

        // Loads the first image URL of the product, so an empty image list makes get(0) throw. The
        // loading drawable shows both while loading and on error, and fit().centerCrop() fills the
        // square.
        App.picasso.load(product.getImage().get(0)).placeholder(R.drawable.loading).error(R.drawable.loading).fit().centerCrop().into(product_thumb);

        TextView product_name = (TextView) payment_product_unit_detail.findViewById(R.id.product_name);
        product_name.setText(product.getProductName());
        TextView unit_prefix = (TextView) payment_product_unit_detail.findViewById(R.id.unit_prefix);
        unit_prefix.setText(product.getcurrency());
        TextView unit_price = (TextView) payment_product_unit_detail.findViewById(R.id.unit_price);
        if (product.getMode() == 1) {
            unit_price.setText(Util.moneyExpress(BigDecimal.valueOf(product.getsellingPrice())));
        } else if (product.getMode() == 2) {
            unit_price.setText(Util.moneyExpress(BigDecimal.valueOf(product.getmarkedPrice())));
        }
    }

    /**
     * Sets the content view, so it must run before any other setup method looks up views. It also
     * stores mTitle, which the contact overlay and Back handling retitle later.
     */
    private void setupActionbar() {
        setContentView(R.layout.payment);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        mTitle.setText(product.getbuttonName());
        mTitle.setTextColor(ThemeObject.getColor("Header_Font"));
        mTitle.setTypeface(App.ContentFont);
        toolbar.setBackgroundColor(ThemeObject.getColor("Header"));


        ActionBar menubar = getSupportActionBar();
        //Up navigation icon
        switch (Util.getRealAppID(this)) {
            case "com.zenbetix.sports.reformabit":
                // The special app ID gets a different back arrow; both arrows are scaled to 60% of
                // their size.
                menubar.setHomeAsUpIndicator(Util.resizeImage(getResources(), R.drawable.stat_back, 0.6f, 0.6f));
                break;
            default:
                menubar.setHomeAsUpIndicator(Util.resizeImage(getResources(), R.drawable.left, 0.6f, 0.6f));
                break;
        }

        // The title is drawn by the custom toolbar_title view, so the action bar's own title is
        // hidden while the Up arrow stays on.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        // Window.setStatusBarColor exists from API 21, hence the version check. The status bar
        // takes a colour that Util.manipulateStatusBarColor derives from the header colour.
        if (Build.VERSION.SDK_INT >= 21) {
            int color = Color.parseColor(ThemeObject.getStringColor("Header"));
            Window window = getWindow();
            window.setStatusBarColor(Util.manipulateStatusBarColor(color));
        }

    }

    /**
     * Returns the activity field assigned in onCreate, so it is null before that assignment runs.
     */
    private Activity getActivity() {
        return activity;
    }

    /**
     * Shows a fragment in an overlay frame below the toolbar
     */
    private void changeNormFragment(Fragment fragment) {
        // The overlay's top margin equals the action bar height, so the toolbar stays visible
        // above the fragment.
        int navigationbarHeight = getSupportActionBar().getHeight();
        FrameLayout.LayoutParams frag = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frag.gravity = Gravity.BOTTOM;
        frag.setMargins(0, navigationbarHeight, 0, 0);
        // With no frame yet, the content_frame2 layout is added to the window on top of the
        // payment view and the fragment is put into it.
        if (findViewById(R.id.content_frame2) == null) {
            getWindow().addContentView(getLayoutInflater().inflate(R.layout.content_frame2, null), frag);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            transaction.replace(R.id.content_frame2, fragment, fragment.getClass().getSimpleName());
            transaction.commit();
        } else {
            // A hidden frame gets its fragment replaced and is shown again. A visible frame gets
            // the new fragment added on top and recorded on the back stack under its class name.
            if (findViewById(R.id.content_frame2).getVisibility() == View.INVISIBLE || findViewById(R.id.content_frame2).getVisibility() == View.GONE) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                transaction.replace(R.id.content_frame2, fragment, fragment.getClass().getSimpleName());
                transaction.commit();
                findViewById(R.id.content_frame2).setVisibility(View.VISIBLE);
            } else {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                transaction.add(R.id.content_frame2, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(fragment.getClass().getSimpleName());
                transaction.commit();
            }
        }
    }

    /**
     * Hides the keyboard and handles the Up button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hide the software keyboard
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        switch (item.getItemId()) {

            // Up behaves exactly like Back, so it also closes an open overlay before it leaves the
            // screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Works in the same three cases as changeNormFragment, but with content_frame3, the frame that
     * holds the checkout web page. onBackPressed removes this frame from its parent, so the next
     * call inflates it again.
     */
    private void changeNormFragmentWeb(Fragment fragment) {
        int navigationbarHeight = getSupportActionBar().getHeight();
        FrameLayout.LayoutParams frag = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frag.gravity = Gravity.BOTTOM;
        frag.setMargins(0, navigationbarHeight, 0, 0);
        if (findViewById(R.id.content_frame3) == null) {
            getWindow().addContentView(getLayoutInflater().inflate(R.layout.content_frame3, null), frag);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            transaction.replace(R.id.content_frame3, fragment, fragment.getClass().getSimpleName());
            transaction.commit();
        } else {
            if (findViewById(R.id.content_frame3).getVisibility() == View.INVISIBLE || findViewById(R.id.content_frame3).getVisibility() == View.GONE) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                transaction.replace(R.id.content_frame3, fragment, fragment.getClass().getSimpleName());
                transaction.commit();
                findViewById(R.id.content_frame3).setVisibility(View.VISIBLE);
            } else {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                transaction.add(R.id.content_frame3, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(fragment.getClass().getSimpleName());
                transaction.commit();
            }
        }
    }


    /**
     * Marks the payment-method row complete; setupPaymentInfo calls it when the product lists a
     * single method.
     */
    private void setpayment_methodCheckImage() {
        payment_method.setImageResource(R.drawable.checked_icon);
        PaymentFlag = true;
    }

    /*
    * when there are several payment methods ---setEditImage---
    */
    private void setpayment_methodEditImage() {
        // Called when several methods are listed; PaymentFlag false then blocks the
        // scroll-to-bottom after the contact overlay closes.
        payment_method.setImageResource(R.drawable.add);
        PaymentFlag = false;
    }

    /*
    * when payer create credit card ---setCheckImage---
    */
    public void setCardCheckImage() {
        // Uses payer_credit_card, which exists only when the card field was shown.
        payer_credit_card.setImageResource(R.drawable.checked_icon);
    }

    /*
    * when credit card info is not complete ---setEditImage---
    */
    public void setCardEditImage() {
        payer_credit_card.setImageResource(R.drawable.add);
    }

    @Override
    public void onBackPressed() {
        // The web overlay is handled first, and its frame is removed outright rather than hidden.
        if (findViewById(R.id.content_frame3) != null) {
            ViewGroup vg = (ViewGroup) findViewById(R.id.content_frame3).getParent();
            vg.removeView(findViewById(R.id.content_frame3));
        } else {
            if (findViewById(R.id.content_frame2) != null) {
                // A hidden contact frame means no overlay is open, so Back leaves the screen.
                if (findViewById(R.id.content_frame2).getVisibility() == View.GONE) {
                    super.onBackPressed();
                } else {
                    // When the frame is visible but personalDialog is not, this press does
                    // nothing.
                    if (personalDialog.isVisible()) {
                        // checkOutput runs before the frame is hidden, and the title goes back to
                        // the product's button name.
                        personalDialog.checkOutput();
                        mTitle.setText(product.getbuttonName());
                        findViewById(R.id.content_frame2).setVisibility(View.GONE);
                        if (PersonalFlag && PaymentFlag) {
                            // When both the payment method and the contact step are complete, the
                            // form scrolls to its bottom after 500 ms. Posting to scrollView1
                            // queues the scroll on that view's UI message queue.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView1.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView1.fullScroll(ScrollView.FOCUS_DOWN);
                                        }
                                    });

                                }
                            }, 500);
                        }
                    }
                }
            } else {
                // Without either overlay frame, Back works as usual for the activity.
                super.onBackPressed();
            }
        }


    }

    /**
     * Shows the preview and sets the name, phone and address fields visible or gone from the
     * product's input flags; the e-mail field's visibility is not changed here.
     */
    public void initPersonalInfo() {
        LinearLayout pesonal_preview = (LinearLayout) payer_info.findViewById(R.id.pesonal_preview);
        pesonal_preview.setVisibility(View.VISIBLE);
        if (product.getinputName()) {
            personal_name_field.setVisibility(View.VISIBLE);
        } else {
            personal_name_field.setVisibility(View.GONE);
        }
        if (product.getinputPhone()) {
            personal_num_field.setVisibility(View.VISIBLE);
        } else {
            personal_num_field.setVisibility(View.GONE);
        }
        if (product.getinputAddress()) {
            personal_address_field.setVisibility(View.VISIBLE);
        } else {
            personal_address_field.setVisibility(View.GONE);
        }
    }


    public void closePersonalInfo() {                                                  //reformabit keeps only the e-mail visible, others hide the preview

        // Other app IDs hide the whole preview; the field texts stay set for a later
        // initPersonalInfo.
        LinearLayout pesonal_preview = (LinearLayout) payer_info.findViewById(R.id.pesonal_preview);
        switch (Util.getRealAppID(this)) {
            case "com.zenbetix.sports.reformabit":
                pesonal_preview.setVisibility(View.VISIBLE);
                personal_name_field.setVisibility(View.GONE);
                personal_num_field.setVisibility(View.GONE);
                personal_address_field.setVisibility(View.GONE);
                personal_email_field.setVisibility(View.VISIBLE);
                break;
            default:
                pesonal_preview.setVisibility(View.GONE);
                break;
        }

    }

    public void setpersonal_name_field(String personal_name_f) {
        personal_name_field.setText(personal_name_f);
    }

    public void setpersonal_num_field(String personal_num) {
        personal_num_field.setText(personal_num);
    }

    /**
     * Joins the two address lines with a newline, so "A" and "B" show as "A" on one line and "B"
     * below it.
     */
    public void setpersonal_address_field(String address_1_field, String address_2_field) {
        String personalAddress1_field_new_line = address_1_field + "\n";
        personal_address_field.setText(personalAddress1_field_new_line + address_2_field);
    }

    public void setemail_edit(String email_edit) {
        personal_email_field.setText(email_edit);
    }

    /**
     * A one-character month from 1 to 9 becomes "0" plus the digit, so "7" becomes "07". "0" and
     * longer strings are left as they are. Integer.parseInt throws NumberFormatException for a
     * single non-digit character.
     */
    public void setCreditCard(CreditCardForm creditCardForm, String creditCardMonth, String creditCardYear, String creditCardCvv) {
        if (creditCardMonth.length() == 1){
            int creditCardMonth1 = Integer.parseInt(creditCardMonth);
            if (creditCardMonth1 > 0 && creditCardMonth1 < 10){
              creditCardMonth = "0" + creditCardMonth1;
            }
        }
    }

    /**
     * Marks the contact step complete; with PaymentFlag this enables the scroll when the overlay
     * closes.
     */
    public void setPersonalCheckImage() {
        payer_personal_info.setImageResource(R.drawable.checked_icon);
        PersonalFlag = true;
    }

    /**
     * Decodes the add drawable, recolours it red through Util.changeBitmapColor and clears
     * PersonalFlag, so the contact row stands out as incomplete.
     */
    public void setPersonalEditImage(final Activity activity) {
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.add);
        int newColor = Color.RED;
        Bitmap b1 = Util.changeBitmapColor(b, newColor);
        payer_personal_info.setImageBitmap(b1);
        PersonalFlag = false;
    }

    /**
     * Expects the extras product, ThemeObject, LabelObject, appId and apiUrl. An intent with no
     * extras leaves bundle null, and the first getParcelable then throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        Bundle bundle = getIntent().getExtras();
        product = bundle.getParcelable("product");
        ThemeObject = (ThemeObject) bundle.getParcelable("ThemeObject");
        LabelObject = (LabelObject) bundle.getParcelable("LabelObject");
        appId = bundle.getString("appId");
        apiUrl = bundle.getString("apiUrl");
        // PaymentMethod is built before the setup methods, because setupPaymentInfo reads it.
        paymentMethod = new PaymentMethod(product.getpaymentMethod());
        Util.Log("current_product_item", product.getProductId() + "   " + product.getProductName());
        // getActivity reads the activity field set a few lines above, so this lookup must stay
        // after that assignment.
        sharedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), MODE_PRIVATE);

        // Both dialogs are reset before setupPaymentInfo runs. CreditCardDialog stays null when no
        // card is needed, and the pay button reads null as a card step that is already done.
        CreditCardDialog = null;
        personalDialog = null;
        // Order matters: setupActionbar sets the content view that every later lookup needs, and
        // setupPaymentTotal fills the fee field that the initial total below matches.
        setupActionbar();
        setupProductUnit();
        setupProductQuantity();
        setupPaymentInfo();
        setupPaymentTotal();
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);

        // Terms and conditions
        TextView tandc = (TextView) findViewById(R.id.terms);
        // The dialog shows the product's terms text under the localized label; its Close button
        // just dismisses it.
        tandc.setClickable(true);
        tandc.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_t_and_c"));
        tandc.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_t_and_c"));
                builder.setMessage(product.getProductTandC());
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });


        // Total
        LinearLayout subTotalLayout = (LinearLayout) findViewById(R.id.subTotalLayout);
        TextView total_amount = (TextView) subTotalLayout.findViewById(R.id.total_amount);
        total_amount.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_total"));
        TextView total_amount_currency = (TextView) subTotalLayout.findViewById(R.id.total_amount_currency);
        total_amount_currency.setText(product.getcurrency());
        total_amount_price = (TextView) subTotalLayout.findViewById(R.id.total_amount_price);
        // Initial total for a quantity of one: unit price plus its delivery fee.
        if (product.getMode() == 1) {
            // Mode 1 with price 20, delivery on, charge 5 and freeAbove 30 gives a fee of 5 for
            // 20, and the total is Cal.main(20, "+", 5).
            total_amount_price.setText(Util.moneyExpress(Cal.main(product.getsellingPrice(), "+", deliveryFee(BigDecimal.valueOf(product.getsellingPrice())).doubleValue())));
        } else if (product.getMode() == 2) {
            total_amount_price.setText(Util.moneyExpress(Cal.main(Double.valueOf(product.getmarkedPrice()), "+", deliveryFee(BigDecimal.valueOf(product.getmarkedPrice())).doubleValue())));
        }

        // Bottom button
        View buttonShadow = (View) findViewById(R.id.buttonShadow);
        buttonShadow.setBackgroundColor(Color.parseColor("#f2f2f2"));
        FButton submit = (FButton) findViewById(R.id.submitButton);
        submit.setText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_btn_pay"));
        submit.setTypeface(App.ContentFont);
        submit.setTextColor(ThemeObject.getColor("Button_Pri_Font"));
        submit.setButtonColor(ThemeObject.getColor("Button_Pri"));
        submit.setShadowColor(ThemeObject.getColor("Button_Sdw"));
        submit.setShadowEnabled(true);
        submit.setShadowHeight(2);
        submit.setCornerRadius(12);

        submit.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                // Without network, a warning shows and neither step is checked.
                if (Util.isNetAvailable(getActivity())) {
                    Boolean paymentFlag = false;
                    Boolean finalPayment = false;
                    // Both checks run on every tap, so an incomplete card and an incomplete
                    // contact form can raise two warnings at once.
                    if (CreditCardDialog != null) {
                        if (CreditCardDialog.getfinStatus()) {
                            paymentFlag = true;
                        } else {
                            paymentFlag = false;
                            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_warning_creditInfo"))
                                    .show();
                        }
                    } else {
                        paymentFlag = true;
                    }

                    // The order is created only when the contact form exists and reports itself
                    // finished, and the card form too where one is asked for.
                    if (personalDialog != null) {
                        if (personalDialog.getfinStatus()) {
                            finalPayment = true;

                        } else {
                            finalPayment = false;
                            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_warning_personalInfo"))
                                    .show();
                        }
                    } else {
                        // A null contact dialog blocks the order without a warning.
                        finalPayment = false;
                    }

                    if (paymentFlag && finalPayment) {
                        // Starts the order request whatever the payment method is called;
                        // paypalPayment only runs CreateOrder.
                        paypalPayment();
                    }
                } else {
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(LabelObject.getLabel(Util.checkLanguage(sharedPrefs), "@payment_warning_network"))
                            .show();
                }
            }
        });
    }


    private void paypalPayment() {
        CreateOrder();
    }

    /**
     * Each call makes a new task because an AsyncTask instance can execute once; the field keeps
     * the newest one for onPause.
     */
    private void CreateOrder() {
        CreateOrder = new CreateOrder();
        CreateOrder.execute();
    }

    /**
     * Builds the body posted as cartJson: a one-item cart with product ID and quantity text, an
     * optional shipping block, customerInfo, currency, payment method and language. It reads
     * personalDialog's getters and the displayed texts of quantity and transport_price.
     */
    private JSONObject makeJSON() {
        //no need for credit card info
        JSONObject main = new JSONObject();
        try {
            //{"cart": [{...}, {...}...]
            JSONArray mainA = new JSONArray();
            JSONObject cart = new JSONObject();
            cart.put("productId", product.getProductId());
            cart.put("quantity", quantity.getText().toString());
            mainA.put(cart);
            main.put("cart", mainA);


            // {shippingAmount, shippingAddress1, shippingAddress2}
            //if inputAddress is true
            if (product.getinputAddress()) {
                JSONObject obj = new JSONObject();
                // The shipping amount is the fee text as shown on screen, so it carries
                // Util.moneyExpress formatting and is not a number.
                obj.put("shippingAmount", transport_price.getText().toString());      //if delivery is free, this amount is 0
                obj.put("shippingAddress1", personalDialog.getaddress_1());
                obj.put("shippingAddress2", personalDialog.getaddress_2());
                main.put("shipping", obj);
            }

            // {firstName, lastName}
            JSONObject obj2 = new JSONObject();
            switch (Util.getRealAppID(this)) {
                case "com.zenbetix.sports.reformabit":                                     //full member name goes into firstName
                    obj2.put("firstName", sharedPrefs.getString("reformabit_member_Name", ""));
                    obj2.put("lastName", "");
                    break;
                default:
                    // For other app IDs the name is sent only when the product asks for it;
                    // otherwise customerInfo has no name keys.
                    if (product.getinputName()) {
                        obj2.put("firstName", personalDialog.getcard_holder_name_edit());
                        obj2.put("lastName", personalDialog.getcard_holder_surname_edit());
                    }           //if inputName is true
                    break;
            }

            switch (Util.getRealAppID(this)) {
                case "com.zenbetix.sports.reformabit":
                    obj2.put("email", sharedPrefs.getString("reformabit_member_Email", ""));
                    break;
                default:
                    obj2.put("email", personalDialog.getemail_edit());
                    break;
            }

            // The phone is included only when the product asks for one, for every app ID.
            if (product.getinputPhone()) {
                obj2.put("phone", personalDialog.getcard_phone_number_edit());
            }     //if inputPhone is true

            main.put("customerInfo", obj2);

            main.put("currency", product.getcurrency());
            main.put("paymentMethod", paymentMethod.getCurrentPayMethod());

            // Sends the language that Util.checkLanguage reads from the same preferences file used
            // for labels.
            main.put("language", Util.checkLanguage(getActivity().getSharedPreferences(getActivity().getString(R.string.KEY), MODE_PRIVATE)));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;

    }


    /**
     * Makes two chained calls. createOrder returns customerId and orderId, and setExpressCheckout
     * with that order then returns the checkout url. The fields carry these results from
     * doInBackground to onPostExecute.
     */
    class CreateOrder extends AsyncTask<Object, Object, Boolean> {
        String customerId;
        String orderId;
        String link;
        String url;
        Boolean status;
        SweetAlertDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown on the UI thread before the background work; the
            // special app ID tints its bar.
            pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText("Loading");
            if (Util.getRealAppID(getActivity()).equals("com.zenbetix.sports.reformabit")) {
                pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(activity, R.color.text_reformabit));
            }
            pDialog.show();
            // Results are cleared before each run, so a failed run does not reuse IDs or a url
            // from an earlier one.
            customerId = null;
            orderId = null;
            url = null;
            status = false;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            //without network nothing is sent
            if (Util.isNetAvailable(getActivity())) {
                // makeJSON runs here on the background thread and reads the current view texts at
                // that moment.
                JSONObject main = makeJSON();
                RequestParams param = new RequestParams();
                param.put("appId", appId);
                param.put("cartJson", main.toString());
                switch (Util.getRealAppID(PaymentActivity.this)) {
                    case "com.zenbetix.sports.reformabit":
                        // loginId and accessToken are added only when a Facebook session exists;
                        // loginType is sent either way.
                        param.put("loginType", "FB");
                        if (AccessToken.getCurrentAccessToken() != null) {
                            param.put("loginId", AccessToken.getCurrentAccessToken().getUserId());
                            param.put("accessToken", AccessToken.getCurrentAccessToken().getToken());
                        }
                        break;
                    default:
                        // Other app IDs identify the device by its Android ID under the key uuid.
                        param.put("uuid", Util.getAndroidID(getActivity()));
                        break;
                }

                Util.Log("URLEncoder.encode(main.toString())!!!!!!", main.toString());

                link = apiUrl + "?action=createOrder";
                Util.Log("link!!!!!!", link);
                // SyncHttpClient runs the request on this thread and calls the handler before post
                // returns, so status is settled by the time doInBackground returns it.
                AsyncHttpClient client = new SyncHttpClient();
                client.post(link, param, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        status = false;
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                        String str = new String(arg2);
                        Util.Log("str", str);
                        final JSONObject obj;
                        try {
                            obj = new JSONObject(str);
                            Util.Log("obj", obj.toString());
                            // A missing status, a false status or a present data.error all end
                            // with status false; success also needs both IDs and the second call.
                            if (!obj.isNull("status")) {
                                status = obj.getBoolean("status");
                                if (status) {
                                    final JSONObject data = obj.getJSONObject("data");
                                    if (!data.isNull("error")) {
                                        // The handler runs on the background thread, so the toast
                                        // is posted to the UI thread. status is set false right
                                        // after posting, not inside the Runnable.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Toast.makeText(getActivity(), data.getJSONArray("error").getString(0), Toast.LENGTH_SHORT).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    status = false;
                                                }
                                            }
                                        });
                                        status = false;
                                    } else {

                                        // getString throws JSONException for a missing key, and
                                        // the catch below turns that into a failure.
                                        customerId = data.getString("customerId");
                                        orderId = data.getString("orderId");
                                        Util.Log("orderId", orderId);
                                        if (customerId != null && orderId != null) {

                                            // With appId "a1" and orderId "77", the template
                                            // becomes apiUrl +
                                            // "?action=setExpressCheckout&appId=a1&orderId=77".
                                            String checkoutLink = apiUrl + "?action=setExpressCheckout&appId=:app_id&orderId=:orderId";
                                            checkoutLink = checkoutLink.replace(":app_id", appId);
                                            checkoutLink = checkoutLink.replace(":orderId", orderId);
                                            Util.Log("link", checkoutLink);

                                            SyncHttpClient client = new SyncHttpClient();
                                            // Only the checkout call gets the 60-second timeout;
                                            // the createOrder client keeps its default.
                                            client.setTimeout(60000);
                                            client.post(checkoutLink, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                                                    status = false;
                                                }

                                                @Override
                                                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                                                    String str = new String(arg2);
                                                    Util.Log("str", str);
                                                    JSONObject data = null;
                                                    try {
                                                        data = new JSONObject(str);
                                                        if (!data.isNull("status")) {
                                                            // The final status comes from this second response,
                                                            // and url is read only when that status is true.
                                                            status = data.getBoolean("status");
                                                            if (status) {
                                                                url = data.getString("url");
                                                            }
                                                        } else {
                                                            status = false;
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        status = false;
                                                    }

                                                }
                                            });
                                            Util.Log("endUser_paypal_LINK", checkoutLink);
                                        } else {
                                            status = false;
                                        }

                                    }
                                } else {
                                    status = false;
                                }
                            } else {
                                status = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            status = false;
                        }
                    }
                });
            }
            else{
                status = false;
            }
            return status;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The progress dialog closes first; the checkout page opens only for a true result
            // with a url, and a false result shows an error.
            if (pDialog.isShowing()){
                pDialog.cancel();
            }
            if (result) {
                // A true result with a null url closes the progress dialog and shows nothing else.
                if(url!=null) {
                    if (Util.isNetAvailable(getActivity())) {
                        if (customerId != null && orderId != null) {
                            String tempTemplateLink = apiUrl + "?action=setExpressCheckout&appId=:app_id&orderId=:orderId";
                            Util.Log("endUser_paypal_LINK", tempTemplateLink.replace(":order_id", orderId));

                            // The checkout page opens in the content_frame3 overlay; Back or Up
                            // removes that frame.
                            final PaymentWebviewView webView = PaymentWebviewView.newInstance(url);
                            changeNormFragmentWeb(webView);

                        } else {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Oops...")
                                    .setContentText("Something went wrong! Please try again.")
                                    .show();
                        }
                    } else {
                        // A lost network at this point reuses the pDialog field for an error
                        // dialog that the user confirms with OK.
                        pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("Oops...!").setContentText("Please check your network.").setConfirmText("OK").show();
                    }
                }
            } else {
                // Any failure in either call, including a failed network request, ends up here
                // with the same generic error.
                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText("Something went wrong! Please try again.")
                        .show();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) may interrupt the background thread, and AsyncTask then calls onCancelled
        // instead of onPostExecute, so no checkout page opens after the screen pauses.
        if (CreateOrder != null) {
            CreateOrder.cancel(true);
            CreateOrder = null;
        }
    }
}
