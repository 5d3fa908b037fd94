/*
 * Edits the user's account profile (name, gender, birth date, height, weight and email),
 * pre-filled from shared preferences and sent with Uploader.MyAccountInfoUploader when the toolbar
 * save item is tapped. onCreate opens the preferences, onCreateView inflates the form and builds
 * the date picker, and onActivityCreated wires the toolbar and every row handler and loads the
 * stored values. Gender is written to the preferences the moment it is tapped, while the other
 * fields are written only in uploadFeedback after a successful upload. After that write, the
 * InfoRefreshCallback given to setInfo is notified. A restored instance does not rebuild itself
 * and navigates back instead.
 */
package com.dralevan.view.myInfo;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetix.como.library.App;
import com.zenbetix.como.library.R;
import com.dralevan.AsyncTask.Uploader;
import com.dralevan.AsyncTask.UploaderListener;
import com.dralevan.utility.OnSingleClickListener;
import com.dralevan.view.Base.ToolbarFragment;
import com.dralevan.vo.ThemeObject;

import java.util.Calendar;

public class MyAccountInfo extends ToolbarFragment implements UploaderListener {
  private String TAG = getClass().getSimpleName();
  private View mView;
  private ThemeObject apptheme;
  private SharedPreferences sharedPrefs;
  /**
   * Row containers for each form field. The text rows focus and force the keyboard on tap, while
   * the gender and birth rows hide it.
   */
  private PercentRelativeLayout m_user_name, m_user_gender, m_user_birth, m_user_height, m_user_weight, m_user_email;
  private Calendar calendar;
  private Uploader.MyAccountInfoUploader mMyAccountInfoUploader;
  private DatePickerDialog mDatePickerDialog;
  /**
   * The birth parts use 0 to mean unset, and the save check rejects any zero part. The month is
   * 1-based once set from the picker or the preferences.
   */
  private int m_user_birth_year = 0;
  private int m_user_birth_month = 0;
  private int m_user_birth_day = 0;
  /**
   * When true, the next tap on the gender row selects male, otherwise female. The male and female
   * labels set it to false and true respectively so the row tap then picks the other option.
   */
  private boolean gendertoggle = true;

  /**
   * Called without a null check in uploadFeedback, so it must be set through setInfo before an
   * upload can succeed.
   */
  private InfoRefreshCallback info;

