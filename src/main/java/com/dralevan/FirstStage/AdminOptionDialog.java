/*
 * Shows a bottom-anchored dialog that lists apps from a parcelled DemoListObject and lets the user
 * switch whether this device receives customer messages for each one. newInstance packs the list
 * and API URL into fragment arguments. onCreateView unpacks them, sets a localized title chosen by
 * the running app's ID, and binds a ListAdapter whose rows show each name with an On/Off label.
 * Tapping a row calls changeAppAdmin, which starts updateAdminDevice or removeAdminDevice
 * depending on that row's current status, then dismisses the dialog. Each task calls the server
 * with the app ID and this device's Android ID; on a true status it flips the stored flag and
 * pushes the list to the hosting ManagerActivity.
 */
package com.dralevan.FirstStage;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenbetix.como.library.R;
import com.dralevan.utility.Util;
import com.dralevan.utility.json.JsonReader;
import com.dralevan.vo.DemoListObject;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminOptionDialog extends DialogFragment{

    /**
     * Kept so that stopAsyncTask can cancel them; each field holds only the most recently started
     * task of its kind.
     */
    updateAdminDevice updateAdminDeviceTask;
    removeAdminDevice removeAdminDeviceTask;
    /**
     * Read from the arguments in onCreateView. The tasks change this same object and then hand it
     * to ManagerActivity.
     */
    private DemoListObject demoListObject;
    private SharedPreferences sharedPrefs;
    /**
     * Null until onCreateView runs, so the tasks, which read it, must start after that.
     */
    private String apiUrl;

    /**
     * Chooses the call from the row's current flag. For example, a row showing Off (false) starts
     * updateAdminDevice to turn it on, and a row showing On starts removeAdminDevice.
     */
    private void changeAppAdmin(int position) {
        Util.Log("changeAppAdmin", "changeAppAdmin");

        if (!demoListObject.getAdminStatus(position)) {
            updateAdminDeviceTask = new updateAdminDevice(getActivity(), position);
            updateAdminDeviceTask.execute();
        } else {
            removeAdminDeviceTask = new removeAdminDevice(getActivity(), position);
            removeAdminDeviceTask.execute();
        }

    }

    /**
     * Inner class, so it reads the fragment's apiUrl and demoListObject; its activity is captured
     * at creation and stays usable after the dialog is dismissed.
     */
    class removeAdminDevice extends AsyncTask<Object, Object, Boolean> {
        final Activity activity;
        final int position;

        public removeAdminDevice(Activity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // The two placeholders are filled below, giving for example
            // apiUrl?action=removeAdminDevice&appid=<app id>&uuid=<Android ID>.
            String url = apiUrl + "?" + "action=" + "removeAdminDevice"+"&appid=:app_id&uuid=:device_uuid";
            url = url.replace(":device_uuid", Util.getAndroidID(activity));
            url = url.replace(":app_id", demoListObject.getadminappId(position));
            Util.Log("removeAdminDevice", url);

            JSONObject jsonObject = null;
            try {
                // A reply without "status" counts as a refusal (false), while an I/O or parse
                // error returns null so that onPostExecute shows nothing.
                jsonObject = JsonReader.main(url);
                if (!jsonObject.isNull("status")) {
                    return jsonObject.getBoolean("status");
                } else {
                    return false;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Null shows no message; false shows a retry warning and leaves the stored flag
            // unchanged.
            if (success != null) {
                if (success) {
                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("Admin mode is OFF").show();
                    // The hosting activity must be a ManagerActivity for the casts below. The flag
                    // is changed before the list is handed over so that the activity sees the new
                    // state.
                    demoListObject.setAdminStatus(position, false);
                    ((ManagerActivity) activity).updateDemoListObject(demoListObject);
                    // Rebuilds the activity's options menu, which may depend on the admin flags.
                    activity.invalidateOptionsMenu();
                    ((ManagerActivity) activity).notifyDataSetChanged();
                } else {
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText("Please Retry").show();
                }
            }
        }
    }

    /**
     * Mirrors removeAdminDevice but calls the updateAdminDevice action and sets the flag to true
     * on success.
     */
    class updateAdminDevice extends AsyncTask<Object, Object, Boolean> {
        final Activity activity;
        final int position;

        public updateAdminDevice(Activity activity, int position) {
            this.activity = activity;
            this.position = position;
        }


        @Override
        protected Boolean doInBackground(Object... params) {
            // Filled the same way as in removeAdminDevice, with the action updateAdminDevice.
            String url = apiUrl + "?" + "action=" + "updateAdminDevice"+"&appid=:app_id&uuid=:device_uuid";
            url = url.replace(":device_uuid", Util.getAndroidID(activity));
            url = url.replace(":app_id", demoListObject.getadminappId(position));
            Util.Log("updateAdminDevice", url);

            JSONObject jsonObject = null;
            try {
                // Same outcomes as removeAdminDevice: a missing status gives false, and an I/O or
                // parse error gives null.
                jsonObject = JsonReader.main(url);
                if (!jsonObject.isNull("status")) {
                    return jsonObject.getBoolean("status");
                } else {
                    return false;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success != null) {
                if (success) {
                    new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Admin mode is ON").show();
                    // Records the device as admin for this row before the list is passed back and
                    // the menu and list refresh.
                    demoListObject.setAdminStatus(position, true);
                    ((ManagerActivity) activity).updateDemoListObject(demoListObject);
                    activity.invalidateOptionsMenu();
                    ((ManagerActivity) activity).notifyDataSetChanged();
                } else {
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText("Please Retry").show();
                }
            }
        }
    }

    /**
     * Puts the data in fragment arguments so that onCreateView can read it back, including when
     * the framework recreates the fragment.
     */
    public static AdminOptionDialog newInstance(DemoListObject DemoList, String apiUrl) {
        AdminOptionDialog f = new AdminOptionDialog();

        Bundle bdl = new Bundle(1);
        bdl.putParcelable("DemoListObject", DemoList);
        bdl.putString("apiUrl", apiUrl);
        f.setArguments(bdl);
        return f;
    }


    /**
     * Reads demoListObject directly; getItem returns null, so click handling works from the row
     * position alone.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return demoListObject.getAdminListLength();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = getActivity().getLayoutInflater().inflate(R.layout.menu_text, parent, false);
            // The On/Off label is written only for two manager app IDs; under other IDs the row
            // keeps the text from its layout.
            if (Util.getRealAppID(getActivity()).equals("com.zenbetix.appbuilder.manager")||Util.getRealAppID(getActivity()).equals("com.appone.mobilebuilder.manager")) {
                TextView textView = (TextView) rowView.findViewById(R.id.menu_text);
                if (demoListObject.getAdminStatus(position)) {
                    // Matches on the locale string: "en_US" gives English and "zh_TW" gives
                    // Chinese. Because "en" is tested first, any other locale falls back to
                    // English.
                    if (Locale.getDefault().toString().contains("en")) {
                        textView.setText(demoListObject.getAdminName(position) + " (On)");
                    } else if (Locale.getDefault().toString().contains("zh")) {
                        textView.setText(demoListObject.getAdminName(position) + " (已開啟)");
                    }else {
                        textView.setText(demoListObject.getAdminName(position) + " (On)");
                    }

                } else {
                    if (Locale.getDefault().toString().contains("en")) {
                        textView.setText(demoListObject.getAdminName(position) + " (Off)");
                    } else if (Locale.getDefault().toString().contains("zh")) {
                        textView.setText(demoListObject.getAdminName(position) + " (已關閉)");
                    } else {
                        textView.setText(demoListObject.getAdminName(position) + " (Off)");
                    }

                }
            }

            return rowView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Kept for onStart, which reads the stored screen width from it.
        sharedPrefs = getActivity().getSharedPreferences(getString(R.string.KEY), Context.MODE_PRIVATE);

        // Read before the adapter is created, because the adapter reads demoListObject.
        demoListObject = getArguments().getParcelable("DemoListObject");
        apiUrl = getArguments().getString("apiUrl");
        // Maps the running app's ID to a title variant: 1 and 0 are the two listed IDs that get
        // the Kuma wording, 2 the other wording, and -1 any other app.
        final int type;
        String app_id = Util.getRealAppID(getActivity());
        switch (app_id) {
            case "com.zenbetix.appbuilder.manager":
                type = 1;
                break;
            case "com.zenbetix.demo.appbuilder":
                type = 0;
                break;
            case "com.appone.mobilebuilder.manager":
                type = 2;
                break;
            default:
                type = -1;
                break;
        }
        // Overridden to true in onStart, which runs after onCreateView, so this only holds while
        // the view is being built.
        getDialog().setCanceledOnTouchOutside(false);
        // Window features have to be requested before the dialog's content is set, which is why
        // this comes before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.optionmenu, container, false);

        TextView menuTitle = (TextView)v.findViewById(R.id.menuTitle);
        menuTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

        // Cases 1, 0 and default set identical titles; only type 2 leaves out "Kuma".
        switch (type){
            case 1:
            case 0:
                if (Locale.getDefault().toString().contains("en")) {
                    menuTitle.setText("Use this device to receive Customer Kuma message from below App.");
                } else if (Locale.getDefault().toString().contains("zh")) {
                    menuTitle.setText("使用此裝置接收以下應用程式用戶的Kuma訊息提示");
                }else {
                    menuTitle.setText("Use this device to receive Customer Kuma message from below App.");
                }
                break;

            case 2:
                if (Locale.getDefault().toString().contains("en")) {
                    menuTitle.setText("Use this device to receive Customer message from below App.");
                } else if (Locale.getDefault().toString().contains("zh")) {
                    menuTitle.setText("使用此裝置接收以下應用程式用戶的訊息提示");
                }else {
                    menuTitle.setText("Use this device to receive Customer message from below App.");
                }
                break;
            default:
                if (Locale.getDefault().toString().contains("en")) {
                    menuTitle.setText("Use this device to receive Customer Kuma message from below App.");
                } else if (Locale.getDefault().toString().contains("zh")) {
                    menuTitle.setText("使用此裝置接收以下應用程式用戶的Kuma訊息提示");
                }else {
                    menuTitle.setText("Use this device to receive Customer Kuma message from below App.");
                }
                break;
        }


        ListView menuListView = (ListView)v.findViewById(R.id.menuListView);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The task is started before dismiss; it works from its captured activity, so its
                // result is still applied after the dialog closes.
                changeAppAdmin(position);
                dismiss();
            }
        });
        menuListView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.white));
        menuListView.setAdapter(new ListAdapter());

        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Width is 99% of the stored screen width; with the 720 default that is (int) 712.8 = 712
        // pixels.
        getDialog().getWindow().setLayout((int) (sharedPrefs.getInt("screenWidth", 720) * .99), WindowManager.LayoutParams.WRAP_CONTENT);

        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
        // Replaces the false set in onCreateView, so tapping outside now closes the dialog.
        getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * cancel(true) may interrupt the running request, and a cancelled AsyncTask skips
     * onPostExecute, so no flag change or message follows. Nulling the fields lets a later call
     * skip tasks that are already stopped.
     */
    public void stopAsyncTask() {
        if (updateAdminDeviceTask != null) {
            updateAdminDeviceTask.cancel(true);
            updateAdminDeviceTask = null;
        }
        if (removeAdminDeviceTask != null) {
            removeAdminDeviceTask.cancel(true);
            removeAdminDeviceTask = null;
        }
    }
}