  /**
   * Create Fragment menu
   * 
   * @View v
   * @String fragmentTitle
   * @return void
   */
  private void setFragmentMenu(View v, String fragmentTitle) {
    // Initialize toolbar
    Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
    // The menu's talk item is reused as the save action and given the system save icon.
    toolbar.inflateMenu(R.menu.main_single_icon);

    // Change toolbar menu icon
    toolbar.getMenu().findItem(R.id.talk).setIcon(android.R.drawable.ic_menu_save);

    // Handle toolbar menu action
    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // Other item ids do nothing, but every click still returns true and is reported as
        // handled.
        if (item.getItemId() == R.id.talk) {
          // Name, height and weight must be non-empty and all three birth parts non-zero. Email is
          // not checked and may be sent empty.
          if (!((EditText) mView.findViewById(R.id.user_name_edit)).getText().toString().isEmpty()
            && m_user_birth_year != 0
            && m_user_birth_month != 0
            && m_user_birth_day != 0
            && !((EditText) mView.findViewById(R.id.user_height_edit)).getText().toString().isEmpty()
            && !((EditText) mView.findViewById(R.id.user_weight_edit)).getText().toString().isEmpty()
            ) {
            // Text fields are read at tap time from the views. Gender is read from the preferences
            // because the gender handlers store it there immediately.
            mMyAccountInfoUploader = new Uploader.MyAccountInfoUploader(
              getActivity(),MyAccountInfo.this,
              ((EditText) mView.findViewById(R.id.user_name_edit)).getText().toString(),
              // No stored gender sends female, the choice the screen shows for it.
              sharedPrefs.getString("reformabit_member_Gender","").isEmpty() ? "female" : sharedPrefs.getString("reformabit_member_Gender",""),
              m_user_birth_year,
              m_user_birth_month,
              m_user_birth_day,
              ((EditText) mView.findViewById(R.id.user_height_edit)).getText().toString(),
              ((EditText) mView.findViewById(R.id.user_weight_edit)).getText().toString(),
              ((EditText) mView.findViewById(R.id.user_email_edit)).getText().toString());
            // The upload runs asynchronously and reports through uploadFeedback. The field is kept
            // so that onDestroy can cancel it.
            mMyAccountInfoUploader.execute();
          } else {
            Toast.makeText(getActivity(), "Please fill in all fields", Toast.LENGTH_LONG).show();
          }
        }
        return true;
      }
    });
  }

  /**
   * On activity created view
   * 
   * @Bundle savedInstanceState
   * @return void
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // On restore the fragment backs out, so none of the handlers or values below are set up for a
    // restored instance.
    if (savedInstanceState != null) {
      getActivity().onBackPressed();

    } else {
			// The theme must be loaded before setFragmentToolbar uses it.
			apptheme=App.APPTHEME;

      // Init fragment tool bar
      setFragmentToolbar(mView, apptheme, fragmentTitle);
      setFragmentMenu(mView, fragmentTitle);
      

      // Initialize layout views
      ((EditText) m_user_name.findViewById(R.id.user_name_edit)).setText(sharedPrefs.getString("reformabit_member_Name", ""));
      
      // SHOW_FORCED with HIDE_IMPLICIT_ONLY toggles the soft keyboard on for this row. The same
      // pattern repeats for height, weight and email.
      m_user_name.setOnClickListener(new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          m_user_name.requestFocus();
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
      });

      m_user_gender.setOnClickListener(new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          // Gender has no text input, so any keyboard left open from another field is hidden
          // first.
          View currentFocus = getActivity().getCurrentFocus();
          if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),0);
          }

          // Example: with gendertoggle true, a tap bolds male, stores "male" and flips
          // gendertoggle to false, so the next tap selects female.
          if (gendertoggle){
            ((TextView) m_user_gender.findViewById(R.id.male_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
            ((TextView) m_user_gender.findViewById(R.id.male_text)).setTypeface(null, Typeface.BOLD);
            ((TextView) m_user_gender.findViewById(R.id.female_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            ((TextView) m_user_gender.findViewById(R.id.female_text)).setTypeface(null, Typeface.NORMAL);
            Editor editor = sharedPrefs.edit();
            editor.putString("reformabit_member_Gender", "male");
            // commit writes synchronously, so a save tapped right after sees the new gender.
            editor.commit();

            gendertoggle = !gendertoggle;

          }else{
            ((TextView) m_user_gender.findViewById(R.id.female_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
            ((TextView) m_user_gender.findViewById(R.id.female_text)).setTypeface(null, Typeface.BOLD);
            ((TextView) m_user_gender.findViewById(R.id.male_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            ((TextView) m_user_gender.findViewById(R.id.male_text)).setTypeface(null, Typeface.NORMAL);
            Editor editor = sharedPrefs.edit();
            editor.putString("reformabit_member_Gender", "female");
            editor.commit();

            gendertoggle = !gendertoggle;
          }
        }
      });

      m_user_birth.setOnClickListener(new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          View currentFocus = getActivity().getCurrentFocus();
          if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),0);
          }
          // The dialog was built in onCreateView, which runs before this handler can be tapped.
          mDatePickerDialog.show();
        }
      });

      

      m_user_height.setOnClickListener(new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          m_user_height.requestFocus();
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
      });

      m_user_weight.setOnClickListener(new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          m_user_weight.requestFocus();
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
      });

      m_user_email.setOnClickListener(new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          m_user_email.requestFocus();
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
      });

      // Any stored value other than "male", including none, highlights female.
      if(sharedPrefs.getString("reformabit_member_Gender", "").equals("male")){
        ((TextView) m_user_gender.findViewById(R.id.male_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
        ((TextView) m_user_gender.findViewById(R.id.female_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
      }else{
        ((TextView) m_user_gender.findViewById(R.id.female_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
        ((TextView) m_user_gender.findViewById(R.id.male_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
      }
      
      ((TextView) m_user_gender.findViewById(R.id.male_text)).setOnClickListener(new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          ((TextView) m_user_gender.findViewById(R.id.male_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
          ((TextView) m_user_gender.findViewById(R.id.male_text)).setTypeface(null, Typeface.BOLD);
          ((TextView) m_user_gender.findViewById(R.id.female_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
          ((TextView) m_user_gender.findViewById(R.id.female_text)).setTypeface(null, Typeface.NORMAL);
          Editor editor = sharedPrefs.edit();
          editor.putString("reformabit_member_Gender", "male");
          editor.commit();
          gendertoggle = false;
        }
      });
      ((TextView) m_user_gender.findViewById(R.id.female_text)).setOnClickListener(new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          ((TextView) m_user_gender.findViewById(R.id.female_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_reformabit));
          ((TextView) m_user_gender.findViewById(R.id.female_text)).setTypeface(null, Typeface.BOLD);
          ((TextView) m_user_gender.findViewById(R.id.male_text)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
          ((TextView) m_user_gender.findViewById(R.id.male_text)).setTypeface(null, Typeface.NORMAL);
          Editor editor = sharedPrefs.edit();
          editor.putString("reformabit_member_Gender", "female");
          editor.commit();
          gendertoggle = true;
        }
      });

      // Birth parts are stored as strings, and a missing key parses as 0, meaning unset. A stored
      // value that is not a number would throw NumberFormatException here.
      m_user_birth_year = Integer.parseInt(sharedPrefs.getString("reformabit_member_birth_year", "0"));
      m_user_birth_month = Integer.parseInt(sharedPrefs.getString("reformabit_member_birth_month", "0"));
      m_user_birth_day = Integer.parseInt(sharedPrefs.getString("reformabit_member_birth_day", "0"));
      // If any part is zero the blank placeholder is shown. Otherwise the parts are joined with
      // their unit characters, for example 1990, 5 and 3 give 1990年5月3日.
      if(m_user_birth_year==0 || m_user_birth_month==0 || m_user_birth_day==0){
        ((TextView) m_user_birth.findViewById(R.id.user_birth_edit)).setText("    年  月  日");
      }else{
        ((TextView) m_user_birth.findViewById(R.id.user_birth_edit)).setText(m_user_birth_year + "年" + m_user_birth_month + "月" + m_user_birth_day + "日");        
      }

      ((EditText) m_user_height.findViewById(R.id.user_height_edit)).setText(sharedPrefs.getString("reformabit_member_Height", ""));
      ((EditText) m_user_weight.findViewById(R.id.user_weight_edit)).setText(sharedPrefs.getString("reformabit_member_Weight", ""));
      ((EditText) m_user_email.findViewById(R.id.user_email_edit)).setText(sharedPrefs.getString("reformabit_member_Email", ""));

    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Pan the window so the focused field stays visible above the keyboard
    getActivity().getWindow().setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    // Same preference file as the rest of the app, named by R.string.KEY; every stored profile
    // value is read from and written to it.
    sharedPrefs = getActivity().getSharedPreferences(
        getActivity().getString(R.string.KEY), Context.MODE_PRIVATE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // The form views below are looked up once here and reused by onActivityCreated and the
    // handlers.
    mView = inflater.inflate(R.layout.m_general_my_accountinfo_view, container,
      false);

    // Initialize layout views
    m_user_name = (PercentRelativeLayout) mView.findViewById(R.id.user_name);
    m_user_gender = (PercentRelativeLayout) mView.findViewById(R.id.user_gender);
    m_user_birth = (PercentRelativeLayout) mView.findViewById(R.id.user_birth);
    m_user_height = (PercentRelativeLayout) mView.findViewById(R.id.user_height);
    m_user_weight = (PercentRelativeLayout) mView.findViewById(R.id.user_weight);
    m_user_email = (PercentRelativeLayout) mView.findViewById(R.id.user_email);

    // The picker opens on today's date, not on the stored birth date.
    calendar = Calendar.getInstance();
    mDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        m_user_birth_year = year;
        // DatePicker months are 0-based, so May arrives as 4 and is stored as 5. This also keeps
        // January (0 + 1 = 1) from failing the non-zero save check.
        m_user_birth_month = monthOfYear + 1;
        m_user_birth_day = dayOfMonth;
        ((TextView) m_user_birth.findViewById(R.id.user_birth_edit)).setText(m_user_birth_year + "年" + m_user_birth_month + "月" + m_user_birth_day + "日");
      }
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    ((TextView) m_user_birth.findViewById(R.id.user_birth_edit)).setOnClickListener(new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        mDatePickerDialog.show();
      }
    });

    return mView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // AsyncTask
    if (mMyAccountInfoUploader != null) {
      mMyAccountInfoUploader.cancel(true);
      mMyAccountInfoUploader = null;
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Hides the keyboard when the fragment stops so it does not stay open on the next screen.
    View currentFocus = getActivity().getCurrentFocus();
    if (currentFocus != null) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),0);
    }

  }

  public void setInfo(InfoRefreshCallback info) {
    this.info = info;
  }

  @Override
  public void uploadFeedback(Boolean success) {
    // A failed upload changes no preferences and shows no message here, and the typed values stay
    // in the form.
    if (success) {
      Toast.makeText(getActivity(), "Info saved", Toast.LENGTH_LONG).show();
      // Values are read from the views again at this point rather than taken from what was sent.
      Editor editor = sharedPrefs.edit();
      editor.putString("reformabit_member_Name", ((EditText) mView.findViewById(R.id.user_name_edit)).getText().toString());      
      editor.putString("reformabit_member_birth_year", String.valueOf(m_user_birth_year));
      editor.putString("reformabit_member_birth_month", String.valueOf(m_user_birth_month));
      editor.putString("reformabit_member_birth_day", String.valueOf(m_user_birth_day));
      editor.putString("reformabit_member_Height", ((EditText) mView.findViewById(R.id.user_height_edit)).getText().toString());
      editor.putString("reformabit_member_Weight", ((EditText) mView.findViewById(R.id.user_weight_edit)).getText().toString());
      editor.putString("reformabit_member_Email", ((EditText) mView.findViewById(R.id.user_email_edit)).getText().toString());
      editor.commit();
      // Tells the owner of this screen to reload its profile display from the updated preferences.
      info.InfoRefreshCallback();
    }
  }
}
